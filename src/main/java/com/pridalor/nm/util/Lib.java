/*
 * Builds every dialog in code on a CustomDialog and keeps a few pieces of shared UI state, then
 * adds stateless helpers for the rest of the app. Each dialog helper switches to the main thread
 * through runOnMain, picks an Activity through activityOf, shows nothing if that activity is
 * finishing, and then goes through createAlertDialog, buildDialog and show. The progress view is a
 * single dialog held in static fields. showProgressView creates it lazily, rebuilds it when the
 * activity changes, RemoveProgress takes it down, and its Cancel button sets
 * HttpUtil.pendingCancel. The remaining methods cover dates (server UTC to local), sizes, bitmaps
 * and files, the keyboard, validation, contacts, host choice and fragment navigation through
 * FragmentUtil.
 */
package com.pridalor.nm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Criteria;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.CustomDialog;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.view.LoginView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.SendView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's static helpers: dialogs and the progress view, dates, sizes, bitmaps, files, keyboard,
 * validation, server host choice and navigation. Dialog buttons carry their Dialog as tag; a
 * listener dismisses it itself, a null listener only dismisses.
 */
public class Lib {

	/**
	 * Returned by getAppRunningStatus: foreground when an activity is current and visible,
	 * background when one is current but not visible, and not running when none is current.
	 */
	public static enum AppRunningStatus {
		APP_RUNNING_FOREGROUND, APP_RUNNING_BACKGROUND, APP_NOT_RUNNING
	}

	// The server's date-time form, in UTC; the local printable form uses the same pattern.
	private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

	/**
	 * Loaded once from the asset named by R.string.DefaultFont and reused for every dialog text,
	 * button and progress line; the first Context passed to getFont supplies the assets.
	 */
	private static Typeface font = null;

	// The one progress view shared by ShowProgress, ShowProgressRetry1/2 and RemoveProgress.
	private static Dialog progressDialog = null;
	/**
	 * The activity that progressDialog was built on. showProgressView compares it with the current
	 * activity and rebuilds the dialog when they differ, because a Dialog belongs to the window of
	 * the activity it was made with.
	 */
	private static Activity progressActivity = null;
	/**
	 * The message line and Cancel button of progressDialog, kept so a repeat call changes text and
	 * visibility in place; only createProgressDialog sets them and RemoveProgress clears them.
	 */
	private static TextView progressTV = null;
	private static Button progressCancelB = null;

	/**
	 * The last upgrade prompt. upgradeApp checks isShowing on it so that a second request while it
	 * is up adds nothing; a dismissed prompt reports not showing, so the next request builds a new
	 * one.
	 */
	private static Dialog upgradeDialog = null;

	// ---------------------------------------------------------------------------
	// Dialogs
	// ---------------------------------------------------------------------------

	public static void ShowSimpleAlertDialog(Context context, String msg) {
		// One OK button with no listener, so it only dismisses. There is no title because
		// buildDialog skips a null title, and Back may close the dialog.
		ShowSimpleAlertDialog(context, null, msg, null, true);
	}

	public static void ShowSimpleAlertDialog(Context context, String title, String msg, String btnLbl) {
		// A null btnLbl falls back to the OK label in the five-argument form.
		ShowSimpleAlertDialog(context, title, msg, btnLbl, true);
	}

	public static void ShowSimpleAlertDialog(final Context context, final String title, final String msg,
			final String btnLbl, final boolean cancelable) {
		// Callable from any thread: the body runs on the main thread, at once if already there and
		// posted otherwise, so the caller may return before the dialog appears.
		runOnMain(new Runnable() {
			public void run() {
				Activity a = activityOf(context);
				// A finishing activity cannot host a new window, so nothing is shown; the same
				// guard opens every dialog helper in this class.
				if (a == null || a.isFinishing()) return;
				String lbl = (btnLbl != null) ? btnLbl : a.getString(R.string.OK_LBL);
				show(createAlertDialog(a, title, msg, new String[] { lbl },
						new OnOneClickListener[] { null }, cancelable));
			}
		});
	}

	public static void ShowAlertDialog(Context context, String title, String msg, String btnLbl,
			OnOneClickListener listener) {
		// Cancelable only when the listener is null. A button that only dismisses can be replaced
		// by Back, but a real listener must not be bypassed by closing the dialog another way.
		showAlert(null, context, title, msg, new String[] { btnLbl },
				new OnOneClickListener[] { listener }, listener == null);
	}

	public static void ShowAlertDialog(Context context, String title, String msg, String posLbl,
			String negLbl, OnOneClickListener pos, OnOneClickListener neg) {
		// Same rule with two buttons: Back closes the dialog only when neither button has its own
		// listener. posLbl sits left of negLbl because buildDialog adds buttons in array order.
		showAlert(null, context, title, msg, new String[] { posLbl, negLbl },
				new OnOneClickListener[] { pos, neg }, pos == null && neg == null);
	}

	public static void ShowAlertDialog(Context context, String title, String msg, String lbl1,
			String lbl2, String lbl3, OnOneClickListener l1, OnOneClickListener l2,
			OnOneClickListener l3) {
		// Three equal-width buttons in the order lbl1, lbl2, lbl3; listener i goes with label i,
		// and any null listener falls back to plain dismissal.
		showAlert(null, context, title, msg, new String[] { lbl1, lbl2, lbl3 },
				new OnOneClickListener[] { l1, l2, l3 }, l1 == null && l2 == null && l3 == null);
	}

	/**
	 * Shows on activity when given, else as the forms above; cancelable says whether Back may
	 * close the dialog without an answer.
	 */
	public static void ShowAlertDialog(Activity activity, Context context, String title, String msg,
			String posLbl, String negLbl, OnOneClickListener pos, OnOneClickListener neg,
			boolean cancelable) {
		// Unlike the forms above, the caller chooses cancelable, so Back may close a dialog whose
		// listeners then never run.
		showAlert(activity, context, title, msg, new String[] { posLbl, negLbl },
				new OnOneClickListener[] { pos, neg }, cancelable);
	}

	/**
	 * The generic network error on the current activity; a null msg shows NETWORK_ERROR_MSG.
	 */
	public static void ShowErrorAlertDialog(final String msg, final boolean cancelable) {
		runOnMain(new Runnable() {
			public void run() {
				// This method takes no Context: it always uses Globals.currentActivity and shows
				// nothing when that is null or finishing.
				Activity a = Globals.currentActivity;
				if (a == null || a.isFinishing()) return;
				show(createAlertDialog(a, a.getString(R.string.NETWORK_ERROR_TITLE_MSG),
						(msg != null) ? msg : a.getString(R.string.NETWORK_ERROR_MSG),
						new String[] { a.getString(R.string.OK_LBL) },
						new OnOneClickListener[] { null }, cancelable));
			}
		});
	}

	/**
	 * A push alert in the foreground; it replaces an earlier one, and is kept in
	 * Globals.notificationDialog until a button clears it.
	 */
	public static void ShowNotificationAlertDialog(final Context context, final String title,
			final String msg, final String closeLbl, final String viewLbl,
			final OnOneClickListener close, final OnOneClickListener view) {
		runOnMain(new Runnable() {
			public void run() {
				Activity a = activityOf(context);
				if (a == null || a.isFinishing()) return;
				// A previous notification dialog that is still up is dismissed first, so this
				// method leaves at most one on screen.
				dismiss(Globals.notificationDialog);
				// Not cancelable, so the user must choose close or view; each listener receives
				// its button, whose tag is this dialog, and must dismiss it itself.
				Globals.notificationDialog = createAlertDialog(a, title, msg,
						new String[] { closeLbl, viewLbl },
						new OnOneClickListener[] { close, view }, false);
				show(Globals.notificationDialog);
			}
		});
	}

	/**
	 * One row per item; the ListView's tag is the Dialog, for the listener to dismiss.
	 */
	public static void ShowListDialog(final Context context, final String title,
			final List<String> items, final AdapterView.OnItemClickListener listener) {
		runOnMain(new Runnable() {
			public void run() {
				final Activity a = activityOf(context);
				if (a == null || a.isFinishing()) return;
				final Dialog dialog = new CustomDialog(a);
				ListView lv = new ListView(a);
				// getView is overridden only to restyle the simple_list_item_1 TextView with the
				// app font, 16 sp and the dialog text color; it also runs for recycled rows, so
				// every visible row carries the style.
				lv.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_list_item_1, items) {
					@Override
					public View getView(int position, View convertView, ViewGroup parent) {
						TextView tv = (TextView) super.getView(position, convertView, parent);
						styleText(a, tv, 16);
						return tv;
					}
				});
				// The item click listener receives this ListView as its parent argument, so
				// parent.getTag() gives the Dialog to dismiss after a choice.
				lv.setTag(dialog);
				lv.setOnItemClickListener(listener);
				// Empty label and listener arrays give a dialog with no button row; it stays
				// cancelable, so Back is the way out without choosing.
				buildDialog(a, dialog, title, lv, new String[0], new OnOneClickListener[0], true);
				// Must come after buildDialog, which sets touch-outside cancel to false; reversing
				// the order would leave the list closable only by Back or by picking an item.
				dialog.setCanceledOnTouchOutside(true);
				show(dialog);
			}
		});
	}

	/**
	 * Item i is checked when checked.get(i); each RadioButton's tag is its index.
	 */
	public static void ShowRadioListDialog(final Context context, final String title,
			final String posLbl, final String negLbl, final List<String> items,
			final List<Boolean> checked, final RadioGroup.OnCheckedChangeListener onChange,
			final OnOneClickListener pos, final OnOneClickListener neg) {
		runOnMain(new Runnable() {
			public void run() {
				Activity a = activityOf(context);
				if (a == null || a.isFinishing()) return;
				Dialog dialog = new CustomDialog(a);
				RadioGroup rg = new RadioGroup(a);
				// checked must have at least items.size() entries with no null among them, or get
				// or unboxing throws.
				for (int i = 0; i < items.size(); i++) {
					RadioButton rb = new RadioButton(a);
					// Ids start at 1, so the id passed to onChange is the item index plus one; the
					// tag holds the plain index for callers that read it from the button.
					rb.setId(i + 1);
					rb.setTag(Integer.valueOf(i));
					rb.setText(items.get(i));
					styleText(a, rb, 16);
					rg.addView(rb);
					// A RadioGroup keeps one choice, so when several entries are true the last one
					// checked wins; when none is true the group starts empty.
					if (checked.get(i)) {
						rg.check(rb.getId());
					}
				}
				// Set after the initial check, so only the user's choices are reported.
				rg.setOnCheckedChangeListener(onChange);
				// The ScrollView lets a long list scroll while the buttons stay in view, since
				// buildDialog gives the content the leftover height.
				ScrollView sv = new ScrollView(a);
				sv.addView(rg);
				buildDialog(a, dialog, title, sv, new String[] { posLbl, negLbl },
						new OnOneClickListener[] { pos, neg }, pos == null && neg == null);
				show(dialog);
			}
		});
	}

	private static void showAlert(final Activity activity, final Context context, final String title,
			final String msg, final String[] lbls, final OnOneClickListener[] listeners,
			final boolean cancelable) {
		runOnMain(new Runnable() {
			public void run() {
				// An explicit activity takes precedence over context, so a caller can target a
				// given screen even when its context is an application or a service.
				Activity a = (activity != null) ? activity : activityOf(context);
				if (a == null || a.isFinishing()) return;
				show(createAlertDialog(a, title, msg, lbls, listeners, cancelable));
			}
		});
	}

	private static Dialog createAlertDialog(Activity a, String title, String msg, String[] lbls,
			OnOneClickListener[] listeners, boolean cancelable) {
		// The message sits in a ScrollView so it can be longer than the screen.
		TextView tv = new TextView(a);
		tv.setText(msg);
		styleText(a, tv, 16);
		ScrollView sv = new ScrollView(a);
		sv.addView(tv);
		return buildDialog(a, new CustomDialog(a), title, sv, lbls, listeners, cancelable);
	}

	// Title (none when null or ""), the content, then one button per label.
	private static Dialog buildDialog(Activity a, Dialog dialog, String title, View content,
			String[] lbls, OnOneClickListener[] listeners, boolean cancelable) {
		// requestWindowFeature must run before the setContentView at the end, or the framework
		// throws; it removes the system title, leaving the bold TextView below as the only
		// heading.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(cancelable);
		// Touching outside never closes these dialogs; callers that want that, such as
		// ShowListDialog, turn it on after this method returns.
		dialog.setCanceledOnTouchOutside(false);

		// 16 dp in pixels, e.g. 24 px at density 1.5. The bottom padding is halved because the
		// button row adds its own top padding.
		int pad = convertDpToPixel(a, 16);
		LinearLayout ll = new LinearLayout(a);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(pad, pad, pad, pad / 2);

		if (title != null && title.length() > 0) {
			TextView tv = new TextView(a);
			tv.setText(title);
			styleText(a, tv, 18);
			tv.setTypeface(getFont(a), Typeface.BOLD);
			tv.setPadding(0, 0, 0, pad / 2);
			ll.addView(tv);
		}
		// Weight 1 lets a long message scroll instead of pushing the buttons off screen.
		ll.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));

		if (lbls.length > 0) {
			LinearLayout btnsLL = new LinearLayout(a);
			btnsLL.setOrientation(LinearLayout.HORIZONTAL);
			btnsLL.setPadding(0, pad / 2, 0, 0);
			// listeners must hold at least lbls.length entries; entry i belongs to label i.
			for (int i = 0; i < lbls.length; i++) {
				Button b = new Button(a);
				b.setText(lbls[i]);
				b.setTypeface(getFont(a));
				// Every button carries the dialog as its tag, which is how a listener such as the
				// one in upgradeApp finds and dismisses it.
				b.setTag(dialog);
				if (listeners[i] != null) {
					b.setOnClickListener(listeners[i]);
				} else {
					// The fallback only dismisses, so a null listener gives a plain close button.
					b.setOnClickListener(new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
							((Dialog) v.getTag()).dismiss();
						}
					});
				}
				// Width 0 with weight 1 gives each button an equal share of the row, e.g. half
				// each for two buttons.
				btnsLL.addView(b, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			}
			ll.addView(btnsLL, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(ll);
		return dialog;
	}

	/**
	 * Applies the shared font, a size in sp and the dialog text color. Used for messages, list
	 * rows, radio buttons and titles, which are then made bold.
	 */
	private static void styleText(Context c, TextView tv, float sizeSp) {
		tv.setTypeface(getFont(c), Typeface.NORMAL);
		tv.setTextSize(sizeSp);
		tv.setTextColor(c.getResources().getColor(R.color.appDialogColorTextColor));
	}

	private static Typeface getFont(Context c) {
		if (font == null) {
			// Loaded on first use and kept for the life of the process; if the asset named by
			// R.string.DefaultFont is missing, createFromAsset throws and the exception reaches
			// the caller.
			font = Typeface.createFromAsset(c.getAssets(), c.getString(R.string.DefaultFont));
		}
		return font;
	}

	/**
	 * Any exception from show is swallowed, so a dialog whose activity has gone away is dropped
	 * instead of crashing the caller.
	 */
	private static void show(Dialog dialog) {
		try {
			dialog.show();
		} catch (Exception ex) {
			// The activity's window is gone.
		}
	}

	/**
	 * Accepts null and already-dismissed dialogs and swallows exceptions from a removed window, so
	 * RemoveProgress and the notification replacement can call it without checks.
	 */
	private static void dismiss(Dialog dialog) {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	// Dialogs show on the given Activity; any other Context (a service) uses the current one.
	private static Activity activityOf(Context context) {
		return (context instanceof Activity) ? (Activity) context : Globals.currentActivity;
	}

	private static void runOnMain(Runnable r) {
		// Comparing loopers tells whether this is the main thread; there the runnable runs
		// synchronously, so its effects are in place when the caller resumes.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			// Runnables posted to the main looper run in posting order, so a ShowProgress followed
			// by RemoveProgress from one background thread take effect in that order.
			new Handler(Looper.getMainLooper()).post(r);
		}
	}

	// ---------------------------------------------------------------------------
	// Progress view
	// ---------------------------------------------------------------------------

	public static void ShowProgress(Context context) {
		// No message: the text line and Cancel are hidden and only the spinner shows.
		showProgressView(context, null, Types.ProgressViewType.PROGRESS_UNKNOWN);
	}

	public static void ShowProgress(Context context, String msg) {
		showProgressView(context, msg, Types.ProgressViewType.PROGRESS_UNKNOWN);
	}

	// Connection trouble while a request retries; no way to cancel yet.
	public static void ShowProgressRetry1(Activity activity, Types.ProgressViewType type) {
		// The retry message replaces any earlier text; the type decides Cancel, which shows only
		// for PROGRESS_RETRY2.
		showProgressView(activity, null, type);
	}

	// Still retrying; Cancel stops the retries (SendMessageTask then reports the error).
	public static void ShowProgressRetry2(Activity activity, Types.ProgressViewType type) {
		// With PROGRESS_RETRY2, showProgressView makes the Cancel button visible and enables it
		// again.
		showProgressView(activity, null, type);
	}

	public static void RemoveProgress() {
		// Clearing all four fields, not only dismissing, makes the next showProgressView start
		// from createProgressDialog on whichever activity is current.
		runOnMain(new Runnable() {
			public void run() {
				dismiss(progressDialog);
				progressDialog = null;
				progressActivity = null;
				progressTV = null;
				progressCancelB = null;
			}
		});
	}

	// Updates the one progress view in place, or puts it up; the retry types show the retry text.
	private static void showProgressView(final Context context, final String text,
			final Types.ProgressViewType type) {
		runOnMain(new Runnable() {
			public void run() {
				Activity a = activityOf(context);
				if (a == null || a.isFinishing()) return;
				String msg = text;
				// The retry types override any passed text with the retry message;
				// PROGRESS_UNKNOWN keeps the caller's text, which may be null.
				if (type == Types.ProgressViewType.PROGRESS_RETRY1
						|| type == Types.ProgressViewType.PROGRESS_RETRY2) {
					msg = a.getString(R.string.LIB_PROGRESS_RETRY_MSG);
				}
				// A dialog built on another activity cannot show over this one, so it is dropped
				// and rebuilt here, e.g. after switching activities while the view was up.
				if (progressDialog != null && progressActivity != a) {
					dismiss(progressDialog);
					progressDialog = null;
				}
				if (progressDialog == null) {
					createProgressDialog(a);
				}
				progressTV.setText(msg);
				// Null or empty text hides the line entirely, leaving the spinner alone.
				progressTV.setVisibility((msg != null && msg.length() > 0) ? View.VISIBLE : View.GONE);
				progressCancelB.setVisibility(
						(type == Types.ProgressViewType.PROGRESS_RETRY2) ? View.VISIBLE : View.GONE);
				// Enabled again on every call because a Cancel click disables it; without this, a
				// later retry round would show a button that does nothing.
				progressCancelB.setEnabled(true);
				// When already showing, only the text and button states change, with no second
				// show.
				if (!progressDialog.isShowing()) {
					show(progressDialog);
				}
			}
		});
	}

	private static void createProgressDialog(Activity a) {
		Dialog dialog = new CustomDialog(a);
		// Not cancelable: Back does not remove the spinner, and only RemoveProgress takes it down.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		// The transparent window background hides the theme's dialog frame, so only the
		// translucent black panel is seen.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		int pad = convertDpToPixel(a, 20);
		LinearLayout ll = new LinearLayout(a);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER_HORIZONTAL);
		ll.setPadding(pad, pad, pad, pad);
		ll.setBackgroundColor(0xCC000000);

		ll.addView(new ProgressBar(a));

		TextView tv = new TextView(a);
		tv.setTypeface(getFont(a), Typeface.NORMAL);
		tv.setTextSize(16);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, pad / 2, 0, 0);
		ll.addView(tv);

		Button b = new Button(a);
		b.setText(a.getString(R.string.CANCEL_LBL));
		b.setTypeface(getFont(a));
		// Cancel does not close the dialog. It sets HttpUtil.pendingCancel and disables itself, so
		// repeated taps set the flag once, and the view stays up until RemoveProgress.
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				HttpUtil.pendingCancel = true;
				v.setEnabled(false);
			}
		});
		ll.addView(b);

		dialog.setContentView(ll);
		// Stored only after the view tree is complete, because showProgressView reads progressTV
		// and progressCancelB right after this returns.
		progressDialog = dialog;
		progressActivity = a;
		progressTV = tv;
		progressCancelB = b;
	}

	// ---------------------------------------------------------------------------
	// Dates
	// ---------------------------------------------------------------------------

	// A copy at midnight of the same day; copies of the same day are equal.
	public static Calendar cloneOnlyDate(Calendar c) {
		// Built in the default time zone while the fields are read in c's zone. Within one zone,
		// any two times on the same day give equal results, e.g. 08:15 and 23:59 both become
		// 00:00:00.000.
		Calendar date = Calendar.getInstance();
		// clear() resets every field first, so no leftover time or millisecond from getInstance
		// remains.
		date.clear();
		date.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		date.set(Calendar.MILLISECOND, 0);
		return date;
	}

	// A copy one hour later; the argument is left alone.
	public static Calendar addHour(Calendar c) {
		// The clone keeps c's time zone, and add rolls over days, e.g. 23:30 becomes 00:30 on the
		// next day.
		Calendar next = (Calendar) c.clone();
		next.add(Calendar.HOUR_OF_DAY, 1);
		return next;
	}

	// Calendar days from from to to, 0 for the same day.
	public static int daysBetween(Date from, Date to) {
		// Both Calendars use the default zone, so the count is in local days.
		Calendar c1 = Calendar.getInstance();
		c1.setTime(from);
		Calendar c2 = Calendar.getInstance();
		c2.setTime(to);
		// Both ends are cut to midnight first, so the time of day is ignored: 23:00 to 01:00 the
		// next day gives 1, and a to earlier than from gives a negative count. A 23-hour day is
		// 82,800,000 ms, about 0.958 days, which rounds to 1.
		long ms = cloneOnlyDate(c2).getTimeInMillis() - cloneOnlyDate(c1).getTimeInMillis();
		// Rounded, so a daylight-saving day of 23 or 25 hours still counts as one.
		return (int) Math.round(ms / (double) (24 * 3600 * 1000));
	}

	// Server UTC date-time to the same instant in local time, as StringToDate reads it; "" if malformed.
	public static String DateTimeStringToLocalPrintable(String s) {
		// Parsed as UTC and printed by a formatter in the default zone, e.g. 14:30 on the server
		// shows as 16:30 where local time is UTC+2, and the date moves if the shift crosses
		// midnight.
		return formatServerDateTime(s, new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US));
	}

	// Server UTC date-time to the local date, month first for en_US, else day first.
	public static String DateTimeStringToLocalPrintable2(String s) {
		// The whole locale string is compared, so only exactly en_US gets month first; en_GB or
		// es_US get day first.
		String pattern = Locale.getDefault().toString().equals(Locale.US.toString()) ? "MM-dd-yyyy"
				: "dd-MM-yyyy";
		return formatServerDateTime(s, new SimpleDateFormat(pattern, Locale.US));
	}

	// Server UTC date-time to the local time of day.
	public static String DateTimeStringToLocalTime(String s) {
		// 12-hour clock with a marker, e.g. 14:30 UTC at UTC+2 prints "04:30 PM"; Locale.US keeps
		// the marker in English.
		return formatServerDateTime(s, new SimpleDateFormat("hh:mm a", Locale.US));
	}

	// A local DateTimeStringToLocalPrintable string to a Calendar, or null if it does not parse.
	public static Calendar StringToDate(String s) {
		// Parsed in the device zone because it reads local strings; the returned Calendar is in
		// that zone.
		return parseDate(s, DATE_TIME_PATTERN, TimeZone.getDefault());
	}

	// Parsed in UTC, as the date of birth is sent and shown in UTC; null if it does not parse.
	public static Calendar stringToDate(String s, String pattern) {
		// UTC keeps the calendar day fixed: a day parsed here and printed in UTC is the same day
		// whatever the device zone.
		return parseDate(s, pattern, TimeZone.getTimeZone("UTC"));
	}

	private static String formatServerDateTime(String s, SimpleDateFormat local) {
		// Malformed or null input makes parseDate return null, which becomes "" for display.
		Calendar c = parseDate(s, DATE_TIME_PATTERN, TimeZone.getTimeZone("UTC"));
		if (c == null) {
			return "";
		}
		return local.format(c.getTime());
	}

	private static Calendar parseDate(String s, String pattern, TimeZone tz) {
		try {
			// A new formatter on each call, since SimpleDateFormat is not thread-safe and none is
			// shared in a static field.
			SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.US);
			df.setTimeZone(tz);
			// Not lenient, so the zero date "0000-00-00 00:00" is rejected.
			df.setLenient(false);
			// The Calendar is created in tz, so its fields are read in the same zone the string
			// was parsed in.
			Calendar c = Calendar.getInstance(tz);
			c.setTime(df.parse(s));
			return c;
		} catch (Exception ex) {
			// Both a ParseException and a null s end here; callers test for null.
			return null;
		}
	}

	// ---------------------------------------------------------------------------
	// Sizes
	// ---------------------------------------------------------------------------

	public static int converDpToPixel(Context context, float dp) {
		// Same result as convertDpToPixel, kept under this name.
		return convertDpToPixel(context, dp);
	}

	public static int convertDpToPixel(Context context, float dp) {
		// Rounded, not truncated: 16 dp at density 2.625 is 42 px, and 1 dp at 0.75 is 1 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static int getWidth(Display display) {
		Point size = new Point();
		// getSize reports the area available to the app, which may leave out system decorations,
		// so it can be smaller than the physical panel.
		display.getSize(size);
		return size.x;
	}

	public static int getHeight(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	public static int getStatusBarHeight(Activity activity) {
		Resources res = activity.getResources();
		// Looks up the framework resource by name; when the platform has no such resource the id
		// is 0 and the method returns 0.
		int id = res.getIdentifier("status_bar_height", "dimen", "android");
		return (id > 0) ? res.getDimensionPixelSize(id) : 0;
	}

	// Height of text wrapped to widthPx at textSizeSp in tf.
	public static int getTextHeight(String text, int widthPx, float textSizeSp, Typeface tf) {
		TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
		paint.setTypeface(tf);
		// The sp size is converted to pixels with the system display metrics, so it follows the
		// user's font scale as a TextView would.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp,
				Resources.getSystem().getDisplayMetrics()));
		// No extra line spacing and includePad false, so the height is the stacked lines alone.
		StaticLayout layout = new StaticLayout(text, paint, widthPx, Layout.Alignment.ALIGN_NORMAL,
				1.0f, 0.0f, false);
		return layout.getHeight();
	}

	public static int getTextWidth(TextView tv) {
		// Measures the whole text as one line with the view's own paint; wrapping and line breaks
		// are not taken into account.
		return (int) tv.getPaint().measureText(tv.getText().toString());
	}

	public static void setAlpha(View v, float alpha) {
		v.setAlpha(alpha);
	}

	public static void stopAnimateText(TextView tv) {
		tv.clearAnimation();
	}

	// ---------------------------------------------------------------------------
	// Bitmaps and files
	// ---------------------------------------------------------------------------

	// The view drawn on white, at its own size.
	public static Bitmap getBitmapFromView(View v) {
		// Needs a laid-out view: a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// White goes down first, so transparent parts of the view come out white rather than black
		// once bitmapToData compresses to JPEG.
		canvas.drawColor(Color.WHITE);
		v.draw(canvas);
		return bitmap;
	}

	public static byte[] bitmapToData(Bitmap bitmap, int quality) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// quality runs from 0 to 100, lower giving smaller output; JPEG drops the alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	public static String EncodeBase64(byte[] data, int offset, int len) {
		// NO_WRAP gives a single line with no inserted newlines, which suits a JSON string value.
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}

	// The photo at path, downsampled to about reqWidth x reqHeight; null if it cannot be read.
	public static Bitmap decodeSampledBitmapFromFile(Context context, String path, int reqWidth,
			int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the image header into outWidth and outHeight, without
		// allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// The second pass decodes at the chosen power-of-two step.
		return BitmapFactory.decodeFile(path, options);
	}

	// As decodeSampledBitmapFromFile, reading the picked image through the ContentResolver.
	public static Bitmap decodeSampledBitmapFromUri2(Context context, Uri uri, int reqWidth,
			int reqHeight) {
		ContentResolver cr = context.getContentResolver();
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = cr.openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			// The first stream was consumed by the bounds pass, so the uri is opened again for the
			// real decode.
			options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
			options.inJustDecodeBounds = false;
			in = cr.openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception ex) {
			// Any failure, such as a uri that can no longer be opened, returns null.
			return null;
		}
	}

	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// Doubles while both halved sides still cover the request, so the result never drops below
		// it. For 4000x3000 with a request of 1000x750, 2 gives 2000x1500 and 4 gives 1000x750; 8
		// would give 500 wide, so the answer is 4.
		while (options.outWidth / (inSampleSize * 2) >= reqWidth
				&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	// A PNG in internal files, read back by readFileIntoBitmap.
	public static void saveBitmapFile(Context context, Bitmap bitmap, String fileName) {
		try {
			// MODE_PRIVATE replaces an existing file of the same name. Errors are ignored, so a
			// failed write shows up later only as a missing or stale bitmap.
			FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			// PNG is lossless, so the quality value of 100 does not drop detail.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception ex) {
		}
	}

	public static Bitmap readFileIntoBitmap(Context context, String fileName) {
		// The same folder that openFileOutput writes to, so a name saved by saveBitmapFile is
		// found here.
		File file = context.getFileStreamPath(fileName);
		if (!file.exists()) {
			return null;
		}
		// Also returns null when the file exists but does not decode.
		return BitmapFactory.decodeFile(file.getPath());
	}

	public static String readTextFile(Context context, int rawResId) {
		try {
			InputStream in = context.getResources().openRawResource(rawResId);
			try {
				// Reads the whole resource as UTF-8 into one String; the finally block closes the
				// stream even if reading fails.
				return IOUtils.toString(in, "UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			// Null for a missing resource id or a read error.
			return null;
		}
	}

	// The internal-storage name of a downloaded icon: the same name for the same URL.
	public static String guessFileName(String url, String contentDisposition, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public static boolean isSDCardPresent() {
		// Only storage mounted for reading and writing counts; read-only media counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	// Where a camera app writes the new photo. Without external storage the file is in one of the
	// app's private folders, which a camera app cannot open, so it goes through the FileProvider
	// with leave to write.
	public static void putPhotoOutput(Context context, Intent takePictureIntent, File photoFile) {
		// With external storage a plain file Uri is used. Otherwise the FileProvider authority is
		// the package name plus ".fileprovider", which must match the provider declared for the
		// app.
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, isSDCardPresent() ? Uri.fromFile(photoFile)
				: FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", photoFile));
		// Added in both cases; for the content Uri it is what lets the camera app write the photo.
		takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
	}

	public static boolean isIntentAvailable(Context context, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setType(mimeType);
		// MATCH_DEFAULT_ONLY counts only activities that accept a plain VIEW of this type, e.g.
		// "application/pdf" when a reader is installed.
		return context.getPackageManager()
				.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
	}

	/**
	 * Downloads url to localPath in the background, then broadcasts "msgPdfFileReady" with the
	 * path. On failure the progress view comes down and the network error shows.
	 */
	public static void DownloadPdfFromUrl(final Context context, final String url, final String localPath) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				// The File is made before the try so the catch can delete a partly written copy.
				File file = new File(localPath);
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					// Constants.HttpTimeout limits both the connection and each wait for data, so
					// a stalled download ends in the failure path.
					conn.setConnectTimeout(Constants.HttpTimeout);
					conn.setReadTimeout(Constants.HttpTimeout);
					// Makes the parent folders, and closes the stream.
					FileUtils.copyInputStreamToFile(conn.getInputStream(), file);
					return true;
				} catch (Exception ex) {
					// Deleting leaves no half-written file that a later existence check could
					// mistake for a finished download.
					file.delete();
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean ok) {
				// onPostExecute runs on the main thread. On success the progress view is left up,
				// and the broadcast stays inside the app through LocalBroadcastManager.
				if (ok) {
					Intent in = new Intent(Constants.MSG_PDF_FILE_READY);
					in.putExtra(Constants.MSG_PDF_READY_FILENAME_ARG, localPath);
					LocalBroadcastManager.getInstance(context).sendBroadcast(in);
				} else {
					// The progress view comes down before the error alert so the spinner does not
					// cover it.
					RemoveProgress();
					ShowSimpleAlertDialog(context, context.getString(R.string.NETWORK_ERROR_TITLE_MSG),
							context.getString(R.string.NETWORK_ERROR_MSG), context.getString(R.string.OK_LBL));
				}
			}
		}.execute();
	}

	// ---------------------------------------------------------------------------
	// Keyboard
	// ---------------------------------------------------------------------------

	public static void hideSoftKeyboard(Context context, View v) {
		hideSoftKeyboard(context, v, 0);
	}

	public static void hideSoftKeyboard(Context context, View v, int flags) {
		// A null view has no window token to use, so nothing happens.
		if (v == null) {
			return;
		}
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// flags are passed through, 0 from the two-argument form; the view's window token selects
		// the window whose keyboard is hidden.
		imm.hideSoftInputFromWindow(v.getWindowToken(), flags);
	}

	public static void showSoftKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		// SHOW_IMPLICIT is a soft request that the system may decline.
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	public static void toggleSoftKeyboard(Context context) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void toggleSoftKeyboard(Context context, View v) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInputFromWindow(v.getWindowToken(), InputMethodManager.SHOW_FORCED, 0);
	}

	// ---------------------------------------------------------------------------
	// Text, lists and validation
	// ---------------------------------------------------------------------------

	public static String capitalizeFirstLetter(String s) {
		// Needs at least one character, since "" makes substring(0, 1) throw. Only the first
		// character changes: "eMAIL" gives "EMAIL", uppercased in the default locale.
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	// Line breaks in a wrapped label become spaces.
	public static String removeReturns(String s) {
		// A run of any mix of the two collapses into one space: "a\r\n\nb" becomes "a b".
		return s.replaceAll("[\\r\\n]+", " ");
	}

	public static String removeNondigits(String s) {
		// e.g. "(12) 34-5" gives "12345"; input with no digits gives "".
		return s.replaceAll("[^0-9]", "");
	}

	public static boolean isEven(int n) {
		// Also correct for negatives: -4 % 2 is 0 and -3 % 2 is -1.
		return n % 2 == 0;
	}

	public static boolean isStringUrl(String s) {
		// Locale.US keeps lowercasing stable under any device language; only the http and https
		// schemes count, and nothing after the scheme is checked.
		String lower = s.toLowerCase(Locale.US);
		return lower.startsWith("http://") || lower.startsWith("https://");
	}

	public static boolean IsEmailValid(String s) {
		// Uses the framework e-mail pattern, which must match the whole string, so leading or
		// trailing spaces fail.
		return Patterns.EMAIL_ADDRESS.matcher(s).matches();
	}

	// Spaces and dashes between digit groups are allowed; any other character fails.
	public static boolean isCreditCardNumberValidByLuhn(String n) {
		String digits = n.replaceAll("[ -]", "");
		// After separators are dropped only digits may remain; an empty string is rejected rather
		// than passing with a sum of 0.
		if (digits.length() == 0 || !digits.matches("[0-9]+")) {
			return false;
		}
		int sum = 0;
		boolean doubled = false;
		// From the right, every second digit is doubled, with 9 subtracted when the result is
		// above 9. For "79927398713" the terms are 3+2+7+7+9+6+7+4+9+9+7 = 70, a multiple of 10,
		// so it is valid.
		for (int i = digits.length() - 1; i >= 0; i--) {
			int d = digits.charAt(i) - '0';
			if (doubled) {
				d *= 2;
				if (d > 9) {
					d -= 9;
				}
			}
			sum += d;
			doubled = !doubled;
		}
		return sum % 10 == 0;
	}

	// American Express numbers start with 34 or 37.
	public static boolean isCreditCardNumberAmericanExpress(String n) {
		String digits = n.replaceAll("[ -]", "");
		// Only the prefix is tested, not the length or the Luhn sum; separators are removed first,
		// so "37-12..." matches.
		return digits.startsWith("34") || digits.startsWith("37");
	}

	public static boolean arrayContains(List<String> list, String s) {
		return list.contains(s);
	}

	// The index of the first entry equal to s, or -1.
	public static int getIndexFromArray(String[] array, String s) {
		for (int i = 0; i < array.length; i++) {
			// The first match wins, so later duplicates are never returned.
			if (array[i].equals(s)) {
				return i;
			}
		}
		return -1;
	}

	public static int getIndexFromArray(List<String> list, String s) {
		return list.indexOf(s);
	}

	public static int getIndexFromArray(JSONArray array, String s) {
		for (int i = 0; i < array.length(); i++) {
			// optString turns each entry into text, so a number 5 in the array matches "5".
			if (array.optString(i).equals(s)) {
				return i;
			}
		}
		return -1;
	}

	public static List<String> convertJsonArrayToListString(JSONArray array) {
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < array.length(); i++) {
			// optString, so non-string entries such as numbers become their text form.
			list.add(array.optString(i));
		}
		return list;
	}

	// One [key, value] pair per key, so the options fit in a Bundle.
	public static ArrayList<ArrayList<String>> jsonObjectToStringArray(JSONObject o) {
		ArrayList<ArrayList<String>> array = new ArrayList<ArrayList<String>>();
		Iterator<String> keys = o.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			ArrayList<String> pair = new ArrayList<String>();
			pair.add(key);
			// Values are read with optString, so a nested object or array becomes its JSON text.
			pair.add(o.optString(key));
			array.add(pair);
		}
		return array;
	}

	public static List<Boolean> convertbooleanArraytoBooleanArray(boolean[] a) {
		List<Boolean> list = new ArrayList<Boolean>();
		for (boolean b : a) {
			// Autoboxed one at a time; the list has a.length entries in the same order.
			list.add(b);
		}
		return list;
	}

	public static boolean[] convertBooleanArraytobooleanArray(List<Boolean> list) {
		boolean[] a = new boolean[list.size()];
		for (int i = 0; i < a.length; i++) {
			// A null element in the list throws on unboxing.
			a[i] = list.get(i);
		}
		return a;
	}

	// ---------------------------------------------------------------------------
	// Contacts
	// ---------------------------------------------------------------------------

	/**
	 * The contact picked from Contacts.CONTENT_URI, with phones, e-mails and postal addresses.
	 * The lists are never null. Phone descriptions and numbers carry no spaces, as callers split
	 * "description number" at a space.
	 */
	public static Person getPersonFromIntent(Intent data, Context context) {
		Person person = new Person();
		person.telephones = new ArrayList<Telephone>();
		person.emails = new ArrayList<Email>();
		person.addresses = new ArrayList<Address>();
		ContentResolver cr = context.getContentResolver();
		Resources res = context.getResources();
		Cursor cursor = null;
		try {
			// The picked contact's Uri gives its id and display name; if no row comes back, the
			// person is returned with a null name and three empty lists.
			cursor = cr.query(data.getData(), new String[] { ContactsContract.Contacts._ID,
					ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return person;
			}
			// Kept as an array because it is the selection argument for the three detail queries
			// below, each filtered by CONTACT_ID.
			String[] id = new String[] { cursor.getString(0) };
			person.name = cursor.getString(1);
			cursor.close();

			cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.LABEL },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", id, null);
			while (cursor != null && cursor.moveToNext()) {
				Telephone telephone = new Telephone();
				// Whitespace is removed, so "12 34 56" becomes "123456".
				telephone.number = cursor.getString(0).replaceAll("\\s", "");
				// getTypeLabel gives the localized label for a standard type, or the LABEL column
				// for a custom one; spaces are then removed, e.g. "Work Fax" becomes "WorkFax".
				telephone.description = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res,
						cursor.getInt(1), cursor.getString(2)).toString().replaceAll("\\s", "");
				person.telephones.add(telephone);
			}
			// Each cursor is closed before the variable is reused by the next query; the finally
			// block closes the last one.
			if (cursor != null) cursor.close();

			cursor = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.Email.DATA,
					ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.LABEL },
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?", id, null);
			while (cursor != null && cursor.moveToNext()) {
				Email email = new Email();
				email.address = cursor.getString(0);
				email.type = ContactsContract.CommonDataKinds.Email.getTypeLabel(res,
						cursor.getInt(1), cursor.getString(2)).toString();
				person.emails.add(email);
			}
			if (cursor != null) cursor.close();

			cursor = cr.query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, new String[] {
					ContactsContract.CommonDataKinds.StructuredPostal.STREET,
					ContactsContract.CommonDataKinds.StructuredPostal.CITY,
					ContactsContract.CommonDataKinds.StructuredPostal.REGION,
					ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
					ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
					ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
					ContactsContract.CommonDataKinds.StructuredPostal.LABEL },
					ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?", id, null);
			while (cursor != null && cursor.moveToNext()) {
				Address address = new Address();
				// Columns the contact left empty come back as null strings.
				address.street = cursor.getString(0);
				address.city = cursor.getString(1);
				address.state = cursor.getString(2);
				address.zipCode = cursor.getString(3);
				address.country = cursor.getString(4);
				address.type = ContactsContract.CommonDataKinds.StructuredPostal.getTypeLabel(res,
						cursor.getInt(5), cursor.getString(6)).toString();
				person.addresses.add(address);
			}
		} catch (Exception ex) {
			// What was read so far is kept.
		} finally {
			if (cursor != null) cursor.close();
		}
		return person;
	}

	// ---------------------------------------------------------------------------
	// Location
	// ---------------------------------------------------------------------------

	// The best enabled provider, or null when none is enabled.
	public static String getLocationServiceBestProvider(LocationManager lm) {
		// An empty Criteria accepts every provider, so the choice is among all enabled providers.
		return lm.getBestProvider(new Criteria(), true);
	}

	// ---------------------------------------------------------------------------
	// App and server
	// ---------------------------------------------------------------------------

	public static boolean isDebugMode(Context context) {
		// The flag reflects the manifest's debuggable setting, which debug builds turn on.
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	// No Play services library is built in: this checks that the Play services app is installed.
	public static boolean checkPlayServices(Context context) {
		try {
			// Looks the package up by name; flags of 0 ask only for basic information.
			context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			return true;
		} catch (PackageManager.NameNotFoundException ex) {
			return false;
		}
	}

	// Visible: foreground; started but not visible: background.
	public static AppRunningStatus getAppRunningStatus(Context context) {
		// The visibility flag matters only when an activity is current; context is not used.
		if (Globals.currentActivity != null && NmApplication.isActivityVisible()) {
			return AppRunningStatus.APP_RUNNING_FOREGROUND;
		} else if (Globals.currentActivity != null) {
			return AppRunningStatus.APP_RUNNING_BACKGROUND;
		}
		return AppRunningStatus.APP_NOT_RUNNING;
	}

	// MobileShield messages (501-508) go to the service host pair; all others to the app's server.
	private static boolean isServiceMsg(int msgType) {
		// Inclusive at both ends; every message type in the range goes to the service hosts.
		return msgType >= Constants.MobileShieldMsgLogin && msgType <= Constants.MobileShieldMsgTypeTestApp;
	}

	public static String getHostStrsForMsg(int msgType) {
		// The service host is a constant, while the app host is read from Globals on each call, so
		// a changed Globals.hostStr applies from the next message.
		return isServiceMsg(msgType) ? Constants.pearlHostStr : Globals.hostStr;
	}

	public static String getHostUrlStrForMsg(int msgType) {
		// Same split as getHostStrsForMsg, here for the URL form; callers should pick both with
		// the same msgType.
		return isServiceMsg(msgType) ? Constants.pearlHostUrlStr : Constants.hostUrlStr;
	}

	/**
	 * A non-zero upgradeNeeded asks once (while the prompt is up) to update; OK opens
	 * Globals.appStoreUrl.
	 */
	public static void upgradeApp(final Context context, Number upgradeNeeded) {
		// Zero means no upgrade is needed; any other value, e.g. 1 or 2, shows the prompt.
		if (upgradeNeeded.intValue() == 0) {
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				// Checked on the main thread, so two requests posted together still give one
				// prompt.
				if (upgradeDialog != null && upgradeDialog.isShowing()) return;
				final Activity a = activityOf(context);
				if (a == null || a.isFinishing()) return;
				// Not cancelable, so OK or Cancel must be pressed; Cancel has no listener and only
				// dismisses.
				upgradeDialog = createAlertDialog(a, a.getString(R.string.app_name),
						a.getString(R.string.LIB_UPGRADE_MSG),
						new String[] { a.getString(R.string.OK_LBL), a.getString(R.string.CANCEL_LBL) },
						new OnOneClickListener[] { new OnOneClickListener() {
							@Override
							public void onOneClick(View v) {
								((Dialog) v.getTag()).dismiss();
								// Dismissed before leaving so the prompt is not left on the
								// activity; a missing store app or a bad URL throws, and that
								// exception is swallowed.
								try {
									a.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.appStoreUrl)));
								} catch (Exception ex) {
								}
							}
						}, null }, false);
				show(upgradeDialog);
			}
		});
	}

	/**
	 * Ends the session (the login id, EULA and activation stay) and leaves LoginView as the only
	 * screen.
	 */
	public static void logout() {
		// Cleared in memory first, then the stored "SessionId" is removed; other keys in
		// "Preferences" remain.
		Globals.sessionId = "";
		// Needs a current activity; with none this line throws.
		SharedPreferences settings = Globals.currentActivity.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove("SessionId");
		// commit writes synchronously, so the session is gone from storage before the login screen
		// appears.
		editor.commit();

		// Removing everything before adding means Back from LoginView cannot return to a signed-in
		// screen.
		FragmentUtil.removeAll();
		FragmentUtil.add(new LoginView());
	}

	public static boolean isMainView() {
		// Only the top fragment counts; a MainView lower in the stack gives false.
		return FragmentUtil.getTop() instanceof MainView;
	}

	// Pops down to MainView, or starts a new one when none is on the stack.
	public static void returnToMainView() {
		Fragment top = FragmentUtil.getTop();
		// Example: a stack of MainView, A, B pops B, then A, and stops at MainView; a stack
		// holding only A pops A and ends empty.
		while (top != null && !(top instanceof MainView)) {
			FragmentUtil.remove();
			top = FragmentUtil.getTop();
		}
		if (top == null) {
			// With no MainView left, a new one becomes the only screen.
			FragmentUtil.add(MainView.newInstance());
		}
	}

	/**
	 * Opens SendView on a media item's template, as a video share.
	 */
	public static void showSendViewToShareMedia(boolean remindersEnabled, int templateId,
			ArrayList<HashMap<StringSerializable, StringSerializable>> languages, String defaultLanguage,
			Boolean isPresentation, String country, String language) {
		Bundle b = new Bundle();
		b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
		// The send type is always VIDEO here. The keys and value types in this Bundle are what
		// SendView receives, so a key renamed here no longer reaches it under the old name.
		b.putInt("memberTemplateViewType", Types.SendType.VIDEO.getValue());
		b.putInt("memberTemplateTemplateId", templateId);
		b.putSerializable("Languages", languages);
		b.putSerializable("DefaultLanguage", defaultLanguage);
		b.putString("Country", country);
		b.putString("Language", language);
		Fragment newFragment = new SendView();
		newFragment.setArguments(b);
		FragmentUtil.add(newFragment);
	}
}
