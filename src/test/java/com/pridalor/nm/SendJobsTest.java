/*
 * Walks the send wizard, SendView, from its entry points: a video or media item's share button, or
 * an event's invitees button. It goes through template choice, preview, recipient entry or member
 * pick, the send method and the reminder prompt. The private helpers do these steps in the order
 * the wizard asks for them. on() reads views of the top screen only, because screens below reuse
 * the same ids. Each test then checks the messages server.store() recorded, the started intents,
 * the written preferences and the shown texts, including the text-message path and its receipts.
 */
package com.pridalor.nm;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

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

/** The invite and share wizard (SendView) and the invitation SMS. */
public class SendJobsTest extends AppTest {

	/** Shares a video of the library (row 1: its second video), as its share button does. */
	private void shareVideo(int row) {
		// The row's view comes from the adapter rather than from the list's children, so the row
		// need not be laid out on screen.
		ListView videos = ((VideoListView) top()).getListView();
		click(videos.getAdapter().getView(row, null, videos).findViewById(R.id.videoListShareTouchBtn));
	}

	/** Signs in and opens the invitations of the demo user's event: SendView EVENT, recipient entry. */
	private void inviteToEvent() {
		// Each tap depends on the screen the previous one opened: the events list, then the
		// training event's detail, then its invitees button.
		open("Events");
		clickText("List");
		tapRow("Product training", false);
		click(R.id.eventSendButtonInvitees);
	}

	/** A view of the screen on top (the screens under it may use the same ids). */
	@SuppressWarnings("unchecked")
	private <T extends View> T on(int id) {
		// The cast is unchecked, so asking for the wrong view type fails where the caller uses the
		// view, not here.
		return (T) top().getView().findViewById(id);
	}

	/** Fills the recipient form and touches Next. */
	private void recipient(String first, String last, String email, String phone) {
		((EditText) on(R.id.firstNameTEId)).setText(first);
		((EditText) on(R.id.lastNameTEId)).setText(last);
		((EditText) on(R.id.emailTEId)).setText(email);
		((EditText) on(R.id.telephoneTEId)).setText(phone);
		// With an address the app refuses, the form stays and shows the error, as
		// invalidEmailIsRefused checks.
		touch(on(R.id.ButtonSend));
	}

	/** Turns on sending by text message, sends, and sets no reminder. */
	private void sendByText() {
		// Button 1 chooses text message. The send touch then brings up the reminder prompt, where
		// REMINDER_CHOICE4 is the No reminder entry listed in setReminder.
		click(R.id.viewInvitationSendByBtn1);
		touch(on(R.id.viewInvitationSendBySendMsg));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
	}

	private String onText(int id) {
		return ((TextView) on(id)).getText().toString();
	}

	@Test
	public void pickTemplate() throws Exception {
		open("Video library");
		// The list is ready once its adapter is set. Sharing row 1 asks the server under 44 for V
		// templates of video 2, and its several templates open the template list.
		waitFor(() -> ((VideoListView) top()).getListAdapter() != null);
		shareVideo(1);
		JSONObject sent = server.store().messages(44).get(0);
		assertEquals("V", sent.getString("TemplateType"));
		assertEquals(2, sent.getInt("VideoId"));
		assertTrue(texts().containsAll(asList("United States", "English", "Videos", "Products video", "Follow-up", "Did you watch it?")));
		screenshot("send_templates");
		Spinner country = find(R.id.sendInvitationTemplateListCountrySpinner);
		// Position 0 is the other country, whose templates replace the default ones. The second
		// row's preview then asks under 45 for template 204.
		country.setSelection(0);
		settle();
		assertTrue(texts().containsAll(asList("Mexico", "Español", "Nuestros productos")) && !shows("Products video"));
		ListView list = find(R.id.templateList);
		touch(list.getChildAt(1).findViewById(R.id.previewId));
		assertEquals(204, server.store().messages(45).get(0).getJSONObject("Template").getInt("TemplateId"));
		// A video with one template goes straight to its preview.
		activity.onBackPressed();
		settle();
		// Row 0's video has a single template, so its share asks for 201 as the second request
		// under 45.
		shareVideo(0);
		assertEquals(201, server.store().messages(45).get(1).getJSONObject("Template").getInt("TemplateId"));
	}

	@Test
	public void previewTemplate() throws Exception {
		signIn();
		touchText("Media");
		clickText("OK");
		click(R.id.mediaListShareTouchBtn);
		assertTrue(top() instanceof SendView);
		JSONObject template = server.store().messages(45).get(0).getJSONObject("Template");
		// The preview asks for template 301 for member 1. The loaded HTML has the template text
		// with the sender's name filled in, and Send moves on to the recipient form.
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
	public void enterRecipient() throws Exception {
		// The Contacts provider class is registered under the system contacts authority, so the
		// app's query after the pick reaches it. Contact 7 has several phones and addresses, so
		// the app asks the user to choose one of each.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The events list hands on the server's default language as its protocol gives it, an object.
		server.content().obj("Globals").put("DefaultLanguage", new JSONObject().put("name", "English").put("abbr", "en"));
		inviteToEvent();
		touch(on(R.id.ViewSendButtonAddressBook));
		// The address book button starts a PICK for a result. The test answers it with the URI of
		// contact 7 as the picked contact.
		Intent pickIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")));
		settle();
		assertTrue(shows(activity.getString(R.string.dialogChooseTelephoneLbl)));
		pick("Home 5552019999");
		assertTrue(shows(activity.getString(R.string.dialogChooseEmailLbl)));
		pick("ann@example.com");
		screenshot("send_recipient");
		assertEquals("Ann", onText(R.id.firstNameTEId));
		assertEquals("5552019999", onText(R.id.telephoneTEId));
		assertEquals("ann@example.com", onText(R.id.emailTEId));
		touch(on(R.id.ButtonSend));
		// With both phone and e-mail filled, two send methods are offered. The third stays hidden;
		// chooseHowToSend makes it appear by installing a package first.
		assertTrue(on(R.id.viewInvitationSendByBtn1).isShown() && on(R.id.viewInvitationSendByBtn2).isShown());
		assertTrue(!on(R.id.viewInvitationSendByBtn3).isShown());
	}

	@Test
	public void pickMembers() throws Exception {
		inviteToEvent();
		touch(on(R.id.ViewSendButtonMemberList));
		// The member pick sends one request under 33. The search filters on the toolbar's right
		// key, the check box selects the shown member, and B1 confirms the choice.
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
		// With button 2 alone chosen, the event carries one invitee and Method 0.
		assertEquals(0, event.getInt("Method"));
	}

	@Test
	public void chooseHowToSend() throws Exception {
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		// Only a package with this name installed lets the third send method be chosen below.
		shadowOf(context().getPackageManager()).installPackage(whatsApp);
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "5550109000");
		click(R.id.viewInvitationSendByBtn1);
		click(R.id.viewInvitationSendByBtn3);
		click(R.id.viewInvitationSendByBtn2);
		screenshot("send_by");
		assertEquals(2, on(R.id.viewInvitationSendByBtn1).getTag());
		touch(on(R.id.viewInvitationSendBySendMsg));
		// Sending stores the choices in preferences, so the messaging-app and e-mail flags are
		// both true.
		assertTrue(prefs().getBoolean("SharedPreferenceInvitationSendByWhatsapp", false) && prefs().getBoolean("SharedPreferenceInvitationSendByEmail", false));
		touchText(activity.getString(R.string.REMINDER_CHOICE4));
		JSONObject event = server.store().messages(32).get(0).getJSONObject("Event");
		// The event goes with Method 1 and MethodApp 1. The installed package is then started by
		// name with the invitation as EXTRA_TEXT.
		assertEquals(1, event.getInt("Method"));
		assertEquals(1, event.getInt("MethodApp"));
		Intent whatsAppIntent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.whatsapp", whatsAppIntent.getPackage());
		assertTrue(whatsAppIntent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Hi Sam, Dana Demo invites you to Product training"));
	}

	@Test
	public void setReminder() throws Exception {
		inviteToEvent();
		// Without a phone, the form skips the send methods and goes straight to the reminder
		// prompt titled with the full name.
		recipient("Sam", "Smith", "sam@example.com", "");
		screenshot("send_reminder");
		assertTrue(shows(activity.getString(R.string.REMINDER_CHOICE_TITLE) + " Sam Smith?"));
		assertTrue(texts().containsAll(asList("In 1 day", "In 3 days", "In 1 week", "No reminder")));
		touchText("In 3 days");
		// The expected date is now plus 3 × 86,400,000 ms, formatted in UTC, so it matches a
		// reminder sent as a UTC date. A send at 23:00 UTC on the 10th, for example, expects the
		// 13th.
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
	public void send() throws Exception {
		signIn();
		touchText("Media");
		clickText("OK");
		click(R.id.mediaListShareTouchBtn);
		touch(on(R.id.ButtonSend));
		touch(on(R.id.ViewSendButtonMemberList));
		// For a media share, the member list asks under 37, where an event asks under 33.
		assertEquals(1, server.store().messages(37).size());
		screenshot("send_video_members");
		clickText("Pat Prospect");
		sendByText();
		// The send goes under 5 with template 301 and Method 1 for text message. The stored
		// invitation's SmsText is the greeting followed by the brochure's URL on this server.
		JSONObject sent = server.store().messages(5).get(0);
		assertEquals(301, sent.getInt("TemplateId"));
		assertEquals(1, sent.getJSONArray("Recipients").getJSONObject(0).getInt("Method"));
		synchronized (server.store()) {
			JSONObject invitation = server.store().invitations.get(0);
			assertEquals("Hi Pat, here is our brochure: " + server.baseUrl() + "files/brochure.pdf", invitation.getString("SmsText"));
		}
		screenshot("send_sent");
		assertTrue(top() instanceof MediaGridView);
		// The wizard closes back to the media grid, and because text messages go from the phone,
		// the first-time prompt offers to send them.
		assertTrue(shows("The app sends invitations as text messages from your phone. Send them now?"));
	}

	@Test
	public void invitationSms() throws Exception {
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "555 010 9000");
		sendByText();
		screenshot("send_sms_first");
		// Yes sends through a SENDTO smsto: intent with the number as typed, spaces included, and
		// the body as sms_body. A receipt with Status 1 and the same text reaches the store under
		// 60, and the first-time flag becomes false.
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
		// The first-time prompt is switched off so the message goes out at once.
		// checkActivities(true) makes starting an unmatched activity throw, so the receipt comes
		// back with Status 0 and StatusCode 3, and the failure message shows.
		prefs().edit().putBoolean("SharedPreferencesFirstTimeSendSmsStr", false).commit();
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		inviteToEvent();
		recipient("Sam", "Smith", "sam@example.com", "5550109000");
		sendByText();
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
		// A three-digit phone passes the form, but the server refuses the send. Its text is shown,
		// and the wizard is gone, leaving the events list.
		recipient("Sam", "Smith", "sam@example.com", "123");
		sendByText();
		assertTrue(shows("Sam Smith has no valid telephone number for a text message."));
		assertTrue(top() instanceof EventListView);
	}

	@Test
	public void invalidEmailIsRefused() throws Exception {
		inviteToEvent();
		// The app itself refuses sam@example. The error names the address, and nothing is sent
		// under 32.
		recipient("Sam", "Smith", "sam@example", "");
		screenshot("send_bad_email");
		assertTrue(shows(activity.getString(R.string.INVITE_MSG_ERROR_MSG)));
		assertTrue(shows("sam@example " + activity.getString(R.string.SEND_INVIATION_EMAIL_INVALID)));
		assertTrue(server.store().messages(32).isEmpty());
	}
}
