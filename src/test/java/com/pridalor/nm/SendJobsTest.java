package com.pridalor.nm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.view.EventListView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.MediaGridView;
import com.pridalor.nm.view.SendView;
import com.pridalor.nm.view.VideoListView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The invite and share wizard (SendView, jobs.md §18) and the invitation SMS (J19.3). */
public class SendJobsTest extends AppTest {

	/** Shares a video of the library (row 1: its second video), as its share button does. */
	private void shareVideo(int row) {
		ListView videos = ((VideoListView) top()).getListView();
		videos.getAdapter().getView(row, null, videos).findViewById(R.id.videoListShareTouchBtn).performClick();
		settle();
	}

	/** Signs in and opens the invitations of the demo user's event: SendView EVENT, recipient entry. */
	private void inviteToEvent() {
		signIn();
		touchText("Events");
		click(R.id.continueId);
		clickText("List");
		ListView list = find(android.R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			Object item = list.getItemAtPosition(i);
			if (item instanceof EventItem && "Product training".equals(((EventItem) item).title)) {
				list.performItemClick(null, i, i);
			}
		}
		settle();
		click(R.id.eventSendButtonInvitees);
	}

	/** A view of the screen on top (the screens under it may use the same ids). */
	@SuppressWarnings("unchecked")
	private <T extends View> T on(int id) {
		return (T) top().getView().findViewById(id);
	}

	/** Fills the recipient form and touches Next. */
	private void recipient(String first, String last, String email, String phone) {
		((EditText) on(R.id.firstNameTEId)).setText(first);
		((EditText) on(R.id.lastNameTEId)).setText(last);
		((EditText) on(R.id.emailTEId)).setText(email);
		((EditText) on(R.id.telephoneTEId)).setText(phone);
		touch(on(R.id.ButtonSend));
	}

	/** Picks a row of the list dialog on top. */
	private void pick(int position) {
		ListView list = list(dialog().getWindow().getDecorView());
		list.performItemClick(null, position, position);
		settle();
	}

	private ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private String text(int id) {
		return ((TextView) on(id)).getText().toString();
	}

	/** The phone's address book, as the contacts provider answers the picker's contact. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor cursor = new MatrixCursor(projection);
			if (uri.getPath().startsWith("/contacts/")) {
				cursor.addRow(new Object[] {"7", "Sam Smith"});
			} else if (uri.getPath().endsWith("/phones")) {
				cursor.addRow(new Object[] {"555 010 7000", ContactsContract.CommonDataKinds.Phone.TYPE_HOME, null});
				cursor.addRow(new Object[] {"555 010 8000", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE, null});
			} else if (uri.getPath().endsWith("/emails")) {
				cursor.addRow(new Object[] {"sam@example.com", ContactsContract.CommonDataKinds.Email.TYPE_HOME, null});
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void j18_1_pickTemplate() throws Exception {
		signIn();
		touchText("Video library");
		click(R.id.continueId);
		waitFor(() -> ((VideoListView) top()).getListAdapter() != null);
		shareVideo(1);
		JSONObject sent = server.store().messages(44).get(0);
		assertEquals("V", sent.getString("TemplateType"));
		assertEquals(2, sent.getInt("VideoId"));
		assertTrue(texts().containsAll(asList("United States", "English", "Videos", "Products video", "Follow-up", "Did you watch it?")));
		screenshot("send_templates");
		Spinner country = find(R.id.sendInvitationTemplateListCountrySpinner);
		country.setSelection(0);
		settle();
		assertTrue(texts().containsAll(asList("Mexico", "Español", "Nuestros productos")) && !shows("Products video"));
		ListView list = find(R.id.templateList);
		touch(list.getChildAt(1).findViewById(R.id.previewId));
		assertEquals(204, server.store().messages(45).get(0).getJSONObject("Template").getInt("TemplateId"));
		// A video with one template goes straight to its preview.
		activity.onBackPressed();
		settle();
		shareVideo(0);
		assertEquals(201, server.store().messages(45).get(1).getJSONObject("Template").getInt("TemplateId"));
	}

	@Test
	public void j18_2_previewTemplate() throws Exception {
		signIn();
		touchText("Media");
		clickText("OK");
		find(R.id.mediaListShareTouchBtn).performClick();
		settle();
		assertTrue(top() instanceof SendView);
		JSONObject template = server.store().messages(45).get(0).getJSONObject("Template");
		assertEquals(301, template.getInt("TemplateId"));
		assertEquals(1, template.getInt("MemberId"));
		WebView preview = find(R.id.templatePreviewWV);
		String html = shadowOf(preview).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("our brochure") && html.contains("Dana Demo"));
		screenshot("send_preview");
		touch(on(R.id.ButtonSend));
		assertTrue(on(R.id.firstNameTEId).isShown());
	}

	@Test
	public void j18_3_enterRecipient() throws Exception {
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The events list hands on the server's default language as its protocol gives it, an object.
		server.content().obj("Globals").put("DefaultLanguage", new JSONObject().put("name", "English").put("abbr", "en"));
		inviteToEvent();
		touch(on(R.id.ViewSendButtonAddressBook));
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		settle();
		assertTrue(shows(activity.getString(R.string.dialogChooseTelephoneLbl)));
		pick(1);
		assertTrue(shows(activity.getString(R.string.dialogChooseEmailLbl)));
		pick(0);
		screenshot("send_recipient");
		assertEquals("Sam", text(R.id.firstNameTEId));
		assertEquals("5550108000", text(R.id.telephoneTEId));
		assertEquals("sam@example.com", text(R.id.emailTEId));
		touch(on(R.id.ButtonSend));
		assertTrue(on(R.id.viewInvitationSendByBtn1).isShown() && on(R.id.viewInvitationSendByBtn2).isShown());
		assertTrue(!on(R.id.viewInvitationSendByBtn3).isShown());
	}

	@Test
	public void j18_4_pickMembers() throws Exception {
		inviteToEvent();
		touch(on(R.id.ViewSendButtonMemberList));
		assertEquals(1, server.store().messages(33).size());
		assertTrue(texts().containsAll(asList("Casey Customer", "Drew Distributor", "Pat Prospect")));
		((EditText) on(R.id.sendListDialogSearchListET)).setText("pat");
		click(R.id.sendListDialogkeyboardToolbarRightEntryB);
		assertTrue(shows("Pat Prospect") && !shows("Casey Customer"));
		click(R.id.sendListDialogSearchListCB);
		screenshot("send_members");
		click(R.id.radioListDialogB1);
		click(R.id.viewInvitationSendByBtn2);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		JSONObject event = server.store().messages(32).get(0).getJSONObject("Event");
		assertEquals(1, event.getJSONArray("Invitees").length());
		assertEquals(0, event.getInt("Method"));
	}

	@Test
	public void j18_5_chooseHowToSend() throws Exception {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(context().getPackageManager()).installPackage(whatsApp);
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "5550109000");
		click(R.id.viewInvitationSendByBtn1);
		click(R.id.viewInvitationSendByBtn3);
		click(R.id.viewInvitationSendByBtn2);
		screenshot("send_by");
		assertEquals(2, on(R.id.viewInvitationSendByBtn1).getTag());
		touch(on(R.id.viewInvitationSendBySendMsg));
		assertTrue(prefs().getBoolean("SharedPreferenceInvitationSendByWhatsapp", false) && prefs().getBoolean("SharedPreferenceInvitationSendByEmail", false));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		JSONObject event = server.store().messages(32).get(0).getJSONObject("Event");
		assertEquals(1, event.getInt("Method"));
		assertEquals(1, event.getInt("MethodApp"));
		Intent whatsAppIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsAppIntent.getPackage());
		assertTrue(whatsAppIntent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Sam, Dana Demo invites you to Product training"));
	}

	@Test
	public void j18_6_setReminder() throws Exception {
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "");
		screenshot("send_reminder");
		assertTrue(shows(activity.getString(R.string.REMINDER_CHOICE_TITLE) + " Sam Smith?"));
		assertTrue(texts().containsAll(asList("In 1 day", "In 3 days", "In 1 week", "No reminder")));
		touchText("In 3 days");
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		String in3Days = utc.format(new Date(System.currentTimeMillis() + 3 * 86400000L));
		assertTrue(server.store().messages(32).get(0).getJSONObject("Event").getString("ReminderScheduleDateTime").startsWith(in3Days));
		synchronized (server.store()) {
			assertTrue(server.store().invitations.get(0).getString("ReminderScheduleDateTime").startsWith(in3Days));
		}
		assertTrue(top() instanceof EventListView);
		// Back now reaches the events list only, not the closed wizard.
		activity.onBackPressed();
		settle();
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void j18_7_send() throws Exception {
		signIn();
		touchText("Media");
		clickText("OK");
		find(R.id.mediaListShareTouchBtn).performClick();
		settle();
		touch(on(R.id.ButtonSend));
		touch(on(R.id.ViewSendButtonMemberList));
		assertEquals(1, server.store().messages(37).size());
		screenshot("send_video_members");
		clickText("Pat Prospect");
		click(R.id.viewInvitationSendByBtn1);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		JSONObject sent = server.store().messages(5).get(0);
		assertEquals(301, sent.getInt("TemplateId"));
		assertEquals(1, sent.getJSONArray("Recipients").getJSONObject(0).getInt("Method"));
		synchronized (server.store()) {
			JSONObject invitation = server.store().invitations.get(0);
			assertEquals("Hi Pat, here is our brochure: " + server.baseUrl() + "files/brochure.pdf", invitation.getString("SmsText"));
		}
		screenshot("send_sent");
		assertTrue(top() instanceof MediaGridView);
		assertTrue(shows("The app sends invitations as text messages from your phone. Send them now?"));
	}

	@Test
	public void j19_3_invitationSms() throws Exception {
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "555 010 9000");
		click(R.id.viewInvitationSendByBtn1);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		screenshot("send_sms_first");
		clickText(activity.getString(R.string.YES_LBL));
		waitFor(() -> !server.store().messages(60).isEmpty());
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:555 010 9000", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body").startsWith("Hi Sam, Dana Demo invites you to Product training"));
		synchronized (server.store()) {
			JSONObject receipt = server.store().smsReceipts.get(0);
			assertEquals(1, receipt.getInt("Status"));
			assertEquals(sms.getStringExtra("sms_body"), receipt.getString("SmsText"));
		}
		assertTrue(!prefs().getBoolean("SharedPreferencesFirstTimeSendSmsStr", true));
	}

	/** No SMS app: the receipt says it failed and the user is told. */
	@Test
	public void smsWithoutAnSmsAppFails() throws Exception {
		prefs().edit().putBoolean("SharedPreferencesFirstTimeSendSmsStr", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "5550109000");
		click(R.id.viewInvitationSendByBtn1);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		waitFor(() -> !server.store().messages(60).isEmpty());
		JSONObject receipt = server.store().messages(60).get(0);
		assertEquals(0, receipt.getInt("Status"));
		assertEquals(3, receipt.getInt("StatusCode"));
		assertTrue(shows(activity.getString(R.string.SMS_FAILED_MSG)));
	}

	/** A send the server refuses: its text is shown and the wizard closes. */
	@Test
	public void refusedSendShowsTheServerText() throws Exception {
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "123");
		click(R.id.viewInvitationSendByBtn1);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		assertTrue(shows("Sam Smith has no valid telephone number for a text message."));
		assertTrue(top() instanceof EventListView);
	}

	@Test
	public void invalidEmailIsRefused() throws Exception {
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example", "");
		screenshot("send_bad_email");
		assertTrue(shows(activity.getString(R.string.INVITE_MSG_ERROR_MSG)));
		assertTrue(shows("sam@example " + activity.getString(R.string.SEND_INVIATION_EMAIL_INVALID)));
		assertTrue(server.store().messages(32).isEmpty());
	}
}
