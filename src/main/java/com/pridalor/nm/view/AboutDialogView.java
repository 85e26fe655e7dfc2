/*
 * Shows an About dialog with the app name, the version plus a server-type letter, an underlined
 * link that opens the privacy page in a browser, and a close button. onCreateDialog inflates the
 * layout and looks up the views before calling setupUI, which needs those fields set. onResume
 * then makes the window background transparent.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;

public class AboutDialogView extends DialogFragment {
	private TextView mTvTitle;
	private TextView mTvVersion;
	private Button mBtnLink;
	private ImageButton mIbClose;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);

		View view = View.inflate(getActivity(), R.layout.about_dialog, null);
		dialog.setContentView(view);

		// get reference to all the control
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvVersion = (TextView) view.findViewById(R.id.tv_version);
		mBtnLink = (Button) view.findViewById(R.id.btn_link);
		mIbClose = (ImageButton) view.findViewById(R.id.ib_close);

		setupUI();

		return dialog;
	}

	private void setupUI() {
		String appName = getString(R.string.app_icon_lbl);
		mTvTitle.setText(getString(R.string.ABOUT) + " " + appName);
		mTvVersion.setText(appName + " "
				+ getString(R.string.ABOUT_VERSION_LBL) + " "
				+ Globals.appVersion + getServerType());

		mBtnLink.setPaintFlags(mBtnLink.getPaintFlags()
				| Paint.UNDERLINE_TEXT_FLAG);
		mBtnLink.setText(getString(R.string.ABOUT_POLICY_LINK));
		mBtnLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String inURL = getString(R.string.app_privacy_link);
				Intent browse = new Intent(Intent.ACTION_VIEW,
						Uri.parse(inURL));

				// The dialog is dismissed after the browser starts, so going back returns to the
				// previous screen.
				startActivity(browse);

				AboutDialogView.this.dismiss();
			}
		});
		mIbClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AboutDialogView.this.dismiss();
			}
		});
	}

	/**
	 * Returns a one-letter suffix placed right after the version: "d" when the host string
	 * contains the dev host resource, otherwise "t" for the test host, otherwise "r". Dev is
	 * checked first, so a host that matches both gives "d". With version 2.1 on a test host, the
	 * line ends in "2.1t".
	 */
	private String getServerType() {
		String serverString = Globals.hostStr;
		return (serverString.contains(getString(R.string.host_str_dev)) ? "d"
				: (serverString.contains(getString(R.string.host_str_test)) ? "t"
						: "r"));
	}

	@Override
	public void onResume() {
		super.onResume();

		// Color 0 is fully transparent, so the layout's own background shows instead of the
		// default dialog frame.
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme);
	}
}
