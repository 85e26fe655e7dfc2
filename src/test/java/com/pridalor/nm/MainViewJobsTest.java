/*
 * Drives the app's main screen end to end under Robolectric against a local server. Each test
 * starts the app, mostly through the inherited signIn(), then touches, swipes or presses back the
 * way a user would. The checks read the screen on top and its shown texts, the intents the
 * activity started, the URL last loaded into the page's WebView, the shared preferences, and the
 * messages that server.store() recorded. The private helpers build the gestures and start-up
 * states that several tests share. Tests hold the store's lock while they walk its recorded lists.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.view.LoginView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.SubAppView;
import com.pridalor.nm.view.ThreeWayCallListView;
import com.pridalor.nm.view.WebPageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The main view, its side menu, the sub-app, banners, help pages, first-time overlays, back, home
 * and the menu actions that open no list, from the app's start against the server.
 */
public class MainViewJobsTest extends AppTest {

	/**
	 * Sends a down, move and up sequence centred on x=150 at y=20, so the finger travels dx in
	 * total. With dx=200 it goes from 50 to 250, and with -200 from 250 to 50. The events are
	 * stamped 20 ms apart from one start time. animate() then finishes the drawer's slide, so the
	 * caller can read the settled x position.
	 */
	private void swipe(View v, float dx) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150 - dx / 2, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 20, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 150 + dx / 2, 20, 0));
		animate();
	}

	/** The address the page on top loaded, or null. */
	private String page() {
		// Looks only in the top screen's view, so a WebView on a screen below is never read. A
		// screen without one gives null, which the waitFor loops treat as not loaded yet.
		WebView web = top().getView().findViewById(R.id.webPageWV);
		return web == null ? null : shadowOf(web).getLastLoadedUrl();
	}

	/** Starts the app as the demo user with a stored session: it opens on the main view. */
	private void startSignedIn(Intent intent) {
		activated("demo");
		// The session id is committed before launch so that start-up already finds it. The intent
		// passed to launch may be null when the test needs no extras.
		prefs().edit().putString("SessionId", "demo-session").commit();
		launch(intent);
	}

	@Test
	public void homeGridAndSideMenuInTheDeviceLanguage() throws Exception {
		// The locale is changed only around signIn, so the app builds its texts in Spanish. The
		// finally block restores the old default even if signIn throws, which keeps later tests in
		// the original locale.
		Locale locale = Locale.getDefault();
		Locale.setDefault(new Locale("es"));
		try {
			signIn();
		} finally {
			Locale.setDefault(locale);
		}
		assertTrue(texts().containsAll(Arrays.asList("Eventos", "Miembros", "Videos", "Alertas", "Medios", "Progreso")));
		View main = find(R.id.mainViewRL);
		// A rightward swipe on the header opens the side menu by sliding the main layout right, so
		// its x becomes positive. The leftward swipe brings it back to exactly 0.
		swipe(find(R.id.bkg_header), 200);
		screenshot("main_menu");
		assertTrue(main.getX() > 0);
		swipe(find(R.id.bkg_header), -200);
		assertEquals(0, main.getX(), 0);
		// Choosing an entry from the menu must also close it. That is why x is 0 again and the
		// three-way call list is on top.
		menu("Llamadas a tres");
		animate();
		assertEquals(0, main.getX(), 0);
		assertTrue(top() instanceof ThreeWayCallListView);
	}

	@Test
	public void alertBubbleAndLauncherBadgeAfterPushRegistration() throws Exception {
		signIn();
		// The bubble on the home grid's Alerts icon, which the user sees with the drawer closed.
		TextView bubble = ((View) find(R.id.mainScrollViewRL)).findViewById(R.id.alert_bubble);
		assertEquals(View.INVISIBLE, bubble.getVisibility());
		// The push host runs the registration service that the app started.
		Intent registration = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildIntentService(GCMRegistrationIntentService.class, registration).create().get().onHandleIntent(registration);
		// The bubble turns visible only after the registration result arrives, so the test waits
		// for it. The server's data gives three alerts, shown as "3" on the bubble and sent as
		// badge_count.
		waitFor(() -> bubble.getVisibility() == View.VISIBLE);
		screenshot("main_bubble");
		assertEquals("3", bubble.getText().toString());
		// Only the most recent broadcast is checked, so earlier ones with other counts do not
		// matter.
		java.util.List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
		assertEquals(3, sent.get(sent.size() - 1).getIntExtra("badge_count", -1));
	}

	@Test
	public void bannerOpensItsPageInTheApp() throws Exception {
		signIn();
		click(top().getView().findViewById(R.id.iv_banner));
		screenshot("main_banner_page");
		// The banner on the main view loads its page inside the app, so the URL is read from the
		// top screen's WebView.
		assertEquals(server.baseUrl() + "files/products.html", page());
		click(Integer.MAX_VALUE);
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void subAppWithToolbarBannersAndReturnToMain() throws Exception {
		signIn();
		click(R.id.MainBottomTopbar);
		assertTrue(top() instanceof SubAppView);
		screenshot("main_subapp");
		assertTrue(texts().containsAll(Arrays.asList("Main", "Events", "Members", "Videos", "Alerts")));
		// Unlike the main view's banner, the sub-app's banner hands its page to another activity,
		// so its URL is the next started activity's data.
		top().getView().findViewById(R.id.iv_banner).performClick();
		assertEquals(server.baseUrl() + "files/about.html", shadowOf(activity).getNextStartedActivity().getDataString());
		touch(find(R.id.bottomToolbarRL1));
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void appButtonStartsThisApp() throws Exception {
		signIn();
		// The app button starts a MAIN intent limited to the app's own package.
		touch(find(R.id.btn_app));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, started.getAction());
		assertEquals(activity.getPackageName(), started.getPackage());
	}

	@Test
	public void startsOnAFullScreenPage() throws Exception {
		// InitialAction is stored before start. With html1 the app opens on the products page with
		// its page header GONE, so the page fills the screen.
		prefs().edit().putString("InitialAction", "html1").commit();
		startSignedIn(null);
		waitFor(() -> page() != null);
		screenshot("main_initial_page");
		assertEquals(server.baseUrl() + "files/products.html", page());
		assertEquals(View.GONE, top().getView().findViewById(R.id.webpageheader).getVisibility());
	}

	@Test
	public void newMenusWithDownloadedIconsFromTheLoginReply() throws Exception {
		// The bundled app_menu resource is read and its menu array is replaced by a single entry.
		// That entry has an English label, an icon URL on this server and the action html1. The
		// server then sends it as APP_MENUS in its Globals.
		JSONObject menus = new JSONObject(Lib.readTextFile(context(), R.raw.app_menu)).put("menu", new JSONArray().put(new JSONObject()
				.put("label", new JSONObject().put("en", "Our products")).put("icon", server.baseUrl() + "files/alert-thumb.png").put("action", "html1")));
		server.content().obj("Globals").put("APP_MENUS", menus);
		// The auto-login date is reset to 0 before start. The test then expects the menus from the
		// server's reply to replace the bundled ones.
		prefs().edit().putLong("SharedPreferencesAutoLoginDate", 0).commit();
		startSignedIn(null);
		waitFor(() -> {
			// animate() runs on every poll, so pending animations finish before each text check.
			animate();
			return shows("Our products");
		});
		screenshot("main_new_menus");
		// The new menu replaces the old entries, so the bundled three-way calls entry is gone.
		assertFalse(shows("Three-way calls"));
		// The label's parent is the menu row, and its left ImageView must hold the downloaded
		// icon. The icon file is saved under its own name in the app's files directory.
		View row = (View) withText(top().getView(), "Our products").getParent();
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.leftMenuIVId)).getDrawable());
		assertTrue(context().getFileStreamPath("alert-thumb.png").exists());
	}

	@Test
	public void launchExtrasShowTheAlertAndTheNoAlertMessage() throws Exception {
		// msgJsonStr carries an alert as JSON whose Text is HTML, and the second extra asks for
		// the no-alert message too. The test expects both: the message on screen, and the alert's
		// HTML loaded into the page's WebView as data.
		startSignedIn(new Intent().putExtra("msgJsonStr", "{\"Status\":1,\"AlertFlag\":1,\"AlertId\":1,\"Text\":\"<p>Team news</p>\"}")
				.putExtra("menuViewIntentNoAlertDialog", 1));
		screenshot("main_extras");
		assertTrue(shows(activity.getString(R.string.NO_ALERT_LBL)));
		WebView web = top().getView().findViewById(R.id.webPageWV);
		assertEquals("<p>Team news</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void c1_helpPageFromTheHelpButton() throws Exception {
		signIn();
		assertEquals(View.VISIBLE, find(R.id.ButtonHelp).getVisibility());
		click(R.id.ButtonTouchHelp);
		waitFor(() -> page() != null);
		assertEquals(server.baseUrl() + "files/help-main.html", page());
		// The first entry the store recorded under 41 carries the help page's name as PageName.
		synchronized (server.store()) {
			assertEquals("VIEWHELP0", server.store().messages(41).get(0).optString("PageName"));
		}
	}

	@Test
	public void c2_firstTimeInfoOverlay() throws Exception {
		signIn();
		// The first visit to Alerts shows an info overlay instead of the list. Nothing reaches the
		// server under 19 until Continue is clicked. After that, the alert list's first-time flag
		// is stored as false.
		touchText("Alerts");
		screenshot("main_info");
		assertTrue(shows(activity.getString(R.string.INFO_VIEW_ALERT_MSG)));
		synchronized (server.store()) {
			assertTrue(server.store().messages(19).isEmpty());
		}
		click(R.id.continueId);
		synchronized (server.store()) {
			assertFalse(server.store().messages(19).isEmpty());
		}
		assertFalse(prefs().getBoolean("SharedPreferencesFirstTimeAlertListView", true));
	}

	@Test
	public void c3_backStepsThroughPagesThenScreensThenLeaves() throws Exception {
		signIn();
		menu("FAQ");
		waitFor(() -> page() != null);
		WebView web = top().getView().findViewById(R.id.webPageWV);
		// The user follows the page's link to the brochure.
		shadowOf(web).pushEntryToHistory(page());
		shadowOf(web).pushEntryToHistory(server.baseUrl() + "files/brochure.pdf");
		// With two history entries, the first back press is taken by the WebView as a single
		// goBack, and the page screen stays. The second press closes that screen to the main view,
		// and the third finishes the activity. settle() follows each press so the screen change
		// completes before the check.
		activity.onBackPressed();
		settle();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertTrue(top() instanceof WebPageView);
		activity.onBackPressed();
		settle();
		assertTrue(top() instanceof MainView);
		activity.onBackPressed();
		settle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void c4_homeButtonReturnsToTheMainView() throws Exception {
		open("Media");
		assertTrue(shows("Product brochure"));
		// open() passes through the main view to reach Media. The home label on that screen brings
		// the main view back to the top.
		clickText(activity.getString(R.string.HOME_LBL));
		assertTrue(top() instanceof MainView);
	}

	/** Signs in as signIn() does, with the bundled menu's links (port 8086) on this test's server. */
	private void signInWithMenuLinksOnThisServer() throws Exception {
		activated("demo");
		launch();
		// This runs after launch, when the bundled menus are already loaded, and before the login
		// click. String.replace changes every occurrence in the JSON text, so every link on the
		// bundled port moves to this server.
		Globals.appMenus = new JSONObject(Globals.appMenus.toString().replace("localhost:8086", "localhost:" + server.port()));
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
	}

	@Test
	public void quickPdfOpensInAPdfViewer() throws Exception {
		signInWithMenuLinksOnThisServer();
		menu("Product guide (PDF)");
		// The PDF is fetched behind a progress dialog, and its closing marks the end of the
		// download. After that, the viewer intent's file must match the server's brochure byte for
		// byte.
		waitFor(() -> dialog() == null);
		Intent viewer = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		File pdf = new File(viewer.getData().getPath());
		assertTrue(Arrays.equals(Files.readAllBytes(new File("stubs/server/data/files/brochure.pdf").toPath()), Files.readAllBytes(pdf.toPath())));
	}

	@Test
	public void pdfThatCannotBeFetchedShowsTheNetworkError() throws Exception {
		signInWithMenuLinksOnThisServer();
		// With the server offline the fetch fails. The network error message shows, and no viewer
		// activity is started.
		server.setOffline(true);
		menu("Product guide (PDF)");
		waitFor(() -> shows(activity.getString(R.string.NETWORK_ERROR_MSG)));
		assertTrue(shadowOf(activity).getNextStartedActivity() == null);
	}

	@Test
	public void aboutShowsNameVersionServerAndPolicyLink() throws Exception {
		signIn();
		menu("About");
		screenshot("main_about");
		assertTrue(shows("About Radien"));
		// The version line ends in Globals.appVersion followed by r.
		assertTrue(shows("Radien version " + Globals.appVersion + "r"));
		click(R.id.btn_link);
		// The policy link keeps the bundled port because plain signIn leaves the menus unchanged.
		// It opens outside the app, and the About dialog is closed after the click.
		assertEquals("http://localhost:8086/files/privacy.html", shadowOf(activity).getNextStartedActivity().getDataString());
		assertTrue(dialog() == null);
	}

	@Test
	public void logoutAfterConfirmEndsTheSession() throws Exception {
		signIn();
		menu("Log out");
		screenshot("main_logout");
		assertTrue(shows(activity.getString(R.string.LOGOUT_PROMPT)));
		// Only after Yes does the app return to login, remove SessionId from the preferences and
		// set Globals.sessionId to the empty string.
		clickText(activity.getString(R.string.YES_LBL));
		assertTrue(top() instanceof LoginView);
		assertFalse(prefs().contains("SessionId"));
		assertEquals("", Globals.sessionId);
	}

	@Test
	public void inAppNamedPage() throws Exception {
		signIn();
		menu("FAQ");
		waitFor(() -> page() != null);
		assertEquals(server.baseUrl() + "files/faq.html", page());
	}

	@Test
	public void aPageTheServerHasNotShowsItsText() throws Exception {
		// Removing HTMLFAQ from the server's WebPages makes the FAQ entry show the not-found text.
		// The page screen still opens.
		server.content().obj("WebPages").remove("HTMLFAQ");
		signIn();
		menu("FAQ");
		assertTrue(shows("There is no page named HTMLFAQ."));
		assertTrue(top() instanceof WebPageView);
	}

	@Test
	public void outsidePageOpensTheBrowser() throws Exception {
		signIn();
		// Website opens the system browser with a VIEW intent, and the main view stays on top.
		menu("Website");
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://localhost:8086/files/about.html", browser.getDataString());
		assertTrue(top() instanceof MainView);
	}
}
