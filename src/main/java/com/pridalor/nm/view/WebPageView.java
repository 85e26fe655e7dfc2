/*
 * Shows a page from whichever source the arguments give first: inline HTML, a URL, or a page name
 * requested from the server with WebPageMessage. The server reply comes back as local broadcasts
 * for the receive, progress and error intents. Each receiver acts only on message type 41 while
 * msgWaiting is set. Receivers are registered in onCreateView before the request is sent and
 * unregistered in onDestroyView. Back, from the header, the footer or the device, steps through
 * the WebView history and calls backBtnCB only when there is none.
 */
package com.pridalor.nm.view;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.WebPageMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a named server page (type 41), a URL or given HTML. Back steps through the page history
 * before the screen is popped.
 */
public class WebPageView extends ExtFragment {

	/**
	 * Bound in onCreateView; goBack checks it for null before using its history.
	 */
	private WebView webView;
	// Set while this view waits for its own type 41 reply, so a page opened on top (a help page)
	// does not take the reply of the one below it.
	private boolean msgWaiting;

	/**
	 * Clears msgWaiting first, so a repeated type 41 broadcast is ignored. It removes the progress
	 * view even when no "msgMsg" JSON is attached, and exceptions from parsing or handling are
	 * caught here.
	 */
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			if (msgType == 41 && msgWaiting) {
				msgWaiting = false;
				try {
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						handleMsg(new JSONObject(jsonStr));
					}
				}
				catch (Exception e) {
				}
			}
		}
	};

	/**
	 * Does not clear msgWaiting, since retries can be followed by a reply. A missing
	 * "msgProgressType" defaults to RETRY2, and any type other than RETRY1 shows the second retry
	 * view.
	 */
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 41 && msgWaiting) {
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

	/**
	 * Ends the wait. When the activity is not visible, no dialog is shown; the inherited
	 * pendingPop flag is set instead.
	 */
	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 41 && msgWaiting) {
					msgWaiting = false;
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

		this.parentView = inflater.inflate(R.layout.viewwebpage, container, false);

		Globals.currentActivity.analyticLog("WEB start");

		// The fragment must be created with arguments; every option below is read from them.
		Bundle extras = getArguments();

		View header = this.parentView.findViewById(R.id.webpageheader);
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
			header.setBackgroundResource(R.drawable.toolbar);
		}

		// Options come as [key, value] pairs; "FullScreen" 1 hides the header.
		@SuppressWarnings("unchecked")
		ArrayList<ArrayList<String>> options = (ArrayList<ArrayList<String>>) extras.getSerializable("options");
		// Each option is a list whose first two entries are compared, so a shorter entry would
		// throw on get(1).
		if (options != null) {
			for (ArrayList<String> option : options) {
				if (option.get(0).equals("FullScreen") && option.get(1).equals("1")) {
					header.setVisibility(View.GONE);
				}
			}
		}

		final Button backBtn = (Button) this.parentView.findViewById(R.id.webPageButtonMainMenuSubMain);
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return(true);
			}
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				goBack();
				return(true);
			}
		});

		// Read here but used only when neither HTML nor a URL was given.
		String pageName = extras.getString(Constants.webViewPageName);

		// The enroll screen type has its own help page.
		if (Types.WebViewType.of(extras.getInt(Constants.webViewType, 0)) == Types.WebViewType.ENROLL_TYPE) {
			// Both help buttons get the enroll help id as their tag.
			this.parentView.findViewById(R.id.ButtonHelp).setTag(Constants.HELP_ENROLL_WEB_VIEW);
			this.parentView.findViewById(R.id.ButtonTouchHelp).setTag(Constants.HELP_ENROLL_WEB_VIEW);
		}

		// The footer's own button is a second back button.
		View footer = this.parentView.findViewById(R.id.webPageFooter);
		if (extras.getBoolean(Constants.webViewFooter, false)) {
			footer.setVisibility(View.VISIBLE);
			// The footer button is looked up by a constant id rather than a layout reference,
			// relabelled Back, and wired to the same goBack.
			Button footerBtn = (Button) footer.findViewById(Constants.footerBtnId);
			footerBtn.setText(getString(R.string.BACK_LBL));
			footerBtn.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					goBack();
				}
			});
		}

		this.webView = (WebView) this.parentView.findViewById(R.id.webPageWV);
		// Pinch zoom is enabled while the on-screen zoom buttons stay hidden.
		this.webView.getSettings().setBuiltInZoomControls(true);
		this.webView.getSettings().setDisplayZoomControls(false);
		this.webView.getSettings().setJavaScriptEnabled(true);
		// http(s) links stay in this view; any other scheme (mailto:, tel:, market:) goes out.
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets the WebView load http and https links itself.
				if (url.startsWith("http://") || url.startsWith("https://")) {
					return false;
				}
				try {
					// A scheme no app handles is dropped. Returning true still stops the WebView
					// from trying to load it.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				catch (ActivityNotFoundException e) {
				}
				return true;
			}
		});

		if (extras.getBoolean(Constants.webPageAnimateRightToLeft, false)) {
			// Slides in from one parent width to the right to its place over 400 ms, speeding up
			// as it goes.
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
			animation.setDuration(400);
			animation.setInterpolator(new AccelerateInterpolator());
			this.parentView.startAnimation(animation);
		}

		// Registration has to happen before WebPageMessage.send so a quick reply or error is not
		// missed.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgError, iff2);

		// Given HTML first, then a URL, then a named page asked from the server.
		String htmlStr = extras.getString(Constants.webPageViewHtmlStr);
		String url = extras.getString(Constants.webViewLoadUrl);
		// Inline HTML wins over a URL, and a URL over a page name; with none of them the WebView
		// stays blank.
		if (htmlStr != null) {
			this.webView.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
		}
		else if (url != null) {
			this.webView.loadUrl(url);
		}
		else if (pageName != null) {
			// msgWaiting is set before sending, because the receivers ignore type 41 broadcasts
			// without it.
			msgWaiting = true;
			Lib.ShowProgress(getActivity());
			WebPageMessage.send(pageName);
		}

		return(this.parentView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// All three receivers registered in onCreateView are unregistered here, so a destroyed
		// view no longer reacts to type 41 broadcasts.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgReceive);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgProgress);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgError);
	}

	/**
	 * The back key steps back through the visited pages; on the first page it pops the screen.
	 */
	@Override
	public void onBackPressed() {
		// handleBackBtn is an inherited flag. The key is handled only when this fragment is on
		// top, so a page underneath ignores it.
		if (handleBackBtn && FragmentUtil.amITop(this)) {
			goBack();
		}
	}

	private void goBack() {
		if (this.webView != null && this.webView.canGoBack()) {
			this.webView.goBack();
		}
		else {
			backBtnCB();
		}
	}

	/**
	 * Status 1 loads "Url" when given, otherwise shows "Html"; any other status shows the server
	 * Text, or the generic network message.
	 */
	private void handleMsg(JSONObject responseObj) {
		// A reply without an integer "Status" gets the generic network error alert and changes
		// nothing.
		int status;
		try {
			status = responseObj.getInt("Status");
		}
		catch (JSONException ex) {
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
			return;
		}

		if (status == 1) {
			// A non-empty "Url" is loaded. Otherwise "Html" is shown, defaulting to "" and so to a
			// blank page.
			String url = responseObj.optString("Url", "");
			if (url.length() > 0) {
				this.webView.loadUrl(url);
			}
			else {
				this.webView.loadDataWithBaseURL(null, responseObj.optString("Html", ""), "text/html", "utf-8", null);
			}
		}
		else {
			// A failed status shows the server's "Text", or the generic network message when that
			// key is absent.
			String msgStr = responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG));
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getString(R.string.OK_LBL));
		}
	}
}
