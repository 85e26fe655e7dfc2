// Stand-in for the app's server (test code, no part of the app): result tracking.
package stubserver;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result tracking: list (47), add or change (49), delete (50) and start over (51). The user's
 * goal is the user's GoalWeight. Photos go from the app to the object store (PUT, see StubServer);
 * an entry with a photo gets the URLs that the upload's key gives under the BaseUrl of
 * content.json, and, when the first entry has a photo too, the URL of the two side by side.
 */
class TrackingHandler {
	private static final String[] MEASURES = {"Weight", "Waist", "UpperArm", "Chest", "Neck", "Thigh"};

	private final Store store;
	private final Content content;

	TrackingHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	JSONObject list(JSONObject user) throws JSONException {
		JSONObject member = Store.copy(content.obj("Settings").getJSONObject("ResultTracking")).put("ExternalId", "U" + Store.id(user));
		if (user.has("GoalWeight")) {
			member.put("GoalWeight", user.getInt("GoalWeight"));
		}
		List<JSONObject> tracks = store.of(store.resultTracks, "UserId", user);
		JSONArray rows = new JSONArray();
		for (int i = tracks.size() - 1; i >= 0; i--) {
			rows.put(row(tracks.get(i)));
		}
		return new JSONObject().put("ResultTrackMember", member).put("ResultTracks", rows);
	}

	private static JSONObject row(JSONObject track) throws JSONException {
		JSONObject row = Store.copy(track);
		row.remove("UserId");
		return row;
	}

	/** Type 49: a new entry, or a change to the entry with ResultTrackId; sets the goal when sent. */
	JSONObject add(JSONObject user, JSONObject msg, JSONObject id) throws JSONException {
		JSONObject track;
		if (msg.has("ResultTrackId")) {
			track = store.find(store.resultTracks, user, "ResultTrackId", msg.getInt("ResultTrackId"), "entry");
		} else {
			int trackId = store.newId();
			track = new JSONObject().put("ResultTrackId", trackId).put("UserId", Store.id(user))
					.put("TrackExternalId", "T" + trackId).put("CreateDateTime", Store.now());
			store.resultTracks.add(track);
		}
		for (String key : MEASURES) {
			track.put(key, msg.optInt(key));
		}
		if (msg.has("GoalWeight")) {
			user.put("GoalWeight", msg.getInt("GoalWeight"));
		}
		String file = msg.optString("PhotoTempFileName");
		boolean photo = msg.optString("PhotoExist").equals("1");
		if (photo) {
			String key = id.getJSONObject("App").optString("Type") + "/U" + Store.id(user) + "/" + track.getString("TrackExternalId")
					+ (file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.')) : ".jpg");
			String url = content.obj("Settings").getJSONObject("ResultTracking").getString("BaseUrl") + key;
			track.put("PhotoThumbnailUrl", url).put("CombinePhotoUrl", url).put("FacebookPhotoUrl", url);
			JSONObject first = store.of(store.resultTracks, "UserId", user).get(0);
			if (first != track && first.has("PhotoThumbnailUrl")) {
				String combined = url.substring(0, url.lastIndexOf('.')) + "-combined.jpg";
				track.put("CombinePhotoUrl", combined).put("FacebookCombinePhotoUrl", combined);
			}
		}
		JSONObject reply = row(track).put("GoalWeight", user.optInt("GoalWeight"));
		if (photo) {
			reply.put("PhotoTempFileName", file);
		}
		return new JSONObject().put("ResultTrack", reply);
	}

	/** The photo at an entry's combine URL: the first entry's photo beside the entry's, once both are stored; else null. */
	byte[] combined(String path) throws IOException, JSONException {
		for (JSONObject track : store.resultTracks) {
			if (track.optString("FacebookCombinePhotoUrl").equals(content.baseUrl + path)) {
				JSONObject first = store.of(store.resultTracks, "UserId", store.user(track.getInt("UserId"))).get(0);
				byte[] before = store.uploads.get(first.optString("PhotoThumbnailUrl").replace(content.baseUrl, ""));
				byte[] after = store.uploads.get(track.optString("PhotoThumbnailUrl").replace(content.baseUrl, ""));
				if (before == null || after == null) {
					return null;
				}
				BufferedImage left = ImageIO.read(new ByteArrayInputStream(before));
				BufferedImage right = ImageIO.read(new ByteArrayInputStream(after));
				BufferedImage both = new BufferedImage(left.getWidth() + right.getWidth(), Math.max(left.getHeight(), right.getHeight()), BufferedImage.TYPE_INT_RGB);
				Graphics2D g = both.createGraphics();
				g.drawImage(left, 0, 0, null);
				g.drawImage(right, left.getWidth(), 0, null);
				g.dispose();
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				ImageIO.write(both, "jpg", out);
				return out.toByteArray();
			}
		}
		return null;
	}

	JSONObject delete(JSONObject user, JSONObject msg) throws JSONException {
		store.resultTracks.remove(store.find(store.resultTracks, user, "ResultTrackId", msg.getInt("ResultTrackId"), "entry"));
		return new JSONObject();
	}

	JSONObject startOver(JSONObject user) {
		store.resultTracks.removeAll(store.of(store.resultTracks, "UserId", user));
		user.remove("GoalWeight");
		return new JSONObject();
	}
}
