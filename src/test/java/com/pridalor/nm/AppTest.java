package com.pridalor.nm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Runs the app as a user meets it: StartupScreen under Robolectric, talking to the server stand-in
 * started in the same JVM on a free port (the "ServerUrl" preference points the app at it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	protected StubServer server;
	protected ActivityController<StartupScreen> controller;
	protected StartupScreen activity;

	@Before
	public void startServer() throws Exception {
		// A new process: no activity yet (FragmentUtil's stack follows it), no push dialog, the
		// enrol types take the server's default country again, and the FileProvider reads its
		// folders again (each test has folders of its own).
		Globals.currentActivity = null;
		Globals.notificationDialog = null;
		Globals.sFirstTimeEnrollType = true;
		Field fileProviderFolders = FileProvider.class.getDeclaredField("sCache");
		fileProviderFolders.setAccessible(true);
		((Map<?, ?>) fileProviderFolders.get(null)).clear();
		server = StubServer.start(0);
		prefs().edit().putString("ServerUrl", server.baseUrl() + "distro/").commit();
	}

	@After
	public void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
			// What the closing screens send reaches the server, so no task retries into the next test.
			settle();
		}
		server.stop();
	}

	protected Context context() {
		return RuntimeEnvironment.getApplication();
	}

	protected SharedPreferences prefs() {
		return context().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
	}

	/** Stores the state an activated user's device holds, so the app starts on its login view. */
	protected void activated(String loginId) {
		JSONObject user = server.store().userByLogin(loginId);
		prefs().edit().putBoolean("ActivationComplete", true).putInt("UserId", user.optInt("UserId"))
				.putString("UserSignature", user.optString("Signature")).putString("LoginId", loginId)
				.putString("UserName", user.optString("FirstName")).putInt("AppMode", user.optInt("Role")).commit();
	}

	/** Starts the app from its launcher activity and waits until it is quiet. */
	protected StartupScreen launch() {
		return launch(null);
	}

	protected StartupScreen launch(Intent intent) {
		controller = Robolectric.buildActivity(StartupScreen.class, intent).setup();
		activity = controller.get();
		settle();
		return activity;
	}

	/** Starts the app as the demo user and logs in through the login view: ends on the main view. */
	protected void signIn() {
		activated("demo");
		launch();
		type(R.id.PasswordET, "demo1234");
		click(R.id.loginB);
		waitFor(() -> top() instanceof com.pridalor.nm.view.MainView);
	}

	/** Signs in, taps the main view's entry with the label and passes the screen's first-time page. */
	protected void open(String label) {
		signIn();
		touchText(label);
		click(R.id.continueId);
	}

	/** Runs the main looper until the condition holds, while the app's tasks talk to the server. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle(20);
		}
		settle();
	}

	/**
	 * Runs the main looper until the app is quiet: no request has reached the server for 100 ms and
	 * no message task is under way (on a slow machine its reply may still be coming), or for at most
	 * 1 s without a request while a task waits out its retries.
	 */
	protected void settle() {
		ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		int seen = -1;
		long quietSince = 0;
		while (true) {
			idle(20);
			int now = server.store().requests.size();
			long quiet = System.currentTimeMillis() - quietSince;
			if (now != seen) {
				seen = now;
				quietSince = System.currentTimeMillis();
			} else if (quiet >= 1000 || quiet >= 100 && tasks.getActiveCount() == 0) {
				// A task that has just ended left its result on the main looper, which may start another.
				shadowOf(Looper.getMainLooper()).idle();
				if (quiet >= 1000 || tasks.getActiveCount() == 0) {
					return;
				}
			}
		}
	}

	private void idle(long sleepMs) {
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(sleepMs);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected Fragment top() {
		return FragmentUtil.getTop();
	}

	/** The dialog on top, if one is showing. */
	protected Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The window the user looks at: the showing dialog, else the activity. */
	protected View screen() {
		Dialog d = dialog();
		return d != null ? d.getWindow().getDecorView() : activity.getWindow().getDecorView();
	}

	@SuppressWarnings("unchecked")
	protected <T extends View> T find(int id) {
		View v = screen().findViewById(id);
		if (v == null) {
			v = activity.getWindow().getDecorView().findViewById(id);
		}
		return (T) v;
	}

	protected void click(int id) {
		click(find(id));
	}

	protected void click(View v) {
		assertTrue("no view to click", v != null);
		afterTapGuard(v);
		v.performClick();
		settle();
	}

	/**
	 * A test taps at a person's pace: the app ignores a second tap on the same listener within 2 s
	 * (OnOneClickListener, OnOneTouchListener, OnItemOneClickListener), which a fast machine reaches
	 * and a slow one does not. Every tap of the helpers here comes after that guard.
	 */
	static void afterTapGuard(View v) {
		Object l = shadowOf(v).getOnClickListener();
		if (l instanceof OnOneClickListener) {
			((OnOneClickListener) l).clickTime.setTimeInMillis(0);
		}
		l = shadowOf(v).getOnTouchListener();
		if (l instanceof OnOneTouchListener) {
			((OnOneTouchListener) l).clickTime.setTimeInMillis(0);
		}
		l = v instanceof AdapterView ? ((AdapterView<?>) v).getOnItemClickListener() : null;
		if (l instanceof OnItemOneClickListener) {
			((OnItemOneClickListener) l).clickTime.setTimeInMillis(0);
		}
	}

	protected void type(int id, String text) {
		EditText et = find(id);
		et.setText(text);
	}

	/** Clicks the first shown view whose text is the given one. */
	protected void clickText(String text) {
		View v = withText(screen(), text);
		assertTrue("no view shows \"" + text + "\"", v != null);
		click(v);
	}

	/** The last shown view under v whose text is the given one. */
	protected static View withText(View v, String text) {
		if (v.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = g.getChildCount() - 1; i >= 0; i--) {
				View found = withText(g.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The texts shown on the screen, in order. */
	protected List<String> texts() {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		Dialog d = dialog();
		if (d != null) {
			collect(d.getWindow().getDecorView(), out);
		}
		return out;
	}

	private void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence s = ((TextView) v).getText();
			if (s.length() == 0 && v instanceof EditText) {
				s = ((EditText) v).getHint();
			}
			if (s != null && s.toString().trim().length() > 0) {
				out.add(s.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}

	protected boolean shows(String text) {
		for (String s : texts()) {
			if (s.contains(text)) {
				return true;
			}
		}
		return false;
	}

	/** Draws the activity, and the showing dialog over it, into a PNG file. */
	protected File screenshot(String name) throws Exception {
		View decor = activity.getWindow().getDecorView();
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		decor.draw(canvas);
		Dialog d = dialog();
		if (d != null) {
			View dv = d.getWindow().getDecorView();
			canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
			dv.draw(canvas);
		}
		File dir = new File("target/screens");
		dir.mkdirs();
		File f = new File(dir, name + ".png");
		try (FileOutputStream out = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	/** Touches the view (down, then up), for controls that answer touches rather than clicks. */
	void touch(View v) {
		assertTrue("no view to touch", v != null);
		afterTapGuard(v);
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	protected void animate() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the side menu of the screen on top and taps the row with the label. */
	protected void menu(String label) {
		touch(top().getView().findViewById(R.id.ButtonTouchLogout));
		animate();
		touch(withText(top().getView(), label));
	}

	/** Touches the first shown view whose text is the given one. */
	void touchText(String text) {
		touch(withText(screen(), text));
	}

	/** The first view under v (v itself included) of the type. */
	protected static <T extends View> T first(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = first(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	protected String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}

	/** The last message of the type that the app sent. */
	protected JSONObject last(int type) {
		synchronized (server.store()) {
			List<JSONObject> sent = server.store().messages(type);
			return sent.get(sent.size() - 1);
		}
	}

	/** The shown row of the list that shows the text. */
	protected View row(int listId, String text) {
		ListView lv = find(listId);
		for (int i = 0; i < lv.getChildCount(); i++) {
			ArrayList<View> hits = new ArrayList<>();
			lv.getChildAt(i).findViewsWithText(hits, text, View.FIND_VIEWS_WITH_TEXT);
			if (!hits.isEmpty()) {
				return lv.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Taps the row of the screen's list that shows the text (the list's item click), or long-presses it. */
	protected void tapRow(String text, boolean longPress) {
		ListView lv = find(android.R.id.list);
		View row = row(android.R.id.list, text);
		int i = lv.getPositionForView(row);
		if (longPress) {
			lv.getOnItemLongClickListener().onItemLongClick(lv, row, i, i);
		} else {
			afterTapGuard(lv);
			lv.performItemClick(row, i, i);
		}
		settle();
	}

	/** Picks the item of the dialog's list that holds the text. */
	protected void pick(String text) {
		ListView lv = first(screen(), ListView.class);
		for (int i = 0; i < lv.getCount(); i++) {
			if (String.valueOf(lv.getItemAtPosition(i)).contains(text)) {
				lv.performItemClick(null, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no item " + text);
	}

	/** The host's contacts, holding the contact that the picker hands back. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			String path = uri.getPath();
			if (path.startsWith("/contacts/")) {
				c.addRow(new Object[] {"7", "Ann Lee"});
			} else if (path.endsWith("phones")) {
				c.addRow(new Object[] {"555 201 3344", 2, null});
				c.addRow(new Object[] {"555 201 9999", 1, null});
			} else if (path.endsWith("emails")) {
				c.addRow(new Object[] {"ann@example.com", 1, null});
			} else if (path.endsWith("postals")) {
				c.addRow(new Object[] {"1 Main St", "Springfield", "IL", "62701", "US", 1, null});
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
