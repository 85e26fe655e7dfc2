/*
 * Exercises the media library grid, the news feeds and the report screen against the local server.
 * Most tests first change the server's content, either the media group returned by group() or the
 * user's session, and then open the screen with media() or open(). They check what is shown, which
 * activity or player a tap starts, and what the server store recorded. item() turns a shown title
 * into the view that takes its taps. viewer() registers an app for a MIME type, so the app has
 * something to open files with.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.pridalor.nm.view.MediaGridView;
import com.pridalor.nm.view.NewsFeedView;
import com.pridalor.nm.view.ReportView;
import com.pridalor.nm.view.SendView;
import com.pridalor.nm.view.VideoViewActivity;
import com.pridalor.nm.view.WebPageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

/** The media library, news feeds and the report. */
public class MediaJobsTest extends AppTest {

	/** The server's media group "1", for a test to add to before the app asks for it. */
	JSONObject group() throws Exception {
		// Returns the live object in the server's content, so edits made here are what the app
		// later downloads. Those edits must happen before media() is called.
		return server.content().obj("Medias").getJSONObject("1");
	}

	/** Signs in and opens the media library past its info page: ends on its grid. */
	void media() {
		open("Media library");
		// The grid is ready only once the top screen is a MediaGridView and its adapter is set,
		// which follows the server's answer.
		waitFor(() -> top() instanceof MediaGridView && ((MediaGridView) top()).getListAdapter() != null);
	}

	/** The grid cell that shows the title (the view that takes its taps). */
	View item(String title) {
		// Searches the whole window, so a title shown in a dialog can match too. A title that is
		// not found fails the test with the title in the message.
		View v = withText(activity.getWindow().getDecorView(), title);
		assertTrue("no item " + title, v != null);
		// Walks up from the text view to the first ancestor that has a click listener, because the
		// cell, not its label, takes the tap.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		return v;
	}

	/** Registers an app that views the given MIME type, as the host would. */
	void viewer(String type) throws Exception {
		ShadowPackageManager pm = shadowOf(context().getPackageManager());
		ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.View");
		// The filter takes ACTION_VIEW with the default category, which startActivity adds to
		// implicit intents. A VIEW intent with this type therefore resolves to the registered
		// component.
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataType(type);
		pm.addActivityIfNotPresent(viewer);
		pm.addIntentFilterForActivity(viewer, filter);
	}

	@Test
	public void browseMedia() throws Exception {
		JSONObject tree = group().getJSONObject("Medias");
		JSONObject es = new JSONObject("{\"inicio\": {\"Category\": {\"MasterCategoryId\": 1, \"CategoryId\": 30, \"Title\": \"Primeros pasos\","
				+ " \"Sequence\": 1}, \"Medias\": {\"hola\": {\"MediaId\": 9, \"MediaType\": \"V\", \"Title\": \"Bienvenidos\", \"Id\": \"vid9\"}}}}");
		// The media tree is keyed by country, then by language. The US entry's en branch reuses
		// the default branch under the two empty keys, and its es branch holds one category with
		// one video. The added Languages entry becomes position 1 of the spinner.
		tree.put("US", new JSONObject().put("en", tree.getJSONObject("").getJSONObject("")).put("es", es));
		group().getJSONArray("Languages").put(new JSONObject().put("language", "es").put("Local", "Español").put("English", "Spanish"));
		media();
		screenshot("media_grid");
		synchronized (server.store()) {
			// Opening the grid sends one message under 72 with ViewType "1".
			assertEquals("1", server.store().messages(72).get(0).getString("ViewType"));
		}
		assertTrue(shows("Getting started") && shows("Product brochure") && shows("First week") && shows("Your first week"));

		Spinner language = find(R.id.mediaListLanguageSpinner);
		// Position 1 switches the grid to the es branch, so its one video shows and the brochure
		// does not. Position 0 restores the English list before the search.
		language.setSelection(1);
		settle();
		assertTrue(shows("Español") && shows("Bienvenidos") && !shows("Product brochure"));
		language.setSelection(0);
		settle();

		EditText search = find(R.id.videosearchListET);
		search.setText("brochure");
		// The search runs on the keyboard's search action. Afterwards, the toolbar's left button
		// clears it and the full list returns.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		screenshot("media_search");
		assertTrue(shows("Product brochure") && !shows("Your first week"));
		click(R.id.videokeyboardToolbarLeftEntryTouchB);
		assertTrue(shows("Your first week"));
	}

	@Test
	public void playOrOpen() throws Exception {
		String talk = server.baseUrl() + "files/talk.mp3";
		// The talk is inserted first in the training week's Medias array, with type A and its URL
		// as Id. The shadow player gets a 60000 ms duration and -1 as its preparation delay, and
		// the test later calls invokePreparedListener itself.
		group().getJSONObject("Medias").getJSONObject("").getJSONObject("").getJSONObject("training").getJSONObject("Medias")
				.getJSONObject("week1").getJSONArray("Medias").put(0, new JSONObject().put("MediaType", "A").put("Title", "Team talk").put("Id", talk));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(talk), new ShadowMediaPlayer.MediaInfo(60000, -1));
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each MediaPlayer the app creates is collected, so the first one can be inspected after
		// the tap.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		VideoJobsTest.youTube(context(), 5000);
		viewer("application/pdf");
		media();

		click(item("Welcome to the team"));
		// The video item starts VideoViewActivity with the item's Id in the video id extra.
		Intent video = shadowOf(activity).getNextStartedActivity();
		assertEquals(VideoViewActivity.class.getName(), video.getComponent().getClassName());
		assertEquals("vid00000001", video.getStringExtra("YOUTUBE_VIDEO_ID"));

		click(item("Team talk"));
		ShadowMediaPlayer player = players.get(0);
		assertEquals(DataSource.toDataSource(talk), player.getDataSource());
		// Once prepared, the player is started and the row shows its play bars. A second tap on
		// the same row stops the player and hides the bars as INVISIBLE, so the row's layout is
		// kept.
		player.invokePreparedListener();
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
		assertEquals(View.VISIBLE, item("Team talk").findViewById(R.id.AudioPlayBarsLL).getVisibility());
		click(item("Team talk"));
		assertEquals(ShadowMediaPlayer.State.STOPPED, player.getState());
		assertEquals(View.INVISIBLE, item("Team talk").findViewById(R.id.AudioPlayBarsLL).getVisibility());

		click(item("Product brochure"));
		// The PDF is downloaded before the viewer starts, so the test waits for a started
		// activity. The intent carries the PDF type and a local file with the server file's name
		// and size.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/pdf", pdf.getType());
		File file = new File(pdf.getData().getPath());
		assertTrue(file.getName().equals("brochure.pdf") && file.length() == new File("stubs/server/data/files/brochure.pdf").length());
	}

	@Test
	public void shareItem() throws Exception {
		media();
		// The first-week item's share button is disabled. The brochure's button opens the send
		// screen and asks the server under 45 for template 301.
		assertFalse(item("Your first week").findViewById(R.id.mediaListShareTouchBtn).isEnabled());
		click(item("Product brochure").findViewById(R.id.mediaListShareTouchBtn));
		screenshot("media_share");
		assertTrue(top() instanceof SendView);
		synchronized (server.store()) {
			assertEquals(301, server.store().messages(45).get(0).getJSONObject("Template").getInt("TemplateId"));
		}
	}

	@Test
	public void readNewsFeeds() throws Exception {
		open("News");
		// The list fills after the server answers. The click at position 1 with id 1 opens that
		// entry in the in-app page screen with the about page loaded.
		waitFor(() -> ((NewsFeedView) top()).getListAdapter() != null);
		screenshot("media_news");
		assertTrue(shows("Team news") && shows("Spring fair results") && shows("Product news"));
		ListView list = ((NewsFeedView) top()).getListView();
		list.performItemClick(null, 1, 1);
		settle();
		assertTrue(top() instanceof WebPageView);
		WebView web = find(R.id.webPageWV);
		assertEquals(server.baseUrl() + "files/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void myReport() throws Exception {
		open("Report");
		assertTrue(top() instanceof ReportView);
		WebView web = find(R.id.reportsubmainWV);
		screenshot("media_report");
		// The report arrives as HTML loaded with a base URL and embeds a PNG as a data URI. The
		// WebView allows zoom with built-in controls, and exactly one message under 3 reaches the
		// server.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<img src=\"data:image/png;base64,iVBOR"));
		assertTrue(web.getSettings().supportZoom() && web.getSettings().getBuiltInZoomControls());
		synchronized (server.store()) {
			assertEquals(1, server.store().messages(3).size());
		}
	}

	@Test
	public void refusedReportShowsTheServersText() throws Exception {
		signIn();
		// Changing the user's SessionId in the store after sign-in leaves the app with a session
		// the server no longer accepts. The report request is refused, and the server's text is
		// shown after the info page's Continue.
		server.store().userByLogin("demo").put("SessionId", "ended");
		touchText("Report");
		click(R.id.continueId);
		screenshot("media_report_refused");
		assertTrue(shows("Your session has ended. Please log in again."));
	}
}
