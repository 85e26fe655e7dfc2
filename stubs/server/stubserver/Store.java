// Stand-in for the app's server (test code, no part of the app): its in-memory state.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's state for one run, as plain lists of JSON rows that a test may read (hold the
 * store's lock, {@code synchronized (store)}, while the app may still be talking to it). Users are
 * numbered from 1 in order (content.json's "demo" is UserId 1, "coach" 2); all other ids come from
 * one counter that starts at 1000.
 * <ul>
 * <li>users: UserId, LoginId, Password, FirstName, LastName, Email, Telephone, Country, Role,
 * Signature, SessionId, EulaVersion, and once sent PushToken/PushError, GoalWeight</li>
 * <li>members: MemberId, OwnerId (the user's UserId), FirstName, LastName, Role, Email, Telephone,
 * Language, Notes, Interests, JoinDate, ReminderScheduleDateTime; history: MemberId, Date, Message</li>
 * <li>events: EventId, OwnerId, the event keys the app sends (DateTime for its Date), Lat/Lon
 * from the postal code, Invitees (MemberIds), Attendees and Reminders (UserIds)</li>
 * <li>invitations: UserId, MemberId, EventId (to an event) or VideoId (of a video), TemplateId,
 * Method, MethodApp, ReminderScheduleDateTime, Date, SmsText;
 * templates: the users' own saved templates (UserId plus the keys of content.json's)</li>
 * <li>alerts: AlertId, UserId, Title, Text, Status (0 unread, 1 read, 2 deleted), DateTime, ...</li>
 * <li>helpers: UserId, DistributorId, FirstName, LastName, Status (0 pending, 1 accepted), DateTime;
 * callRequests: RequestId, UserId, DistributorId, Polls, RequestStatus (0 pending, 1 answered, 2 cancelled)</li>
 * <li>resultTracks, enrolments (the Enroll object sent, plus UserId, MemberId, Date),
 * smsReceipts (the Sms object's Status, StatusCode, SmsPhoneNumber, SmsText, plus UserId, Date),
 * upgrades (UpdateType, Version, UserId, Date), crashReports (raw bodies)</li>
 * <li>uploads: the object store, the bytes put by path (e.g. "uploads/{App.Type}/U1/T1000.jpg")</li>
 * <li>activations: the ActivationIds handed out and not used yet</li>
 * <li>requests: every JSON message received, as {Type, Body}; see {@link #messages(int)}</li>
 * </ul>
 */
public class Store {
	public final List<JSONObject> users = new ArrayList<>();
	public final List<JSONObject> members = new ArrayList<>();
	public final List<JSONObject> history = new ArrayList<>();
	public final List<JSONObject> events = new ArrayList<>();
	public final List<JSONObject> invitations = new ArrayList<>();
	public final List<JSONObject> templates = new ArrayList<>();
	public final List<JSONObject> alerts = new ArrayList<>();
	public final List<JSONObject> helpers = new ArrayList<>();
	public final List<JSONObject> callRequests = new ArrayList<>();
	public final List<JSONObject> resultTracks = new ArrayList<>();
	public final List<JSONObject> enrolments = new ArrayList<>();
	public final List<JSONObject> smsReceipts = new ArrayList<>();
	public final List<JSONObject> upgrades = new ArrayList<>();
	public final List<String> crashReports = new ArrayList<>();
	public final Map<String, byte[]> uploads = new HashMap<>();
	public final List<Integer> activations = new ArrayList<>();
	public final List<JSONObject> requests = new ArrayList<>();

	private final Content content;
	private int nextId = 1000;

	Store(Content content) throws JSONException {
		this.content = content;
		JSONArray seeds = content.list("Users");
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject seed = seeds.getJSONObject(i);
			addUser(copy(seed, "LoginId", "Password", "FirstName", "LastName", "Email", "Telephone", "Country",
					"Role", "Signature", "SessionId", "EulaVersion"));
		}
		// Helpers and events name other users, so they follow once all users exist.
		for (int i = 0; i < seeds.length(); i++) {
			JSONObject seed = seeds.getJSONObject(i);
			JSONObject user = users.get(i);
			JSONArray list = seed.optJSONArray("Members");
			for (int j = 0; list != null && j < list.length(); j++) {
				addMember(user, list.getJSONObject(j));
			}
			list = seed.optJSONArray("Helpers");
			for (int j = 0; list != null && j < list.length(); j++) {
				JSONObject helper = list.getJSONObject(j);
				JSONObject other = userByLogin(helper.getString("DistributorId"));
				helpers.add(copy(helper, "DistributorId", "Status", "DateTime").put("UserId", id(user))
						.put("FirstName", other.getString("FirstName")).put("LastName", other.getString("LastName")));
			}
			list = seed.optJSONArray("Events");
			for (int j = 0; list != null && j < list.length(); j++) {
				JSONObject event = copy(list.getJSONObject(j)).put("EventId", newId()).put("OwnerId", id(user))
						.put("Invitees", new JSONArray()).put("Attendees", new JSONArray()).put("Reminders", new JSONArray());
				// A seed's "+N HH:mm" is N days from today (UTC) at that time, so the month view shows it.
				String when = event.getString("DateTime");
				if (when.startsWith("+")) {
					int space = when.indexOf(' ');
					Date day = new Date(System.currentTimeMillis() + Integer.parseInt(when.substring(1, space)) * 86400000L);
					event.put("DateTime", format().format(day).substring(0, 11) + when.substring(space + 1));
				}
				locate(event);
				events.add(event);
			}
		}
	}

	/** The JSON bodies of the messages of one type received so far (the Message object, or the Sms object for 60). */
	public synchronized List<JSONObject> messages(int type) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject request : requests) {
			if (request.optInt("Type") == type) {
				JSONObject body = request.optJSONObject("Body");
				JSONObject api = body.optJSONObject("pridaLorApi");
				list.add(api != null ? api.optJSONObject("Message") : body.optJSONObject("Sms"));
			}
		}
		return list;
	}

	public JSONObject userByLogin(String loginId) {
		for (JSONObject user : users) {
			if (user.optString("LoginId").equalsIgnoreCase(loginId)) {
				return user;
			}
		}
		return null;
	}

	/** The user of the session; refused when there is none. */
	public JSONObject userBySession(String sessionId) {
		for (JSONObject user : users) {
			if (sessionId.length() > 0 && user.optString("SessionId").equals(sessionId)) {
				return user;
			}
		}
		throw new StubServer.Refused("Your session has ended. Please log in again.");
	}

	public JSONObject user(int userId) {
		for (JSONObject user : users) {
			if (id(user) == userId) {
				return user;
			}
		}
		return null;
	}

	/** The User block of a request's Id block; empty when there is none. */
	static JSONObject idUser(JSONObject idBlock) {
		JSONObject idUser = idBlock == null ? null : idBlock.optJSONObject("User");
		return idUser != null ? idUser : new JSONObject();
	}

	/** The user that the request's Id block names by Id and Signature. */
	JSONObject auth(JSONObject idBlock) {
		JSONObject idUser = idUser(idBlock);
		JSONObject user = user(idUser.optInt("Id"));
		if (user == null || !user.optString("Signature").equals(idUser.optString("Signature"))) {
			throw new StubServer.Refused("This device is not activated for a known user. Please activate the app again.");
		}
		return user;
	}

	JSONObject addUser(JSONObject user) throws JSONException {
		int userId = users.size() + 1;
		user.put("UserId", userId);
		if (!user.has("Signature")) {
			user.put("Signature", UUID.randomUUID().toString());
		}
		users.add(user);
		// Every user gets the alerts that content.json holds for new users.
		JSONArray list = content.list("Alerts");
		for (int i = 0; i < list.length(); i++) {
			alerts.add(copy(list.getJSONObject(i)).put("AlertId", newId()).put("UserId", userId).put("Status", 0));
		}
		return user;
	}

	JSONObject addMember(JSONObject owner, JSONObject fields) throws JSONException {
		JSONObject member = copy(fields, "FirstName", "LastName", "Role", "Email", "Telephone", "Language", "Notes",
				"Interests", "JoinDate", "ReminderScheduleDateTime");
		member.put("MemberId", newId()).put("OwnerId", id(owner));
		if (!member.has("JoinDate")) {
			member.put("JoinDate", now());
		}
		members.add(member);
		return member;
	}

	/** The owner's member with that id; refused when there is none. */
	JSONObject member(JSONObject owner, int memberId) {
		for (JSONObject member : members) {
			if (member.optInt("MemberId") == memberId && member.optInt("OwnerId") == id(owner)) {
				return member;
			}
		}
		throw new StubServer.Refused("You have no member with the id " + memberId + ".");
	}

	List<JSONObject> membersOf(JSONObject owner) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject member : members) {
			if (member.optInt("OwnerId") == id(owner)) {
				list.add(member);
			}
		}
		return list;
	}

	void addHistory(JSONObject member, String message) throws JSONException {
		history.add(new JSONObject().put("MemberId", member.getInt("MemberId")).put("Date", now()).put("Message", message));
	}

	/** The rows of a list that belong to the user, by the key holding the UserId. */
	List<JSONObject> of(List<JSONObject> list, String key, JSONObject user) {
		List<JSONObject> mine = new ArrayList<>();
		for (JSONObject row : list) {
			if (row.optInt(key) == id(user)) {
				mine.add(row);
			}
		}
		return mine;
	}

	/** The user's row of a list whose key equals the value; refused when there is none. */
	JSONObject find(List<JSONObject> list, JSONObject user, String key, Object value, String what) {
		for (JSONObject row : of(list, "UserId", user)) {
			if (String.valueOf(value).equals(row.optString(key))) {
				return row;
			}
		}
		throw new StubServer.Refused("There is no " + what + " " + value + ".");
	}

	int unreadAlerts(JSONObject user) {
		int count = 0;
		for (JSONObject alert : of(alerts, "UserId", user)) {
			if (alert.optInt("Status") == 0) {
				count++;
			}
		}
		return count;
	}

	/** Sets Lat/Lon from the postal code table of content.json, or removes them. */
	void locate(JSONObject event) throws JSONException {
		JSONArray point = content.obj("PostalCodes").optJSONArray(event.optString("ZipCode"));
		event.remove("Lat");
		event.remove("Lon");
		if (point != null) {
			event.put("Lat", point.getDouble(0)).put("Lon", point.getDouble(1));
		}
	}

	int newId() {
		return nextId++;
	}

	static int id(JSONObject user) {
		return user.optInt("UserId");
	}

	static String name(JSONObject person) {
		return (person.optString("FirstName") + " " + person.optString("LastName")).trim();
	}

	/** The current time as the app's dates: UTC, "yyyy-MM-dd HH:mm". */
	static String now() {
		return format().format(new Date());
	}

	static SimpleDateFormat format() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		format.setLenient(false);
		return format;
	}

	/** A copy of the object, or of the named keys it holds. */
	static JSONObject copy(JSONObject obj, String... keys) throws JSONException {
		if (keys.length > 0) {
			return new JSONObject(obj, keys);
		}
		return new JSONObject(obj.toString());
	}

	/** Copies every key of from onto to. */
	static JSONObject merge(JSONObject to, JSONObject from) throws JSONException {
		for (Iterator<String> it = from.keys(); it.hasNext(); ) {
			String key = it.next();
			to.put(key, from.get(key));
		}
		return to;
	}

	/** Fills a template's @FIRST_NAME, @LAST_NAME and @SENDER_NAME. */
	static String fill(String text, JSONObject person, JSONObject sender) {
		return text.replace("@FIRST_NAME", person.optString("FirstName")).replace("@LAST_NAME", person.optString("LastName"))
				.replace("@SENDER_NAME", name(sender));
	}

	static boolean isEmail(String value) {
		return value.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}");
	}

	static boolean contains(JSONArray array, Object value) {
		for (int i = 0; i < array.length(); i++) {
			if (String.valueOf(value).equals(array.optString(i))) {
				return true;
			}
		}
		return false;
	}

	static void remove(JSONArray array, Object value) {
		for (int i = array.length() - 1; i >= 0; i--) {
			if (String.valueOf(value).equals(array.optString(i))) {
				array.remove(i);
			}
		}
	}
}
