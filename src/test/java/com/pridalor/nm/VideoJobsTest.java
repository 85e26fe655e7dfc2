/*
 * Checks the video library and the quick video: the list the server returns, each AndroidMethod
 * for playing a video, the YouTube install and version checks, and sharing. Tests set the server's
 * Videos content and the installed YouTube package first, then open the screen, tap rows and read
 * the next started activity or dialog. playerFails runs the app's own player for a started intent,
 * fails its page load and hands its result back, so the fallback the app takes next shows in the
 * following started activity.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.pridalor.nm.view.QuickVideoView;
import com.pridalor.nm.view.SendView;
import com.pridalor.nm.view.VideoListView;
import com.pridalor.nm.view.VideoViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/** Videos and the quick video. */
public class VideoJobsTest extends AppTest {

	/** Installs the YouTube app in the given version, with its activity for "vnd.youtube:" links. */
	static void youTube(Context context, int versionCode) {
		// Installs a package with the given versionCode and registers an activity for ACTION_VIEW
		// on the vnd.youtube scheme so such intents resolve; withoutYouTubeOrTooOld expects 4215
		// to bring the update message.
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		PackageInfo info = new PackageInfo();
		info.packageName = "com.google.android.youtube";
		info.versionCode = versionCode;
		pm.installPackage(info);
		ComponentName player = new ComponentName(info.packageName, info.packageName + ".UrlActivity");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("vnd.youtube");
		pm.addActivityIfNotPresent(player);
		pm.addIntentFilterForActivity(player, filter);
	}

	/** The server's videos, each put in category "v" with the given AndroidMethod. */
	void methods(String... methods) throws Exception {
		// Method i goes to video i, so there must be no more arguments than server videos, or
		// getJSONObject throws.
		JSONArray videos = server.content().data.getJSONArray("Videos");
		for (int i = 0; i < methods.length; i++) {
			videos.getJSONObject(i).put("Category", "v").put("AndroidMethod", methods[i]);
		}
	}

	/** Signs in and opens the video library past its info page: ends on its list. */
	VideoListView videos() {
		open("Video library");
		// Waits until the list has an adapter, so rows exist before they are tapped.
		waitFor(() -> ((VideoListView) top()).getListAdapter() != null);
		return (VideoListView) top();
	}

	void tapRow(int position) {
		((VideoListView) top()).getListView().performItemClick(null, position, position);
		// Settles after the click so any intent or dialog the tap causes is in place before the
		// checks.
		settle();
	}

	Intent started() {
		// Removes and returns the next started activity from the shadow's queue, so each call sees
		// the next one and returns null once none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs the player on the intent the app started, fails its load, and hands its result back. */
	void playerFails(Intent player) {
		// The started intent must target VideoViewActivity; its WebView is the first child of the
		// content view, and error -2 is reported for the last URL it loaded.
		assertEquals(VideoViewActivity.class.getName(), player.getComponent().getClassName());
		Activity playerActivity = Robolectric.buildActivity(VideoViewActivity.class, player).setup().get();
		WebView web = (WebView) ((ViewGroup) playerActivity.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "offline", shadowOf(web).getLastLoadedUrl());
		// Empties the main activity's started queue so started() afterwards returns only what the
		// app starts in answer to the result.
		shadowOf(activity).clearNextStartedActivities();
		shadowOf(activity).receiveResult(player, shadowOf(playerActivity).getResultCode(), shadowOf(playerActivity).getResultIntent());
		settle();
	}

	@Test
	public void browseVideos() throws Exception {
		// The fourth video is put into category v too; the list request, message 2, must ask for
		// VideoType v.
		server.content().data.getJSONArray("Videos").getJSONObject(3).put("Category", "v");
		VideoListView view = videos();
		screenshot("media_videos");
		synchronized (server.store()) {
			assertEquals("v", server.store().messages(2).get(0).getString("VideoType"));
		}
		assertTrue(shows("Welcome to the team") && shows("3:25"));
		ListView list = view.getListView();
		// The row at position 2 is built from the adapter directly and must hide its share button.
		View shareDisabled = list.getAdapter().getView(2, null, list);
		assertEquals(View.INVISIBLE, shareDisabled.findViewById(R.id.videoListShareBtn).getVisibility());
	}

	@Test
	public void emptyCategoryShowsItsMessage() throws Exception {
		server.content().data.put("Videos", new JSONArray());
		videos();
		assertTrue(shows(activity.getString(R.string.VIDEO_LIST_EMPTY_LBL)));
	}

	@Test
	public void watchByEachMethod() throws Exception {
		youTube(context(), 5000);
		// Videos 1 to 4 get methods A, B, W and Y, and the first also gets Y for errors: A runs
		// the app's player and after its failure the watch URL follows, B with version 5000 shows
		// the update message and then the vnd.youtube link, W starts nothing, Y opens the watch
		// URL directly.
		methods("A", "B", "W", "Y");
		server.content().data.getJSONArray("Videos").getJSONObject(0).put("AndroidMethodOnError", "Y");
		videos();
		tapRow(0);
		playerFails(shadowOf(activity).getNextStartedActivityForResult().intent);
		assertEquals("http://www.youtube.com/watch?v=vid00000001", started().getDataString());

		tapRow(1);
		screenshot("media_video_update");
		assertTrue(shows(activity.getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE)));
		clickText(activity.getString(R.string.OK_LBL));
		assertEquals("vnd.youtube:vid00000002", started().getDataString());

		tapRow(2);
		assertNull(started());
		tapRow(3);
		assertEquals("http://www.youtube.com/watch?v=vid00000004", started().getDataString());
	}

	@Test
	public void withoutYouTubeOrTooOld() throws Exception {
		methods("A");
		videos();
		tapRow(0);
		// With no YouTube package method A shows the install message and starts nothing.
		assertTrue(shows(activity.getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE)));
		assertNull(started());
		clickText(activity.getString(R.string.OK_LBL));

		// Version 4215 brings the update message, OK opens the vnd.youtube link, and the second
		// tap opens it again with no dialog.
		youTube(context(), 4215);
		tapRow(0);
		assertTrue(shows(activity.getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE)));
		clickText(activity.getString(R.string.OK_LBL));
		assertEquals("vnd.youtube:vid00000001", started().getDataString());
		tapRow(0);
		assertEquals("vnd.youtube:vid00000001", started().getDataString());
		assertNull(dialog());
	}

	@Test
	public void shareVideo() throws Exception {
		videos();
		// Clicks the share button of the first visible row; message 44 must ask for V templates
		// for video 1.
		click(((VideoListView) top()).getListView().getChildAt(0).findViewById(R.id.videoListShareTouchBtn));
		assertTrue(top() instanceof SendView);
		screenshot("media_video_share");
		synchronized (server.store()) {
			JSONObject templates = server.store().messages(44).get(0);
			assertEquals("V", templates.getString("TemplateType"));
			assertEquals(1, templates.getInt("VideoId"));
		}
	}

	@Test
	public void quickVideo() throws Exception {
		youTube(context(), 5000);
		open("Quick video");
		screenshot("media_quickvideo");
		assertTrue(top() instanceof QuickVideoView);
		click(R.id.quickVideoIV);
		// The quick video plays through the app's player first; after its failure the first
		// video's watch URL follows, and sharing opens SendView with message 44 for video 1.
		playerFails(shadowOf(activity).getNextStartedActivityForResult().intent);
		assertEquals("http://www.youtube.com/watch?v=vid00000001", started().getDataString());
		click(R.id.quickVideoShareBtn);
		assertTrue(top() instanceof SendView);
		synchronized (server.store()) {
			assertEquals(1, server.store().messages(44).get(0).getInt("VideoId"));
		}
	}
}
