/*
 * Robolectric tests of the progress tracker screen against the test server's store. entry seeds
 * rows straight into the store's resultTracks, so those rows appear only if they are seeded before
 * openTracker signs in and opens the list. saveEntry fills the open entry form, takes a photo with
 * the camera stubs from ProfileJobsTest, saves, and waits for both a new upload and the form to
 * close. The tests then check the messages the server stored under 49, 50 and 51 and the stored
 * rows after adding, editing, leaving, deleting and starting over.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.pridalor.nm.model.ResultTrackingItem;
import com.pridalor.nm.view.ResultTrackingListView;

import java.awt.image.BufferedImage;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

public class ProgressTrackerJobsTest extends AppTest {

	/** A stored entry of the demo user, made the given number of days ago, with a goal of 150. */
	private JSONObject entry(int daysAgo, int weight) throws Exception {
		// Each call sets the demo user's goal to 150; put returns the same stored record, so the
		// server sees the change.
		JSONObject user = server.store().userByLogin("demo").put("GoalWeight", 150);
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The id is 900 plus the current row count, so on an empty store the first seeded row gets
		// 900 and the next 901.
		int id = 900 + server.store().resultTracks.size();
		// The long literal makes the product a long; daysAgo 9 gives 777,600,000 ms before now,
		// written as a UTC minute.
		JSONObject row = new JSONObject().put("ResultTrackId", id).put("UserId", user.getInt("UserId")).put("TrackExternalId", "T" + id)
				.put("CreateDateTime", utc.format(new Date(System.currentTimeMillis() - daysAgo * 86400000L))).put("Weight", weight).put("Waist", 34);
		server.store().resultTracks.add(row);
		return row;
	}

	private void openTracker() {
		signIn();
		touchText("Progress");
		assertTrue(top() instanceof ResultTrackingListView);
	}

	/** Fills the open entry form, takes its photo with the camera app and saves; waits for the upload. */
	private void saveEntry(String goal, String weight) throws Exception {
		// A null goal leaves the goal field alone, for entries after the first one where the goal
		// is already set.
		if (goal != null) {
			type(R.id.goalWeightBId, goal);
		}
		type(R.id.weightBId, weight);
		type(R.id.waistBId, "36");
		// The device's external storage is there, with the app's folder that the photo goes to.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ProfileJobsTest.withCamera(activity);
		touch(find(R.id.resultTrackingEditPhotoIV));
		ProfileJobsTest.shoot(activity, 60, 80);
		waitFor(() -> find(R.id.resultTrackingDetailEditButtonFooterRight).isEnabled());
		// The upload count is taken before saving so the wait can see that a new upload arrived.
		int uploads = server.store().uploads.size();
		touch(find(R.id.resultTrackingDetailEditButtonFooterRight));
		// A missing save button means the form has closed and the list is back.
		waitFor(() -> server.store().uploads.size() > uploads && find(R.id.resultTrackingDetailEditButtonFooterRight) == null);
	}

	private ListView list() {
		return find(android.R.id.list);
	}

	@Test
	public void seeMyProgress() throws Exception {
		// Entries 9 days ago at 180 and today at 171 give day 10 of the program and a change of
		// 171 minus 180, or -9.
		entry(9, 180);
		entry(0, 171);
		openTracker();
		screenshot("progress_list");
		assertEquals(2, list().getCount());
		// The list puts the newest entry first, although it was seeded last.
		assertEquals("newest first", 171, ((ResultTrackingItem) list().getItemAtPosition(0)).weight);
		assertTrue(texts().toString(), shows("Day 10 of 90") && shows("Weight change: -9 lbs") && shows("Weight: 171 lbs"));
		assertEquals("171", text(R.id.tv_current_weight));
		assertEquals("150", text(R.id.tv_goal_weight));
	}

	@Test
	public void addMyFirstEntryWithAPhoto() throws Exception {
		openTracker();
		// With no entries the tracker opens straight into the form, and the goal field is shown.
		assertTrue("an empty list opens the form", shows("Goal weight (pounds)"));
		saveEntry("150", "180");
		screenshot("progress_new_entry");
		JSONObject sent = server.store().messages(49).get(0);
		assertEquals(150, sent.getInt("GoalWeight"));
		assertEquals("1", sent.getString("PhotoExist"));
		JSONObject row = server.store().resultTracks.get(0);
		// The server keys the upload by the user id and the row's TrackExternalId.
		String key = "uploads/radien/U1/" + row.getString("TrackExternalId") + ".jpg";
		assertTrue(server.store().uploads.containsKey(key));
		assertEquals(server.baseUrl() + key, row.getString("PhotoThumbnailUrl"));
		// The 60 by 80 shot keeps its width of 60 in the stored thumbnail.
		assertEquals(60, ImageIO.read(new URL(row.getString("PhotoThumbnailUrl"))).getWidth());
		assertTrue(shows("Weight: 180 lbs"));
	}

	@Test
	public void refusesAnEntryWithoutGoalOrWeight() throws Exception {
		openTracker();
		// Saving the empty form fails first on the goal.
		touch(find(R.id.resultTrackingDetailEditButtonFooterRight));
		assertTrue(shows("Error") && shows("Goal weight is required."));
		clickText("OK");
		type(R.id.goalWeightBId, "150");
		// A weight of 0 counts as missing.
		type(R.id.weightBId, "0");
		touch(find(R.id.resultTrackingDetailEditButtonFooterRight));
		assertTrue(shows("Weight is required."));
		clickText("OK");
		// No camera stubs were set up in this test, so the device reports no camera.
		touch(find(R.id.resultTrackingEditPhotoIV));
		assertTrue("a device without a camera", shows("This device has no camera."));
		assertTrue(server.store().messages(49).isEmpty());
	}

	@Test
	public void correctAnEntry() throws Exception {
		JSONObject row = entry(3, 180);
		openTracker();
		list().performItemClick(list().getChildAt(0), 0, 0);
		settle();
		assertTrue(shows("180"));
		type(R.id.weightBId, "178");
		touch(find(R.id.resultTrackingDetailEditButtonFooterRight));
		waitFor(() -> find(R.id.resultTrackingDetailEditButtonFooterRight) == null);
		// The message carries the existing row's id, so the save edits that row rather than adding
		// one.
		assertEquals(row.getInt("ResultTrackId"), server.store().messages(49).get(0).getInt("ResultTrackId"));
		// The server updates the same row object seeded above, so its weight can be read directly.
		assertEquals(178, row.getInt("Weight"));
		assertTrue(shows("Weight: 178 lbs"));
	}

	@Test
	public void leaveWithUnsavedChanges() throws Exception {
		JSONObject row = entry(3, 180);
		openTracker();
		touchText("Add entry");
		type(R.id.weightBId, "177");
		activity.onBackPressed();
		settle();
		assertTrue(shows("Do you want to save your changes?"));
		// Answering No discards the new entry, closes the form and sends nothing.
		clickText("No");
		assertTrue(find(R.id.weightBId) == null && server.store().messages(49).isEmpty());
		list().performItemClick(list().getChildAt(0), 0, 0);
		type(R.id.weightBId, "176");
		activity.onBackPressed();
		settle();
		// Answering Yes on the existing entry saves it while leaving.
		clickText("Yes");
		waitFor(() -> !server.store().messages(49).isEmpty());
		assertEquals(176, row.getInt("Weight"));
	}

	@Test
	public void deleteAnEntry() throws Exception {
		entry(3, 180);
		JSONObject newest = entry(0, 176);
		openTracker();
		// Position 0 is the newest entry, at 176, so the older 180 entry is what remains.
		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(0), 0, 0);
		settle();
		assertTrue(shows("Are you sure you want to delete this entry?"));
		clickText("Yes");
		waitFor(() -> server.store().resultTracks.size() == 1);
		assertEquals(newest.getInt("ResultTrackId"), server.store().messages(50).get(0).getInt("ResultTrackId"));
		assertEquals(1, list().getCount());
		assertTrue(shows("Weight: 180 lbs"));
	}

	@Test
	public void startOver() throws Exception {
		entry(3, 180);
		openTracker();
		touchText("Start over");
		assertTrue(shows("Start over with a new 90 day program?"));
		clickText("Yes");
		// Starting over empties every stored entry through a single message under 51.
		waitFor(() -> server.store().resultTracks.isEmpty());
		screenshot("progress_started_over");
		assertEquals(1, server.store().messages(51).size());
		assertTrue(shows("Goal weight (pounds)") && shows("Starting Weight"));
	}

	@Test
	public void shareMyProgressPhoto() throws Exception {
		openTracker();
		saveEntry("150", "180");
		touchText("Add entry");
		// The goal is set only on the first entry.
		saveEntry(null, "174");
		click(R.id.btn_share);
		assertTrue(shows("Which photos do you want to share?"));
		clickText("Before and after");
		Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The share text is an address of one combined image: the two 60-wide photos side by side
		// make 120.
		BufferedImage both = ImageIO.read(new URL(share.getStringExtra(Intent.EXTRA_TEXT)));
		assertEquals("the first photo beside the latest", 120, both.getWidth());
	}
}
