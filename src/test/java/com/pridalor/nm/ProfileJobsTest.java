/*
 * Robolectric tests that drive the profile screen through its form and then check what the test
 * server stored. Each test finds form rows by their label text, edits or replaces values, presses
 * send and waits for the main view to come back on top before it reads the server's stored
 * messages and user record. The photo tests fake a camera app and a content provider under the
 * media store authority. withCamera has to run before the photo is clicked, and shoot answers the
 * capture request by writing a JPEG to the output address the app put in its intent;
 * ProgressTrackerJobsTest reuses both.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pridalor.nm.view.MainView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

public class ProfileJobsTest extends AppTest {
	/** The host's media scanner, asked when an app hands a file to the camera: it answers with the file's own address. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new java.io.File(arg)));
			return out;
		}
		/**
		 * Returning true lets the provider count as loaded; the query and write methods below do
		 * nothing and answer null or 0.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/** A device with a camera app. */
	static void withCamera(Activity activity) {
		// Both steps are needed: the feature flag lets a camera check pass, and the resolve info
		// makes the capture intent resolve to an activity.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "camera";
		info.activityInfo.name = "Camera";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
		// Calls the app makes to the MediaStore authority reach the MediaScanner above.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The camera app answers the capture intent the app started: a width x height photo in its output file. */
	static void shoot(Activity activity, int width, int height) throws Exception {
		// This takes the pending started-for-result intent off the queue, so shoot must follow the
		// click that launched the camera and can answer each launch only once.
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff3366cc);
		// Writes through the content resolver to whatever address the app chose, so both file and
		// content addresses work here.
		try (OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the app must load the photo from the output
		// address it chose itself.
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
	}

	private void openProfile() {
		open("Profile");
		waitFor(() -> shows("Country"));
	}

	/** The form row whose label is the given one. */
	private ViewGroup row(String label) {
		// Depends on the layout's nesting: the scroll view's first child holds the form as its own
		// first child, and the casts fail if either level changes.
		LinearLayout form = (LinearLayout) ((ViewGroup) ((ViewGroup) find(R.id.profilesubmainSV)).getChildAt(0)).getChildAt(0);
		for (int i = 0; i < form.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) form.getChildAt(i);
			// Each row's first child must be its label TextView, matched exactly; with no match
			// the method returns null, and the callers' getChildAt then throws.
			if (((TextView) row.getChildAt(0)).getText().toString().equals(label)) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void editMyProfile() throws Exception {
		openProfile();
		screenshot("profile_form");
		// The screen's texts serve as the failure message, so a missing value shows what was
		// displayed instead.
		assertTrue(texts().toString(), shows("demo") && shows("United States") && shows("Photo"));
		((EditText) row("First name").getChildAt(1)).setText("Dani");
		touch(find(R.id.ButtonSend));
		waitFor(() -> top() instanceof MainView);
		// Reads the first message the server stored under 25, which the send produced.
		JSONObject fields = server.store().messages(25).get(0).getJSONObject("Fields");
		assertEquals("Dani", fields.getString("FirstName"));
		assertEquals("United States", fields.getString("Country"));
		assertFalse("read-only fields are not sent", fields.has("LoginId"));
		// The stored user record itself changed, not just the message.
		assertEquals("Dani", server.store().userByLogin("demo").getString("FirstName"));
		assertTrue("the header's name follows", shows("Dani"));
	}

	@Test
	public void refusesAnEmptyRequiredField() throws Exception {
		openProfile();
		((EditText) row("E-mail").getChildAt(1)).setText("");
		touch(find(R.id.ButtonSend));
		// Validation stops the send before anything reaches the server, which the next check
		// confirms.
		assertTrue(shows("E-mail is required."));
		assertTrue(server.store().messages(25).isEmpty());
	}

	/** With no external storage the camera app gets an address in the app's folder that it may write. */
	@Test
	public void changeMyPhoto() throws Exception {
		// Removing external storage forces the app to keep the capture file in its own folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		openProfile();
		withCamera(activity);
		ImageView photo = (ImageView) ((ViewGroup) row("Photo").getChildAt(1)).getChildAt(0);
		// The current drawable is kept so the wait below can tell, by identity, when the new photo
		// replaces it.
		Object takePicture = photo.getDrawable();
		click(photo);
		ListView choices = ((AlertDialog) dialog()).getListView();
		// The first choice in the dialog is the camera.
		choices.performItemClick(choices.getChildAt(0), 0, 0);
		Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
		// A content address, not a file address, is what the camera app gets for a file in the
		// app's own folder.
		assertEquals("content", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
		assertTrue((camera.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
		shoot(activity, 80, 60);
		waitFor(() -> photo.getDrawable() != takePicture);
		screenshot("profile_photo");
		touch(find(R.id.ButtonSend));
		waitFor(() -> top() instanceof MainView);
		String url = server.store().userByLogin("demo").getString("Photo");
		// The server saves the uploaded photo under the user's id and points the user record at
		// it.
		assertEquals(server.baseUrl() + "uploads/profile/U1.jpg", url);
		assertTrue(server.store().uploads.containsKey("uploads/profile/U1.jpg"));
	}

	@Test
	public void pickMyPhotoFromTheGallery() throws Exception {
		openProfile();
		ImageView photo = (ImageView) ((ViewGroup) row("Photo").getChildAt(1)).getChildAt(0);
		Object takePicture = photo.getDrawable();
		click(photo);
		ListView choices = ((AlertDialog) dialog()).getListView();
		// The second choice opens the gallery with a pick intent.
		choices.performItemClick(choices.getChildAt(1), 1, 0);
		ShadowActivity.IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// A real JPEG in the cache folder stands for the picked image, returned as the result's
		// data address.
		java.io.File file = new java.io.File(activity.getCacheDir(), "picked.jpg");
		Bitmap picked = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			picked.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		waitFor(() -> photo.getDrawable() != takePicture);
		touch(find(R.id.ButtonSend));
		waitFor(() -> top() instanceof MainView);
		assertTrue(server.store().messages(25).get(0).getJSONObject("Fields").getString("Photo").length() > 0);
	}
}
