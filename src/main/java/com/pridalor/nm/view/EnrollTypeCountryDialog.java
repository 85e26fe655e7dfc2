package com.pridalor.nm.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the enroll countries; a pick becomes Globals.sEnrollTypeCountry. On dismiss the handler
 * gets a message with what == 0, so the enroll types are filtered again.
 */
public class EnrollTypeCountryDialog extends DialogFragment {

	private List<String> mCountries;
	private Handler mDismissHandler;

	public EnrollTypeCountryDialog() {
		this(new ArrayList<String>(), null);
	}

	public EnrollTypeCountryDialog(List<String> countries, Handler dismissHandler) {
		mCountries = countries;
		mDismissHandler = dismissHandler;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.CHOOSE_LBL));
		builder.setItems(mCountries.toArray(new String[mCountries.size()]), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Globals.sEnrollTypeCountry = mCountries.get(which);
				dismiss();
			}
		});
		return builder.create();
	}

	@Override
	public void onDestroyView() {
		// The handler belongs to the enroll screen that showed this retained dialog; once the
		// dialog's view goes, as when a configuration change replaces that screen, it is not told.
		mDismissHandler = null;
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		if (mDismissHandler != null) {
			mDismissHandler.sendEmptyMessage(0);
		}
	}
}
