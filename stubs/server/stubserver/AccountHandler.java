// Stand-in for the app's server (test code, no part of the app): accounts and devices.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Base64;
import java.util.UUID;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation (1), login (26), report (3), push data (6), profile (24, 25), forgotten password
 * (43), licence acceptance (62), SMS receipts (60) and installs/upgrades (70).
 */
class AccountHandler {
	private final Store store;
	private final Content content;

	AccountHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	/**
	 * Without Values: the activation form (Action 1, Views, ActivationId). With Values: checks them
	 * against the form, then either re-activates the user whose LoginId and password they give or
	 * creates a new user, and returns the session (Action 0).
	 */
	JSONObject activate(JSONObject msg) throws JSONException {
		JSONArray views = content.list("ActivationViews");
		JSONObject form = new JSONObject().put("Action", 1).put("Views", views);
		int activationId = msg.optInt("ActivationId");
		if (!msg.has("Values") || !store.activations.contains(activationId)) {
			activationId = store.newId();
			store.activations.add(activationId);
			form.put("ActivationId", activationId);
			if (msg.has("Values")) {
				throw new StubServer.Refused("This activation has expired. Please start again.", form);
			}
			return form;
		}
		form.put("ActivationId", activationId);
		JSONObject values = msg.getJSONObject("Values");
		JSONObject user = new JSONObject();
		String loginId = "";
		String password = "";
		for (int page = 0; page < views.length(); page++) {
			for (JSONObject field : StubServer.objects(views.getJSONArray(page))) {
				String name = field.optString("Name");
				if (name.length() == 0 || !values.has(name)) {
					continue;
				}
				String value = values.getString(name).trim();
				String problem = check(field, value);
				if (problem != null) {
					throw new StubServer.Refused(field.optString("Prompt", name) + " " + problem, form);
				}
				if (field.optString("Type").equals("SelectList")) {
					value = field.getJSONArray("Values").getString(Integer.parseInt(value));
				}
				if (field.optInt("IsLoginIdText") == 1) {
					loginId = value;
				} else if (field.optInt("IsPasswordText") == 1) {
					password = value;
				} else if (!field.optString("Type").equals("RadioButton")) {
					user.put(name, value);
				}
			}
		}
		if (loginId.length() == 0 || password.length() == 0) {
			throw new StubServer.Refused("A login id and a password are required.", form);
		}
		JSONObject known = store.userByLogin(loginId);
		if (known != null && !known.getString("Password").equals(password)) {
			throw new StubServer.Refused("The password for " + loginId + " is wrong, or the login id is taken.", form);
		}
		if (known == null) {
			user.put("LoginId", loginId).put("Password", password).put("Role", content.setting("NewUserRole", 1))
					.put("EulaVersion", content.obj("Eula").optInt("Version"));
			known = store.addUser(user);
		}
		store.activations.remove(Integer.valueOf(activationId));
		known.put("SessionId", UUID.randomUUID().toString());
		String userName = Store.name(known);
		return new JSONObject().put("Action", 0).put("UserName", userName.length() > 0 ? userName : loginId)
				.put("UserId", Store.id(known)).put("UserSignature", known.getString("Signature"))
				.put("SessionId", known.getString("SessionId")).put("LoginId", known.getString("LoginId"))
				.put("AppMode", known.getInt("Role")).put("UnreadAlertCount", store.unreadAlerts(known))
				.put("HideInfoPage", content.setting("HideInfoPage", 0));
	}

	/** What is wrong with a form field's value, or null. */
	private static String check(JSONObject field, String value) throws JSONException {
		String type = field.optString("Type");
		if (type.equals("SelectList")) {
			int length = field.getJSONArray("Values").length();
			return value.matches("\\d+") && Integer.parseInt(value) < length ? null : "has no such option.";
		}
		if (type.equals("RadioButton")) {
			return Store.contains(field.getJSONArray("Values"), value) ? null : "has no such choice.";
		}
		if (!type.equals("Text") && !type.equals("Email")) {
			return null;
		}
		if (value.length() == 0) {
			return field.optInt("Required") == 1 ? "is required." : null;
		}
		if (field.has("MaxLength") && value.length() > field.getInt("MaxLength")) {
			return "is longer than " + field.getInt("MaxLength") + " characters.";
		}
		return type.equals("Email") && !Store.isEmail(value) ? "is not a valid e-mail address." : null;
	}

	/**
	 * With a DistributorId: checks the password and opens a new session. Without: the daily
	 * auto-login, which checks the SessionId and asks for the licence when the user has not
	 * accepted its current version.
	 */
	JSONObject login(JSONObject msg) throws JSONException {
		String loginId = msg.optString("DistributorId");
		JSONObject reply = new JSONObject();
		JSONObject user;
		if (loginId.length() > 0) {
			user = store.userByLogin(loginId);
			if (user == null || !user.getString("Password").equals(msg.optString("Password"))) {
				throw new StubServer.Refused("The login id or the password is wrong.");
			}
			user.put("SessionId", UUID.randomUUID().toString());
		} else {
			user = store.userBySession(msg.optString("SessionId"));
			JSONObject eula = content.obj("Eula");
			if (user.optInt("EulaVersion") < eula.getInt("Version")) {
				reply.put("AcceptEULA", eula);
			}
		}
		return reply.put("SessionId", user.getString("SessionId")).put("AppMode", user.getInt("Role"))
				.put("AlertFlag", store.unreadAlerts(user) > 0 ? 1 : 0);
	}

	/** The user's report as a PNG bar chart: members by role, invitations sent, events hosted, unread alerts. */
	JSONObject report(JSONObject id) throws JSONException {
		JSONObject user = store.userBySession(Store.idUser(id).optString("SessionId"));
		int[] counts = new int[6];
		for (JSONObject member : store.membersOf(user)) {
			counts[Math.min(member.optInt("Role"), 2)]++;
		}
		counts[3] = store.of(store.invitations, "UserId", user).size();
		counts[4] = store.of(store.events, "OwnerId", user).size();
		counts[5] = store.unreadAlerts(user);
		int[] colours = {0x2e7d32, 0x1565c0, 0xf9a825, 0x6a1b9a, 0xc62828, 0xef6c00};
		BufferedImage chart = new BufferedImage(20 + counts.length * 40, 140, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = chart.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, chart.getWidth(), chart.getHeight());
		for (int bar = 0; bar < counts.length; bar++) {
			// 5 pixels a count, up to 24, and at least 2 so that an empty bar shows
			int barHeight = Math.max(Math.min(counts[bar], 24) * 5, 2);
			g.setColor(new Color(colours[bar]));
			g.fillRect(20 + bar * 40, 130 - barHeight, 30, barHeight);
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(chart, "png", png);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return new JSONObject().put("Reports", Base64.getEncoder().encodeToString(png.toByteArray()));
	}

	/** Stores the push token or the registration error. */
	JSONObject pushData(JSONObject user, JSONObject msg) throws JSONException {
		if (msg.has("Data")) {
			user.put("PushToken", msg.getString("Data"));
		}
		if (msg.has("Error")) {
			user.put("PushError", msg.getString("Error"));
		}
		return new JSONObject().put("UnreadAlertCount", store.unreadAlerts(user));
	}

	/** The profile form of content.json with the user's values. */
	JSONObject profile(JSONObject user) throws JSONException {
		JSONArray fields = new JSONArray();
		for (JSONObject field : StubServer.objects(content.list("ProfileFields"))) {
			JSONObject row = Store.copy(field);
			if (user.has(field.getString("Name"))) {
				row.put("Value", user.getString(field.getString("Name")));
			}
			fields.put(row);
		}
		return new JSONObject().put("Fields", fields);
	}

	/** Stores the editable profile fields sent, after checking them against the form; an image in the object store. */
	JSONObject profileModify(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject values = msg.getJSONObject("Fields");
		JSONObject changes = new JSONObject();
		for (JSONObject field : StubServer.objects(content.list("ProfileFields"))) {
			String name = field.getString("Name");
			if (!values.has(name) || field.optInt("Readonly") == 1) {
				continue;
			}
			String value = values.getString(name).trim();
			String prompt = field.optString("Prompt", name);
			if (value.length() == 0 && field.optInt("Required") == 1) {
				throw new StubServer.Refused(prompt + " is required.");
			}
			if (field.has("Values") && value.length() > 0 && !Store.contains(field.getJSONArray("Values"), value)) {
				throw new StubServer.Refused(prompt + " has no option " + value + ".");
			}
			if (field.optString("KeyboardType").equals("Number") && !value.matches("[0-9 +()-]*")) {
				throw new StubServer.Refused(prompt + " may hold digits only.");
			}
			if (name.equals("Email") && value.length() > 0 && !Store.isEmail(value)) {
				throw new StubServer.Refused(prompt + " is not a valid e-mail address.");
			}
			if (field.optString("Type").equals("Image") && value.length() > 0) {
				// the photo comes as base64 JPEG; it is kept in the object store and its URL is the value
				String path = "uploads/profile/U" + Store.id(user) + ".jpg";
				store.uploads.put(path, Base64.getDecoder().decode(value));
				value = content.baseUrl + path;
			}
			changes.put(name, value);
		}
		Store.merge(user, changes);
		return new JSONObject().put("Member", Store.copy(user, "FirstName", "LastName"));
	}

	/** True when the user has every required profile field. */
	static boolean profileExists(JSONObject user, Content content) throws JSONException {
		for (JSONObject field : StubServer.objects(content.list("ProfileFields"))) {
			if (field.optInt("Required") == 1 && user.optString(field.getString("Name")).length() == 0) {
				return false;
			}
		}
		return true;
	}

	JSONObject forgotPassword(JSONObject user) throws JSONException {
		return new JSONObject().put("Text", "Your password has been sent to " + user.optString("Email") + ".");
	}

	JSONObject acceptEula(JSONObject user, JSONObject msg) throws JSONException {
		user.put("EulaVersion", msg.getInt("Version"));
		return new JSONObject();
	}

	/** Stores the receipt of an SMS the app sent for an invitation, and notes it in the member's history. */
	JSONObject smsReceipt(JSONObject sms, JSONObject id) throws JSONException {
		JSONObject user = store.auth(id);
		JSONObject receipt = Store.copy(sms, "Status", "StatusCode", "SmsPhoneNumber", "SmsText")
				.put("UserId", Store.id(user)).put("Date", Store.now());
		store.smsReceipts.add(receipt);
		String phone = sms.optString("SmsPhoneNumber").replaceAll("\\D", "");
		for (JSONObject member : store.membersOf(user)) {
			if (phone.length() > 0 && member.optString("Telephone").replaceAll("\\D", "").equals(phone)) {
				store.addHistory(member, sms.optInt("Status") == 1 ? "Text message sent" : "Text message not sent");
			}
		}
		return new JSONObject();
	}

	/** Stores an install or upgrade; the app sends it also before activation. */
	JSONObject upgrade(JSONObject msg, JSONObject id) throws JSONException {
		store.upgrades.add(Store.copy(msg, "UpdateType", "Version").put("UserId", Store.idUser(id).optInt("Id")).put("Date", Store.now()));
		return new JSONObject();
	}
}
