/*
 * Hosts the app's fragments and routes background replies to them. On creation it refreshes the
 * launcher badge, waits three seconds for two specific package names outside debug mode, and then
 * onCreateHelper loads saved globals, registers three local broadcast receivers and adds the first
 * fragment (activation, main or login). An AlertId in the launch or new intent triggers a
 * RetrieveAlertMessage, and its reply comes back on the receive broadcast to
 * handleRetrieveAlertMsg. onResume sends an auto-login once the stored next-login date has passed,
 * and onDestroy cancels the pending splash and unregisters the receivers.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.pridalor.nm.GCMIntentService;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.LoginMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.model.message.RetrieveAlertReceiptMessage;
import com.pridalor.nm.service.ServiceUtil;
import com.pridalor.nm.util.AnalyticsUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.Calendar;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONException;
import org.json.JSONObject;

public class StartupScreen extends FragmentActivity
{
	Messenger messenger = null;
	boolean skipAutoLogin = false;
	/**
	 * Created only in the non-exit branch of onCreateHelper, so it stays null during the splash
	 * delay and when the activity exits at once.
	 */
	AnalyticsUtil analyticsUtil;
	/**
	 * Kept as a field so onDestroy can drop the delayed onCreateHelper if the activity dies during
	 * the splash.
	 */
	private final Handler splashHandler = new Handler();

	@Override
	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try {
			// Clears the badge and then sets it to the stored unread count; any failure, including
			// a non-numeric count in Integer.valueOf, is ignored so startup goes on.
			ShortcutBadger.with(getApplicationContext()).count(0); 
			ShortcutBadger.with(getApplicationContext()).count(Integer.valueOf(Globals.sUnreadAlerts)); 
		}
		catch (Exception ex) {}

		setContentView(R.layout.startupscreen);

		String packageName = getPackageName();
		// During the 3000 ms delay the rest of onCreate still runs, so the alert request and the
		// image loader setup happen before onCreateHelper.
		if (!Lib.isDebugMode(this) && (packageName.equals("com.pridalor.univerabusiness") || packageName.equals("com.pridalor.univeraproducts"))) {
			splashHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					onCreateHelper();
				}
			}, 3000);
		} else {
			onCreateHelper();
		}

		// GCM
		Intent intent = getIntent();
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				try {
					// Bundle.getInt yields 0 when the key is absent, so extras without an AlertId
					// send a request with id 0.
					int alertId = extras.getInt("AlertId");
					Log.v("GCM", "onCreate extras AlertId " + alertId);
					boolean skipFinish = false;
					RetrieveAlertMessage.send(this, alertId, true, skipFinish);
				} catch (Throwable e) {}
			}
		}

	    // Disk caching becomes the default for every later display call on the shared ImageLoader
	    // instance.
	    DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).build();
	    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
	    .defaultDisplayImageOptions(defaultOptions)
	    .build();
	    ImageLoader.getInstance().init(config);

	}
	
	public void onCreateHelper() {

		// Set first because dialogs, adapters and the static alert handler reach the activity
		// through this global.
		Globals.currentActivity = this;
		skipAutoLogin = false;

		// An EXIT extra closes the activity before any globals, receivers or fragments are set up.
		if (getIntent().getBooleanExtra("EXIT", false)) {
			finish();
		} else {

			// Preferences are loaded before the checks below read activationComplete, sessionId
			// and appMode.
			Globals.setFromSharedPreferences(this);
			Globals.checkForUpdate(this);
			NmApplication.addCustomVariablesToACRA();

			// analytics
			analyticsUtil = new AnalyticsUtil();
			analyticsUtil.start(this, Globals.userId);

			// Broadcast manager
			IntentFilter receiveFilter = new IntentFilter("messageReceiveIntent");
			// Registered before the first fragment is added so replies to that fragment's first
			// requests are caught; onDestroy undoes all three.
			LocalBroadcastManager.getInstance(this).registerReceiver(onMsgReceive, receiveFilter);
			IntentFilter progressFilter = new IntentFilter("messageProgressIntent");
			LocalBroadcastManager.getInstance(this).registerReceiver(onMsgProgress, progressFilter);
			IntentFilter errorFilter = new IntentFilter("messageErrorIntent");
			LocalBroadcastManager.getInstance(this).registerReceiver(onMsgError, errorFilter);

			try {

				Fragment firstFragment = null;

				// Example: activated, empty session id and mode DISTRIBUTOR gives LoginView, while
				// the same with any mode other than DISTRIBUTOR or NONE gives MainView.
				if (!Globals.activationComplete) {
					// run through activation/registration process
					firstFragment = new ActivationView();
				} else {

					ServiceUtil.startServices(this);
	
					if (Globals.sessionId.length() != 0 || (Globals.appMode != Types.RoleType.DISTRIBUTOR && Globals.appMode != Types.RoleType.NONE)) {
						firstFragment = MainView.newInstance();
					} else {
						firstFragment = new LoginView();
					}
				}

				FragmentUtil.add(firstFragment);
	
			} catch (Throwable e) {}
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		NmApplication.activityResumed();

		// Example: if autoLoginDate was yesterday, a login is sent and the date becomes now plus
		// one day, so a resume an hour later sends nothing.
		if (!skipAutoLogin && Globals.sessionId != null && Globals.sessionId.length() > 0) {
			Calendar now = Calendar.getInstance();
			if (Globals.autoLoginDate.before(now)) {
				LoginMessage.send(null, null, Globals.sessionId);
				Calendar cal = Calendar.getInstance();
				cal.add(Calendar.DATE, 1);
				Globals.setAutoLoginDate(this, cal);
			}
		}
		skipAutoLogin = false;

	}	// end onResume

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops a pending splash runnable from calling onCreateHelper on a destroyed activity.
		splashHandler.removeCallbacksAndMessages(null);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(onMsgError);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		skipAutoLogin = false;

		// GCM
		Bundle extras = intent.getExtras();
		try {
			if (extras != null) {
				int alertId = extras.getInt("AlertId");
				String chatDialogId = extras.getString("ChatDialogId");
				// A non-empty ChatDialogId is only logged; otherwise the alert is fetched as in
				// onCreate.
				if (chatDialogId != null && chatDialogId.length() != 0) {
					Log.v("Chat", "onNewIntent extras chatDialogId " + chatDialogId);
				} else {
					Log.v("GCM", "onNewIntent extras AlertId " + alertId);
					RetrieveAlertMessage.send(this, alertId, true, false);
				}
			}
		} catch (Throwable e) {}
	}

	public void onBackPressed()
	{
		// super is not called: the back key becomes a backKeyIntent broadcast, and the listening
		// fragment decides what happens.
		Intent in = new Intent("backKeyIntent");
		LocalBroadcastManager.getInstance(this).sendBroadcast(in); 
	}
	
	public void homeBtnCB(View v)
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			try {
				// getCurrentFocus can be null when nothing has focus; the resulting exception is
				// swallowed and the keyboard step skipped.
				if (getCurrentFocus().getWindowToken() != null) {
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
			} catch (Exception ex) {}
		}

		try {
			// Removes the current weight photo file before leaving for the main view.
			File fileToDelete = new File(Globals.sWeightCurrentPhotoPath);
			fileToDelete.delete();
			System.gc();
		} catch (Exception ex) {}
		
		Lib.returnToMainView();
	}

	public void analyticLog(String msg) {
		analyticsUtil.send(msg);
	}
	
	public void helpBtnCB(View v) 
	{
		// The tag is either an Integer or a String
		Object tagObj = v.getTag();
		// Example: a tag of "12" or 12 opens the page named VIEWHELP12, but only if Globals
		// reports help for that id.
		if (tagObj != null) {
			Integer helpPageId = null;
			if (tagObj instanceof Integer) {
				helpPageId = (Integer)tagObj;
			} else {
				helpPageId = Integer.parseInt((String)tagObj);
			}
			if (helpPageId != null) {
				if (Globals.helpExistsForView(helpPageId)) {
					Bundle b = new Bundle();
					if (b != null) {
						b.putString("webViewPageName", "VIEWHELP" + helpPageId.toString());
						b.putBoolean("webPageAnimateRightToLeft", true);
					}
					Fragment newFragment = new WebPageView();
					newFragment.setArguments(b);		
					FragmentUtil.add(newFragment);
				}
			}
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// not created when the activity exits immediately
		if (analyticsUtil != null) {
			analyticsUtil.stop(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		NmApplication.activityPaused();
	}
	
	/**
	 * Only type 26 with a parsed response is acted on, by handing it to LoginView's auto-login
	 * handler.
	 */
	private void handleMsg(int msgType, JSONObject responseObj)
	{
		if (responseObj != null) {
			switch (msgType) {
			case 26: // auto login
				LoginView.handleAutoLoginMsg(26, null, responseObj);
				break;
			}
		}
	}

	/**
	 * Static so it works with any Context. Only Status 1 goes on; missing optional fields keep
	 * their defaults. Example: {"Status":1,"UnreadCount":3} stores "3" with alertId -1 and shows
	 * nothing, since AlertFlag stays 0.
	 */
	public static void handleRetrieveAlertMsg(Context context, JSONObject responseObj)
	{
		int status = -1;
		String text = null;
		int alertFlag = 0;
		int alertId = -1;
		int unreadCount = 0;
		int includeLocation = 0;
		try {
			status = responseObj.getInt("Status");
			try {
				text = responseObj.getString("Text");
			} catch (JSONException je) {}
			if (status == 1) {	// success
				try {
					alertFlag = responseObj.getInt("AlertFlag");
				} catch (JSONException je) {}
				try {
					alertId = responseObj.getInt("AlertId");
				} catch (JSONException je) {}
				try {
					includeLocation = responseObj.getInt("IncludeLocation");
				} catch (JSONException je) {}
				try {
					unreadCount = responseObj.getInt("UnreadCount");
				} catch (JSONException je) {}

				Globals.setUnreadAlertCount(context, String.valueOf(unreadCount), alertId);

				if (alertFlag == 1) {
					// With Text the alert is shown as HTML in a WebPageView; without it, the id,
					// count and title go to GCMIntentService.processMessage.
					if (text != null) {
						// display html
						Bundle b = new Bundle();
						if (b != null) {
							b.putString("webPageViewHtmlStr", text);
						}
						Fragment newFragment = new WebPageView();
						newFragment.setArguments(b);
						FragmentUtil.add(newFragment);
					} else {
						String title = "";
						try {
							title = responseObj.getString("Title");
						} catch (JSONException je) {}
						GCMIntentService.processMessage(context, String.valueOf(alertId), unreadCount, title);
					}
					
					// After showing, listeners are told the badge changed and a receipt is sent
					// for the alert.
					Intent in = new Intent("MSG_ALERT_BADGE_CHANGE");
					in.putExtra("AlertId", alertId);
					LocalBroadcastManager.getInstance(context).sendBroadcast(in); 

					RetrieveAlertReceiptMessage.send(alertId, false, false);
				}
			}
		}
		catch (JSONException je) {
			// Reached when Status is missing or not an int; the dialog uses the global current
			// activity, not the passed context.
			Lib.ShowSimpleAlertDialog(Globals.currentActivity, Globals.currentActivity.getString(R.string.NETWORK_ERROR_TITLE_MSG), Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), Globals.currentActivity.getString(R.string.OK_LBL));
		}
	}
	
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			// Type 26 also removes the progress view; types 8 and 30 go to the alert handler. Bad
			// JSON is swallowed in both paths.
			if (msgType == 26) {
				try {
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleMsg(msgType, jsonObj);
					}
				} catch (Exception ex) {}
			} else if (msgType == 8 || msgType == 30) {
				try {
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleRetrieveAlertMsg(StartupScreen.this, jsonObj);
					}
				} catch (Exception ex) {}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 26) {
					// A missing progress type defaults to RETRY2, and any value other than RETRY1
					// shows the RETRY2 view.
					Types.ProgressViewType type = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
					if (type == Types.ProgressViewType.PROGRESS_RETRY1) {
						Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
					} else {
						Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
					}
				}
			} catch (Exception ex) {}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			// Type 26 errors clear the progress view and show the generic error dialog.
			if (msgType == 26) {
				try {
					Lib.RemoveProgress();
					Lib.ShowErrorAlertDialog(null, false);
				} catch (Exception ex) {}
			}
		}
	};


	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 1:		// case for camera taking weight photo
				// Tell the weight view that the camera photo has been taken
				Intent in = new Intent("messagePhotoIntent");
				LocalBroadcastManager.getInstance(this).sendBroadcast(in); 

				break;
			case 3:		// case for selecting a weight photo from gallary

				if (data != null) {

					Uri targetUri = data.getData();
					// The gallery image is decoded, sampled to about 100dp square, into a global
					// before the broadcast so the receiver finds it ready.
					Globals.sGallaryBitmap = Lib.decodeSampledBitmapFromUri2(this, targetUri, Lib.converDpToPixel(this, 100), Lib.converDpToPixel(this, 100));

					// Tell the weight view that the gallary photo has been selected
					Intent galleryIntent = new Intent("messageGallaryIntent");
					LocalBroadcastManager.getInstance(this).sendBroadcast(galleryIntent); 
				}
				break;
		}
	}

}	// end class StartupScreen
