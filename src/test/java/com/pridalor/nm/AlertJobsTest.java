/*
 * Robolectric tests that run the app against the fake server inherited from AppTest. They check
 * the alert list, reading and deleting alerts, and pushes in the foreground, in the background and
 * on a cold start. Helpers sign in with a stored unread count, find and add alerts in the server
 * store under its lock, and deliver pushes through GCMListenerService or GCMIntentService. Other
 * helpers read back posted notifications and the last launcher badge broadcast. Each test asserts
 * on the visible screen, Globals, and the server's recorded requests by message type.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.view.AlertListView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.StartupScreen;
import com.pridalor.nm.view.WebPageView;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Alerts and push notifications, from the app's start against the server. */
public class AlertJobsTest extends AppTest {

	/** Signs in on a device whose activation stored 3 unread alerts, as the server holds. */
	private void start() {
		// The count is stored before signIn so the app starts believing 3 alerts are unread,
		// matching the server's data.
		prefs().edit().putString("SharedPreferenceUnreadAlertCount", "3").commit();
		signIn();
	}

	/**
	 * The continue click dismisses the info overlay. The wait ends once the server has recorded a
	 * first type 19 request.
	 */
	private void openAlerts() {
		start();
		touchText("Alerts");
		click(R.id.continueId);
		waitFor(() -> !server.store().messages(19).isEmpty());
	}

	/**
	 * Reads under the store's lock. A missing title fails the test with its name rather than
	 * returning null.
	 */
	private JSONObject alert(String title) {
		synchronized (server.store()) {
			for (JSONObject a : server.store().alerts) {
				if (title.equals(a.optString("Title"))) return a;
			}
		}
		throw new AssertionError("no alert " + title);
	}

	/** A new unread alert on the server, as the push announces it. */
	private JSONObject newAlert(int id) throws Exception {
		// The UserId is copied from an existing alert so the new alert belongs to the signed-in
		// user. Status 0 makes it unread.
		JSONObject a = new JSONObject().put("AlertId", id).put("UserId", alert("New brochure").getInt("UserId"))
				.put("Title", "Price update").put("Text", "<p>Prices change on Monday.</p>").put("Status", 0)
				.put("DateTime", "2025-01-10 09:00").put("ExpirationDateTime", "0000-00-00 00:00");
		// The new alert is added under the store's lock, as the server also reads the list.
		synchronized (server.store()) {
			server.store().alerts.add(a);
		}
		return a;
	}

	/**
	 * A type 20 request carries an "Alerts" array and the key is read from its first element.
	 * Other types carry a single "Alert" object.
	 */
	private int last(int type, String key) throws Exception {
		JSONObject msg = last(type);
		return type == 20 ? msg.getJSONArray("Alerts").getJSONObject(0).getInt(key) : msg.getJSONObject("Alert").getInt(key);
	}

	/** The host hands a push to the listener service (its key for the count is "badge"). */
	private void push(JSONObject alert, String badge) throws Exception {
		// getString turns a numeric AlertId into text: 900 becomes "900", as a push would send it.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("Text", alert.getString("Title"))
				.putExtra("AlertId", alert.getString("AlertId")).putExtra("badge", badge));
	}

	private void deliver(Intent push) {
		// Builds, creates and starts the listener service with the push intent, then lets queued
		// work run.
		Robolectric.buildService(GCMListenerService.class, push).create().startCommand(0, 1);
		settle();
	}

	/** The host hands a push to the GCM intent service (its key for the count is "UnreadCount"). */
	private void pushToIntentService(String alertId, String text) {
		// This path always reports an unread count of "2", whatever the alert.
		Robolectric.buildIntentService(GCMIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("Text", text).putExtra("AlertId", alertId).putExtra("UnreadCount", "2")).create().handleIntent();
		settle();
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private Intent notificationTap() {
		// Returns the intent saved in the first notification's PendingIntent, that is, what a tap
		// on it would start.
		return shadowOf(notifications().get(0).contentIntent).getSavedIntent();
	}

	/** The count the launcher badge was last given. */
	private int badge() {
		// Scans broadcasts from newest to oldest and returns -1 when no badge update was ever
		// sent.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
				return sent.get(i).getIntExtra("badge_count", -1);
			}
		}
		return -1;
	}

	/** The alert's page is on top, and the server was asked for it (8) and told it was shown (35). */
	private void showsAlertPage(JSONObject alert) throws Exception {
		assertTrue(top() instanceof WebPageView);
		WebView web = top().getView().findViewById(R.id.webPageWV);
		// The page must show the alert's Text as loaded HTML data, not a URL.
		assertEquals(alert.getString("Text"), shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertEquals(alert.getInt("AlertId"), last(8, "AlertId"));
		assertEquals(alert.getInt("AlertId"), last(35, "AlertId"));
		// Showing the alert must have marked it read (1) in the server store.
		assertEquals(1, alert.getInt("Status"));
	}

	@Test
	public void readMyAlerts() throws Exception {
		// A page size of 2 shows the two newest alerts and a "More alerts" row, and leaves the
		// oldest for the second page.
		server.content().data.getJSONObject("Settings").put("AlertPageSize", 2);
		openAlerts();
		assertTrue(top() instanceof AlertListView);
		assertTrue(shows("Team call on Thursday") && shows("Join the team call on Thursday at 8 pm."));
		assertTrue(shows("Expires on 12-31-2031.") && shows("More alerts"));
		assertFalse(shows("Welcome to the team"));
		screenshot("alerts_list");
		tapRow("More alerts", false);
		// The second type 19 request asks for alerts before the last one shown, "New brochure".
		assertEquals(alert("New brochure").getInt("AlertId"), server.store().messages(19).get(1).getInt("BeforeAlertId"));
		assertTrue(shows("Welcome to the team"));
		assertFalse(shows("More alerts"));
	}

	@Test
	public void filterAndSearch() throws Exception {
		// Marked read first so the "New alerts" filter has something to hide.
		alert("New brochure").put("Status", 1);
		openAlerts();
		click(R.id.alertfilterListIV);
		assertTrue(shows("New and read alerts") && shows("New alerts"));
		touchText("New alerts");
		assertFalse(shows("New brochure"));
		assertTrue(shows("Welcome to the team"));
		EditText et = find(R.id.alertsearchListET);
		// Mixed case "team CALL" still matches "Team call on Thursday", so the search ignores
		// case.
		et.setText("team CALL");
		et.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		screenshot("alerts_search");
		assertTrue(shows("Team call on Thursday"));
		assertFalse(shows("Welcome to the team"));
		// Only the initial type 19 request exists, so filtering and searching ran on the loaded
		// list without asking the server.
		assertEquals(1, server.store().messages(19).size());
	}

	@Test
	public void readOneAlert() throws Exception {
		openAlerts();
		tapRow("New brochure", false);
		screenshot("alerts_read");
		showsAlertPage(alert("New brochure"));
		assertTrue(alert("New brochure").has("ReceiptDateTime"));
		// Reading an unread alert drops the count from 3 to 2, both in Globals and on the badge.
		assertEquals("2", Globals.sUnreadAlerts);
		assertEquals(2, badge());
		activity.onBackPressed();
		settle();
		ListView lv = find(android.R.id.list);
		View row = row(android.R.id.list, "New brochure");
		// Back on the list, the row's item is READ and its unread icon is hidden.
		assertEquals(Types.AlertStatusType.READ, ((AlertItem) lv.getItemAtPosition(lv.getPositionForView(row))).status);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.alertListIconStatusIV).getVisibility());
	}

	@Test
	public void deleteAnAlert() throws Exception {
		openAlerts();
		// The true argument makes this a long press, which asks to delete.
		tapRow("New brochure", true);
		assertTrue(shows("Are you sure you want to delete \"New brochure\"?"));
		clickText("Yes");
		screenshot("alerts_deleted");
		assertEquals(alert("New brochure").getInt("AlertId"), last(20, "AlertId"));
		// Deleting sends type 20 for the alert and leaves it in the store with status 2.
		assertEquals(2, alert("New brochure").getInt("Status"));
		assertFalse(shows("New brochure"));
		assertEquals("2", Globals.sUnreadAlerts);
		assertEquals(2, badge());
	}

	@Test
	public void shareAnAlertLink() throws Exception {
		openAlerts();
		// The share button is hidden on one row while the other row shares its PostUrl through a
		// chooser.
		assertEquals(View.INVISIBLE, row(android.R.id.list, "Team call on Thursday").findViewById(R.id.alertListShareBtn).getVisibility());
		click(row(android.R.id.list, "New brochure").findViewById(R.id.alertListShareTouchBtn));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(alert("New brochure").getString("PostUrl"), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void newAlertsArrive() throws Exception {
		openAlerts();
		push(newAlert(900), "4");
		screenshot("alerts_arrived");
		// A push while the list is open makes a second type 19 request, shows the new alert and
		// opens the notification dialog.
		assertEquals(2, server.store().messages(19).size());
		assertTrue(shows("Price update") && shows("Prices change on Monday."));
		assertTrue(Globals.notificationDialog.isShowing());
	}

	@Test
	public void openAlertFromNotification() throws Exception {
		start();
		controller.pause();
		JSONObject call = alert("Team call on Thursday");
		push(call, "3");
		// The tap arrives as a new intent to the paused activity, which is then resumed.
		controller.newIntent(notificationTap()).resume();
		settle();
		showsAlertPage(call);
		// Cold start: the app is gone when its notification is tapped.
		controller.pause().stop().destroy();
		// Cleared so the next launch starts with no current activity.
		Globals.currentActivity = null;
		JSONObject welcome = alert("Welcome to the team");
		push(welcome, "2");
		launch(notificationTap());
		screenshot("alerts_cold_start");
		showsAlertPage(welcome);
		activity.onBackPressed();
		settle();
		// Back from an alert opened on a cold start lands on MainView.
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void pushInTheForeground() throws Exception {
		start();
		JSONObject a = newAlert(900);
		push(a, "4");
		screenshot("alerts_push_dialog");
		// With badge "4", the dialog counts the other 3 alerts beyond the one shown.
		assertTrue(shows("Price update\n\n(You have 3 additional unread alerts.)"));
		assertEquals("4", Globals.sUnreadAlerts);
		assertEquals(4, badge());
		// In the foreground the push shows a dialog and posts no notification.
		assertTrue(notifications().isEmpty());
		clickText("View");
		showsAlertPage(a);
		assertEquals("3", Globals.sUnreadAlerts);
	}

	@Test
	public void pushInTheBackgroundNotifiesOncePerAlert() throws Exception {
		start();
		controller.pause();
		newAlert(901);
		pushToIntentService("901", "Price update");
		// A second push for alert 901 must not add a notification. The text uses the fixed count
		// of 2.
		pushToIntentService("901", "Price update again");
		assertEquals(1, notifications().size());
		assertEquals("Radien New alert", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals("Price update (You have 2 additional unread alerts)", shadowOf(notifications().get(0)).getContentText());
		assertEquals(901, notificationTap().getIntExtra("AlertId", 0));
		// The notification tap goes through StartupScreen with the AlertId as an extra.
		assertEquals(StartupScreen.class.getName(), notificationTap().getComponent().getClassName());
	}

	@Test
	public void chatPushNotifiesOnlyInTheBackground() {
		start();
		// A chat push carries a message and a dialog id, and no AlertId.
		Intent chat = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "Hi Dana").putExtra("dialog_id", "d7");
		deliver(chat);
		// A chat push in the foreground posts no notification.
		assertTrue(notifications().isEmpty());
		controller.pause();
		deliver(chat);
		assertEquals("Radien New chat message", shadowOf(notifications().get(0)).getContentTitle());
		assertEquals("d7", notificationTap().getStringExtra("ChatDialogId"));
		controller.newIntent(notificationTap()).resume();
		settle();
		assertTrue(top() instanceof MainView);
		// Opening the chat notification leads to MainView and never asks the server for an alert.
		assertTrue(server.store().messages(8).isEmpty());
	}
}
