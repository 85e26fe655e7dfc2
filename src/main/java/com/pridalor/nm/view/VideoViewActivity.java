package com.pridalor.nm.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Plays the YouTube video "YOUTUBE_VIDEO_ID" full screen. The YouTube player library is not
 * available, so a WebView shows the video's embed page; a failed load is the player error, which
 * returns "onError" with the video id and "YOUTUBE_ERROR_METHOD" so the caller retries that way.
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final String videoId = getIntent().getStringExtra("YOUTUBE_VIDEO_ID");
		final String errorMethod = getIntent().getStringExtra("YOUTUBE_ERROR_METHOD");

		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				Intent intent = new Intent();
				intent.putExtra("onError", true);
				intent.putExtra("YOUTUBE_VIDEO_ID", videoId);
				// The error method is passed back unchanged from the incoming intent.
				intent.putExtra("YOUTUBE_ERROR_METHOD", errorMethod);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		setContentView(webView);

		// autoplay=1 starts the video as soon as the embed page loads.
		webView.loadUrl("https://www.youtube.com/embed/" + videoId + "?autoplay=1");
	}
}
