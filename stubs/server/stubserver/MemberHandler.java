// Stand-in for the app's server (test code, no part of the app): members, invitations and templates.
package stubserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Members (9, 39, 42, 57, 63), invitations (5, 38, and 32 through {@link EventHandler}), their
 * recipients (37) and the message templates (44, 45).
 */
class MemberHandler {
	private static final String[] MEMBER_KEYS = {"MemberId", "FirstName", "LastName", "Role", "Interests", "JoinDate",
			"Telephone", "Email", "Language", "Notes", "ReminderScheduleDateTime"};

	private final Store store;
	private final Content content;

	MemberHandler(Store store, Content content) {
		this.store = store;
		this.content = content;
	}

	JSONObject list(JSONObject user) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject member : store.membersOf(user)) {
			JSONObject row = row(member);
			List<JSONObject> history = history(member);
			row.put("MemberHistoryDate", history.isEmpty() ? "0000-00-00 00:00" : history.get(0).getString("Date"));
			row.put("MemberHistoryText", history.isEmpty() ? "" : history.get(0).getString("Message"));
			rows.put(row);
		}
		return content.sendKeys(new JSONObject().put("Members", rows).put("MemberAllowEditType", content.setting("MemberAllowEditType", 0))
				.put("ProfileExists", AccountHandler.profileExists(user, content) ? 1 : 0));
	}

	static JSONObject row(JSONObject member) throws JSONException {
		return Store.copy(member, MEMBER_KEYS);
	}

	/** The member as a recipient to choose (video and event invitations). */
	static JSONObject recipient(JSONObject member) throws JSONException {
		return Store.copy(member, "MemberId", "Role", "FirstName", "LastName", "Email", "Telephone", "ReminderScheduleDateTime");
	}

	/** The member's history, newest first. */
	private List<JSONObject> history(JSONObject member) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject entry : store.history) {
			if (entry.optInt("MemberId") == member.optInt("MemberId")) {
				list.add(0, entry);
			}
		}
		return list;
	}

	/** Type 5: invites one recipient, a member or a typed contact, with a template or the user's own text. */
	JSONObject invite(JSONObject user, JSONObject msg) throws JSONException {
		JSONArray recipients = msg.getJSONArray("Recipients");
		if (recipients.length() == 0) {
			throw new StubServer.Refused("Choose someone to invite.");
		}
		return share(user, msg, recipients, recipients.getJSONObject(0), msg.optInt("VideoId", -1));
	}

	/** Type 38: a video shared with members or a typed contact. */
	JSONObject shareVideo(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject video = msg.getJSONObject("Video");
		return share(user, video, video.getJSONArray("Recipients"), video, video.getInt("VideoId"));
	}

	private JSONObject share(JSONObject user, JSONObject msg, JSONArray recipients, JSONObject options, int videoId)
			throws JSONException {
		JSONObject template = msg.has("TemplateId") ? template(user, msg.getInt("TemplateId")) : null;
		String smsText = template != null ? template.optString("SMS_TEXT") : content.setting("InviteSmsText");
		JSONObject custom = msg.optJSONObject("CustomTemplate");
		JSONObject own = null;
		if (custom != null) {
			// "Save for future": the user's own text becomes a template of theirs.
			String type = template != null ? template.optString("TemplateType", "I") : "I";
			own = new JSONObject().put("TemplateId", store.newId()).put("UserId", Store.id(user))
					.put("TemplateType", type).put("Title", custom.optString("Title")).put("Category", "My templates")
					.put("SMS_TEXT", custom.optString("SMS")).put("EMAIL_SUBJECT", custom.optString("Title"))
					.put("EMAIL_TEXT", custom.optString("Body")).put("Html", custom.optString("Body"));
			if (template != null && template.has("VideoId")) {
				own.put("VideoId", template.getInt("VideoId"));
			}
			smsText = custom.optString("SMS");
		}
		if (videoId == -1 && template != null) {
			videoId = template.optInt("VideoId", -1);
		}
		JSONObject record = new JSONObject();
		if (videoId != -1) {
			record.put("VideoId", videoId);
		}
		if (template != null) {
			record.put("TemplateId", template.getInt("TemplateId"));
		}
		JSONObject reply = deliver(user, recipients, options, record, smsText, null);
		if (own != null) {
			store.templates.add(own);
		}
		return reply;
	}

	/**
	 * Invites each recipient: a member of the user's by MemberId, or a typed contact that becomes a
	 * new prospect member. Records the invitation and the member's history, and for a text method
	 * returns the Sms entries the phone is to send. All recipients are checked before any is stored.
	 */
	JSONObject deliver(JSONObject user, JSONArray recipients, JSONObject options, JSONObject record, String smsText,
			JSONObject event) throws JSONException {
		int method = options.optInt("Method", -1);
		int methodApp = options.optInt("MethodApp", 0);
		boolean text = method == 1 || method == 2;
		boolean email = method == 0 || method == 2;
		List<JSONObject> targets = new ArrayList<>();
		for (JSONObject recipient : StubServer.objects(recipients)) {
			JSONObject person = recipient.has("MemberId") ? store.member(user, recipient.getInt("MemberId")) : recipient;
			String name = Store.name(person);
			if (name.length() == 0) {
				throw new StubServer.Refused("The recipient's name is required.");
			}
			String phone = person.optString("Telephone");
			if (text && phone.replaceAll("\\D", "").length() < 7) {
				throw new StubServer.Refused(name + " has no valid telephone number for a text message.");
			}
			if (email && !Store.isEmail(person.optString("Email"))) {
				throw new StubServer.Refused(name + " has no valid e-mail address.");
			}
			targets.add(recipient);
		}
		String how = method == 0 ? "by e-mail" : method == 1 ? (methodApp == 1 ? "by WhatsApp" : "by text message")
				: method == 2 ? "by e-mail and text message" : "";
		String what = event != null ? "Invited to " + event.optString("Title")
				: record.has("VideoId") ? "Sent video " + video(record.getInt("VideoId")) : "Invited";
		String message = (what + " " + how).trim();
		JSONArray rows = new JSONArray();
		JSONArray sms = new JSONArray();
		for (JSONObject recipient : targets) {
			JSONObject member = recipient.has("MemberId") ? store.member(user, recipient.getInt("MemberId"))
					: store.addMember(user, new JSONObject(recipient, new String[] {"FirstName", "LastName", "Email", "Telephone", "Language"})
							.put("Role", 2).put("Interests", new JSONArray()).put("Notes", ""));
			if (options.has("ReminderScheduleDateTime")) {
				member.put("ReminderScheduleDateTime", options.getString("ReminderScheduleDateTime"));
			}
			JSONObject invitation = Store.copy(record).put("UserId", Store.id(user))
					.put("MemberId", member.getInt("MemberId")).put("Date", Store.now());
			Store.merge(invitation, Store.copy(options, "Method", "MethodApp", "ReminderScheduleDateTime"));
			if (text) {
				String body = Store.fill(smsText, member, user);
				if (event != null) {
					body = body.replace("@EVENT_TITLE", event.optString("Title")).replace("@EVENT_DATE", event.optString("DateTime"));
				}
				invitation.put("SmsText", body);
				sms.put(new JSONObject().put("SmsText", body).put("SmsPhoneNumbers", member.getString("Telephone")));
			}
			store.invitations.add(invitation);
			store.addHistory(member, message);
			rows.put(row(member).put("MemberHistory", message));
		}
		JSONObject reply = new JSONObject().put("Invitations", rows);
		if (text) {
			reply.put("Sms", sms).put("SmsFirstTimeMsg", content.setting("SmsFirstTimeMsg"));
			if (methodApp == 1) {
				reply.put("MethodApp", 1);
			}
		}
		return reply;
	}

	private String video(int videoId) throws JSONException {
		for (JSONObject video : StubServer.objects(content.list("Videos"))) {
			if (video.optInt("VideoId") == videoId) {
				return video.optString("Title");
			}
		}
		return String.valueOf(videoId);
	}

	/** Type 37: the members a video may be sent to. */
	JSONObject videoRecipients(JSONObject user) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject member : store.membersOf(user)) {
			rows.put(recipient(member));
		}
		return new JSONObject().put("Video", new JSONObject().put("Members", rows));
	}

	JSONObject note(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Member");
		store.member(user, sent.getInt("MemberId")).put("Notes", sent.optString("Notes"));
		return new JSONObject();
	}

	/** Type 42: changes a member (the role only while MemberAllowEditType is 1) and says so. */
	JSONObject modify(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Member");
		JSONObject member = store.member(user, sent.getInt("MemberId"));
		int allowEdit = content.setting("MemberAllowEditType", 0);
		if (Store.name(sent).length() == 0) {
			throw new StubServer.Refused("The member's name is required.");
		}
		if (sent.optString("Email").length() > 0 && !Store.isEmail(sent.getString("Email"))) {
			throw new StubServer.Refused(sent.getString("Email") + " is not a valid e-mail address.",
					new JSONObject().put("MemberAllowEditType", allowEdit));
		}
		// The app leaves the reminder out when it has none (cleared), so it is dropped first.
		member.remove("ReminderScheduleDateTime");
		Store.merge(member, Store.copy(sent, "FirstName", "LastName", "Email", "Language", "Telephone", "ReminderScheduleDateTime"));
		if (allowEdit == 1 && sent.has("Role")) {
			member.put("Role", sent.getInt("Role"));
		}
		return new JSONObject().put("MemberAllowEditType", allowEdit).put("Text", Store.name(member) + " was saved.");
	}

	/** Type 63: deletes the user's members, their history and their places on events' invitee lists. */
	JSONObject delete(JSONObject user, JSONObject msg) throws JSONException {
		for (JSONObject sent : StubServer.objects(msg.getJSONArray("Members"))) {
			JSONObject member = store.member(user, sent.getInt("MemberId"));
			store.members.remove(member);
			store.history.removeAll(history(member));
			for (JSONObject event : store.events) {
				Store.remove(event.getJSONArray("Invitees"), member.getInt("MemberId"));
			}
		}
		return new JSONObject();
	}

	JSONObject history(JSONObject user, JSONObject msg) throws JSONException {
		JSONArray rows = new JSONArray();
		for (JSONObject entry : history(store.member(user, msg.getInt("MemberId")))) {
			rows.put(Store.copy(entry, "Date", "Message"));
		}
		return new JSONObject().put("MemberHistories", rows);
	}

	/**
	 * Type 44: the invitation ("I") or video ("V") templates, with the user's own, by country and
	 * language (a template without them is for the default country and the first language).
	 */
	JSONObject templates(JSONObject user, JSONObject msg) throws JSONException {
		String type = msg.optString("TemplateType", "I");
		int videoId = msg.optInt("VideoId", -1);
		String country = content.data.getString("DefaultCountry");
		JSONObject languages = new JSONObject();
		for (JSONObject language : StubServer.objects(content.list("Languages"))) {
			languages.put(language.getString("abbr"), language.getString("name"));
		}
		String language = content.list("Languages").getJSONObject(0).getString("abbr");
		JSONObject messages = new JSONObject();
		JSONObject countries = new JSONObject();
		for (JSONObject template : templates(user)) {
			if (template.optString("TemplateType").equals(type)
					&& (videoId == -1 || !template.has("VideoId") || template.getInt("VideoId") == videoId)) {
				String c = template.optString("Country", country);
				String l = template.optString("Language", language);
				if (!messages.has(c)) {
					messages.put(c, new JSONObject());
					countries.put(c, content.obj("Countries").getJSONObject(c).getString("Name"));
				}
				if (!messages.getJSONObject(c).has(l)) {
					messages.getJSONObject(c).put(l, new JSONArray());
				}
				messages.getJSONObject(c).getJSONArray(l).put(Store.copy(template, "TemplateId", "Title", "Category"));
			}
		}
		JSONObject defaults = messages.has(country) ? messages.getJSONObject(country) : new JSONObject();
		return new JSONObject().put("Templates", new JSONObject().put("Messages", messages).put("Countries", countries)
				.put("Languages", languages).put("DefaultCountry", country).put("DefaultLanguage", language)
				.put("DefaultMessages", defaults));
	}

	/**
	 * Type 45: a template filled for the member. The app sends its user's own id and fills the
	 * recipient's @FIRST_NAME and @LAST_NAME itself, so then only the sender is filled in.
	 */
	JSONObject preview(JSONObject user, JSONObject msg) throws JSONException {
		JSONObject sent = msg.getJSONObject("Template");
		int memberId = sent.optInt("MemberId");
		JSONObject person = memberId == Store.id(user) ? null : store.member(user, memberId);
		JSONObject template = template(user, sent.getInt("TemplateId"));
		JSONObject filled = new JSONObject().put("TemplateId", template.getInt("TemplateId"));
		for (String key : new String[] {"Html", "SMS_TEXT", "EMAIL_SUBJECT", "EMAIL_TEXT"}) {
			if (template.has(key)) {
				String text = template.getString(key);
				filled.put(key, person != null ? Store.fill(text, person, user) : text.replace("@SENDER_NAME", Store.name(user)));
			}
		}
		return new JSONObject().put("Template", filled);
	}

	private List<JSONObject> templates(JSONObject user) throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject template : StubServer.objects(content.list("Templates"))) {
			list.add(template);
		}
		list.addAll(store.of(store.templates, "UserId", user));
		return list;
	}

	private JSONObject template(JSONObject user, int templateId) throws JSONException {
		for (JSONObject template : templates(user)) {
			if (template.getInt("TemplateId") == templateId) {
				return template;
			}
		}
		throw new StubServer.Refused("There is no template " + templateId + ".");
	}
}
