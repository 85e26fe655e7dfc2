// Stand-in for the app's server (test code, no part of the app): events.
package stubserver;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Events (11, 12, 22, 23, 31), their invitations (32) and invitees (33), and countries (73). */
class EventHandler {
	private static final String[] EVENT_KEYS = {"Title", "Description", "ZipCode", "Category", "Street", "City", "State",
			"Country", "Telephone", "Type", "Public", "Global", "Audience"};

	private final Store store;
	private final Content content;
	private final MemberHandler members;

	EventHandler(Store store, Content content, MemberHandler members) {
		this.store = store;
		this.content = content;
		this.members = members;
	}

	/** Type 11: the events the user may see, by date; near a postal code when one is given. */
	JSONObject list(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject reply = new JSONObject();
		JSONArray point = null;
		int miles = 0;
		if (msg.has("ZipCode")) {
			point = content.obj("PostalCodes").optJSONArray(msg.getString("ZipCode"));
			if (point == null) {
				throw new StubServer.Refused("The postal code " + msg.getString("ZipCode") + " is unknown.");
			}
			miles = msg.optInt("DistanceInMile", 25);
			reply.put("PostalCode", msg.getString("ZipCode")).put("DistanceInMile", miles);
		}
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject event : store.events) {
			if (!visible(event, user)) {
				continue;
			}
			if (point != null && (event.has("Lat") ? miles(point, event) > miles : event.optInt("Type") == 0)) {
				continue;
			}
			found.add(event);
		}
		found.sort((a, b) -> a.optString("DateTime").compareTo(b.optString("DateTime")));
		JSONArray rows = new JSONArray();
		for (JSONObject event : found) {
			rows.put(row(event, user));
		}
		return content.sendKeys(reply.put("Events", rows).put("Categories", content.list("EventCategories")));
	}

	private static double miles(JSONArray point, JSONObject event) throws JSONException {
		double lat1 = Math.toRadians(point.getDouble(0));
		double lat2 = Math.toRadians(event.getDouble("Lat"));
		double dLon = Math.toRadians(event.getDouble("Lon") - point.getDouble(1));
		double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 3958.8 * 2 * Math.asin(Math.sqrt(a));
	}

	/** Own, attended, public and global events; distributor-only ones for distributors. */
	private boolean visible(JSONObject event, JSONObject user) throws JSONException {
		boolean owner = event.getInt("OwnerId") == Store.id(user);
		boolean open = owner || Store.contains(event.getJSONArray("Attendees"), Store.id(user))
				|| event.optInt("Public") == 1 || event.optInt("Global") == 1;
		return open && (owner || event.optInt("Audience") == 0 || user.optInt("Role") == 1);
	}

	/** The event as the user sees it. */
	private JSONObject row(JSONObject event, JSONObject user) throws JSONException {
		JSONObject row = Store.copy(event);
		for (String key : new String[] {"OwnerId", "Invitees", "Attendees", "Reminders"}) {
			row.remove(key);
		}
		JSONObject owner = store.user(event.getInt("OwnerId"));
		return row.put("Owner", event.getInt("OwnerId") == Store.id(user) ? 1 : 0)
				.put("Attending", Store.contains(event.getJSONArray("Attendees"), Store.id(user)) ? 1 : 0)
				.put("Reminder", Store.contains(event.getJSONArray("Reminders"), Store.id(user)) ? 1 : 0)
				.put("NumberOfInvitees", event.getJSONArray("Invitees").length())
				.put("NumberOfAttendees", event.getJSONArray("Attendees").length())
				.put("CreatedByFirstName", owner.optString("FirstName")).put("CreatedByLastName", owner.optString("LastName"));
	}

	/** The user's event with that id that the user may see (or must own); refused otherwise. */
	private JSONObject event(JSONObject user, int eventId, boolean own) throws JSONException {
		for (JSONObject event : store.events) {
			if (event.getInt("EventId") == eventId && visible(event, user)) {
				if (own && event.getInt("OwnerId") != Store.id(user)) {
					throw new StubServer.Refused("Only the event's host may change it.");
				}
				return event;
			}
		}
		throw new StubServer.Refused("There is no event " + eventId + ".");
	}

	/** Copies the sent keys onto the event, after checking its title and date. */
	private void fill(JSONObject event, JSONObject sent) throws JSONException {
		if (sent.optString("Title").trim().length() == 0) {
			throw new StubServer.Refused("The event needs a title.");
		}
		try {
			Store.format().parse(sent.optString("Date"));
		} catch (ParseException e) {
			throw new StubServer.Refused("The event needs a date and time.");
		}
		Store.merge(event, Store.copy(sent, EVENT_KEYS)).put("DateTime", sent.getString("Date"));
		store.locate(event);
	}

	/** Type 12: a new event hosted by the user; the reply offers the user's members for invitations. */
	JSONObject create(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject event = new JSONObject().put("EventId", store.newId()).put("OwnerId", Store.id(user)).put("Type", 0)
				.put("Public", 1).put("Global", 0).put("Audience", 0)
				.put("Invitees", new JSONArray()).put("Attendees", new JSONArray()).put("Reminders", new JSONArray());
		fill(event, msg.getJSONObject("Event"));
		store.events.add(event);
		JSONObject reply = new JSONObject().put("Event", row(event, user)).put("Text", event.getString("Title") + " is saved.");
		JSONArray rows = new JSONArray();
		for (JSONObject member : store.membersOf(user)) {
			rows.put(MemberHandler.row(member));
		}
		return rows.length() > 0 ? reply.put("Members", rows) : reply;
	}

	JSONObject modify(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Event");
		JSONObject event = event(user, sent.getInt("EventId"), true);
		fill(event, sent);
		return new JSONObject().put("Event", row(event, user));
	}

	/** Type 22: attends (with a reminder) or stops attending. */
	JSONObject attend(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Event");
		JSONObject event = event(user, sent.getInt("EventId"), false);
		Store.remove(event.getJSONArray("Attendees"), Store.id(user));
		Store.remove(event.getJSONArray("Reminders"), Store.id(user));
		if (sent.optBoolean("Action")) {
			event.getJSONArray("Attendees").put(Store.id(user));
			if (sent.optInt("Reminder") == 1) {
				event.getJSONArray("Reminders").put(Store.id(user));
			}
		}
		return new JSONObject().put("Event", row(event, user));
	}

	JSONObject delete(JSONObject user, JSONObject msg) throws JSONException {
		JSONArray ids = new JSONArray();
		for (JSONObject sent : StubServer.objects(msg.getJSONArray("Events"))) {
			store.events.remove(event(user, sent.getInt("EventId"), true));
			ids.put(new JSONObject().put("EventId", sent.getInt("EventId")));
		}
		return new JSONObject().put("Events", ids);
	}

	/** Type 32: invites members or a typed contact to the event. */
	JSONObject invite(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Event");
		JSONObject event = event(user, sent.getInt("EventId"), false);
		JSONArray invitees = sent.getJSONArray("Invitees");
		if (invitees.length() == 0) {
			throw new StubServer.Refused("Choose someone to invite.");
		}
		JSONObject record = new JSONObject().put("EventId", event.getInt("EventId"));
		JSONObject reply = members.deliver(user, invitees, sent, record, content.setting("EventSmsText"), event);
		for (JSONObject row : StubServer.objects(reply.getJSONArray("Invitations"))) {
			if (!Store.contains(event.getJSONArray("Invitees"), row.getInt("MemberId"))) {
				event.getJSONArray("Invitees").put(row.getInt("MemberId"));
			}
		}
		return reply.put("Event", row(event, user));
	}

	/** Type 33: the user's members, marked invited (0) or not (2). */
	JSONObject invitees(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject event = event(user, msg.getJSONObject("Event").getInt("EventId"), false);
		JSONArray rows = new JSONArray();
		for (JSONObject member : store.membersOf(user)) {
			rows.put(MemberHandler.recipient(member)
					.put("Attending", Store.contains(event.getJSONArray("Invitees"), member.getInt("MemberId")) ? 0 : 2));
		}
		return new JSONObject().put("Event", new JSONObject().put("EventId", event.getInt("EventId")).put("Members", rows));
	}

	JSONObject countries() throws JSONException {
		return new JSONObject().put("Country", content.obj("Countries")).put("Default", content.data.getString("DefaultCountry"));
	}
}
