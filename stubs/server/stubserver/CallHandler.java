// Stand-in for the app's server (test code, no part of the app): three-way-call helpers.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Three-way-call helpers: list (13), look up (36), add (14), delete (15), and call requests (16),
 * their cancelling (17) and status (18). The helpers are other users, named by their LoginId as
 * DistributorId. A new helper is pending until the list has shown it once (the helper has
 * accepted by then); a call request is pending for the first HelperAnswersAfterPolls status
 * polls and then answered.
 */
class CallHandler {
	private final Store store;
	private final Content content;

	CallHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	JSONObject helpers(JSONObject user) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject helper : store.of(store.helpers, "UserId", user)) {
			rows.put(Store.copy(helper, "FirstName", "LastName", "DistributorId", "Status", "DateTime"));
			if (helper.getInt("Status") == 0) {
				helper.put("Status", 1).put("DateTime", Store.now());
			}
		}
		return new JSONObject().put("DISTRIBUTOR_LBL", content.setting("DistributorLabel")).put("Helpers", rows);
	}

	/** The distributor with that LoginId; refused when there is none or it is the user. */
	private JSONObject distributor(JSONObject user, String id) {
		JSONObject other = store.userByLogin(id);
		if (other == null || other.optInt("Role") != 1) {
			throw new StubServer.Refused("No distributor has the id " + id + ".");
		}
		if (other == user) {
			throw new StubServer.Refused(id + " is your own id.");
		}
		return other;
	}

	JSONObject idToName(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject other = distributor(user, msg.getString("Id"));
		return Store.copy(other, "FirstName", "LastName").put("Id", other.getString("LoginId"));
	}

	JSONObject add(JSONObject user, JSONObject msg) throws JSONException {
		String id = msg.getJSONObject("Helper").getString("DistributorId");
		JSONObject other = distributor(user, id);
		for (JSONObject helper : store.of(store.helpers, "UserId", user)) {
			if (helper.getString("DistributorId").equalsIgnoreCase(id)) {
				throw new StubServer.Refused(Store.name(other) + " is already one of your helpers.");
			}
		}
		JSONObject helper = Store.copy(other, "FirstName", "LastName").put("DistributorId", other.getString("LoginId"))
				.put("Status", 0).put("DateTime", Store.now());
		store.helpers.add(Store.copy(helper).put("UserId", Store.id(user)));
		return new JSONObject().put("Helper", helper);
	}

	/** Type 15: deletes the helpers and echoes their ids as HelperId. */
	JSONObject delete(JSONObject user, JSONObject msg) throws JSONException {
		JSONArray ids = new JSONArray();
		for (JSONObject sent : StubServer.objects(msg.getJSONArray("Helpers"))) {
			String id = sent.getString("DistributorId");
			store.helpers.remove(store.find(store.helpers, user, "DistributorId", id, "helper"));
			ids.put(new JSONObject().put("HelperId", id));
		}
		return new JSONObject().put("Helpers", ids);
	}

	/** Type 16: asks an accepted helper to join a call. */
	JSONObject request(JSONObject user, JSONObject msg) throws JSONException {
		String id = msg.getJSONObject("Helper").getString("DistributorId");
		JSONObject helper = store.find(store.helpers, user, "DistributorId", id, "helper");
		if (helper.getInt("Status") != 1) {
			throw new StubServer.Refused(Store.name(helper) + " has not accepted yet.");
		}
		int requestId = store.newId();
		store.callRequests.add(new JSONObject().put("RequestId", requestId).put("UserId", Store.id(user))
				.put("DistributorId", id).put("Polls", 0).put("RequestStatus", 0).put("Date", Store.now()));
		return new JSONObject().put("DistributorId", id).put("RequestId", requestId)
				.put("StatusRequestDelay", content.setting("StatusRequestDelay", 10));
	}

	JSONObject cancel(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject request = store.find(store.callRequests, user, "RequestId", msg.getJSONObject("Helper").getInt("RequestId"), "call request");
		if (request.getInt("RequestStatus") == 0) {
			JSONObject helper = store.userByLogin(request.getString("DistributorId"));
			request.put("RequestStatus", 2).put("Text", "Your call request to " + Store.name(helper) + " was cancelled.");
		}
		return new JSONObject();
	}

	/** Type 18: 0 while the helper has not answered, then 1 (or 2 when cancelled) with a Text. */
	JSONObject status(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject request = store.find(store.callRequests, user, "RequestId", msg.getJSONObject("Helper").getInt("RequestId"), "call request");
		if (request.getInt("RequestStatus") == 0) {
			request.put("Polls", request.getInt("Polls") + 1);
			if (request.getInt("Polls") >= content.setting("HelperAnswersAfterPolls", 2)) {
				JSONObject helper = store.userByLogin(request.getString("DistributorId"));
				request.put("RequestStatus", 1).put("Text", Store.name(helper) + " is ready to join your call.");
			}
		}
		return Store.copy(request, "RequestId", "DistributorId", "RequestStatus", "Text");
	}
}
