// Stand-in for the app's server (test code, no part of the app): alerts.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Alerts: retrieve one (8) or the next unread (30), list (19), delete (20) and read receipts (35). */
class AlertHandler {
	private static final String[] ROW_KEYS = {"AlertId", "Title", "Text", "Status", "DateTime", "ExpirationDateTime",
			"ThumbnailFilename", "PostUrl", "Shareable"};

	private final Store store;
	private final Content content;

	AlertHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	/** The user's alerts, newest first; deleted ones only when asked for. */
	private List<JSONObject> alerts(JSONObject user, boolean deleted) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject alert : store.of(store.alerts, "UserId", user)) {
			if (deleted || alert.optInt("Status") != 2) {
				list.add(alert);
			}
		}
		list.sort((a, b) -> a.optString("DateTime").equals(b.optString("DateTime"))
				? b.optInt("AlertId") - a.optInt("AlertId") : b.optString("DateTime").compareTo(a.optString("DateTime")));
		return list;
	}

	/**
	 * Type 8 returns the alert named by AlertId, type 30 the newest unread one; either is marked
	 * read. AlertFlag 0 when there is none.
	 */
	JSONObject retrieve(JSONObject user, int type, JSONObject msg) throws JSONException {
		JSONObject sent = msg.optJSONObject("Alert");
		int alertId = sent == null ? 0 : sent.optInt("AlertId");
		JSONObject found = null;
		for (JSONObject alert : alerts(user, false)) {
			if (type == 8 ? alert.getInt("AlertId") == alertId : alert.getInt("Status") == 0) {
				found = alert;
				break;
			}
		}
		JSONObject reply = new JSONObject().put("AlertFlag", found == null ? 0 : 1);
		if (found != null) {
			found.put("Status", 1);
			reply.put("AlertId", found.getInt("AlertId")).put("Title", found.optString("Title"));
			if (sent == null || sent.optInt("IncludeAlert", 1) == 1) {
				reply.put("Text", found.optString("Text"));
			}
		}
		return reply.put("UnreadCount", store.unreadAlerts(user));
	}

	/** Type 19: a page of alerts, before BeforeAlertId when paging. */
	JSONObject list(JSONObject user, JSONObject msg) throws JSONException {
		List<JSONObject> list = alerts(user, msg.optInt("Status", -1) == 2);
		int start = 0;
		if (msg.has("BeforeAlertId")) {
			int before = msg.getInt("BeforeAlertId");
			while (start < list.size() && list.get(start).getInt("AlertId") != before) {
				start++;
			}
			start++;
		}
		int end = Math.min(list.size(), start + content.setting("AlertPageSize", 10));
		JSONArray rows = new JSONArray();
		for (int i = start; i < end; i++) {
			// The list shows an alert's text plainly; type 8 returns its HTML page.
			JSONObject row = Store.copy(list.get(i), ROW_KEYS);
			rows.put(row.put("Text", row.optString("Text").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ")
					.replaceAll(" ([.,;:!?])", "$1").trim()));
		}
		return new JSONObject().put("Alerts", rows).put("MoreAlerts", end < list.size() ? 1 : 0)
				.put("Append", msg.has("BeforeAlertId") ? 1 : 0).put("UnreadCount", store.unreadAlerts(user));
	}

	JSONObject delete(JSONObject user, JSONObject msg) throws JSONException {
		for (JSONObject sent : StubServer.objects(msg.getJSONArray("Alerts"))) {
			store.find(store.alerts, user, "AlertId", sent.getInt("AlertId"), "alert").put("Status", 2);
		}
		return new JSONObject().put("UnreadCount", store.unreadAlerts(user));
	}

	/** Type 35: the app has shown the alert; it is read, with the time and any location the app sent. */
	JSONObject receipt(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Alert");
		JSONObject alert = store.find(store.alerts, user, "AlertId", sent.getInt("AlertId"), "alert");
		if (alert.getInt("Status") == 0) {
			alert.put("Status", 1);
		}
		alert.put("ReceiptDateTime", Store.now());
		Store.merge(alert, Store.copy(sent, "Latitude", "Longitude", "Accuracy", "Provider"));
		return new JSONObject().put("UnreadCount", store.unreadAlerts(user));
	}
}
