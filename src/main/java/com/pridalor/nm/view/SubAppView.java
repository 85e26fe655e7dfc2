/*
 * Shows a sub-application home screen with a rotating banner pager, a toolbar of up to five
 * buttons and a slide-in left menu, all built from the JSON in Globals.appMenus and
 * Globals.bannersArrayStr. onCreateView inflates the layout, loads type-0 banners and calls
 * setLayout5 to build the menu and toolbar. onResume sizes the banner strip and starts the
 * auto-slide runnable, and onPause stops it. Each menu row and toolbar button stores
 * "action|||subaction" in its view tag; touch handlers split that tag and pass the parts to
 * menuCB, which closes the menu and opens the matching screen through FragmentUtil. A local
 * broadcast reloads the banners while the view exists.
 */
package com.pridalor.nm.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Banner;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubAppView extends ExtFragment {
	private TextView 				mAlertBadge;
	private ScrollView 				mLeftSideLayout;
	private RelativeLayout 			mRightSideLayout;
	/**
	 * Pixel width of the left menu and its slide distance. It stays 0 until the layout listener in
	 * setLayout5 measures the rows, so opening the menu before that first layout pass moves
	 * nothing.
	 */
	private int 					leftMenuWidth = 0;
	/**
	 * Guards closeLeftMenu so that repeated close calls animate only once; openLeftMenu sets it to
	 * false.
	 */
	private Boolean 				isLeftMenuClosed = true;
	private ViewPager 				mBannerViewPager;
	private RelativeLayout 			mRlBanners;
	private View					mBannerTop;
	private View 					mBannerBottom;
	private View 					mBannerOffset;
	private CirclePageIndicator 	mIndicator;
	private ImageViewPagerAdapter 	mBannerAdapter;
	/**
	 * Banners currently shown. initBanner replaces it as a whole, and the pager adapter, the slide
	 * runnable and onResume all index into it.
	 */
	private List<Banner> 	 		mBannersList = new ArrayList<Banner>();
	/**
	 * Dimming overlay added over the content by openLeftMenu; closeLeftMenu only hides it.
	 */
	private View 					mMenuCover;
	
	private Handler handler = new Handler();
	/**
	 * Slides the pager back and forth rather than wrapping. With 3 banners the pages go 0, 1, 2,
	 * 1, 0, 1 and so on: at the last page while going right it steps back and flips direction, and
	 * at page 0 while going left it steps forward and flips again. The next delay is the
	 * auto-slide seconds of the banner just shown, times 1000. With one banner or none it neither
	 * moves nor reposts, so the cycle ends until onResume posts it again.
	 */
	private Runnable runnable = new Runnable() {
	    int position = 0;
	    int goingRight = 1;
	    public void run() {
	        if(mBannersList.size() > 1) {
	            // Reads the pager's current page on each run, so a manual swipe by the user
	            // becomes the new starting point.
	            position = mBannerViewPager.getCurrentItem();
	            if(goingRight == 1) {
	                if(position < mBannersList.size() - 1) {
	                    position = position + 1;
	                } else {
	                    position = position - 1;
	                    goingRight = 0;
	                }
	            } else {
	                if(position == 0) {
	                    position = position + 1;
	                    goingRight = 1;
	                } else {
	                    position = position - 1;
	                }
	            }
	            mBannerViewPager.setCurrentItem(position, true);
	            
	            int delayTime = 10000;
	            if(mBannersList.size() == 0) {
	            	
	            } else {
	            	delayTime = mBannersList.get(position).mAutoSlideDelaySec * 1000;
	            }
	            handler.postDelayed(runnable, delayTime);
	        }
	    }
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Menu state is reset here because the fragment can build a new view while the instance is
		// kept, for example when it comes back from the back stack.
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.submainview, container, false);
		
        isLeftMenuClosed = true;
        leftMenuWidth = 0;
        
        mRightSideLayout = (RelativeLayout) parentView.findViewById(R.id.mainViewRL);
        mBannerViewPager = (ViewPager) parentView.findViewById(R.id.view_pager);
        
        mRlBanners = (RelativeLayout) parentView.findViewById(R.id.bannerRL);
        
        // The adapter must be set before initBanner runs, because initBanner calls
        // notifyDataSetChanged on it. It uses the child fragment manager because the banner pages
        // are nested fragments.
        mBannerAdapter = new ImageViewPagerAdapter(getChildFragmentManager());
        mBannerViewPager.setAdapter(mBannerAdapter);
        mIndicator = (CirclePageIndicator) parentView.findViewById(R.id.indicator);
        mBannerTop = (View) parentView.findViewById(R.id.bannerTop);
        mBannerBottom = (View) parentView.findViewById(R.id.bannerBottom);
        mBannerOffset = (View) parentView.findViewById(R.id.bannerOffset);
        
        initBanner(0);
        
        // If any key on the path bottomButton → subapp → menu is missing, setLayout5 never runs,
        // so the left menu, the toolbar and the alert badge are not built.
        try {
			JSONArray menuJA = Globals.appMenus.getJSONObject("bottomButton")
                    .getJSONObject("subapp").getJSONArray("menu");
            setLayout5(menuJA, parentView);
		} catch (JSONException e) {
			// ignore these: it just means there's no bottom button
		}
        
		Button btn1 = (Button) parentView.findViewById(R.id.ButtonTouchLogout);
        if (btn1 != null) {
            // The button is hidden only when prospect logout is disallowed and the app runs in
            // PROSPECT mode. In every other case a touch-up on it opens the left menu.
            if (!getResources().getBoolean(R.bool.AllowProspectLogout) && Globals.appMode == Types.RoleType.PROSPECT) {
                btn1.setVisibility(View.INVISIBLE);
            } else {
                btn1.setOnTouchListener(new OnOneTouchListener() {
						
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event) {
						return true;
					}
						
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event) {
						openLeftMenu();
						return true;
					}
				});
            }
        }
        
        // Prepare the receiver for New Banner
  		IntentFilter iff = new IntentFilter("MSG_NEW_BANNER_INTENT");
        // Unregistered in onDestroyView, so the receiver lives exactly as long as this view.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgNewBanner, iff);
        
		return parentView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// The first delay comes from banner 0, or is 10 s when there are no banners. Any pending
		// copy of the runnable is removed before a new one is posted.
		int delayTime = 10000;
        if(mBannersList.size() == 0) {
            // none
        } else {
        	delayTime = mBannersList.get(0).mAutoSlideDelaySec * 1000;
        }
        // Removing first leaves at most one pending copy of the runnable, even when onResume runs
        // several times without an onPause in between.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delayTime);
        
        if (mBannersList.size() > 0) {
        	mIndicator.setVisibility(View.GONE);
        } else {
        	mIndicator.setViewPager(mBannerViewPager);
        }
        
        // The banner strip keeps the first banner's aspect ratio across the full display width.
        // For example, a 1080 px display and a 640×200 banner give 1080*200/640 = 337 px, using
        // integer division. A stored width of 0 leaves the height unchanged and avoids dividing by
        // zero.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mRlBanners.getLayoutParams();
        if (mBannersList.size() > 0) {
        	mRlBanners.setVisibility(View.VISIBLE);
        	
        	Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
    		int displayWidth = Lib.getWidth(display);
        	
        	if (mBannersList.get(0).mBannerWidth != 0) {
        		lp.height = displayWidth * mBannersList.get(0).mBannerHeight / mBannersList.get(0).mBannerWidth;
        	}
        } else {
        	mRlBanners.setVisibility(View.INVISIBLE);
        	lp.height = 0;
        }
        
        // The border colour comes from the first three entries of the colour list, formatted as
        // two-digit hex. For example, 255, 128, 0 becomes "#ff8000". A border that is off is
        // hidden and its height is set to 0 so that it takes no space.
        if (mBannersList.size() > 0 && mBannersList.get(0).mBorderLineTop == 1) {
        	mBannerTop.setVisibility(View.VISIBLE);
        	String hexColor = String.format("#%02x%02x%02x", 
        			mBannersList.get(0).mBorderLineTopColor.get(0), 
        			mBannersList.get(0).mBorderLineTopColor.get(1), 
        			mBannersList.get(0).mBorderLineTopColor.get(2));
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
        	String hexColor = String.format("#%02x%02x%02x", 
        			mBannersList.get(0).mBorderLineBottomColor.get(0), 
        			mBannersList.get(0).mBorderLineBottomColor.get(1), 
        			mBannersList.get(0).mBorderLineBottomColor.get(2));
        	mBannerBottom.setBackgroundColor(Color.parseColor(hexColor));
        	mBannerBottom.getLayoutParams().height = Lib.converDpToPixel(getActivity(), 5);
        	mBannerBottom.requestLayout();
        } else {
        	mBannerBottom.setVisibility(View.INVISIBLE);
        	mBannerBottom.getLayoutParams().height = 0;
        	mBannerBottom.requestLayout();
        }
        
        // The offset is stored in dp and converted to pixels. When there are no banners it keeps
        // its previous height.
        if (mBannersList.size() > 0) {
        	mBannerOffset.getLayoutParams().height = 
        			Lib.converDpToPixel(getActivity(), mBannersList.get(0).mBannerTopOffsetPixels);
        	mBannerOffset.requestLayout();
        }
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Stops the auto-slide while the fragment is not visible; onResume posts it again.
		handler.removeCallbacks(runnable);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgNewBanner);
	}
	
	/**
	 * Parses the whole banner JSON array and keeps only the entries whose type equals bannerType.
	 * The list is swapped in only after every row has parsed, so any exception leaves the previous
	 * list in place. This refreshes the pager only; banner sizing and borders are recomputed in
	 * onResume.
	 */
	public void initBanner(int bannerType) {
		try {
			JSONArray bannerArray = new JSONArray(Globals.bannersArrayStr);
			List<Banner> newList = new ArrayList<Banner>();
			
			for(int i=0; i < bannerArray.length(); i++) {
				JSONObject row = bannerArray.getJSONObject(i);
				Banner banner = new Banner(row);
				
				if (banner.mBannerType == bannerType) {
					newList.add(banner);
				}
			}
			mBannersList = newList;
			
			mBannerAdapter.notifyDataSetChanged();
		} catch(Exception e) {
			Log.e("Json", e.getMessage());
		}
	}
	
	/**
	 * Builds the left menu in a fixed order: a Home row that closes the menu, each configured row,
	 * a Logout row and then the bottom filler. It then wires the bottom toolbar, the optional
	 * separator lines and the top bar, and finally binds the alert badge.
	 */
	public void setLayout5(JSONArray menus, final View menuV) {
		try {
			JSONObject homeObj = new JSONObject();
			JSONObject homeLblObj = new JSONObject();
			homeLblObj.put("en", (String) getContext().getString(R.string.HOME_LBL));
			homeObj.put("label", homeLblObj);
			homeObj.put("icon", "icon_home");
			homeObj.put("action", "closemenu");
			CreateMenuItem(homeObj);
			
			for (int i = 0; i < menus.length(); i++) {
				JSONObject menu = menus.getJSONObject(i);
				CreateMenuItem(menu);
			}
			
			JSONObject logoutObj = new JSONObject();
			JSONObject logoutLblObj = new JSONObject();
			logoutLblObj.put("en", (String) getContext().getString(R.string.LOGOUT2));
			logoutObj.put("label", logoutLblObj);
			logoutObj.put("icon", "icon_logout");
			logoutObj.put("action", "logout");
			CreateMenuItem(logoutObj);
			
			CreateMenuItemBottom();
			
			final LinearLayout menuLl = (LinearLayout) menuV.findViewById(R.id.leftMenuLL);
			// Runs after the first layout pass, when child widths are known. Each row's width is
			// the sum, over its direct ImageView and TextView children (exact classes only), of
			// the child width plus its start margin plus 20 dp; the widest row becomes
			// leftMenuWidth. For example, a 77 px icon with margin 25 and a 200 px label with
			// margin 15, at 2× density (20 dp = 40 px), give 77+25+40+200+15+40 = 397 px. The
			// listener removes itself, so the width is measured only once.
			menuLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					int maxRowWidth = 0;
					int childcount = menuLl.getChildCount();
					for (int i = 0; i < childcount; i++) {
						View v = menuLl.getChildAt(i);
						// Rows of other view types and plain View children, such as separators and
						// the bottom filler, add nothing to the width.
						if (v.getClass() == RelativeLayout.class) {
							int rowWidth = 0;
							int childcount2 = ((RelativeLayout) v).getChildCount();
							for (int j = 0; j < childcount2; j++) {
								View v2 = ((RelativeLayout) v).getChildAt(j);
								if (v2.getClass() == ImageView.class || v2.getClass() == TextView.class) {
									rowWidth += v2.getWidth();
									ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) v2.getLayoutParams();
									int marginStart;
									if (Build.VERSION.SDK_INT >= 17) {
										marginStart = lp.getMarginStart();
									} else {
										// hardcoding if older Android
										marginStart = Lib.convertDpToPixel(getActivity(), 10);
									}
									
									rowWidth += (marginStart + Lib.convertDpToPixel(getActivity(), 20));
								}
							}
							
							if (rowWidth > maxRowWidth) {
								maxRowWidth = rowWidth;
							}
						}
					}

					leftMenuWidth = maxRowWidth;
					
					ScrollView sv = (ScrollView) menuV.findViewById(R.id.leftMenu);
					sv.getLayoutParams().width = leftMenuWidth;
					
					menuLl.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
					
			});
			
			// add main buttons on main screen
			JSONArray mainA = Globals.appMenus.getJSONObject("bottomButton")
                    .getJSONObject("subapp").getJSONArray("main");
			
			for (int i = 0; i < mainA.length(); i++) {
				JSONObject main = mainA.getJSONObject(i);
				
				int resourceIV, resourceTV, resourceRL;
				// Maps entry index to toolbar slot. Indexes 1 to 4 go to slots 2 to 5; index 0,
				// and any index above 4, fall to slot 1, so an extra entry overwrites the first
				// button.
				switch (i) {
				case 1:
					resourceIV = R.id.bottomToolbarIV2;
					resourceTV = R.id.bottomToolbarTV2;
					resourceRL = R.id.bottomToolbarRL2;
					break;
				case 2:
					resourceIV = R.id.bottomToolbarIV3;
					resourceTV = R.id.bottomToolbarTV3;
					resourceRL = R.id.bottomToolbarRL3;
					break;
				case 3:
					resourceIV = R.id.bottomToolbarIV4;
					resourceTV = R.id.bottomToolbarTV4;
					resourceRL = R.id.bottomToolbarRL4;
					break;
				case 4:
					resourceIV = R.id.bottomToolbarIV5;
					resourceTV = R.id.bottomToolbarTV5;
					resourceRL = R.id.bottomToolbarRL5;
					break;
				default:
					resourceIV = R.id.bottomToolbarIV1;
					resourceTV = R.id.bottomToolbarTV1;
					resourceRL = R.id.bottomToolbarRL1;
					break;
				}
				
				String action = main.getString("action");
				String subaction = "";
				if (main.has("subaction")) {
					subaction = main.getString("subaction");
				}
				
				TextView tv = (TextView) parentView.findViewById(resourceTV);
				tv.setText(getMenuLbl(main.getJSONObject("label")));
				// The same "action|||subaction" tag is set on the text, the icon and the row, so
				// touching any one of them runs the same action.
				tv.setTag(action + "|||" + subaction);
				
				ImageView iv = (ImageView) parentView.findViewById(resourceIV);
				String imageS = main.getString("icon");
				// Drops the file extension so the name matches a drawable resource; for example,
				// "home.png" becomes "home".
				imageS = imageS.substring(0, imageS.lastIndexOf('.'));
			    int imageResourceId = getResources().getIdentifier(imageS, "drawable", getContext().getPackageName());
			    iv.setImageResource(imageResourceId);
			    iv.setTag(action + "|||" + subaction);
			    
			    RelativeLayout rl = (RelativeLayout) parentView.findViewById(resourceRL);
			    rl.setTag(action + "|||" + subaction);
			    
			    OnOneTouchListener listener = new OnOneTouchListener() {
						
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event) {
						if (view instanceof RelativeLayout) {
							view.setBackgroundColor(getResources().getColor(R.color.menuBtnColorDarkerPressed));
						}
						
						return true;
					}
						
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event) {
						// The regex is a character class of '|' repeated, so any run of pipes
						// splits the tag. "videos|||t" gives ["videos", "t"]. "news|||" gives only
						// ["news"], because split drops trailing empty strings, so subAction stays
						// null.
						String[] strArray = ((String)view.getTag()).split("[|||]+");
						String action = strArray[0];
						String subAction = null;
						if (strArray.length > 1) {
							subAction = strArray[1];
						}
						menuCB(action, subAction, null, null);
						return true;
					}
				};
			    
			    rl.setOnTouchListener(listener);
			    tv.setOnTouchListener(listener);
			    iv.setOnTouchListener(listener);
			}
			
			// see if we want those separator lines on mainview
			if (getActivity().getResources().getBoolean(R.bool.ShowMainViewLines)) {
				View col1LineV = parentView.findViewById(R.id.col1LineV);
				col1LineV.setVisibility(View.VISIBLE);
				
				View col2LineV = parentView.findViewById(R.id.col2LineV);
				col2LineV.setVisibility(View.VISIBLE);
				
				final RelativeLayout rowLL = (RelativeLayout) parentView.findViewById(R.id.mainScrollViewRL);
				// Adds one 1 dp line, with 10 dp side margins, placed 15 dp below the vertical
				// middle of the scroll area. The listener removes itself after the first pass, so
				// only one line is ever added.
				rowLL.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){

					@Override
					public void onGlobalLayout() {
						int topOffset = rowLL.getHeight() / 2 + Lib.convertDpToPixel(getActivity(), 15);
						RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.WRAP_CONTENT,
								Lib.convertDpToPixel(getActivity(), 1));
						parms.setMargins(
								Lib.convertDpToPixel(getActivity(), 10),
								topOffset,
								Lib.convertDpToPixel(getActivity(), 10),
								0);
						View rowSeparatorV = new View(getContext());
						rowSeparatorV.setBackgroundColor(getResources().getColor(R.color.mainViewHeaderTextColor));
						
						rowLL.addView(rowSeparatorV, parms);
						
						rowLL.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
						
				});
				
			}
			
			if (Globals.appMenus.has("bottomButton")) {
				View v = parentView.findViewById(R.id.MainBottomTopbar);
				// The top bar is forced to 50 dp, and tapping it pushes a fresh SubAppView.
				v.getLayoutParams().height = Lib.converDpToPixel(getContext(), 50);
				v.setOnClickListener(new OnOneClickListener() {
					
					@Override
					public void onOneClick(View view) {
						Fragment newFragment = new SubAppView();
						FragmentUtil.add(newFragment);
					}
				});
			}
			
			final ImageView iv = (ImageView) parentView.findViewById(R.id.MainBgIV);
			iv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					iv.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			
		} catch (JSONException e) {
			// ignore
		}
		
		// This must run after the menu rows exist, because the alert_bubble view is created by
		// CreateMenuItem for "alert…" actions. It sits outside the try block, so it still runs
		// after a JSON failure part way through.
		mAlertBadge = (TextView) parentView.findViewById(R.id.alert_bubble);
		setAlertBadgeCount(Globals.sUnreadAlerts);
	}
	
	/**
	 * Appends one menu row: an icon, a bold label, an optional chat or alert bubble, and a thin
	 * separator. A JSON error stops parsing at the failing field, so later fields keep their empty
	 * defaults and the row is still added.
	 */
	void CreateMenuItem(JSONObject item) {
		String label = "";
		String icon = "";
		String action = "";
		String subaction = "";
		JSONObject options = null;
		try {
			// The "en" label is the fallback. A non-null entry keyed by the device language code,
			// such as "fr", replaces it.
			JSONObject labelObj = item.getJSONObject("label");
			label = labelObj.getString("en");
			// check for current device language
			String language = Locale.getDefault().getLanguage();
			
			if (!labelObj.isNull(language)) {
				label = labelObj.getString(language);
			}
			icon = item.getString("icon");
			// Local icons name drawables, so ".png" is stripped; URL icons are kept whole so they
			// can be mapped to a downloaded file below.
			if (!Lib.isStringUrl(icon)) {
				icon = icon.replace(".png", "");
			}
			action = item.getString("action");
			if (item.has("subaction")) {
				subaction = item.getString("subaction");
			}
			if (item.has("options")) {
				options = item.getJSONObject("options");
			}
		} catch (JSONException e) {
			// ignore
		}
		LinearLayout ll = (LinearLayout) parentView.findViewById(R.id.leftMenuLL);
		
		RelativeLayout rl = new RelativeLayout(getContext());
		ll.addView(rl);
		
		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				 RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		parms.addRule(RelativeLayout.CENTER_VERTICAL);
		parms.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
		parms.setMargins(25, 18, 0, 18);
		
		ImageView iv = new ImageView(getContext());
		iv.setId(R.id.leftMenuIVId);
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		iv.setAdjustViewBounds(true);
		rl.addView(iv, parms);
		
		// The icon is a square one fourteenth of the screen width; for example, 1080 px gives 77
		// px.
		int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
		iv.getLayoutParams().height = deviceWidth / 14;
		iv.getLayoutParams().width = deviceWidth / 14;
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
		parms1.addRule(RelativeLayout.RIGHT_OF, iv.getId());
		parms1.setMargins(15, 0, 0, 0);
		
		rl.addView(tv, parms1);
		
		if (action.equals("chat")) {
			// chat bubble
			TextView chatTV = new TextView(getContext());
			chatTV.setId(R.id.chat_bubble);
			chatTV.setText("0");
			chatTV.setTextColor(Color.WHITE);
			chatTV.setTypeface(font, 0);
			chatTV.setTextSize(12);
			chatTV.setBackgroundResource(R.drawable.bubble_notification);
			chatTV.setGravity(Gravity.CENTER);
			
			RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			parms2.addRule(RelativeLayout.CENTER_IN_PARENT);
			parms2.setMargins(10, 5, 0, 0);
			parms2.addRule(RelativeLayout.RIGHT_OF, tv.getId());
			
			rl.addView(chatTV, parms2);
		}
		
		// Alert bubbles start hidden; showAlertBadgeCount shows them once the unread count is not
		// "0".
		if (action.startsWith("alert")) {
			// alert bubble
			TextView alertTV = new TextView(getContext());
			alertTV.setId(R.id.alert_bubble);
			alertTV.setText("0");
			alertTV.setTextColor(Color.WHITE);
			alertTV.setTypeface(font, 0);
			alertTV.setTextSize(12);
			alertTV.setBackgroundResource(R.drawable.bubble_notification);
			alertTV.setGravity(Gravity.CENTER);
			alertTV.setVisibility(View.INVISIBLE);
			
			RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			parms2.addRule(RelativeLayout.CENTER_IN_PARENT);
			parms2.setMargins(10, 5, 10, 0);
			parms2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			
			rl.addView(alertTV, parms2);
		}
		
		View menuSeparatorV = new View(getContext());
		RelativeLayout.LayoutParams parms2 = new RelativeLayout.LayoutParams(
				Lib.converDpToPixel(getActivity(), deviceWidth),
				Lib.converDpToPixel(getActivity(), 1));
		
		parms2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, menuSeparatorV.getId());
		menuSeparatorV.setBackgroundColor(getResources().getColor(R.color.topMenuTextColor));
		rl.addView(menuSeparatorV, parms2);
		
		// set the icon image, then the characteristic for icon, text, relative layout
		if (Lib.isStringUrl(icon)) {
			String fileNameStr = Lib.guessFileName(icon, null, null);
			Bitmap bmp = BitmapFactory.decodeFile(getContext().getFileStreamPath(fileNameStr).toString());
			
			iv.setImageBitmap(bmp);
		} else {
			int id = getResources().getIdentifier(icon, "drawable", getContext().getPackageName());
		    iv.setImageResource(id);
		}
		
		setIconCharacteristic(iv, tv, rl, action, subaction, options, label);
	}

	/**
	 * Does nothing. CreateMenuItem calls the seven-argument overload below.
	 */
	public void setIconCharacteristic(int iv, int tv, Typeface font, int icon, int iconHighlight, int action) {
		return;
	}
	
	// can be override by child class
	public void setIconCharacteristic(
			ImageView iv, TextView tv, RelativeLayout rl, String action, 
			String subaction, JSONObject options, String title) {
		// Icon, label and row all get the same tag and handler, so a touch anywhere on the row
		// behaves the same way.
		setIconCharacteristicForView(iv, action, subaction, options, title);
		setIconCharacteristicForView(tv, action, subaction, options, title);
		setIconCharacteristicForView(rl, action, subaction, options, title);
	}

	/**
	 * Null views are skipped. On touch-down a row shows the pressed colour; on touch-up it returns
	 * to transparent, and the tag is split as in setLayout5 and passed to menuCB together with the
	 * captured options and title.
	 */
	public void setIconCharacteristicForView(View view, String action, 
			String subaction, final JSONObject options, final String title) {
		if (view != null) {
			view.setTag(action + "|||" + subaction);
			view.setOnTouchListener(new OnOneTouchListener() {
						
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event) {
						if (view instanceof RelativeLayout) {
							view.setBackgroundColor(getResources().getColor(R.color.menuBtnColorDarkerPressed));
						}
						
						return true;
					}
						
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event) {
						if (view instanceof RelativeLayout) {
							view.setBackgroundColor(Color.TRANSPARENT);
						}
						
						String[] strArray = ((String)view.getTag()).split("[|||]+");
						String action = strArray[0];
						String subAction = null;
						if (strArray.length > 1) {
							subAction = strArray[1];
						}
						menuCB(action, subAction, options, title);
						return true;
					}
				});
		}
	}
	
	/**
	 * Adds a last row whose filler view stretches to the bottom of the screen, so that a tap on
	 * the empty space below the items closes the menu.
	 */
	void CreateMenuItemBottom()
    {
        LinearLayout ll = (LinearLayout)parentView.findViewById(R.id.leftMenuLL);

        // create the rowlayout
        RelativeLayout rl = new RelativeLayout(getContext());
        ll.addView(rl);

        // create bottom filler that closes the menu when tapped
        final View bottomMenu = new View(getContext());
        int deviceWidth = Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
        		deviceWidth, Lib.converDpToPixel(getActivity(), 1));
        parms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, bottomMenu.getId());
        rl.addView(bottomMenu, parms);
        
        bottomMenu.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener is removed before requestLayout is called; otherwise the layout
				// pass it triggers would call it again and it would keep resizing.
				if (Build.VERSION.SDK_INT >= 16) {
					bottomMenu.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					bottomMenu.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				
				int[] loc = new int[2];
				bottomMenu.getLocationOnScreen(loc);
				int deviceHeight = Lib.getHeight(getActivity().getWindowManager().getDefaultDisplay());
				// The height is the screen height minus the filler's top on screen. For example, a
				// 1920 px screen with the filler at y = 1400 gives 520 px.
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
	 * The count shown is read from Globals.sUnreadAlerts, not from badgeCount.
	 */
	@SuppressLint("NewApi")
    public void setAlertBadgeCount(String badgeCount)
    {
        showAlertBadgeCount();
    }
	
    public void showAlertBadgeCount()
    {
        // mAlertBadge is null when no "alert…" menu row exists or setLayout5 did not run; the call
        // then does nothing.
        if (mAlertBadge != null)
        {
            mAlertBadge.setText("" + Globals.sUnreadAlerts);
            // Only the exact string "0" hides the badge; any other value, including an empty
            // string, shows it.
            if (Globals.sUnreadAlerts.equals("0"))
            {
                mAlertBadge.setVisibility(View.INVISIBLE);
            }
            else
            {
                mAlertBadge.setVisibility(View.VISIBLE);
            }
        }
    }
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void openLeftMenu() {
    	mLeftSideLayout = (ScrollView) parentView.findViewById(R.id.leftMenu);
    	
    	FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
    	FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    	
		// From Honeycomb on, the content and the menu are animated together over 400 ms: the
		// content moves right by leftMenuWidth and the menu moves to x = 0. Older versions set
		// margins instead and do not animate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
    		ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", leftMenuWidth);
    		ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", 0);
    		
			ObjectAnimator[] objectAnimators = {animX1, animX2};
    		AnimatorSet animSet = new AnimatorSet();
    		animSet.playTogether(objectAnimators);
    		animSet.setDuration(400);
    		animSet.start();
    	} else {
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
    	// The display metrics are tried first; if that method is missing, the older Display
    	// getters supply the size.
    	try {
    		screenHeight = getActivity().getResources().getDisplayMetrics().heightPixels;
    		screenWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
    	} catch (NoSuchMethodError e) {
    		screenHeight = display.getHeight(); 
            screenWidth = display.getWidth();
    	}
        
    	// A new black cover at alpha 89 of 255, about 35% opacity, is added on top of the shifted
    	// content. Tapping it closes the menu.
    	mMenuCover = new View(getActivity());
    	
    	LinearLayout.LayoutParams paramsLL = 
				new LinearLayout.LayoutParams(
						Lib.converDpToPixel(getActivity(), screenWidth) - leftMenuWidth, 
						Lib.converDpToPixel(getActivity(), screenHeight));
    	
    	mMenuCover.setBackgroundColor(Color.BLACK);
    	mMenuCover.getBackground().setAlpha(89);
    	mRightSideLayout.addView(mMenuCover, paramsLL);
    	mMenuCover.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				closeLeftMenu();
			}
		});
    }
    
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void closeLeftMenu() {
    	// Returns at once when the menu is already closed; menuCB relies on this, since it closes
    	// the menu before the "closemenu" action closes it again.
    	if (!isLeftMenuClosed) {
    		isLeftMenuClosed = true;
        	if (mMenuCover != null) {
        		mMenuCover.setVisibility(View.INVISIBLE);
        	}
        	
        	// Reverses openLeftMenu: the content returns to x = 0 and the menu moves to
        	// -leftMenuWidth, fully off screen to the left.
        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        		ObjectAnimator animX1 = ObjectAnimator.ofFloat(mRightSideLayout, "x", 0);
        		animX1.setDuration(400);
        		animX1.start();
        		
        		ObjectAnimator animX2 = ObjectAnimator.ofFloat(mLeftSideLayout, "x", -leftMenuWidth);
        		animX2.setDuration(400);
        		animX2.start();
        	} else {
        		FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(leftMenuWidth, FrameLayout.LayoutParams.MATCH_PARENT);
            	FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            	
        		paramsLeft.gravity = Gravity.LEFT | Gravity.TOP;
        		paramsLeft.setMargins(-leftMenuWidth, 0, 0, 0);
        		mLeftSideLayout.setLayoutParams(paramsLeft);
        		
        		paramsRight.setMargins(0, 0, 0, 0);
        		mRightSideLayout.setLayoutParams(paramsRight);
        	}
        }	
    }
    
    /**
     * Uses the device-language entry when its key exists and otherwise "en". Unlike CreateMenuItem
     * it checks only that the key exists, not that its value is non-null. If the chosen key cannot
     * be read as a string, it returns "".
     */
    String getMenuLbl(JSONObject labelJO) {
		String labelS = "";

		String language = Locale.getDefault().getLanguage();
		try {
			if (labelJO.has(language)) {
                labelS = labelJO.getString(language);
			} else {
                labelS = labelJO.getString("en");
			}
		} catch (JSONException e) {
			// ignore
		}
		return labelS;
	}
    
    /**
     * Closes the menu first, then dispatches on the action tag. Most branches only choose a
     * fragment, which is pushed once at the end. quickpdf, aboutApp, logout, returnToMain and
     * exthtml with a subaction act directly and push nothing.
     */
    public void menuCB(String tag, String subaction, JSONObject options, String title) {
    	Fragment newFragment = null;
		
		closeLeftMenu();
		
		if (tag.equals("returnToMain")) {
			// go back to the main screen
			FragmentUtil.remove();
		} else if (tag.equals("events")) {
			newFragment = new EventListView();
		} else if (tag.equals("members")) {
			newFragment = new MemberListView();
		} else if (tag.equals("threeWayCalls")) {
			newFragment = new ThreeWayCallListView();
		} else if (tag.equals("profile")) {
			newFragment = new ProfileView();
		} else if (tag.equals("quickvideo")) {
			newFragment = new QuickVideoView();
		} else if (tag.startsWith("quickpdf")) {
			Lib.ShowProgress(getContext());
			
			String pdfFileName = MediaGridRowAdapter.getPdfFilenameFromUrl(getContext(), subaction);
			
			Lib.DownloadPdfFromUrl(getContext(), subaction, pdfFileName);
		} else if (tag.equals("news")) {
			newFragment = new NewsFeedView();
		} else if (tag.equals("resultTracking")) {
			newFragment = new ResultTrackingListView();
		} else if (tag.equals("aboutApp")) {
			doAboutCB();
		} else if (tag.equals("home")) {
			// nothing to do
		} else if (tag.equals("report")) {
			if (getActivity().getResources().getBoolean(R.bool.UseReportWebHtmlView)) {
				Bundle b = new Bundle();
				if (b != null) {
					b.putString("webViewPageName", "REPORTS");
				}
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			} else {
				newFragment = new ReportView();
			}
		} else if (tag.equals("enroll")) {
			if (Globals.enrollByServerB) {
				Log.i("enrollByServer", String.valueOf(Globals.enrollByServerB));
				Bundle b = new Bundle();
				b.putString("webViewPageName", "ENROLL");
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			} else {				
				newFragment = new EnrollView();
			}
		} else if (tag.equals("logout")) {
			doLogoutCB();
		} else if (tag.equals("closemenu")) {
			closeLeftMenu();
		} else if (tag.startsWith("html")) {
			Bundle b = new Bundle();
			
			// A subaction that is not a URL falls back to a named page: the tag is upper-cased, so
			// "htmlfaq" becomes "HTMLFAQ". Otherwise the URL itself is loaded.
			if ((subaction == null) || (subaction.length() == 0) || (!Lib.isStringUrl(subaction))) {
				String webPageName = tag.toUpperCase();
				b.putString("webViewPageName", webPageName);
			} else {
				b.putString("webScreenLoadUrl", subaction);
			}
			
			if (options != null) {
				ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
				
				b.putSerializable("options", array);
			}
			
			newFragment = new WebPageView();
			newFragment.setArguments(b);
		} else if (tag.startsWith("exthtml")) {
			// With a subaction, the URL opens in an external app through ACTION_VIEW instead of an
			// in-app web page.
			if ((subaction == null) || (subaction.length() <= 0)) {
				Bundle b = new Bundle();
				b.putString("webViewPageName", tag.toUpperCase());
				
				if (options != null) {
					ArrayList<ArrayList<String>> array = Lib.jsonObjectToStringArray(options);
					
					b.putSerializable("options", array);
				}
				
				newFragment = new WebPageView();
				newFragment.setArguments(b);
			} else {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, 
			     		Uri.parse(subaction));
			    startActivity(browserIntent);
			}
		} else if (tag.startsWith("videos")) {
			// With no subaction, the category comes from the tag suffix. "videosLibrary",
			// "videosPresent" and "videosTraining" map to "v", "p" and "t"; any other suffix keeps
			// only its digits, so "videos12" gives "12".
			if ((subaction == null) || (subaction.length() == 0)) {
				String videoName = tag.substring("videos".length()).toUpperCase();
				if (videoName.equals("LIBRARY")) {
					subaction = "v";
				} else if (videoName.equals("PRESENT")) {
					subaction = "p";
				} else if (videoName.equals("TRAINING")) {
					subaction = "t";
				} else {
					subaction = tag.replaceAll("[^0-9]", "");
				}
			}
			
			newFragment = VideoListView.newInstance(subaction, null, title);
		} else if (tag.startsWith("alerts")) {
			Bundle b = new Bundle();
			b.putString("title", title);
			newFragment = new AlertListView();
			newFragment.setArguments(b);
		} else if (tag.startsWith("media")) {
			// A bare "media" opens grid 1; otherwise the digits in the tag choose the grid, so
			// "media3" gives "3". An explicit subaction is always replaced here.
			if (tag.equals("media")) {
				subaction = "1";
			} else {
				subaction = tag.replaceAll("[^0-9]", "");
			}
			
			newFragment = MediaGridView.newInstance(subaction, null, title);
		}
		
		if (newFragment != null) {
			FragmentUtil.add(newFragment);
		}
    }
    
	private void doAboutCB() {
		FragmentManager dialogFragmentManager = getFragmentManager();
		AboutDialogView dialog = new AboutDialogView();
		// The dialog is shown on this fragment's own fragment manager under the tag "AboutDialog".
		dialog.setRetainInstance(true);
		dialog.show(dialogFragmentManager, "AboutDialog");
	}
	
	public void doLogoutCB() {
		// Asks for confirmation first; only the Yes handler logs out, and No passes a null
		// handler. The Yes handler expects the clicked view's tag to hold the Dialog so that it
		// can dismiss it before calling Lib.logout.
		Lib.ShowAlertDialog(getActivity(),
				getString(R.string.LOGOUT2),
				getString(R.string.LOGOUT_PROMPT),
				getString(R.string.YES_LBL),
				getString(R.string.NO_LBL),
				new OnOneClickListener() {
					
					@Override
					public void onOneClick(View v) {
						Dialog dialog = (Dialog) v.getTag();
	               	 	dialog.dismiss();
	               	 	Lib.logout();
					}
				}, null);
	}
	
    private BroadcastReceiver onMsgNewBanner = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads type-0 banners into the pager. Strip height, borders and offset are only
			// recomputed on the next onResume.
			initBanner(0);
		}
	};
	
	/**
	 * Builds one BannerImageFragment per entry in mBannersList. Its count always reads the current
	 * list, so replacing the list and calling notifyDataSetChanged, as initBanner does, is enough
	 * to refresh the pager.
	 */
	private class ImageViewPagerAdapter extends FragmentStatePagerAdapter {
        public ImageViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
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
