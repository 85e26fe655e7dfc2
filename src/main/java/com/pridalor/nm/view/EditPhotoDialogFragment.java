/*
 * Offers three choices for a new photo: camera, gallery or cancel. The camera choice creates an
 * empty, uniquely named JPEG file in the app's external files folder, or its internal one when no
 * SD card is present, and keeps its path in Globals.sCurrentPhotoPath. It then passes that file to
 * the capture intent through Lib.putPhotoOutput. Both the camera and gallery intents are started
 * on the host activity, so their results arrive there under the Globals request codes, and every
 * choice ends by dismissing the dialog.
 */
package com.pridalor.nm.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.Lib;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Asks where a new photo comes from: the camera, the gallery, or nowhere. The results go to the
 * activity (request codes Globals.REQUEST_TAKE_PHOTO and REQUEST_SELECT_PICTURE), which tells the
 * screen through "messagePhotoIntent" or "messageGallaryIntent".
 */
public class EditPhotoDialogFragment extends DialogFragment {

	// True asks the camera app for the front camera (a profile photo of oneself).
	private boolean mFrontCamera;

	public EditPhotoDialogFragment() {
		this(false);
	}

	/**
	 * Android recreates a fragment through the no-argument constructor, so after a configuration
	 * change mFrontCamera is false again.
	 */
	public EditPhotoDialogFragment(boolean frontCamera) {
		mFrontCamera = frontCamera;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		String[] choices = {getString(R.string.EDIT_PHOTO_CAMERA_LBL), getString(R.string.EDIT_PHOTO_GALLERY_LBL), getString(R.string.CANCEL_LBL)};
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setItems(choices, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Indexes follow the choices array; index 2, Cancel, only falls through to
				// dismiss.
				if (which == 0) {
					takePhoto();
				} else if (which == 1) {
					Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					getActivity().startActivityForResult(pickIntent, Globals.REQUEST_SELECT_PICTURE);
				}
				dismiss();
			}
		});
		return builder.create();
	}

	private void takePhoto() {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without an app that answers the capture intent, nothing is started and the dialog just
		// closes.
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			File photoFile = createImageFile();
			// A null file means creation failed and the alert was already shown.
			if (photoFile != null) {
				Lib.putPhotoOutput(getActivity(), takePictureIntent, photoFile);
				takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING",
						mFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK);
				getActivity().startActivityForResult(takePictureIntent, Globals.REQUEST_TAKE_PHOTO);
			}
		}
	}

	private File createImageFile() {
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File storageDir;
		if (Lib.isSDCardPresent()) {
			storageDir = getActivity().getExternalFilesDir(null);
		} else {
			storageDir = getActivity().getFilesDir();
		}

		File image = null;
		try {
			// createTempFile inserts generated characters between prefix and suffix, so two photos
			// taken in the same second still get distinct files.
			image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
			// The path is kept in a static field, which outlives this dialog; the dialog is
			// dismissed as soon as the camera starts.
			Globals.sCurrentPhotoPath = image.getAbsolutePath();
		} catch (IOException ex) {
			String msg = " ";
			if (!Lib.isSDCardPresent()) {
				msg = " " + getString(R.string.EXT_STORAGE_NOT_MOUNTED_MSG);
			}
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.CAMERA_WRITE_TO_STORAGE_ERROR_MSG) + msg + ex.getLocalizedMessage());
		}
		return image;
	}
}
