/*
 * Shows a server-generated report image. When the fragment's view is created, it registers three
 * local broadcast receivers and then sends a report request, either at once or after the user
 * dismisses a one-time info overlay. Only broadcasts whose msgType is 3 affect the screen. A reply
 * clears the progress indicator and is parsed as JSON for handleMsg, a progress broadcast shows
 * one of two retry progress views, and an error broadcast shows an error dialog or sets
 * pendingPop. The receivers are registered in onCreateView and unregistered in onDestroyView, so
 * they live exactly as long as the view.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ReportMessage;
import com.pridalor.nm.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportView extends ExtFragment {
	public ImageView reportIV = null;

	private WebView webView;

	/**
	 * Handles the reply to the report request. A missing msgType extra defaults to -1 and is
	 * ignored. RemoveProgress runs before the null check, so even a reply without msgMsg clears
	 * the indicator. A JSON parse exception is caught here, which leaves the screen without a
	 * report and without a dialog.
	 */
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			if (msgType == 3) {
				try {
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleMsg(jsonObj);
					}
				}
				catch (Exception e) {
				}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 3) {
					// A missing msgProgressType extra defaults to PROGRESS_RETRY2, so only an
					// explicit PROGRESS_RETRY1 selects the first retry view and every other type
					// shows the second.
					Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
					if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
						Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
					}
					else {
						Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
					}
				}
			}
			catch (Exception e) {
			}
		}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 3) {
					// When the activity is not visible, no dialog is shown; pendingPop records
					// that an error arrived instead.
					if (NmApplication.isActivityVisible()) {
						Lib.RemoveProgress();
						Lib.ShowErrorAlertDialog(null, false);
					}
					else {
						pendingPop = true;
					}
				}
			}
			catch (Exception e) {
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        this.parentView = inflater.inflate(R.layout.viewreport_new, container, false);

		Globals.currentActivity.analyticLog("REP start");

		// The touch-down handler swaps in the pressed background, and touch-up restores it and
		// calls backBtnCB. Both return true, so this listener consumes the touch sequence.
		Button backBtn = (Button) this.parentView.findViewById(R.id.profileButtonMainMenuSubMain);
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return(true);
			}
		});

		TextView tv = (TextView) this.parentView.findViewById(R.id.profilenameSubMainTV);
		tv.setText(getString(R.string.REPORT));
		// The font named by the DefaultFont string resource is also reused in bold for the
		// first-time info label below.
		Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), this.getActivity().getString(R.string.DefaultFont));
		tv.setTypeface(font);

		this.webView = (WebView) this.parentView.findViewById(R.id.reportsubmainWV);

		inflater.inflate(R.layout.reportview, null);

		this.reportIV = (ImageView) this.parentView.findViewById(R.id.ReportIV);

		// These receivers are registered with LocalBroadcastManager, so only in-process broadcasts
		// with these actions reach them. Each registration has a matching unregister in
		// onDestroyView.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgError, iff2);

		// The info overlay appears only while firstTimeReportView is set and hideInfoPage is not.
		// In that case the report request is deferred until Continue is tapped.
		if ((Globals.firstTimeReportView) && (!Globals.hideInfoPage)) {
			RelativeLayout firstTimeRL = (RelativeLayout) this.parentView.findViewById(R.id.profileViewSubMainRL);
			final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
			TextView tv1 = (TextView) firstTimeV.findViewById(R.id.infoLblId);
			tv1.setTypeface(font, Typeface.BOLD);
			tv1.setTextSize(18.0f);
			tv1.setText(getString(R.string.INFO_VIEW_REPORT_MSG));
			firstTimeRL.addView(firstTimeV);
			Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
			btn.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					// Clears the first-time flag both in the Preferences file and in Globals so
					// later visits skip the overlay, then removes the overlay and sends the
					// request with progress shown.
					SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("SharedPreferencesFirstTimeReportView", false);
					Globals.firstTimeReportView = false;
					editor.commit();
					firstTimeRL.removeView(firstTimeV);
					Lib.ShowProgress(getActivity());
					ReportMessage.send();
				}
			});
		}
		else {
			// Without the overlay, the request goes out immediately, and the progress indicator
			// stays up until one of the receivers removes it.
			Lib.ShowProgress(getActivity());
			ReportMessage.send();
		}

        return(this.parentView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unregisters all three receivers added in onCreateView, so broadcasts arriving after the
		// view is gone do not touch its widgets.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgReceive);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgProgress);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgError);
	}

	/**
	 * Interprets a reply carrying Status, Text and Reports. A null object does nothing. A missing
	 * or non-integer Status shows the generic network error. Status 1 renders Reports. Any other
	 * status shows Text, or the generic message when Text is absent; for example, {"Status":0}
	 * shows the NETWORK_ERROR_MSG text.
	 */
	private void handleMsg(JSONObject responseObj) {
		if (responseObj != null) {
			int status;
			String text = null;

			try {
				status = responseObj.getInt("Status");
			}
			catch(JSONException ex) {
				Lib.ShowSimpleAlertDialog(this.getActivity(), this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), this.getActivity().getString(R.string.NETWORK_ERROR_MSG), this.getActivity().getString(R.string.OK_LBL));
				return;
			}

			try {
				text = responseObj.getString("Text");
			}
			catch(JSONException ex) {
			}

			// With Status 1 but no Reports entry, nothing is rendered and no dialog appears.
			if (status == 1) {
				String reportBase64Str = null;
				try {
					reportBase64Str = responseObj.getString("Reports");
				}
				catch(JSONException ex) {
				}
				if (reportBase64Str != null) {

					// On API 11 and above, pinch zoom is enabled through WebSettings with the
					// on-screen zoom buttons hidden.
					if(Build.VERSION.SDK_INT >= 11) {
						this.webView.getSettings().setSupportZoom(true);
						this.webView.getSettings().setBuiltInZoomControls(true);
						this.webView.getSettings().setDisplayZoomControls(false);
					}
					else {
						// Older platforms: hide the zoom buttons through the hidden controller
						try
					    {
					        Class<?> webview = Class.forName("android.webkit.WebView");
					        ZoomButtonsController zoom_controll = (ZoomButtonsController) webview
					                .getMethod("getZoomButtonsController").invoke(
					                        this, null);
					        zoom_controll.getContainer().setVisibility(View.GONE);
					    }
					    catch (Exception e)
					    {
					        e.printStackTrace();
					    }
					}

					// Reports is embedded as a base64 PNG data URI inside a minimal HTML page, so
					// the WebView loads the image without a network fetch.
					this.webView.loadDataWithBaseURL(null,
						"<html><img src=\"data:image/png;base64," +
						reportBase64Str + "\"/></html>",
						"text/html", "UTF-8", null);
				}
			}
			else {
				String msgStr;
				// The server's Text takes priority over the generic network error message.
				if (text != null) {
					msgStr = text;
				}
				else {
					msgStr = this.getActivity().getString(R.string.NETWORK_ERROR_MSG);
				}
				Lib.ShowSimpleAlertDialog(this.getActivity(), this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, this.getActivity().getString(R.string.OK_LBL));
			}
		}
	}
}
