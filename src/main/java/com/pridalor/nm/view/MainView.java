/*
 * Fragment for the app's home screen: it inflates the main layout, fills a slide-in left menu and
 * a two-row, three-column icon grid from the server-supplied Globals.appMenus JSON, and sends menu
 * taps to menuCB, which maps an action string to a fragment, dialog, browser intent or PDF
 * download. A banner pager is fed from Globals.bannersArrayStr and advanced by a Handler runnable
 * that onResume starts and onPause stops. Local broadcasts registered in onCreateView and released
 * in onDestroyView carry server replies, progress and error states, name and badge changes, new
 * banners, PDF readiness and photo notices back into the view. Shared fields such as
 * isLeftMenuClosed, leftMenuWidth (measured only after layout) and mAlertBadge tie the menu
 * builders to the open, close and badge methods. Camera thumbnails and the screenshot cover decode
 * their bitmaps in AsyncTasks.
 */
package com.pridalor.nm.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.OnSwipeTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.LoaderSettings;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parentView and pendingPop are inherited from ExtFragment; nearly every method here looks views
 * up through parentView, so they may only run after onCreateView has assigned the inflated layout.
 */
public class MainView extends ExtFragment {
	/**
	 * Dimming overlay laid over the right side while the left menu is open; openLeftMenu removes
	 * the previous one before adding a new one, and closeLeftMenu only hides it.
	 */
	private View mMenuCover;
	private ScrollView mLeftSideLayout;
	private RelativeLayout mRightSideLayout;
	private ImageView mIvCoverTop, mIvCoverBottom;
	/**
	 * Absolute path of the file made by createImageFile; BitmapThumbWorkerTask decodes from it, so
	 * it stays null until a photo file has been created.
	 */
	private String mCurrentPhotoPath;
	private LinearLayout mLlMedias;
	private FrameLayout mFlCover;
	private RelativeLayout mRlBanners;

	final int noParentId = -1;
	boolean settingsDialogShow = false;

	View menuSeparatorV = null;
	int animationStartDelay = 100;
	int animationDuration = 500;
	boolean menuDown = false;
	final int menuDuration = 500;
	TypedArray itemDrawablesHighlightTA;
	int[] mainViewMenuType2Ids = null;
	List<TextView> MENU_LBLs;
	boolean isMain = true;

	/**
	 * initBanner replaces this list rather than editing it in place; the pager adapter, the
	 * auto-slide runnable and onResume all read it, and its first entry alone supplies the strip's
	 * size, border and offset settings.
	 */
	private List<Banner> mBannersList = new ArrayList<Banner>();

	/**
	 * Banner pages are built on demand from mBannersList; the adapter is made with the child
	 * fragment manager so the banner fragments belong to this fragment.
	 */
	private ImageViewPagerAdapter mBannerAdapter;
	private ViewPager mBannerViewPager;
	private CirclePageIndicator mIndicator;
	/**
	 * Thin views above, below and before the banner strip; onResume sets their height to 0 to hide
	 * them or gives them a size from the first banner's settings.
	 */
	private View mBannerTop, mBannerBottom, mBannerOffset;

	public void init() {
		
	}

	/**
	 * The public factory; it only builds the instance and calls the empty init hook, with no
	 * arguments bundle attached.
	 */
	public static MainView newInstance() {
		MainView f = new MainView();
		f.init();
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		parentView = null;
		super.onCreateView(inflater, container, savedInstanceState);
		new LoaderSettings.SettingsBuilder().withDisconnectOnEveryCall(true).build(getActivity());
		// Reset on every view creation, because the fragment instance can outlive its view.
		isMain = true;

		parentView = inflater.inflate(R.layout.mainview, container, false);

		mRightSideLayout = (RelativeLayout) parentView.findViewById(R.id.mainViewRL);

		mIvCoverTop = (ImageView) parentView.findViewById(R.id.iv_cover_top);
		mIvCoverBottom = (ImageView) parentView.findViewById(R.id.iv_cover_bottom);
		mFlCover = (FrameLayout) parentView.findViewById(R.id.cover_FL);
		mLlMedias = (LinearLayout) parentView.findViewById(R.id.ll_medias);
		mBannerViewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
		mRlBanners = (RelativeLayout) parentView.findViewById(R.id.bannerRL);
		
		mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager());
		mBannerViewPager.setAdapter(mBannerAdapter);

		mIndicator = (CirclePageIndicator) parentView.findViewById(R.id.indicator);

		// Banners Border Lines
		mBannerTop = (View) parentView.findViewById(R.id.bannerTop);
		mBannerBottom = (View) parentView.findViewById(R.id.bannerBottom);
		mBannerOffset = (View) parentView.findViewById(R.id.bannerOffset);
		
		
		// The left menu always starts closed with a new view, which keeps closeLeftMenu's guard in
		// step with the freshly inflated layout.
		isLeftMenuClosed = true;

		Button btnApp = (Button) parentView.findViewById(R.id.btn_app);
		// A touch listener rather than a click listener, so the pressed colour can be set on touch
		// down and the action run on touch up.
		btnApp.setOnTouchListener(new OnOneTouchListener() {
			
			@Override
			public boolean onOneTouchDown(View v, MotionEvent event) {
				v.setBackgroundColor(getResources().getColor(R.color.appBottomButtonPressed));
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View v, MotionEvent event) {
				v.setBackgroundColor(getResources().getColor(R.color.appBottomButton));
				// The package name comes from the view's own context, so the launch intent targets
				// this same app; when the package manager gives no launch intent, the store page
				// opens through the market scheme, and the web store URL is used only if no
				// activity handles that scheme.
				String packageName = v.getContext().getPackageName();
				if(!packageName.trim().equals("")) {
					Intent launchIntent = getActivity().getPackageManager().getLaunchIntentForPackage(packageName);
					if (launchIntent != null) {
					    startActivity(launchIntent);
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+packageName)));
						}
						catch (ActivityNotFoundException anfe) {
						    startActivity(new Intent(Intent.ACTION_VIEW, 
						    Uri.parse("https://play.google.com/store/apps/details?id="+packageName)));
						}
					}
				}
				return true;
			}
		});
		
		// Captured as a final local so the anonymous cover listener below can read it.
		final int apiversion = Build.VERSION.SDK_INT;

		// Banners of type 1 are loaded here so mBannersList is filled before onResume sizes the
		// strip and schedules the auto-slide.
		initBanner(1);
		
		// Tapping either cover image slides the bottom image down to y = 320 dp over 400 ms and
		// only then hides both covers and the media row; before API 11 there is no ObjectAnimator,
		// so they are hidden at once.
		View.OnClickListener coverListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (apiversion >= 11) {
					ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y",
							(float) Lib.converDpToPixel(getActivity(), 320));
					animX1.setDuration(400L);
					animX1.addListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator arg0) {
						}

						@Override
						public void onAnimationRepeat(Animator arg0) {
						}

						@Override
						public void onAnimationEnd(Animator arg0) {
							mIvCoverTop.setVisibility(View.INVISIBLE);
							mIvCoverBottom.setVisibility(View.INVISIBLE);
							mLlMedias.setVisibility(View.INVISIBLE);
						}

						@Override
						public void onAnimationCancel(Animator arg0) {
						}
					});
					animX1.start();
				} else {
					mIvCoverTop.setVisibility(View.INVISIBLE);
					mIvCoverBottom.setVisibility(View.INVISIBLE);
					mLlMedias.setVisibility(View.INVISIBLE);
				}

			}
		};
		// Both cover images must be present for either to get the listener.
		if (mIvCoverTop != null && mIvCoverBottom != null) {
			mIvCoverTop.setOnClickListener(coverListener);
			mIvCoverBottom.setOnClickListener(coverListener);
		}

		settingsDialogShow = false;

		Globals.currentActivity.analyticLog("MAIN start");

		MENU_LBLs = new ArrayList<TextView>();
		menuImages = new ArrayList<ImageView>();

		// The font file name comes from the DefaultFont string resource, so a missing asset fails
		// here, before any menu is built.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

		TextView tv = (TextView) parentView.findViewById(R.id.TextViewUser);
		if (tv != null) {
			tv.setTypeface(font, Typeface.BOLD);
			// Globals.userName must be non-null at this point; a blank name hides the label until
			// formatToolbarTopForView or the name-change broadcast shows it again.
			if (Globals.userName.trim().length() == 0) {
				tv.setVisibility(View.INVISIBLE);
			}
		}
		
		TextView btnUserId = (TextView) parentView.findViewById(R.id.TextViewUserId);
		if (btnUserId != null) {
			btnUserId.setTypeface(font, Typeface.BOLD);
			btnUserId.setTextSize(16);
			// Unlike the label above, this null-checks the name; with no name the view keeps its
			// layout text.
			if (Globals.userName != null && Globals.userName.trim().length() > 0) {
				btnUserId.setText(Globals.userName);
			}
		}
		
		RelativeLayout header = (RelativeLayout) parentView.findViewById(R.id.HeaderRL);
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
			header.setBackgroundResource(R.drawable.toolbar);
		}

		TypedArray mainViewMenuType6ImageViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageViewIds);
		TypedArray mainViewMenuType6TextViewIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6TextViewIds);
		TypedArray mainViewMenuType6ImageIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageIds);
		TypedArray mainViewMenuType6ImageHighlightIdsTA = getResources().obtainTypedArray(R.array.MainViewMenuType6ImageHighlightIds);
		int[] mainViewMenuType6Actions = getResources().getIntArray(R.array.MainViewMenuType6Actions);

		// Five parallel resource arrays are read by the same index; if one is shorter, the lookup
		// throws, the catch swallows it and that entry is skipped.
		for (int i = 0; i < mainViewMenuType6ImageViewIdsTA.length(); i++) {
			try {
				setIconCharacteristic(mainViewMenuType6ImageViewIdsTA.getResourceId(i, -1), mainViewMenuType6TextViewIdsTA.getResourceId(i, -1),
						font, mainViewMenuType6ImageIdsTA.getResourceId(i, -1), mainViewMenuType6ImageHighlightIdsTA.getResourceId(i, -1),
						mainViewMenuType6Actions[i]);
			} catch (Throwable t) {
			}
		}

		//
		// bubbles
		//

		TypedArray mainViewType2BtnIds = getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
		int[] mainViewType2Actions = getResources().getIntArray(R.array.MainViewType2Actions);

		// No try block here, so MainViewType2Actions must hold at least as many entries as
		// MainViewType2BtnIds or the loop throws out of onCreateView.
		for (int i = 0; i < mainViewType2BtnIds.length(); i++) {
			setLayout2Buttons(parentView, mainViewType2BtnIds.getResourceId(i, -1), mainViewType2Actions[i]);
		}

		/*
		 * handle bottom green buttons
		 */
		TypedArray mainViewType4BtnIds = getResources().obtainTypedArray(R.array.MainViewMenuType4BtnIds);
		int[] mainViewType4Actions = getResources().getIntArray(R.array.MainViewMenuType4Actions);

		// Same pairing rule as the loop above: one action per button id, read by the same index.
		for (int i = 0; i < mainViewType4BtnIds.length(); i++) {
			setLayout4Buttons(parentView, mainViewType4BtnIds.getResourceId(i, -1), mainViewType4Actions[i]);
		}

		setLayout3();

		
		// Clearing the left menu and grid columns first matters because CreateMenuItem and
		// CreateMainIconItem only append; calling setLayout5 twice without this would duplicate
		// every row.
		processServerMenus(parentView);
		
		JSONArray menuJA;
		try {
			menuJA = Globals.appMenus.getJSONArray("menu");
			// A JSON error while reading the "menu" array is swallowed, so the left menu and grid
			// simply stay empty.
			setLayout5(menuJA,parentView);
		} catch (JSONException e) {};

		ImageView iconUserIV = (ImageView) parentView.findViewById(R.id.iconUser);
		// The same swipe handling is attached to the user icon, the user id, the header and the
		// two background images: a right swipe opens the left menu and a left swipe closes it.
		iconUserIV.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				openLeftMenu();
			}
			
			@Override
			public void onSwipeLeft() {
				closeLeftMenu();
			}
		});

		btnUserId.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				openLeftMenu();
			}
			
			@Override
			public void onSwipeLeft() {
				closeLeftMenu();
			}
		});

		header.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				openLeftMenu();
			}
			
			@Override
			public void onSwipeLeft() {
				closeLeftMenu();
			}
		});
		
		ImageView bkgHeaderIV = (ImageView) parentView.findViewById(R.id.bkg_header);
		if(bkgHeaderIV != null) {
			bkgHeaderIV.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
				@Override
				public void onSwipeRight() {
					openLeftMenu();
				}
				
				@Override
				public void onSwipeLeft() {
					closeLeftMenu();
				}
			});
		}
		
		ImageView headBigIV = (ImageView) parentView.findViewById(R.id.MainBgIV);
		if(headBigIV != null) {
		headBigIV.setOnTouchListener(new OnSwipeTouchListener(getContext()) {
			@Override
			public void onSwipeRight() {
				openLeftMenu();
			}
			
			@Override
			public void onSwipeLeft() {
				closeLeftMenu();
			}
		});
		}
		
		Button btn = (Button)parentView.findViewById(R.id.ButtonTouchLogout);
		if(btn != null){
			// The button stays active for prospects only when the AllowProspectLogout flag is set;
			// despite its id, its touch-up opens the left menu, from which the logout entry can be
			// chosen.
			if(getResources().getBoolean(R.bool.AllowProspectLogout) ||
					(Globals.appMode != Types.RoleType.PROSPECT)){
				btn.setOnTouchListener(new OnOneTouchListener() {
					@Override
					public boolean onOneTouchDown(View v, MotionEvent event) {
						return true;
					}

					@Override
					public boolean onOneTouchUp(View v, MotionEvent event) {
						openLeftMenu();
						return true;
					}
				});
			}else {
				btn.setVisibility(View.INVISIBLE);
			}
		}

		// The hosting activity's launch intent may carry a pending alert message as JSON text and
		// a flag asking for the "no alert" dialog.
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			String jsonStr = extras.getString("msgJsonStr");
			if (jsonStr != null) {
				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(jsonStr);
				} catch (JSONException e) {
				}
				if (jsonObj != null) {
					// An unparsable message leaves jsonObj null and is ignored; a parsed one is
					// passed to StartupScreen, and the unread count is written back only if the
					// badge view has already been found.
					StartupScreen.handleRetrieveAlertMsg(getActivity(), jsonObj);
					if (mAlertBadge != null)
						Globals.setUnreadAlertCount(
								getContext(),
								String.valueOf(Globals.sUnreadAlerts),
								0);
				}
			}
			// Bundle.getInt returns 0 when the key is missing, so only an explicit value of 1
			// shows the dialog.
			int value = extras.getInt("menuViewIntentNoAlertDialog");
			if (value == 1) {
				Lib.ShowSimpleAlertDialog(getActivity(),
						"", getString(R.string.NO_ALERT_LBL),
						getString(R.string.OK_LBL));
			}
		}

		// Makes the user labels visible again when a name is known and hides the special-offer
		// views.
		formatToolbarTopForView(parentView, Types.SpecialOfferType.VIEW_SPECIAL_OFFER_PENDING);

		// Every receiver registered here except onPhoto is unregistered by name in onDestroyView;
		// a new registration needs a matching removal there, or the receiver keeps a reference to
		// a dead view.
		IntentFilter iff = new IntentFilter("nameChangeIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgNameChange, iff);
		IntentFilter iff1 = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff1);
		IntentFilter iff2 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff2);
		IntentFilter iff3 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff3);
		IntentFilter iff4 = new IntentFilter("MSG_PHOTO_ADD_INTENT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgPhotoAdd, iff4);
		IntentFilter iff5 = new IntentFilter("MSG_PHOTO_REMOVE_INTENT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgPhotoRemove, iff5);
		IntentFilter iff6 = new IntentFilter("MSG_NEW_BANNER_INTENT");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgNewBanner, iff6);
		IntentFilter iff7 = new IntentFilter("MSG_NEW_GCM");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgNewGcm, iff7);
		IntentFilter iff8 = new IntentFilter("MSG_ALERT_BADGE_CHANGE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgAlertBadgeChange, iff8);
		IntentFilter iff9 = new IntentFilter("msgPdfFileReady");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgPdfReady, iff9);

		// onPhoto is registered separately so it can also be added and removed through the
		// MSG_PHOTO_ADD_INTENT and MSG_PHOTO_REMOVE_INTENT broadcasts.
		addPhotoIntent();

		final RelativeLayout btnsParentRL = (RelativeLayout)parentView.findViewById(R.id.menuBtnsRL);
		if(btnsParentRL != null){
			btnsParentRL.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener(){
					@Override
					public void onGlobalLayout(){
						// Global layout callbacks fire on every layout pass; didAnimate makes the
						// button animation start only once per fragment instance.
						if(!didAnimate){
							didAnimate = true;
							int duration = animationDuration;
							int delay = animationStartDelay;
							int height = btnsParentRL.getHeight();
							TypedArray mainViewType2BtnIds = getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
							
							/*
							 * show alert 
							 */
							for(int i = 0; i < mainViewType2BtnIds.length(); i++){
								View cBtn = (View)parentView.findViewById(R.id.alertsId);
								if(cBtn != null){
									Lib.setAlpha(cBtn, 0.8f);
									LinearLayout ll = (LinearLayout)parentView.findViewById(R.id.alertsLLId);
									// Target y puts the button 15 dp above the container's bottom
									// edge: with a 600 px container, a 120 px button and 15 dp =
									// 45 px, moveToY = 600 - 120 - 45 = 435.
									float moveToY = height - (float)cBtn.getHeight() - Lib.converDpToPixel(getActivity(),15);
									runAnimateBtn(ll, delay, duration, (float)moveToY);
								}
							}
						}
					}
				});
		}
		
		// Both a null value and the literal text "null" mean no start-up action.
		if((Globals.initialAction == null) ||
			(Globals.initialAction.equals("null")) ){
				// do nothing
		}else if(Globals.initialAction.startsWith("html")){
			try{
				// A start-up action beginning with "html" is opened through menuCB as a
				// full-screen web page, with FullScreen = 1 passed in the options object.
				JSONObject options = new JSONObject();
				options.put("FullScreen", 1);
				menuCB(Globals.initialAction,null,options,null);
			}catch (JSONException e){}
		}
		
		return parentView;
	}

	public MainView() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cleared on each resume so no window reference is held across pause and resume.
		menuWindow = null;

		// Each bubble button is drawn at 80 % opacity every time the screen returns.
		TypedArray mainViewType2BtnIdsTA = getResources().obtainTypedArray(R.array.MainViewType2BtnIds);
		for (int i = 0; i < mainViewType2BtnIdsTA.length(); i++) {
			View v = parentView.findViewById(mainViewType2BtnIdsTA.getResourceId(i, -1));
			if(v != null) {
				Lib.setAlpha(v,0.8f);
			}
		}

		/*
		 * delay time to show banner for each time set in JSON
		 */
		int delayTime = 10000;
		if (mBannersList.size() != 0) {
			delayTime = mBannersList.get(0).mAutoSlideDelaySec * 1000;
		}
		// Starts the auto-slide; the first banner's mAutoSlideDelaySec sets the first wait (5 s
		// gives 5000 ms), and 10 s is used when there are no banners; onPause removes this
		// callback again.
		handler.postDelayed(runnable, delayTime);

		// Decide to show indicator and banners.
		if (mBannersList.size() == 1) {
			// A single banner hides the dots; with zero or several banners the indicator is bound
			// to the pager.
			mIndicator.setVisibility(View.GONE);
		} else {
			mIndicator.setViewPager(mBannerViewPager);
		}

		// These layout params are changed in place, so the new height takes effect when the strip
		// is next laid out.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mRlBanners.getLayoutParams();

		if (mBannersList.size() > 0) {
			mRlBanners.setVisibility(View.VISIBLE);

			Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();

			int displayWidth = Lib.getWidth(display);

			// The strip height follows the first banner's aspect ratio at full display width, in
			// integer arithmetic: width 1080 with a 640 x 200 banner gives 1080 * 200 / 640 = 337
			// px; a banner width of 0 leaves the height unchanged.
			if (mBannersList.get(0).mBannerWidth != 0) {
				// Aspect Ratio Resize
				lp.height = displayWidth * mBannersList.get(0).mBannerHeight / mBannersList.get(0).mBannerWidth;
			}
		} else {
			mRlBanners.setVisibility(View.INVISIBLE);
			lp.height = 0;
		}

		// Banners Border Lines
		if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineTop == 1) {
			mBannerTop.setVisibility(View.VISIBLE);
			// The three colour components are each formatted as two hex digits, so 255, 128, 0
			// gives "#ff8000" for Color.parseColor; a shown border is 5 dp high and a hidden one 0
			// high.
			String hexColor = String.format("#%02x%02x%02x", mBannersList.get(0).mBorderLineTopColor.get(0), mBannersList.get(0).mBorderLineTopColor
					.get(1), mBannersList.get(0).mBorderLineTopColor.get(2));
			mBannerTop.setBackgroundColor(Color.parseColor(hexColor));
			mBannerTop.getLayoutParams().height = Lib.converDpToPixel(getActivity(), 5);
			mBannerTop.requestLayout();
		} else {
			mBannerTop.setVisibility(View.INVISIBLE);
			mBannerTop.getLayoutParams().height = 0;
			mBannerTop.requestLayout();
		}

		if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineBottom == 1) {
			mBannerBottom.setVisibility(View.VISIBLE);
			String hexColor = String.format("#%02x%02x%02x", mBannersList.get(0).mBorderLineBottomColor.get(0), mBannersList.get(0).mBorderLineBottomColor
					.get(1), mBannersList.get(0).mBorderLineBottomColor.get(2));
			mBannerBottom.setBackgroundColor(Color.parseColor(hexColor));
			mBannerBottom.getLayoutParams().height = Lib.converDpToPixel(getActivity(), 5);
			mBannerBottom.requestLayout();
		} else {
			mBannerBottom.setVisibility(View.INVISIBLE);
			mBannerBottom.getLayoutParams().height = 0;
			mBannerBottom.requestLayout();
		}

		if (mBannersList.size() > 0) {
			// The offset value is passed through the dp-to-pixel conversion before becoming the
			// spacer's height.
			mBannerOffset.getLayoutParams().height = Lib.converDpToPixel(getActivity(), mBannersList.get(0).mBannerTopOffsetPixels);
			mBannerOffset.requestLayout();
		}

		// Redraws the badge from Globals.sUnreadAlerts, which may have changed while the screen
		// was paused.
		showAlertBadgeCount();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Pairs with the postDelayed in onResume so the slider does not run while the fragment is
		// paused.
		if (handler != null)
			handler.removeCallbacks(runnable);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Receivers are removed when the view goes, not when the fragment does, because their
		// handlers reach into parentView.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgNameChange);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgNewBanner);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgNewGcm);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgAlertBadgeChange);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgPdfReady);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgPhotoAdd);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgPhotoRemove);
		removePhotoIntent();
	}

	private TextView mAlertBadge;

	// Banner handler
	private Handler handler = new Handler();

	// Runnable, assigned by handler for auto slide.
	private Runnable runnable = new Runnable() {
		// Persists between runs: position is reread from the pager each time, while goingRight
		// remembers the direction of travel.
		int position = 0;
		int goingRight = 1;

		@Override
		public void run() {
			// With fewer than two banners nothing moves and the runnable does not post itself
			// again, so the loop ends until onResume schedules it anew.
			if (mBannersList.size() > 1) {
				position = mBannerViewPager.getCurrentItem();

				// The slider goes back and forth rather than wrapping: with three banners and
				// starting at 0, the pages go 1, 2, then 1 (direction flips), 0, then 1 (direction
				// flips back).
				if (goingRight == 1) {
					if (position < mBannersList.size() - 1) {
						position = position + 1;
					} else {
						position = position - 1;
						goingRight = 0;
					}
				} else {
					if (position == 0) {
						position = position + 1;
						goingRight = 1;
					} else {
						position = position - 1;
					}
				}

				mBannerViewPager.setCurrentItem(position, true);

				int delayTime = 10000;
				if (mBannersList.size() == 0) {

				} else {
					// The wait before the next move comes from the banner now shown, so each
					// banner can set its own display time.
					delayTime = mBannersList.get(position).mAutoSlideDelaySec * 1000;
				}

				handler.postDelayed(runnable, delayTime);
			}
		}
	};

	/*
	 * Loads the banners of the requested type from Globals.bannersArrayStr.
	 */
	public void initBanner(int bannerType) {
		try {
			// Every call rebuilds the list from the full JSON and keeps only entries whose
			// mBannerType equals the requested type.
			JSONArray bannerArray = new JSONArray(Globals.bannersArrayStr);
			mBannersList = new ArrayList<Banner>();
			for (int i = 0; i < bannerArray.length(); i++) {
				JSONObject row = (JSONObject) bannerArray.getJSONObject(i);
				Banner banner = new Banner(row);
				// Determine the banner by the requested type.
				if (banner.mBannerType == bannerType) {
					mBannersList.add(banner);
				}
			}
			// The adapter reads mBannersList directly, so it must be notified after the field is
			// replaced.
			mBannerAdapter.notifyDataSetChanged();

		} catch (Exception e) {
			// On a parse error the log records the message; mBannersList keeps whatever was added
			// before the failure, and the adapter is not notified.
			Log.e("Json", e.getMessage());
		}
	}

	int menuXOffsetView;
	final int animationSpeed = 400;
	/**
	 * Set by the first global layout pass in onCreateView so the button animation runs once.
	 */
	boolean didAnimate = false;

	public void doLogoutCB() {
		// The Yes handler expects the clicked view's tag to hold the Dialog, dismisses it and then
		// logs out; No passes null as its handler.
		Lib.ShowAlertDialog(getActivity(), getString(R.string.LOGOUT2), getString(R.string.LOGOUT_PROMPT), getString(R.string.YES_LBL), getString(R.string.NO_LBL),
				new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
						dialog.dismiss();
						Lib.logout();
					}
				}, null);
	}

	public Bitmap screenShot(View view) {
		// Renders the view at its current size into a new ARGB_8888 bitmap; Bitmap.createBitmap
		// throws IllegalArgumentException when the view has not been laid out and its width or
		// height is 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	void setLayout2Buttons(View parentView, int id, final int action) {
		View mRelAlertBubble = parentView.findViewById(id);
		if (mRelAlertBubble != null) {

			// The tag is the decimal text of the action number, and touch-up hands that text to
			// menuCB as the tag.
			mRelAlertBubble.setTag(String.valueOf(action));
			mRelAlertBubble.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View v, MotionEvent event) {
					v.setBackgroundResource(R.drawable.custombuttonshapemainpurplepressed);
					return true;
				}

				@Override
				public boolean onOneTouchUp(final View v, MotionEvent event) {
					v.setBackgroundResource(R.drawable.custombuttonshapemainpurple);
					// The view must be a Button, since its text is read as the menu title.
					Button btn = (Button) v;
					String title = (String) btn.getText();
					menuCB((String) v.getTag(),null,null,title);
					return true;
				}
			});
		}
	}

	private void setLayout4Buttons(View parentView, int id, final int action) {
		View cBtn = parentView.findViewById(id);
		if (cBtn != null) {

			// Same pattern as setLayout2Buttons, with the bottom-menu colours for the pressed and
			// normal states.
			cBtn.setTag(String.valueOf(action));
			cBtn.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View v, MotionEvent event) {
					v.setBackgroundColor(getResources().getColor(R.color.BottomMenuPressed));
					return true;
				}

				@Override
				public boolean onOneTouchUp(final View v, MotionEvent event) {
					v.setBackgroundColor(getResources().getColor(R.color.btnBottomMenu));
					Button btn = (Button) v;
					String title = (String) btn.getText();
					menuCB((String) v.getTag(),null,null,title);
					return true;
				}
			});
		}
	}

	public void setLayout3(){
	}

	/**
	 * Polls every 250 ms until Globals.loadUrlIconsDone() is true, then rebuilds both menus and
	 * removes the progress overlay; it reposts through view.waitForIconRunnable, so handleMsg must
	 * assign that field before the first post.
	 */
	class WaitForIconRunnable implements Runnable {
    	private MainView view;

    	public WaitForIconRunnable(MainView viewArg) {
    		this.view = viewArg;
    	}

    	@Override
    	public void run() {
    		if(Globals.loadUrlIconsDone()){
    			processServerMenus(parentView);
   				JSONArray menuJA;
   				try {
   					menuJA = Globals.appMenus.getJSONArray("menu");
   					setLayout5(menuJA,parentView);
   				} catch (JSONException e) {};
   				Lib.RemoveProgress();
    		}else{
   				Handler handler = new Handler();
   				handler.postDelayed(view.waitForIconRunnable, 250);
    		}
    	}
    }

    private WaitForIconRunnable waitForIconRunnable;



	/**
	 * Decodes the photo at mCurrentPhotoPath into a small thumbnail off the UI thread and puts it
	 * on the take-photo image.
	 */
	class BitmapThumbWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		public BitmapThumbWorkerTask() {

		}

		// Decode image in background.
		@Override
		protected Bitmap doInBackground(Integer... params) {

			// The sampled decode is requested at 75 x 100, which keeps the thumbnail small.
			Bitmap bitmap = Lib.decodeSampledBitmapFromFile(getActivity(), mCurrentPhotoPath, 75, 100);

			// Rotate Bitmap image if it is landscape.
			if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
				Matrix matrix = new Matrix();
				// Landscape bitmaps are turned 90 degrees; when findFrontFacingCamera returns an
				// index above 0, a further 180 degrees is added first, for 270 in all.
				int cameraId = findFrontFacingCamera();
				if (cameraId > 0)
					matrix.postRotate(180);
				matrix.postRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			return bitmap;
		}

		// Show the decoded photo on the take photo button.
		@Override
		protected void onPostExecute(Bitmap bitmap) {

			if (bitmap != null) {
				// The view is looked up in onPostExecute, so the fragment's view must still exist
				// when decoding finishes.
				ImageView iv = (ImageView) parentView.findViewById(R.id.TakePhotoId);
				iv.setImageBitmap(bitmap);
			}
		}
	}

	public void openLeftMenu() {
		// The left menu is looked up on each open because closeLeftMenu reuses mLeftSideLayout.
		mLeftSideLayout = (ScrollView) parentView.findViewById(R.id.leftMenu);
		
		FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.FILL_PARENT);
		FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		final int apiversion = Build.VERSION.SDK_INT;
		if (apiversion >= 11) {
			// The content slides right by exactly leftMenuWidth while the menu slides to x = 0;
			// the width is measured by setLayout5's layout listener, so the offsets depend on that
			// listener having run.
			ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", (float) leftMenuWidth);
			ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", (float) 0.0);

			ObjectAnimator[] objectAnimators = { animX1, animX2 };

			AnimatorSet animSet = new AnimatorSet();

			animSet.playTogether(objectAnimators);

			animSet.setDuration(400);

			animSet.start();

		} else {
			// Before API 11, margins stand in for animation: the right side gets a left margin of
			// leftMenuWidth and an equal negative right margin, so it shifts without shrinking.
			paramsLeft.setMargins(0, 0, 0, 0);
			mLeftSideLayout.setLayoutParams(paramsLeft);

			paramsRight.gravity = Gravity.LEFT | Gravity.TOP;
			paramsRight.setMargins(leftMenuWidth, 0, -leftMenuWidth, 0);
			mRightSideLayout.setLayoutParams(paramsRight);

		}
		isLeftMenuClosed = false;
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int screenHeight;
		int screenWidth;
		// Display metrics are tried first; the Display getters are the fallback when that call
		// throws NoSuchMethodError.
		try {
		    screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
		    screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		} catch (NoSuchMethodError ignore) { // Older device
		    screenHeight = display.getHeight();
		    screenWidth = display.getWidth();
		}
		
		// The previous overlay is removed before a new one is added, so repeated opens do not
		// stack overlays.
		if (mMenuCover != null)
			mRightSideLayout.removeView(mMenuCover);
		mMenuCover = new View(getActivity());
		// The overlay size is built from the screen metrics passed through Lib.converDpToPixel,
		// minus the menu width.
		LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(Lib.converDpToPixel(getActivity(),screenWidth) - leftMenuWidth, Lib.converDpToPixel(getActivity(),screenHeight));
		mMenuCover.setBackgroundColor(Color.BLACK);
		// An alpha of 89 out of 255 leaves the black overlay about 35 % opaque; tapping it closes
		// the menu.
		mMenuCover.getBackground().setAlpha(89);
		mRightSideLayout.addView(mMenuCover, paramsLL);
		mMenuCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeLeftMenu();
			}
		});
	}
	
    /**
     * Builds the two images for the media cover: index 0 is the screenshot cropped from 60 dp
     * below the media icon to the bottom, and index 1 is the whole screenshot.
     */
    class BitmapCoverTask extends AsyncTask<Integer, Void, List<Bitmap>> {
		
		public BitmapCoverTask() {

		}

		// Take the screenshot and cut it below the media icon in background.
		@Override
		protected List<Bitmap> doInBackground(Integer... params) {
			List<Bitmap> list;
			try {
				// Any failure, including a crop outside the bitmap, is caught and returns null,
				// which makes onPostExecute do nothing.
				Bitmap bitmap = screenShot(parentView);
				list = new ArrayList<Bitmap>();

				ImageView iv_media = (ImageView) parentView.findViewById(R.id.iconMediaIV);
				int[] values = new int[2];
				iv_media.getLocationOnScreen(values);
				int y = values[1];
				int height = bitmap.getHeight();
				// Crop start is the icon's on-screen y plus 60 dp: with a 1920 px screenshot, y =
				// 500 and 60 dp = 180 px, the slice starts at 680 and is 1920 - 500 - 180 = 1240
				// px high.
				Bitmap bitmap2 =Bitmap.createBitmap(bitmap, 0, y + Lib.converDpToPixel(getActivity(), 60), bitmap.getWidth(), height - y - Lib.converDpToPixel(getActivity(), 60), null, true);
				list.add(bitmap2);
				list.add(bitmap);
			}catch(Exception e) {
				list = null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List<Bitmap> bitmaps) {

			if (bitmaps != null) {
				// Show bitmap on UI

				final int apiversion = Build.VERSION.SDK_INT;
				// The full screenshot covers the top and the lower slice sits on top of it;
				// sliding the slice down to 420 dp reveals the media row behind it.
				mIvCoverTop.setImageBitmap(bitmaps.get(1));
				mIvCoverBottom.setImageBitmap(bitmaps.get(0));
				mLlMedias.setVisibility(View.VISIBLE);
				
				if (apiversion >= 11) {
					ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y",Lib.converDpToPixel(getActivity(), 420));
					animX1.setDuration(400);

					animX1.start();
				} else {
					// Before API 11 the slice is shrunk to 0 x 0 instead of being animated.
					mIvCoverBottom.getLayoutParams().width = 0;
					mIvCoverBottom.getLayoutParams().height = 0;
					mIvCoverBottom.requestLayout();
				}
				
				System.gc();
			}
		}
	}

	public void closeLeftMenu() {
		// The guard makes repeated calls harmless; menuCB calls this on every action, even when
		// the menu is already closed.
		if (!isLeftMenuClosed) {
			isLeftMenuClosed = true;
			// The overlay is only hidden here; the next openLeftMenu removes it and adds a new
			// one.
			if(mMenuCover != null)
				mMenuCover.setVisibility(View.INVISIBLE);

			final int apiversion = Build.VERSION.SDK_INT;
			if (apiversion >= 11) {
				ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", (float) 0.0);
				animX1.setDuration(400);
				animX1.start();

				// The menu slides back to x = -leftMenuWidth, fully off screen to the left, while
				// the content returns to x = 0.
				ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", (float) -leftMenuWidth);
				animX2.setDuration(400);
				animX2.start();
			} else {
				FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.FILL_PARENT);
				FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
				paramsLeft.gravity =  Gravity.LEFT | Gravity.TOP;
				paramsLeft.setMargins(-leftMenuWidth, 0, 0, 0);
				mLeftSideLayout.setLayoutParams(paramsLeft);

				paramsRight.setMargins(0, 0, 0, 0);
				mRightSideLayout.setLayoutParams(paramsRight);
			}
		}
	}
	
	/**
	 * Dispatches on the action tag: exact names and prefixes are checked in order, the first match
	 * wins, and a tag matching nothing opens nothing but still closes the menu; a built fragment
	 * is pushed with FragmentUtil.add.
	 */
	public void menuCB(String tag,String subaction,JSONObject options,String title){
		android.support.v4.app.Fragment newFragment = null;
		// Closing first means every action, including ones that open no fragment, leaves the left
		// menu shut.
		closeLeftMenu();
		if(tag.equals("events")){
			newFragment = new EventListView();
		}
		else if(tag.equals("members")){
			newFragment = new MemberListView();
		}
		else if(tag.equals("threeWayCalls")){
			newFragment = new ThreeWayCallListView();
		}
		else if(tag.equals("profile")){
			newFragment = new ProfileView();
		}
		else if(tag.equals("quickvideo")){
			newFragment = new QuickVideoView();
		}
		else if(tag.startsWith("quickpdf")){
			// The PDF is fetched in the background; onMsgPdfReady opens it and removes this
			// progress overlay when the ready broadcast arrives.
			Lib.ShowProgress(getContext());
			String pdfFileName = MediaGridRowAdapter.getPdfFilenameFromUrl(getContext(), subaction);
			Lib.DownloadPdfFromUrl(getContext(), subaction, pdfFileName);
		}
		else if(tag.equals("news")) {
			newFragment = new NewsFeedView();
		}
		else if(tag.equals("resultTracking")) {
			newFragment = new ResultTrackingListView();
		}
		else if(tag.equals("aboutApp")) {
			doAboutCB();
		}
		else if(tag.equals("home")){
			// nothing to open
		}
		else if(tag.equals("report")){
			// The UseReportWebHtmlView flag picks between the web page "REPORTS" and the native
			// report view.
			if(getActivity().getResources().getBoolean(R.bool.UseReportWebHtmlView)){
				Bundle b = new Bundle();
				if(b!=null) {
					b.putString("webViewPageName", "REPORTS");
				}

				newFragment = new WebPageView();
				newFragment.setArguments(b);

			}
			else{
				newFragment = new ReportView();
			}
		}
		else if(tag.equals("enroll")){
			// When enrolment is done by the server, a web page named "ENROLL" opens instead of the
			// native form.
			if(!Globals.enrollByServerB){
				newFragment = new EnrollView();
			}
			else{
				Log.i("enrollByServer", String.valueOf(Globals.enrollByServerB));
				Bundle b = new Bundle();
				b.putString("webViewPageName", "ENROLL");
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			}

		}
		else if(tag.equals("logout")){
			doLogoutCB();
		}
		else if(tag.equals("closemenu")){
			closeLeftMenu();
		}
		else if(tag.startsWith("html")){
			Bundle b = new Bundle();

			// A missing, empty or non-URL subaction makes the upper-cased tag the page name, so
			// "htmlfaq" opens page "HTMLFAQ"; otherwise the subaction is loaded as a URL.
			if(subaction == null || subaction.length()== 0 ||  !Lib.isStringUrl(subaction)){
				String webPageName = tag.toUpperCase();
				b.putString("webViewPageName", webPageName);
			}
			else {
				b.putString("webScreenLoadUrl", subaction);
			}
			if(options != null){
				ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
				b.putSerializable("options", array);
			}
			newFragment = new WebPageView();
			newFragment.setArguments(b);
		}
		else if(tag.startsWith("exthtml")){
			if(subaction != null &&  subaction.length() > 0){
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(subaction));
				startActivity(browserIntent);
			}
			else{
				Bundle b = new Bundle();

				b.putString("webViewPageName", tag.toUpperCase());
				if(options != null){
					ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
					b.putSerializable("options", array);
				}
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			}
		}
		else if(tag.startsWith("videos")) {
			// Without a subaction, the tag's suffix picks the list: "videoslibrary" gives "v",
			// "videospresent" gives "p", "videostraining" gives "t", and any other tag keeps only
			// its digits, so "videos12" gives "12".
			if(subaction == null || subaction.length() == 0){
				String videoName = tag.substring("videos".length()).toUpperCase();
                if(videoName.equals("LIBRARY")){
                    subaction = "v";
                }else if(videoName.equals("PRESENT")){
                    subaction = "p";
                }else if(videoName.equals("TRAINING")){
                    subaction = "t";
                }
                else {
					subaction = tag.replaceAll("[^0-9]", "");
				}
			}
			newFragment = VideoListView.newInstance(subaction, null, title);
		}
		else if(tag.startsWith("alerts")){
			Bundle b = new Bundle();
			b.putString("title", title);
			newFragment = new AlertListView();
			newFragment.setArguments(b);
		}
		else if(tag.startsWith("media")){
			// A bare "media" tag means list 1; otherwise the digits in the tag are used, so
			// "media3" gives "3" and a tag with no digits gives an empty string.
			if(tag.equals("media")){
				subaction = "1";
			}
			else {
				subaction = tag.replaceAll("[^0-9]", "");
			}
			newFragment = MediaGridView.newInstance(subaction, null, title);
		}
		// Actions handled in place, such as logout, about or PDF download, leave newFragment null
		// and push nothing.
		if(newFragment != null) {
			FragmentUtil.add(newFragment);
		}
		// menuDown(0) runs 250 ms after every action, once the new fragment has had time to be
		// added.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				menuDown(0);
			}
		}, 250);
	}


	// take photo
	private void takePhoto() {
		// Goes on only if some activity can take a picture and a target file was created; the
		// photo is written to that file.
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Ensure that there's a camera activity to handle the intent
		if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
			// Create the File where the photo should go
			File photoFile = createImageFile();

			// Continue only if the File was successfully created
			if (photoFile != null) {
				Lib.putPhotoOutput(getActivity(), takePictureIntent, photoFile);
				int cameraId = findFrontFacingCamera();
				// Asks for the front camera only when findFrontFacingCamera returns an index above
				// 0; otherwise the back camera extra is sent.
				if (cameraId > 0) {
					takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT);
				} else {
					takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_BACK);
				}
				// The result comes back to the hosting activity with request code 1, not to this
				// fragment.
				getActivity().startActivityForResult(takePictureIntent, 1);
			}
		}
	}

	// find front facing camera
	private int findFrontFacingCamera() {
		// Returns the index of the first camera facing the front, or -1 when there is none.
		@SuppressWarnings("deprecation")
		int numberOfCameras = Camera.getNumberOfCameras();
		int cameraId = -1;
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				cameraId = i;
				break;
			}
		}
		return cameraId;
	}

	// create image file
	private File createImageFile() {
		// Create an image file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		// createTempFile adds a unique part between the "JPEG_" and time-stamp prefix and the
		// ".jpg" suffix, so two photos in the same second still get different files.
		String imageFileName = "JPEG_" + timeStamp + "_";

		//Find the dir to save cached images
		File storageDir;
		// App-specific external storage is used when an SD card is reported, else internal app
		// storage.
		if (Lib.isSDCardPresent()) {
			storageDir = getActivity().getExternalFilesDir(null);
		} else {
			storageDir = getActivity().getFilesDir();
		}

		File image = null;
		try {
			image = File.createTempFile(imageFileName, /* prefix */
					".jpg", /* suffix */
					storageDir /* directory */
			);
		} catch (IOException ex) {
			// Handle exception
			String msg = " ";
			if (!Lib.isSDCardPresent()) {
				msg = " " + getString(R.string.EXT_STORAGE_NOT_MOUNTED_MSG);
			}

			// A failure is shown to the user and null is returned, which makes takePhoto stop
			// without launching the camera.
			Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.CAMERA_WRITE_TO_STORAGE_ERROR_MSG) + msg + ex.getLocalizedMessage());
		}

		// Save a file: path for use with ACTION_VIEW intents
		if (image != null) {
			// Kept for BitmapThumbWorkerTask, which decodes from this path after the picture is
			// taken.
			mCurrentPhotoPath = image.getAbsolutePath();
		}
		return image;
	}


	/*
	 * Decode the taken photo and show it on the take photo button.
	 */
	public void processPhoto() {
		// Each call starts a new task; the onPhoto receiver triggers it when the
		// "messagePhotoIntent" broadcast arrives.
		BitmapThumbWorkerTask worker = new BitmapThumbWorkerTask();
		worker.execute();
	}


	public void formatToolbarTopForView(View parentView,Types.SpecialOfferType viewType){
		// Only shows the user labels, never hides them; the viewType argument is not read.
		if(Globals.userName != null && Globals.userName.trim().length() > 0) {
			TextView textView = (TextView) parentView.findViewById(R.id.TextViewUser);
			if(textView != null)
				textView.setVisibility(View.VISIBLE);
			TextView textView1 = (TextView) parentView.findViewById(R.id.TextViewUserId);
			if(textView1 != null)
				textView1.setVisibility(View.VISIBLE);
		}
		TextView textView = (TextView) parentView.findViewById(R.id.TextViewSpecialOffer);
		if(textView != null) {
			textView.setVisibility(View.INVISIBLE);
			Lib.stopAnimateText(textView);
		}

		TextView textViewTouch = (TextView) parentView.findViewById(R.id.TextViewTouchSpecialOffer);
		if(textViewTouch != null) {
			textViewTouch.setVisibility(View.INVISIBLE);
		}
	}

	public void setIconCharacteristic(int iv,int tv,Typeface font, int icon, int iconHighlight,int action) {
	}

	/**
	 * The badge text always comes from Globals.sUnreadAlerts, whatever string is passed in.
	 */
	public void setAlertBadgeCount(String badgeCount) {
		showAlertBadgeCount();
	}

	public void showAlertBadgeCount() {
		// mAlertBadge stays null until setLayout5 finds an alert bubble, so earlier calls do
		// nothing.
		if(mAlertBadge != null) {
			mAlertBadge.setText("" + Globals.sUnreadAlerts);
			// Only the exact text "0" hides the badge; any other value, including an empty string,
			// shows it.
			if(Globals.sUnreadAlerts.equals("0")) {
				mAlertBadge.setVisibility(android.view.View.INVISIBLE);
			}
			else {
				mAlertBadge.setVisibility(android.view.View.VISIBLE);
			}
		}
	}

	private void handleMsg(int msgType, JSONObject responseObj) {
		// Replies must carry an integer "Status"; only status 1 leads to the type-specific
		// branches, and onMsgReceive passes only types 66, 26 and 6.
		int status = 0;
		String text = null;

		try {
			// A missing or non-integer Status is treated as a network failure and shown in a
			// dialog.
			status = responseObj.getInt("Status");
		}
		catch (JSONException e) {
			String msg = getActivity().getString(R.string.NETWORK_ERROR_MSG);
			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msg, getActivity().getString(R.string.OK_LBL));
			return;
		}
		try {
			text = responseObj.getString("Text");
		}
		catch (JSONException e) {
		}
		// A non-1 status ends handling without touching any view.
		if (status != 1) {
			if (text == null) {
				getActivity().getString(R.string.NETWORK_ERROR_MSG);
			}
		}
		else if (msgType == 66) {
			try {
				final JSONArray members = responseObj.getJSONArray("Members");
				for (int i = 0; i < members.length(); i++) {
					JSONObject member = members.getJSONObject(i);
					if (!member.isNull("LoginId")) {
					}
				}
			}
			catch (JSONException e) {
			}
		}
		else if (msgType == 65) {
		}
		else if (msgType == 26) {
			// Type 26 replaces the whole menu definition and rebuilds the menus once the icons are
			// available.
			if (!responseObj.isNull("APP_MENUS")) {
				try {
					Globals.appMenus = responseObj.getJSONObject("APP_MENUS");
					Globals.loadUrlIcons(getContext(),true);
					// When icons are still loading, a progress overlay is shown and
					// WaitForIconRunnable polls until they are done; otherwise the menus are
					// rebuilt at once.
					if(!Globals.loadUrlIconsDone()){
						Lib.ShowProgress(getContext());
						Globals.loadUrlIcons(getContext(),false);
       					Handler handler = new Handler();
       					// The field must be set before posting, because the runnable reposts
       					// itself through it.
       					waitForIconRunnable = new WaitForIconRunnable(this);
       					handler.postDelayed(waitForIconRunnable, 250);
					}else{
						processServerMenus(parentView);
	    				JSONArray menuJA;
	    				try {
	    					menuJA = Globals.appMenus.getJSONArray("menu");
	    					setLayout5(menuJA,parentView);
	    				} catch (JSONException e) {};
					}
				}
				catch (Exception e) {
				}
			}
		}
		else if (msgType == 8) {
		}
		else if (msgType == 30) {
		}
		else if (msgType == 6) {
			// Type 6 stores the new unread count; the badge changes only once the matching badge
			// broadcast or a later refresh redraws it.
			if (!responseObj.isNull("UnreadAlertCount")) {
				try {
					int unreadMsgCnt = responseObj.getInt("UnreadAlertCount");
					Globals.setUnreadAlertCount(getContext(), String.valueOf(unreadMsgCnt),0);
				}
				catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Re-reads Globals.userName on each broadcast: a non-blank name fills and shows both user
	 * views, a null or blank one hides both.
	 */
	private BroadcastReceiver onMsgNameChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Globals.userName != null && Globals.userName.trim().length() > 0) {
				TextView tv = (TextView) parentView.findViewById(R.id.TextViewUserId);
			    if (tv != null) {
			        tv.setText(Globals.userName);
			        tv.setVisibility(View.VISIBLE);
			    }
				TextView tv2 = (TextView) parentView.findViewById(R.id.TextViewUser);
			    if (tv2 != null) {
			        tv2.setVisibility(View.VISIBLE);
			    }
			}
			else {
				TextView tv = (TextView) parentView.findViewById(R.id.TextViewUser);
			    if (tv != null) {
			        tv.setVisibility(View.INVISIBLE);
			    }
				TextView tv2 = (TextView) parentView.findViewById(R.id.TextViewUserId);
			    if (tv2 != null) {
			        tv2.setVisibility(View.INVISIBLE);
			    }
			}
		}
	};
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			// Removes the progress overlay before parsing; an unparsable body or any error during
			// handling is swallowed.
			if (msgType == 66 || msgType == 26 || msgType == 6) {
				try {
					Lib.RemoveProgress();
					String jsonStr = intent.getStringExtra("msgMsg");
					if (jsonStr != null) {
						JSONObject jsonObj = new JSONObject(jsonStr);
						handleMsg(msgType, jsonObj);
					}
				}
				catch (Exception e) {
				}
			}
		}
	};

	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 66) {
					// A missing progress-type extra defaults to the PROGRESS_RETRY2 value, so only
					// an explicit PROGRESS_RETRY1 shows the first style.
					Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
					if(progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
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

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int msgType = intent.getIntExtra("msgType", -1);
			try {
				if (msgType == 66) {
					// The error dialog is shown only while the activity is visible; otherwise
					// pendingPop is set for later handling.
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

	/**
	 * Registered and removed through addPhotoIntent and removePhotoIntent rather than in
	 * onCreateView's list.
	 */
	private BroadcastReceiver onPhoto = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			processPhoto();
		}
	};

	private BroadcastReceiver onMsgPhotoAdd = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			addPhotoIntent();
		}
	};

	private BroadcastReceiver onMsgPhotoRemove = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			removePhotoIntent();
		}
	};

	/**
	 * Registering the same receiver again adds another filter entry for it; removePhotoIntent
	 * drops all of them at once.
	 */
	public void addPhotoIntent() {
		IntentFilter iff = new IntentFilter("messagePhotoIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onPhoto, iff);
	}

	public void removePhotoIntent() {
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onPhoto);
	}
	
	/**
	 * Notification of a new GCM message; nothing to do here.
	 */
	private BroadcastReceiver onMsgNewGcm = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
		}
	};

	/**
	 * Reloads type-1 banners; onResume, not this receiver, resizes the strip and restarts the
	 * slider.
	 */
	private BroadcastReceiver onMsgNewBanner = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			initBanner(1);
		}
	};
	
	private BroadcastReceiver onMsgPdfReady = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The extra must be present, since toString is called on it without a null check.
			String fileName = intent.getCharSequenceExtra("MSG_PDF_READY_FILENAME_ARG").toString();
			
			MediaGridView.showPdfViaIntent(getContext(), fileName);
			
			Lib.RemoveProgress();
		}
	};

	private BroadcastReceiver onMsgAlertBadgeChange = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			int changeCount = intent.getIntExtra("ChangeBy", 0);
			// Globals.sUnreadAlerts must hold an integer, or Integer.valueOf throws
			// NumberFormatException and the badge is not redrawn.
			int currentCount = Integer.valueOf(Globals.sUnreadAlerts);
			currentCount += changeCount;
			setAlertBadgeCount(String.valueOf(currentCount));
		}
	};
	/**
	 * Read by closeLeftMenu's guard; openLeftMenu sets it false without checking it.
	 */
	private boolean isLeftMenuClosed = true;
	/**
	 * Pixel width of the left menu; 0 until setLayout5's layout listener has measured the widest
	 * row.
	 */
	private int leftMenuWidth = 0;

	/**
	 * Order matters: the left menu is built as a fixed Home row, then the server rows, then a
	 * fixed Logout row and the filler, before the grid; callers clear the containers first with
	 * processServerMenus.
	 */
	public void setLayout5(JSONArray menus, final View menuV){
		try {
			// The built-in Home row only closes the menu, and like the Logout row it carries an
			// English label only.
			JSONObject homeObj = new JSONObject();
			JSONObject homeLblObj = new JSONObject();
			homeLblObj.put("en", this.getContext().getString (R.string.HOME_LBL));
			homeObj.put("label", homeLblObj);
			homeObj.put("icon", "icon_home");
			homeObj.put("action", "closemenu");

			CreateMenuItem(homeObj);

			for(int i = 0; i < menus.length(); i++) {
				JSONObject menu = menus.getJSONObject(i);

				CreateMenuItem(menu);
			}

			JSONObject logoutObj = new JSONObject();
			JSONObject logoutLblObj = new JSONObject();
			logoutLblObj.put("en", this.getContext().getString (R.string.LOGOUT2));
			logoutObj.put("label", logoutLblObj);
			logoutObj.put("icon", "icon_logout");
			logoutObj.put("action", "logout");

			CreateMenuItem(logoutObj);

			CreateMenuItemBottom();

			// size the left menu to its widest row once laid out
			final LinearLayout menuLl = (LinearLayout) menuV.findViewById(R.id.leftMenuLL);
			// Runs once after the first layout, when the rows have real widths, and sets
			// leftMenuWidth to the widest row.
			menuLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					int maxRowWidth = 0;
					int childcount = menuLl.getChildCount();
					for (int i = 0; i < childcount; i++) {
						View v = menuLl.getChildAt(i);
						// Exact class checks: only plain RelativeLayout rows, and inside them only
						// plain ImageView and TextView children, are measured, so separators are
						// skipped while badges are counted.
						if (v.getClass() != RelativeLayout.class) {
							continue;
						}
						int rowWidth = 0;

						int childcount2 = ((RelativeLayout) v).getChildCount();
						for (int j = 0; j < childcount2; j++) {
							View v2 = ((RelativeLayout) v).getChildAt(j);
							if ((v2.getClass() != ImageView.class) && (v2.getClass() != TextView.class))
								continue;

							rowWidth += v2.getWidth();
							ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v2.getLayoutParams();

							int marginStart;
							// getMarginStart exists from API 17; older systems assume a 10 dp
							// start margin.
							if (Build.VERSION.SDK_INT >= 17)
								marginStart = lp.getMarginStart();
							else
								marginStart =  Lib.convertDpToPixel(getActivity(), 10);

							// Each counted child adds its width, its start margin and 20 dp: an 80
							// px icon with margin 25 and a 200 px label with margin 15, at 20 dp =
							// 60 px, give 80 + 25 + 60 + 200 + 15 + 60 = 440 px.
							rowWidth += marginStart + Lib.convertDpToPixel(getActivity(), 20);

						}
						if (rowWidth > maxRowWidth) {
							maxRowWidth = rowWidth;
						}
					}
					leftMenuWidth = maxRowWidth;
					ScrollView sv = (ScrollView) menuV.findViewById(R.id.leftMenu);
					sv.getLayoutParams().width = leftMenuWidth;
					// Removed inside the callback so later layout passes keep the measured width.
					menuLl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});

			// The "main" array must hold two rows of at least three items each, or the
			// JSONException ends setLayout5 before the lines, bottom button and badge lookup.
			JSONArray main = Globals.appMenus.getJSONArray("main");

			JSONArray row1 = main.getJSONArray(0);
			JSONArray row2 = main.getJSONArray(1);

			// Items are placed column by column: each column container gets its row-0 item and
			// then its row-1 item, so col1LL shows row1[0] above row2[0].
			CreateMainIconItem(0, 0, row1.getJSONObject(0));
			CreateMainIconItem(1, 0, row2.getJSONObject(0));
			CreateMainIconItem(0, 1, row1.getJSONObject(1));
			CreateMainIconItem(1, 1, row2.getJSONObject(1));
			CreateMainIconItem(0, 2, row1.getJSONObject(2));
			CreateMainIconItem(1, 2, row2.getJSONObject(2));

			// With ShowMainViewLines set, the column lines are shown and a 1 px separator is added
			// 15 dp below the grid's middle once its height is known, for example 400 / 2 + 45 =
			// 245 px at 3 px per dp.
			if(getActivity().getResources().getBoolean(R.bool.ShowMainViewLines)){

				View col1LineV = parentView.findViewById(R.id.col1LineV);
				col1LineV.setVisibility(View.VISIBLE);

				View col2LineV = parentView.findViewById(R.id.col2LineV);
				col2LineV.setVisibility(View.VISIBLE);

				final RelativeLayout rowLL = (RelativeLayout)parentView.findViewById(R.id.mainScrollViewRL);
				rowLL.getViewTreeObserver().addOnGlobalLayoutListener(
					new ViewTreeObserver.OnGlobalLayoutListener(){
						@Override
						public void onGlobalLayout(){
							int topOffset = rowLL.getHeight()/2+Lib.convertDpToPixel(getActivity(),15);
							RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
									RelativeLayout.LayoutParams.WRAP_CONTENT,Lib.convertDpToPixel(getActivity(),1));
							parms.setMargins(Lib.convertDpToPixel(getActivity(),10), topOffset, Lib.convertDpToPixel(getActivity(),10), 0);
							View rowSeparatorV = new View(getContext());
							rowSeparatorV.setBackgroundColor(getResources().getColor(R.color.mainViewHeaderTextColor));
							rowLL.addView(rowSeparatorV,parms);
					        rowLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
					});
			}

			// Only the presence of "bottomButton" matters: it gives the bottom bar a height of 50
			// dp and makes a tap open SubAppView.
			if(Globals.appMenus.has("bottomButton")) {
				final View v = parentView.findViewById(R.id.MainBottomTopbar);

				v.getLayoutParams().height = Lib.converDpToPixel(getContext(), 50);
				v.setOnClickListener(new OnOneClickListener(){
								@Override
								public void onOneClick(View view){
									Fragment newFragment = new SubAppView();
									FragmentUtil.add(newFragment);
								}
							});
			}

			final ImageView iv = (ImageView) parentView.findViewById(R.id.MainBgIV);
			// Only removes itself after the first layout pass.
			iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
		}
		catch(JSONException e) {
		}

		// Looked up after the menus are built, because the alert bubble views are created by them;
		// with several bubbles, findViewById returns the first one it reaches.
		mAlertBadge = (TextView)parentView.findViewById(R.id.alert_bubble);

		setAlertBadgeCount(Globals.sUnreadAlerts);
	}

	/**
	 * Swaps the image for the usenomemory drawable, with a GC request before the decode and after
	 * it.
	 */
	public void removeBackgroundImage(int imageId) {
		final ImageView iv = (ImageView) parentView.findViewById(imageId);

		if(iv != null) {
			Bitmap bmp = null;

			System.gc();
			bmp = BitmapFactory.decodeResource(getResources(), R.drawable.usenomemory);
			iv.setImageBitmap(bmp);
			System.gc();
		}
	}
	
	/**
	 * Each of the four views gets action as its tag and a click handler that passes the tag and
	 * title to menuCB; everything sits in a catch-all, so a missing view quietly stops the
	 * remaining bindings.
	 */
	public void setMenu3Items(int tvId, int ivId, int llId, int rlId, final int action, final String title){
		try {
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
			TextView tv = (TextView) parentView.findViewById(tvId);
			tv.setTypeface(font,Typeface.NORMAL);
			int iconTextSize = 16;
	
			tv.setTextSize(iconTextSize);
			tv.setTag(action);
			tv.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					menuCB((String)v.getTag(),null,null,title);				
				}
			});
			ImageView iv = (ImageView) parentView.findViewById(ivId);
			iv.setTag(action);
			iv.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					menuCB((String)v.getTag(),null,null,title);	
				}
			});
			LinearLayout ll = (LinearLayout) parentView.findViewById(llId);
			ll.setTag(action);
			ll.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					menuCB((String)v.getTag(),null,null,title);
				}
			});
			
			RelativeLayout rl = (RelativeLayout) parentView.findViewById(rlId);
			rl.setTag(action);
			rl.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					menuCB((String)v.getTag(),null,null,title);				
				}
			});
		} catch(Throwable t) { }
	}

	/**
	 * Clicks call menuDown(500) only while the menuDown field is false.
	 */
	public void setMenuClose(View view) {
		if (view != null) {	
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!menuDown) {
						menuDown(500);
					}
				}
			});
		}
	}

	public void menuDown(int duration){}
	public void menuUp(){}

	private void doAboutCB() {
		FragmentManager dialogFragmentManager = getFragmentManager();

		AboutDialogView dialog = new AboutDialogView();
		// Retains the dialog instance across configuration changes; it is shown under the tag
		// "AboutDialog".
		dialog.setRetainInstance(true);

		dialog.show(dialogFragmentManager, "AboutDialog");
	}

	private void doMediaCB() {

		// The covers are shown with empty images first, and BitmapCoverTask fills them in once the
		// screenshot is cut.
		mIvCoverTop.setVisibility(View.VISIBLE);
		mIvCoverBottom.setVisibility(View.VISIBLE);
		mIvCoverTop.setImageBitmap(null);
		mIvCoverBottom.setImageBitmap(null);
		BitmapCoverTask task = new BitmapCoverTask();
		task.execute();
	}

	Window menuWindow;
	List<ImageView> menuImages;
	
	/**
	 * Gives the icon, its label and an optional row container the same action; null views are
	 * skipped by setIconCharacteristicForView.
	 */
	public void setIconCharacteristic(final ImageView iv, TextView tv, final RelativeLayout rl, String action, String subaction, JSONObject options, String title) {
		setIconCharacteristicForView(iv, action, subaction, options, title);
		setIconCharacteristicForView(tv, action, subaction, options, title);
		setIconCharacteristicForView(rl, action, subaction, options, title);
	}
	
	public void setIconCharacteristicForView(final View view, final String action, final String subaction, final JSONObject options, final String title) {

		if(view != null) {

				// Action and subaction travel together in the tag joined by "|||"; a null
				// subaction becomes the text "null".
				view.setTag(action + "|||" + subaction);
				view.setOnTouchListener(new OnOneTouchListener() {

							@Override
							public boolean onOneTouchDown(View v, MotionEvent event) {

								// Only row containers show a pressed colour; icons and labels
								// change nothing on touch down.
								if(v instanceof RelativeLayout) {
									v.setBackgroundColor(getResources().getColor(R.color.menuBtnColorDarkerPressed));
								}
								
								return true;
							}

							@Override
							public boolean onOneTouchUp(View v, MotionEvent event) {

								if(v instanceof RelativeLayout) {
									v.setBackgroundColor(Color.TRANSPARENT);
								}
								// Any open media cover is reset at once with a zero-length
								// animation back to 320 dp and hidden, before the action runs.
								if (mIvCoverTop != null) {
									// reset it
									int apiversion = Build.VERSION.SDK_INT;
									if (apiversion >= 11) {
										ObjectAnimator animX1 = ObjectAnimator.ofFloat(mIvCoverBottom, "y",Lib.converDpToPixel(getActivity(), 320));
										animX1.setDuration(0);
										animX1.start();
									}
									mIvCoverTop.setVisibility(View.INVISIBLE);
									mIvCoverBottom.setVisibility(View.INVISIBLE);
									mLlMedias.setVisibility(View.INVISIBLE);
								}
						    	
								String action = (String)v.getTag();
								
								// The pattern is a character class of "|", so any run of pipes
								// splits: "videos|||12" gives "videos" and "12", while "events|||"
								// gives just "events" because trailing empty parts are dropped,
								// leaving subAction null.
								String actionStrings[] = action.split("[|||]+");
								
								action = actionStrings[0];
								
								String subAction = null;
								if(actionStrings.length > 1)
									subAction = actionStrings[1];
						    	menuCB(action,subAction,options,title);
								return true;
							}
				});
		}
	}

	public void runAnimateBtn(LinearLayout ll, int delay, int duration, float moveToY){
	}
	
	public void runAnimateFadeIn(Button btn, int delay, int duration) {
		Lib.setAlpha(btn, 0.8f);
	}
	
	void processServerMenus(View parentView){
		// Without a menu definition the existing rows are left in place.
		if(Globals.appMenus == null) return;
		LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.leftMenuLL);
		if(ll != null) ll.removeAllViews();
		ll = (LinearLayout) parentView.findViewById(R.id.col1LL);
		if(ll != null) ll.removeAllViews();
		ll = (LinearLayout) parentView.findViewById(R.id.col2LL);
		if(ll != null) ll.removeAllViews();
		ll = (LinearLayout) parentView.findViewById(R.id.col3LL);
		if(ll != null) ll.removeAllViews();
	}

	/**
	 * Adds one row to the left menu: icon, label and, for "chat" or actions starting with "alert",
	 * a badge, then a full-width separator; the row's tap is wired through setIconCharacteristic.
	 */
	void CreateMenuItem(JSONObject item){
		String label = "";
		String icon = "";
		String action = "";
		String subaction = "";
		JSONObject options = null;


		try {
			// The English label is the default, replaced by the device language's entry when
			// present: {"en":"Home","fr":"Accueil"} shows "Accueil" on a French device; a missing
			// "label" or "en" skips the rest of the reads, leaving icon and action empty.
			JSONObject labelObj = item.getJSONObject("label");
			label = labelObj.getString("en");
			String language = Locale.getDefault().getLanguage();
			if(!labelObj.isNull(language)) {
				label = labelObj.getString(language);
			}

			icon = item.getString("icon");
			// Local icon names lose ".png" so they match a drawable resource name.
			if(!Lib.isStringUrl(icon)) {
				icon = icon.replace(".png", "");
			}
			action = item.getString("action");
			// subaction and options are optional here, unlike in CreateMainIconItem.
			if(item.has("subaction"))
				subaction = item.getString("subaction");

			if(item.has("options")) {
				options = item.getJSONObject("options");
			}
		}
		catch (JSONException e) {
		}

			LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.leftMenuLL);
			RelativeLayout rl = new RelativeLayout(getContext());
			ll.addView(rl);

		 	RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

		 	// The margins here are raw pixel values, not dp.
		 	parms.addRule(RelativeLayout.CENTER_VERTICAL);
		 	parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		 	parms.setMargins(25, 18, 0, 18);

		 	ImageView iv = new ImageView(getContext());
		 	iv.setId(R.id.leftMenuIVId);
		 	iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		 	iv.setAdjustViewBounds(true);
			rl.addView(iv,parms);

	        int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
		 	// The icon is a square one fourteenth of the display width: 1080 px gives 77 px.
		 	iv.getLayoutParams().height = deviceWidth/14;
		 	iv.getLayoutParams().width = deviceWidth/14;

			iv.requestLayout();

			TextView tv = new TextView(getContext());
			tv.setId(R.id.leftMenuTVId);
			tv.setText(label);
			
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
			tv.setTextSize(18);
			tv.setTypeface(font, Typeface.BOLD);
			tv.setTextColor(getResources().getColor(R.color.topMenuTextColor));

		 	RelativeLayout.LayoutParams parms1 = new RelativeLayout.LayoutParams(
	                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

 		 	parms1.addRule(RelativeLayout.CENTER_VERTICAL);
 		 	// Each row reuses the same view ids; RIGHT_OF resolves within the row's own
 		 	// RelativeLayout, so the repeats do not clash.
 		 	parms1.addRule(RelativeLayout.RIGHT_OF, iv.getId());

		 	parms1.setMargins(15, 0, 0, 0);

			rl.addView(tv,parms1);
		if(action.equals("chat")) {
			TextView chatTV = new TextView(getContext());
			chatTV.setId(R.id.chat_bubble);
			chatTV.setText("0");
			chatTV.setTextColor(Color.WHITE);
			chatTV.setTypeface(font, Typeface.NORMAL);
			chatTV.setTextSize(12);
			chatTV.setBackgroundResource(R.drawable.bubble_notification);
			chatTV.setGravity(Gravity.CENTER);

			RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			parms2.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	parms2.setMargins(10, 5, 0, 0);

		 	parms2.addRule(RelativeLayout.RIGHT_OF,tv.getId());
			rl.addView(chatTV,parms2);
		}
		// This bubble starts hidden; showAlertBadgeCount shows it with a non-"0" count once
		// setLayout5 has found it.
		if(action.startsWith("alert")){


			TextView alertTV = new TextView(getContext());
			alertTV.setId(R.id.alert_bubble);
			alertTV.setText("0");
			alertTV.setTextColor(Color.WHITE);
			alertTV.setTypeface(font, Typeface.NORMAL);
			alertTV.setTextSize(12);
			alertTV.setBackgroundResource(R.drawable.bubble_notification);
			alertTV.setGravity(Gravity.CENTER);
			alertTV.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		 	parms2.addRule(RelativeLayout.CENTER_IN_PARENT);
		 	parms2.setMargins(10, 5, 10, 0);
			parms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			rl.addView(alertTV,parms2);
		}


		View menuSeparatorV = new View(getContext());
		RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(Lib.converDpToPixel(getActivity(), deviceWidth),
				Lib.converDpToPixel(getActivity(), 1));


		// A new view's id is View.NO_ID (-1), and RelativeLayout reads -1 as true, so this aligns
		// the separator to the row's bottom.
		parms2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, menuSeparatorV.getId());

		menuSeparatorV.setBackgroundColor(getResources().getColor(R.color.topMenuTextColor));
		rl.addView(menuSeparatorV,parms2);

		// URL icons are read from the app's private file named by Lib.guessFileName, which the
		// icon loader is expected to have saved; others are looked up as drawables by name.
		if(Lib.isStringUrl(icon)){
			String fileNameStr = Lib.guessFileName(icon, null, null);

			Bitmap bmp = BitmapFactory.decodeFile(this.getContext().getFileStreamPath( fileNameStr ).toString());
			iv.setImageBitmap(bmp);
		}else {
			int id = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
			iv.setImageResource(id);
		}
		setIconCharacteristic(iv, tv, rl, action, subaction, options, label);
	}

	/**
	 * Appends a last row whose empty view stretches to the bottom of the screen, so taps below the
	 * menu entries close the menu.
	 */
	void CreateMenuItemBottom(){
			LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.leftMenuLL);
			RelativeLayout rl = new RelativeLayout(getContext());
			ll.addView(rl);

		final View bottomMenu = new View(getContext());
		int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(deviceWidth,
				Lib.converDpToPixel(getActivity(), 1));
		parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bottomMenu.getId());

		rl.addView(bottomMenu, parms);

		// stretch the filler down to the bottom of the screen once laid out
		bottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onGlobalLayout() {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							bottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						}
						else {
							bottomMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						}
						int loc[] = new int[2];
						bottomMenu.getLocationOnScreen(loc);
						int deviceHeight = Lib.getHeight(getActivity().getWindowManager().getDefaultDisplay());
						// The height becomes the screen height minus the view's top on screen:
						// 1920 - 1400 = 520 px.
						bottomMenu.getLayoutParams().height = deviceHeight - loc[1];
						bottomMenu.requestLayout();
					}
				});

			bottomMenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					closeLeftMenu();
				}
			});
	}

	/**
	 * Adds one grid cell to the container for column col: the icon, optionally wrapped with a
	 * hidden alert badge, its label and, when Lib.isEven(row) holds, a 10 dp spacer.
	 */
	void CreateMainIconItem(int row, int col, JSONObject item){
		String label = "";
		String icon = "";
		String action = "";
		String subaction = "";
		JSONObject options = null;

		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));


		int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());

		try {
			JSONObject labelObj = item.getJSONObject("label");
			label = labelObj.getString("en");
			String language = Locale.getDefault().getLanguage();
			if(!labelObj.isNull(language)) {
				label = labelObj.getString(language);
			}

			icon = item.getString("icon");
			if(!Lib.isStringUrl(icon)) {
				icon = icon.replace(".png", "");
			}
			action = item.getString("action");
			// subaction and options are read without has(), so a missing subaction leaves it ""
			// and options null, and a missing options leaves options null.
			subaction = item.getString("subaction");
			options = item.getJSONObject("options");
		}
		catch (JSONException e) {

		}

		LinearLayout ll;
		// Any column value other than 0 or 1 goes to the third column.
		if(col == 0)
			ll = (LinearLayout) parentView.findViewById(R.id.col1LL);
		else if(col == 1)
			ll = (LinearLayout) parentView.findViewById( R.id.col2LL);
		else
			ll = (LinearLayout) parentView.findViewById( R.id.col3LL);
	    	
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setAdjustViewBounds(true);

		if(action.startsWith("alert")){


			TextView alertTV = new TextView(getContext());
			alertTV.setId(R.id.alert_bubble);
			alertTV.setText("0");
			alertTV.setTextColor(Color.WHITE);
			alertTV.setTypeface(font, Typeface.NORMAL);
			alertTV.setTextSize(12);
			alertTV.setBackgroundResource(R.drawable.bubble_notification);
			alertTV.setGravity(Gravity.CENTER);
			alertTV.setVisibility(View.INVISIBLE);

			RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			// The badge sits at two thirds of a quarter of the display width plus 10 dp: 1080 px
			// gives 270 * 2 / 3 = 180 px plus 10 dp.
			int leftMargin = (deviceWidth / 4) * 2 / 3 + Lib.converDpToPixel(getContext(), 10);
			parms.setMargins(leftMargin, 0, 0, 0);
			parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);

			RelativeLayout layout = new RelativeLayout(getContext());
			RelativeLayout.LayoutParams labelLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.setLayoutParams(labelLayoutParams);
			ll.addView(layout);

			layout.addView(iv);
			layout.addView(alertTV, parms);
		} else {
			ll.addView(iv);
		}

		// The icon size is set after it is added, when its layout params exist: three quarters of
		// the width split three ways, so 1080 px gives 270 px.
		iv.getLayoutParams().height = (int) (deviceWidth * 0.75 / 3);
		iv.getLayoutParams().width = (int) (deviceWidth * 0.75 / 3);

		if(Lib.isStringUrl(icon)) {
			String fileNameStr = Lib.guessFileName(icon, null, null);

			Bitmap bmp = BitmapFactory.decodeFile(this.getContext().getFileStreamPath(fileNameStr).toString());
			iv.setImageBitmap(bmp);
		} else {
			int id = getResources().getIdentifier(icon, "drawable",	getContext().getPackageName());
			iv.setImageResource(id);
		}

		TextView tv = new TextView(getContext());

		tv.setTypeface(font, Typeface.BOLD);
		tv.setTextColor(getResources().getColor(R.color.mainViewColorTextColor));
		tv.setGravity(Gravity.CENTER);

		tv.setText(label);
		tv.setTextSize(16);
		tv.setPadding(0, 10, 0, 0);
		ll.addView(tv);
		
		if(Lib.isEven(row)){
			View v = new View(getContext());
			v.setMinimumHeight(Lib.convertDpToPixel(getContext(), 10));
			v.setMinimumWidth(1);
			ll.addView(v);
		}

		iv.requestLayout();
		// No row container is passed, so only the icon and label respond to taps.
		setIconCharacteristic(iv, tv, null, action, subaction, options, label);
	}


	/**
	 * Builds one BannerImageFragment per banner from its file, link, external-web flag and size;
	 * the state adapter keeps only nearby pages alive.
	 */
	private class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		public ImageViewPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);

		}

		@Override
		public int getCount() {
			// Reads the live field, so notifyDataSetChanged must follow any replacement of
			// mBannersList.
			return mBannersList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String file = mBannersList.get(position).mFile;
			String url = mBannersList.get(position).mUrl;
			int ext = mBannersList.get(position).mExternalWeb;

			int bannerWidth = mBannersList.get(position).mBannerWidth;
			int bannerHeight = mBannersList.get(position).mBannerHeight;
			return BannerImageFragment.newInstance(file, url, ext, bannerWidth, bannerHeight);
		}

	}

}
