/*
 * Shows one banner image scaled to the full display width and makes it clickable. newInstance
 * packs the banner file, link URL, link kind and source size into arguments. onCreate copies them
 * into fields, using empty strings and -1 when there are no arguments. onCreateView sizes the
 * ImageView, loads the image through a new ImageManager and sets the click handler. A link kind of
 * 1 opens the URL in an external browser, and 0 opens it in a WebPageView fragment.
 */
package com.pridalor.nm.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;

public class BannerImageFragment extends Fragment {
	private static final String BANNER_FILE = "banner_file";
	private static final String BANNER_URL = "banner_url";
	private static final String BANNER_EXT = "banner_ext";
	private static final String BANNER_WIDTH = "banner_width";
	private static final String BANNER_HEIGHT = "banner_height";

	private String mBannerFile;
	private String mBannerUrl;
	private int mBannerExt;
	private int mBannerWidth;
	private int mBannerHeight;

	public ImageManager imageManager;

	public static BannerImageFragment newInstance(String bannerFile,
			String bannerUrl, int ext, int bannerWidth, int bannerHeight) {
		BannerImageFragment fragment = new BannerImageFragment();
		Bundle args = new Bundle();
		args.putString(BANNER_FILE, bannerFile);
		args.putString(BANNER_URL, bannerUrl);
		args.putInt(BANNER_EXT, ext);
		args.putInt(BANNER_WIDTH, bannerWidth);
		args.putInt(BANNER_HEIGHT, bannerHeight);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Android recreates fragments through this no-argument constructor, which is why the values
	 * are carried in arguments instead of constructor parameters.
	 */
	public BannerImageFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mBannerFile = getArguments().getString(BANNER_FILE);
			mBannerUrl = getArguments().getString(BANNER_URL);
			mBannerExt = getArguments().getInt(BANNER_EXT);
			mBannerWidth = getArguments().getInt(BANNER_WIDTH);
			mBannerHeight = getArguments().getInt(BANNER_HEIGHT);
		} else {
			mBannerFile = "";
			mBannerUrl = "";
			mBannerExt = -1;
			mBannerWidth = -1;
			mBannerHeight = -1;
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View layoutView = inflater.inflate(R.layout.banner_image_fragment,
				container, false);
		ImageView ivBanner = (ImageView) layoutView.findViewById(R.id.iv_banner);
		
		@SuppressWarnings("deprecation")
		Display display = Globals.currentActivity
				.getWindowManager().getDefaultDisplay();
		int displayWidth = Lib.getWidth(display);
		Lib.getHeight(display);

		// Each fragment builds its own ImageManager with disconnect-on-every-call turned on and
		// stores it in the public field.
		LoaderSettings settings = new LoaderSettings.SettingsBuilder()
	        .withDisconnectOnEveryCall(true)
	        .build(getActivity());

		imageManager = new ImageManager(getActivity(), settings);

		// load image from imageManager

		int height = 0;
		// Keeps the source aspect ratio at full width, multiplying before the integer division. A
		// 600x150 banner on a 1080-pixel display gives 150 * 1080 / 600 = 270. A width of 0 leaves
		// the height at 0, and the -1 defaults make the height equal to the display width.
		if (mBannerWidth != 0)
			height = mBannerHeight * displayWidth / mBannerWidth;

		ImageTag imageTag = new ImageTag(mBannerFile,
				R.drawable.usenomemory, R.drawable.usenomemory, displayWidth, height);
		ivBanner.setTag(imageTag);
		imageManager.getLoader().load(ivBanner);

		// The ImageView's layout params are set to the same size given to the loader, and
		// requestLayout applies them.
		ViewGroup.LayoutParams params = ivBanner.getLayoutParams();
		params.width = displayWidth;
		params.height = height;
		ivBanner.requestLayout();

		OnClickListener bannerListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank or whitespace-only URL does nothing, and so does any link kind other
				// than 0 or 1.
				if (mBannerExt == 1 && !mBannerUrl.trim().equals("")) {
					// go to the website
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(mBannerUrl));
					startActivity(browserIntent);
				} else if (mBannerExt == 0 && !mBannerUrl.trim().equals("")) {
					Bundle b = new Bundle();
					if (b != null) {
						// The URL goes in as webScreenLoadUrl and webViewFooter is set to true in
						// the WebPageView's arguments before the fragment is passed to
						// FragmentUtil.add.
						b.putString("webScreenLoadUrl", mBannerUrl);
						b.putBoolean("webViewFooter",true);
					}
					Fragment newFragment = new WebPageView();
					newFragment.setArguments(b);
					if (newFragment != null)
						FragmentUtil.add(newFragment);
				}
			}
		};
		ivBanner.setOnClickListener(bannerListener);
		return layoutView;
	}
}
