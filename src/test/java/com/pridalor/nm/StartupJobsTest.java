/*
 * Drives the app's start-up in Robolectric against a test server and checks what the app stores
 * and shows: the first screen chosen from stored preferences, the activation and login forms with
 * their refusals, the daily auto-login, licence acceptance, push registration, server settings,
 * crash reports and the retry path. Each test first sets stored preferences or server data, then
 * calls launch(), then acts on the views. It then reads back the messages the server recorded
 * under each number and the preferences the app wrote. Tests that need a second start go through
 * relaunch(), so only preferences and static fields carry over.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.HttpUtil;
import com.pridalor.nm.view.ActivationView;
import com.pridalor.nm.view.LoginView;
import com.pridalor.nm.view.MainView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Start-up, activation, login, push registration and the settings every reply carries. */
public class StartupJobsTest extends AppTest {

	/**
	 * Takes the activity through pause, stop and destroy before launching again, so the second
	 * start reads only stored state, as an app restart would; without it the first activity never
	 * gets its stop and destroy callbacks.
	 */
	private void relaunch() {
		controller.pause().stop().destroy();
		launch();
	}

	/**
	 * Stores a session id for the activated demo account and an auto-login date of 0, which is
	 * earlier than any current time, so the next launch finds the daily auto-login due;
	 * dailyAutoLogin checks that the app then moves this date past the current time.
	 */
	private void sessionWithAutoLoginDue(String sessionId) {
		activated("demo");
		prefs().edit().putString("SessionId", sessionId).putLong("SharedPreferencesAutoLoginDate", 0).commit();
	}

	/**
	 * Changes one field of the server's Globals content; tests call it before launch() so the
	 * first replies of the start already carry the value.
	 */
	private void globals(String key, Object value) throws Exception {
		server.content().data.getJSONObject("Globals").put(key, value);
	}

	@Test
	public void reportsInstallThenUpgrade() throws Exception {
		launch();
		// The first launch is reported with UpdateType 0; storing the older version 5.0 makes the
		// relaunch report UpdateType 1 with the app's version 5.2.1, which the app then stores in
		// place of 5.0.
		prefs().edit().putString("SharedPreferenceVersion", "5.0").commit();
		relaunch();
		// Locking the store keeps its upgrades list from changing between the size check and the
		// reads below.
		synchronized (server.store()) {
			assertEquals(2, server.store().upgrades.size());
			assertEquals(0, server.store().upgrades.get(0).getInt("UpdateType"));
			assertEquals(1, server.store().upgrades.get(1).getInt("UpdateType"));
			assertEquals("5.2.1", server.store().upgrades.get(1).getString("Version"));
		}
		assertEquals("5.2.1", prefs().getString("SharedPreferenceVersion", null));
	}

	@Test
	public void storedStateChoosesTheFirstScreen() throws Exception {
		activated("demo");
		launch();
		assertTrue(top() instanceof LoginView);
		// Activation alone leads to the login view; a stored SessionId on top makes the next start
		// go straight to the main view.
		prefs().edit().putString("SessionId", "demo-session").commit();
		relaunch();
		assertTrue(top() instanceof MainView);
		screenshot("startup_main");
	}

	@Test
	public void dailyAutoLogin() throws Exception {
		sessionWithAutoLoginDue("demo-session");
		launch();
		// The due auto-login sends message 26 with the stored session id, and after success the
		// stored date is moved beyond now, which is what keeps the resume below from sending it a
		// second time.
		assertEquals("demo-session", last(26).getString("SessionId"));
		assertTrue(top() instanceof MainView);
		assertTrue(prefs().getLong("SharedPreferencesAutoLoginDate", 0) > System.currentTimeMillis());
		// Back from the background the same day: the session is not refreshed again.
		controller.pause().resume();
		settle();
		// Still one message 26 after pause and resume, because the stored date lies in the future.
		assertEquals(1, server.store().messages(26).size());
	}

	@Test
	public void autoLoginWithAnEndedSessionLogsOut() throws Exception {
		sessionWithAutoLoginDue("ended-session");
		// The auto-login with this session fails, so the app clears the stored SessionId to an
		// empty string and falls back to the login view with its error message.
		launch();
		assertTrue(top() instanceof LoginView);
		assertTrue(shows(context().getString(R.string.LOGIN_MSG_ERROR_MSG)));
		assertEquals("", prefs().getString("SessionId", ""));
		screenshot("startup_autologin_failed");
	}

	@Test
	public void handsPhotosOn() throws Exception {
		launch();
		final List<String> heard = new ArrayList<>();
		// Records the action of each local broadcast the activity sends, in arrival order.
		BroadcastReceiver receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				heard.add(intent.getAction());
			}
		};
		IntentFilter filter = new IntentFilter("messagePhotoIntent");
		filter.addAction("messageGallaryIntent");
		LocalBroadcastManager.getInstance(activity).registerReceiver(receiver, filter);
		// An 800 by 800 PNG in the cache dir is the picked gallery image; the check on a 100-wide
		// Globals.sGallaryBitmap below shows the app scales it down to an eighth of its width.
		File png = new File(context().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(800, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Request code 1 with no data must lead to the photo broadcast and request code 3 with the
		// file's Uri to the gallery one; comparing the whole list checks both arrive, in that
		// order and only once each.
		activity.onActivityResult(1, Activity.RESULT_OK, null);
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
		settle();
		assertEquals(List.of("messagePhotoIntent", "messageGallaryIntent"), heard);
		assertEquals(100, Globals.sGallaryBitmap.getWidth());
	}

	@Test
	public void activateANewAccount() throws Exception {
		launch();
		clickText("I am new here");
		// The visible edit fields, in layout order, take first name, last name, e-mail, login id
		// and password; the order of the values must match the form.
		List<EditText> fields = editTexts();
		String[] values = {"Robin", "Rowe", "robin@example.com", "robin", "secret1"};
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		screenshot("startup_activation_filled");
		clickText("Create");
		waitFor(() -> top() instanceof MainView);
		// The server now holds the new user under login robin, and the app must have stored that
		// user's SessionId and Signature and set ActivationComplete.
		JSONObject user = server.store().userByLogin("robin");
		assertEquals("robin@example.com", user.getString("Email"));
		assertEquals(user.getString("SessionId"), prefs().getString("SessionId", ""));
		assertTrue(prefs().getBoolean("ActivationComplete", false));
		assertEquals(user.getString("Signature"), prefs().getString("UserSignature", ""));
		screenshot("startup_activated");
	}

	@Test
	public void activationFormRefusals() throws Exception {
		launch();
		clickText("I am new here");
		// Create with all fields empty is refused on the first name before anything is sent.
		clickText("Create");
		assertTrue(shows("First name is required."));
		clickText("OK");
		List<EditText> fields = editTexts();
		String[] values = {"Robin", "Rowe", "robin-at-example", "robin", "secret1"};
		for (int i = 0; i < values.length; i++) {
			fields.get(i).setText(values[i]);
		}
		clickText("Create");
		// The e-mail without an at sign is refused by the app, not by the server.
		assertTrue(shows("E-mail is not a valid E-mail address."));
		clickText("OK");
		// The server still has only the one message 1 from start-up, so neither refusal reached
		// it.
		assertEquals(1, server.store().messages(1).size());
		clickText("Back");
		clickText("I have an account");
		fields = editTexts();
		// On the account form the last two visible fields are login id and password, whatever
		// fields come before them.
		fields.get(fields.size() - 2).setText("demo");
		fields.get(fields.size() - 1).setText("wrong");
		clickText("Activate");
		// A wrong password is refused by the server; the view stays on activation and
		// ActivationComplete stays unset.
		assertTrue(shows("The password for demo is wrong, or the login id is taken."));
		assertTrue(top() instanceof ActivationView);
		assertFalse(prefs().getBoolean("ActivationComplete", false));
	}

	@Test
	public void switchesToTheDevHost() throws Exception {
		// A retry wait of 0 seconds keeps the failing request to the dev host from waiting between
		// tries.
		globals("ConnectRetryWaitSec", 0);
		launch();
		clickText("I have an account");
		List<EditText> fields = editTexts();
		// The login id *dev switches host instead of activating; the expected URL is the dev host
		// string joined with the distro string, kept both in prefs under ServerUrl and in
		// Globals.hostStr.
		fields.get(0).setText("*dev");
		clickText("Activate");
		String dev = context().getString(R.string.host_str_dev) + context().getString(R.string.host_str_distro);
		assertEquals(dev, prefs().getString("ServerUrl", null));
		assertEquals(dev, Globals.hostStr);
		// The form is asked for at the dev host: no server answers there in a test (the error), or
		// one that does shows the form again.
		waitFor(() -> shows(context().getString(R.string.NETWORK_ERROR_MSG)) || shows("I have an account"));
		// Only the start-up message 1 reached the test server, so the form request after the
		// switch went to the dev host.
		assertEquals(1, server.store().messages(1).size());
	}

	@Test
	public void backQuitsActivation() {
		launch();
		// Back on the activation form finishes the activity instead of going to another screen.
		activity.onBackPressed();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logIn() throws Exception {
		activated("demo");
		launch();
		// Three tries in order: no password is refused by the app, a wrong one by the server,
		// which also empties the password field, and the right one reaches the main view with
		// message 26 naming the demo distributor.
		click(R.id.loginB);
		assertTrue(shows("Password is required."));
		clickText("OK");
		type(R.id.PasswordET, "wrong");
		click(R.id.loginB);
		assertTrue(shows("The login id or the password is wrong."));
		assertEquals("", ((TextView) find(R.id.PasswordET)).getText().toString());
		clickText("OK");
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		waitFor(() -> top() instanceof MainView);
		assertEquals("demo", last(26).getString("DistributorId"));
		assertEquals(server.store().userByLogin("demo").getString("SessionId"), prefs().getString("SessionId", ""));
	}

	@Test
	public void acceptsTheUpdatedLicenceFirst() throws Exception {
		// The user's licence version 1 is below the version 2 the app sends in message 62 on
		// Accept, so the login stops at the licence prompt first.
		server.store().userByLogin("demo").put("EulaVersion", 1);
		sessionWithAutoLoginDue("demo-session");
		launch();
		assertTrue(top() instanceof LoginView);
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		assertTrue(shows("Please accept the updated licence."));
		screenshot("startup_eula");
		clickText("Accept");
		waitFor(() -> top() instanceof MainView);
		assertEquals(2, last(62).getInt("Version"));
		assertEquals(2, server.store().userByLogin("demo").getInt("EulaVersion"));
		// The accepted version goes to the server and is not kept in the AcceptEULAVersion
		// preference.
		assertFalse(prefs().contains("AcceptEULAVersion"));
		// Logged out and in again in the same run: the licence is not asked for again.
		menu("Log out");
		clickText(activity.getString(R.string.YES_LBL));
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		assertFalse(shows("Please accept the updated licence."));
		waitFor(() -> top() instanceof MainView);
		screenshot("startup_eula_relogin");
		// Exactly one message 62 over both logins shows the second login skipped the licence.
		assertEquals(1, server.store().messages(62).size());
	}

	/** A login that fails once the licence is accepted shows the login form again. */
	@Test
	public void failedLoginAfterTheLicence() throws Exception {
		server.store().userByLogin("demo").put("EulaVersion", 1);
		sessionWithAutoLoginDue("demo-session");
		launch();
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		// Changing the password between the login and Accept makes the login that follows the
		// acceptance fail on the server.
		server.store().userByLogin("demo").put("Password", "changed1");
		clickText("Accept");
		assertTrue(shows("The login id or the password is wrong."));
		clickText("OK");
		assertTrue(top() instanceof LoginView && find(R.id.PasswordET).isShown());
	}

	@Test
	public void forgottenPassword() throws Exception {
		activated("demo");
		launch();
		clickText("Forgot password?");
		// The address shown is the one the server holds for demo, so the message comes from the
		// server's reply.
		assertTrue(shows("Your password has been sent to dana.demo@example.com."));
		screenshot("startup_forgot");
	}

	@Test
	public void backQuitsLogin() {
		activated("demo");
		launch();
		activity.onBackPressed();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void registersForPush() throws Exception {
		// A package named com.google.android.gms is installed in the shadow package manager before
		// launch, so the app finds it present.
		PackageInfo gms = new PackageInfo();
		gms.packageName = "com.google.android.gms";
		shadowOf(context().getPackageManager()).installPackage(gms);
		activated("demo");
		prefs().edit().putString("SessionId", "demo-session").commit();
		launch();
		// Robolectric does not run started services by itself, so the test takes the intent the
		// launch started and runs GCMRegistrationIntentService by hand.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMRegistrationIntentService.class, started).handleIntent();
		waitFor(() -> !server.store().messages(6).isEmpty());
		// The token in the Data field of message 6 must equal the PushToken the server now holds
		// for demo.
		String token = last(6).getString("Data");
		assertEquals(token, server.store().userByLogin("demo").getString("PushToken"));
		// Counts the server's alerts with UserId 1 and Status 0; the badge must show that count
		// and be visible, for example 3 such alerts give the text 3.
		int unread = 0;
		for (JSONObject alert : server.store().alerts) {
			unread += alert.getInt("UserId") == 1 && alert.getInt("Status") == 0 ? 1 : 0;
		}
		TextView badge = find(R.id.alert_bubble);
		assertEquals(String.valueOf(unread), badge.getText().toString());
		assertEquals(View.VISIBLE, badge.getVisibility());
		screenshot("startup_push_badge");
	}

	@Test
	public void followsTheServerSettings() throws Exception {
		// UpgradeNeeded 1 makes the start show the upgrade message; ConnectRetryWaitSec 1 must
		// land in prefs, read with a default of 3 so an unwritten value fails the check.
		globals("UpgradeNeeded", 1);
		globals("ConnectRetryWaitSec", 1);
		launch();
		assertEquals(1, prefs().getInt("SharedPreferencesConnectRetryWaitSec", 3));
		// These values come from the server's unchanged content: enrolment by server false, the
		// quick video id, a help bit string holding a 1 and the banner list.
		assertFalse(prefs().getBoolean("SharedPreferenceEnrollByServer", true));
		assertEquals("vid00000001", prefs().getString("QuickVideoId", ""));
		assertTrue(prefs().getString("SharedPreferenceHelpBitArrayStr", "").contains("1"));
		assertTrue(prefs().getString("SharedPreferenceBannerArrayStr", "").contains("banner-main.png"));
		assertTrue(shows(context().getString(R.string.LIB_UPGRADE_MSG)));
		screenshot("startup_upgrade");
		clickText("OK");
		// OK on the upgrade message opens files/store.html under the server's base URL.
		assertEquals(server.baseUrl() + "files/store.html", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void appModeChangeAsksBeforeTheRestart() throws Exception {
		activated("demo");
		// With Role 0 for demo and an AppModeMsg in the settings, logging in shows that message
		// and stores AppMode 0.
		server.store().userByLogin("demo").put("Role", 0);
		globals("AppModeMsg", "Your role has changed. The app restarts.");
		launch();
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		assertTrue(shows("Your role has changed. The app restarts."));
		assertEquals(0, prefs().getInt("AppMode", -1));
	}

	@Test
	public void sendsCrashReportsToTheServer() throws Exception {
		launch();
		// A silent exception goes through ACRA's reporter without ending the test; the report the
		// server receives must contain the exception message.
		ACRA.getErrorReporter().handleSilentException(new IllegalStateException("test crash"));
		waitFor(() -> !server.store().crashReports.isEmpty());
		assertTrue(server.store().crashReports.get(0).contains("test crash"));
	}

	@Test
	public void logsUsageEvents() {
		signIn();
		List<String> events = new ArrayList<>();
		// Collects the messages logged under the Analytics tag; the list is passed as the
		// assertion message so a failure prints what was logged.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
			events.add(item.msg);
		}
		assertTrue(events.toString(), events.contains("user 1: LOG start"));
		assertTrue(events.toString(), events.contains("user 1: MAIN start"));
	}

	@Test
	public void c5_retryViewsThenTheErrorDialog() throws Exception {
		globals("ConnectRetryWaitSec", 1);
		launch();
		clickText("I have an account");
		List<EditText> fields = editTexts();
		fields.get(0).setText("demo");
		fields.get(1).setText("demo1234");
		// The server goes offline only after the form is filled, so the Activate request is the
		// one that fails.
		server.setOffline(true);
		clickText("Activate");
		String retrying = context().getString(R.string.LIB_PROGRESS_RETRY_MSG);
		// The first retry view shows the retry text without Cancel, and a later one adds Cancel.
		waitFor(() -> shows(retrying) && !shows("Cancel"));
		screenshot("startup_retry1");
		waitFor(() -> shows("Cancel"));
		screenshot("startup_retry2");
		clickText("Cancel");
		waitFor(() -> shows(context().getString(R.string.NETWORK_ERROR_MSG)));
		screenshot("startup_network_error");
		// After Cancel no retry may follow: the counter is read, 1.5 seconds pass, more than the
		// 1-second wait set above, and the counter must be unchanged with no cancel pending.
		int tries = HttpUtil.errorRetryCnt;
		Thread.sleep(1500);
		settle();
		assertEquals("no retry after Cancel", tries, HttpUtil.errorRetryCnt);
		assertFalse(HttpUtil.pendingCancel);
	}

	/** The edit fields of the activation page on show, in order. */
	private List<EditText> editTexts() {
		List<EditText> out = new ArrayList<>();
		// Starts from the window's decor view, so every visible field of the activity's window is
		// found.
		collectEdits(activity.getWindow().getDecorView(), out);
		return out;
	}

	/**
	 * Walks depth-first with children in index order, so the list follows the layout order the
	 * fill loops rely on; a view that is not VISIBLE is skipped with all its children, so hidden
	 * forms in the same layout do not shift the indexes.
	 */
	private void collectEdits(View v, List<EditText> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof EditText) {
			out.add((EditText) v);
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectEdits(g.getChildAt(i), out);
			}
		}
	}
}
