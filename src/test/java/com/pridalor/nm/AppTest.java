package com.pridalor.nm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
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
	public void startServer() {
		server = StubServer.start(0);
		prefs().edit().putString("ServerUrl", server.baseUrl() + "distro/").commit();
	}

	@After
	public void stopServer() {
		if (controller != null) {
			controller.pause().stop().destroy();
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

	/** Runs the main looper until the condition holds, while the app's tasks talk to the server. */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			idle(20);
		}
		settle();
	}

	/** Runs the main looper until no request has reached the server for a while. */
	protected void settle() {
		int seen = -1;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 300) {
			int now = server.store().requests.size();
			if (now != seen) {
				seen = now;
				quietSince = System.currentTimeMillis();
			}
			idle(20);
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
		View v = find(id);
		assertTrue("no view to click", v != null);
		v.performClick();
		settle();
	}

	protected void type(int id, String text) {
		EditText et = find(id);
		et.setText(text);
	}

	/** Clicks the first shown view whose text is the given one. */
	protected void clickText(String text) {
		View v = withText(screen(), text);
		assertTrue("no view shows \"" + text + "\"", v != null);
		v.performClick();
		settle();
	}

	private View withText(View v, String text) {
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
		long t = android.os.SystemClock.uptimeMillis();
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
		v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
		settle();
	}

	/** Touches the first shown view whose text is the given one. */
	void touchText(String text) {
		touch(withText(screen(), text));
	}
}
