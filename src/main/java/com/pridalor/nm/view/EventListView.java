/*
 * Shows events in a fragment, either as a filterable list or as a month calendar with the chosen
 * day's events below it. onResume asks for events through EventsMessage, and the local broadcast
 * receivers pass each JSON reply to handleMsg. handleMsg rebuilds or patches eventList, sorts it,
 * and then calls initEventList followed by initView. initEventList runs applyFilter to build
 * filteredEventList from the search text and the type filter, groups the result into
 * eventListByDay, and gives every event date to the MonthView. initView then sets the adapter and
 * layout for the mode held in Globals.eventListViewType. initMonthView must run first, because the
 * later steps use monthView and eventListByDay.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.pridalor.nm.CustomDialog;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.OnTouchEventListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.EventItemComparator;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.Types.EventAudienceType;
import com.pridalor.nm.model.Types.EventGlobalType;
import com.pridalor.nm.model.Types.EventPublicType;
import com.pridalor.nm.model.Types.EventType;
import com.pridalor.nm.model.Types.ProgressViewType;
import com.pridalor.nm.model.Types.RoleType;
import com.pridalor.nm.model.Types.ViewType;
import com.pridalor.nm.model.Types.WebViewType;
import com.pridalor.nm.model.message.EventDeleteMessage;
import com.pridalor.nm.model.message.EventsMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import in.dharmin.calendar.MonthView;
import in.dharmin.calendar.OnHeightListener;
import in.dharmin.calendar.OnSelectDateListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventListView extends ExtListFragment {
		
	/**
	 * Static category lists that every instance shares. handleMsg fills them from the reply's
	 * Categories array, and createNewEventView copies them as arrays into EventView's arguments.
	 * For each category with a non-null CategoryName, eventCategories and eventCategoriesHideRows
	 * each get one entry in the same order, and exactly one of the restricted or non-restricted
	 * lists gets the name.
	 */
	public static List<String> eventCategories = new ArrayList<String>();
	public static List<String> eventCategoriesNonRestricted = new ArrayList<String>();
	public static List<String> eventCategoriesRestricted = new ArrayList<String>();
	public static List<Boolean> eventCategoriesHideRows = new ArrayList<Boolean>();
	/**
	 * Font loaded from assets once per view creation and reused for the title, the empty-list
	 * label and the info overlay.
	 */
	Typeface font;
	/**
	 * The keyboard layout listener keeps its last seen state here, so it changes the layout only
	 * when the keyboard opens, changes height or closes, not on every layout pass.
	 */
	boolean keyboardIsOpen = false;
	int prevKeyboardHeight = 0;
    /**
     * Full set of events from the server, sorted with EventItemComparator after every change.
     * applyFilter reads it, and the month markers always show all of it, even when a filter is on.
     */
    public ArrayList<EventItem> eventList = new ArrayList<EventItem>();
    
    /**
     * Replaced with a new list on each applyFilter call. List mode gives this list straight to the
     * adapter, and eventListByDay is built from it.
     */
    public ArrayList<EventItem> filteredEventList = new ArrayList<EventItem>();
    /**
     * Replaced whenever the data or the mode changes. The item click handler indexes into its
     * list, so the list shown and the adapter must stay in step.
     */
    EventListAdapter eventListAdapter = null;
	
    
	/**
	 * Both buttons are built in code in onCreateView. initView sets their highlight to match the
	 * current mode, and the keyboard listener hides them while the keyboard is up.
	 */
	Button					footerCenterLeftBtn;
	Button					footerCenterRightBtn;
	
	/**
	 * Date-only day last picked in the month view, or null until a day is picked. It is the
	 * default date for a new event and is selected again when the month view is rebuilt.
	 */
	Calendar selectedDate = null;
	
	/**
	 * Set by the filter dialog. ALL turns type filtering off in applyFilter.
	 */
	Types.EventType		filterByType = Types.EventType.ALL;
	
	/**
	 * Row labels of the open filter dialog, kept in row order so the index stored in each view's
	 * tag finds its label.
	 */
	List<TextView>			filterLbls;
	
	/**
	 * Last location search, used to fill in the dialog. A list reply with PostalCode or
	 * DistanceInMile overwrites them, and both are cleared when either field is left blank or the
	 * dialog is cancelled.
	 */
	String					zipCodeSearchStr = "";
	String					distanceSearchStr = "";
	
	public MonthView monthView = null;
	/**
	 * Pixel height reported by the MonthView height callback, used to place the list under the
	 * calendar. It stays 0 until the first report.
	 */
	int monthViewHeight = 0;
	/**
	 * Offsets in dp. In list mode the list sits listExtraTop + marginTop = 38 + 50 = 88 dp from
	 * the top, and the month view sits 36 dp down.
	 */
	final int marginTop = 50;
	final int listExtraTop = 38;
	final int monthExtraTop = 36;
	
	/**
	 * These flags block a second copy of the same dialog from opening. The location flag also
	 * stops the keyboard listener from showing the search toolbar.
	 */
	boolean filterDialogExists = false;
	boolean filterByLocationDialogExists = false;
	
	/**
	 * Keys are date-only calendars from Lib.cloneOnlyDate, so a lookup finds a day only when the
	 * key is also date-only, as the selected date and today's trimmed calendar are.
	 */
	public HashMap<Calendar, ArrayList<EventItem>> eventListByDay;
	
	/**
	 * Makes onResume send the first request only once per view creation; onCreateView sets it back
	 * to true.
	 */
	boolean firstOnResume;
	/**
	 * True only when the last list reply had RemindersEnabled equal to 1. It is passed to
	 * EventView.
	 */
	boolean remindersEnabled;
	/**
	 * Parsed from the list reply and set to null when the reply has no such key. They go to
	 * EventView only when languages is non-null.
	 */
	ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	HashMap<StringSerializable, StringSerializable> defaultLanguage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		
		super.onCreateView(inflater, container, savedInstanceState);
		
		// Everything later in the class looks up its views inside this inflated parentView.
		parentView = inflater.inflate(R.layout.listviewevent, container, false);
		
		View header1 = parentView.findViewById(R.id.eventheader);
		RelativeLayout header2 = (RelativeLayout)parentView.findViewById(R.id.eventsubMainListView2FooterRL);

		// A resource flag chooses an image background for the two headers instead of the layout's
		// own styling.
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar))
		{
			header1.setBackgroundResource(R.drawable.toolbar);
			header2.setBackgroundResource(R.drawable.toolbar);
		}
		
		TextView tv = (TextView)parentView.findViewById(R.id.eventnameSubMainList2TV);
		tv.setText(getString(R.string.EVENTS));
		font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
		tv.setTypeface(font);

		// Resets the per-view state, so a recreated view fetches once more and takes its reminder
		// and language settings from the next reply.
		firstOnResume = true;
		remindersEnabled = false;
		languages = null;
		defaultLanguage = null;
		
		Globals.currentActivity.analyticLog("EVE start");
		
		// Empty list text view
		TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
		emptyText.setTypeface(font, Typeface.NORMAL);
		emptyText.setTextSize(18);

		final Button backBtn = (Button)parentView.findViewById(R.id.eventButtonMainMenuSubMainList2);
		// Touch down shows the pressed background. Touch up restores it and then runs backBtnCB.
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
	    		return true;	  
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {	
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
	    		return true;	  
			}
		});
		
		// Layout code
		//----------------------------------------------------------------------------------------
		RelativeLayout subMainRL = (RelativeLayout)parentView.findViewById(R.id.eventsubmainRL);
		// The list body is a separate layout, added into the sub-main container at runtime.
		View eventListView = inflater.inflate(R.layout.listvieweventsub, null);
		subMainRL.addView(eventListView);
		
		RelativeLayout header3 = (RelativeLayout)parentView.findViewById(R.id.submain2RL);
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar))
		{
			header3.setBackgroundResource(R.drawable.toolbar);
		}

		ImageView iv = (ImageView)parentView.findViewById(R.id.eventListFilterList2IV);
		iv.setImageResource(R.drawable.icon_event_filter_geographic_telephone);
		
		ImageView iv1 = (ImageView)parentView.findViewById(R.id.eventListFilterListIV);
		iv1.setImageResource(R.drawable.icon_event_filter_location);
		
		filterLbls = new ArrayList<TextView>();
		
		// One header button opens the event-type filter dialog, and the other opens the
		// postal-code and distance dialog.
		Button b = (Button)parentView.findViewById(R.id.eventListFilterList2B);
		b.setOnClickListener(new OnOneClickListener()
		{
  			@Override
			public void onOneClick(View v)
			{
  				performFilter();
			}
		});
		Button b1 = (Button)parentView.findViewById(R.id.eventListFilterListB);
		b1.setOnClickListener(new OnOneClickListener()
		{
  			@Override
			public void onOneClick(View v)
			{
  				performFilterByLocation();
			}
		});

		// Toolbar buttons.
		Button b2 = (Button)parentView.findViewById(R.id.eventkeyboardToolbarRightEntryB);
		// Buttons of the keyboard toolbar: the right one runs the search, and the left one clears
		// it.
		b2.setOnClickListener(new OnOneClickListener() {
			public void onOneClick(View v) {
				keyboardToolbarSearchSearchCB(v);
			}
		});
		
		// Toolbar buttons.
		Button b3 = (Button)parentView.findViewById(R.id.eventkeyboardToolbarLeftEntryB);
		b3.setOnClickListener(new OnOneClickListener() {
			public void onOneClick(View v) {
				keyboardToolbarSearchCloseCB(v);
			}
		});

		EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
		// Only the IME search action is handled here. Returning false for other actions leaves
		// them to the default editor handling.
		et.setOnEditorActionListener(new OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
            {
            	boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) 
                {
                	performSearch();
                	handled = true;
                }
                return handled;
            }
        });
         
       final View activityRootView = parentView.findViewById(R.id.eventViewSubMainList2RL);
		// Detects the soft keyboard from layout changes. The keyboard height is the root view
		// height minus the bottom of the visible frame. For example, 1920 − 1100 = 820 px counts
		// as open, while a gap of 50 px or less counts as closed.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    public void onGlobalLayout() {
		        Rect visibleView = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(visibleView);
		        
		        int heightOrig = activityRootView.getRootView().getHeight();
		        int keyboardHeight = heightOrig - visibleView.bottom;
		        
		        if (keyboardHeight > 50 && keyboardHeight < heightOrig)
		        {
		        	// Acts only on a real change, either keyboard newly open or a new height, so
		        	// the visibility and margin updates are not repeated on every layout pass.
		        	if (keyboardIsOpen == false || prevKeyboardHeight != keyboardHeight)
		        	{
		        		// Do not display special search bar when filtering by location.
		        		if (filterByLocationDialogExists == false)
		        		{		        		
		        			// When a child view (eventViewEditRL or eventViewViewRL) lies on top,
		        			// its own entry toolbar is shown and its footer hidden. Otherwise the
		        			// list's search toolbar is shown.
		        			RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewEditRL);
		        			if (parentRL == null)
		        			{
		        				parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewViewRL);
		        			}
		        			RelativeLayout rl = null;
		        			if (parentRL != null)
		        			{
		        				rl = (RelativeLayout)parentRL.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
		        			}
		        			if (rl != null)
		        			{
		        				rl.setVisibility(View.VISIBLE);
		        				rl = (RelativeLayout)parentRL.findViewById(R.id.eventSendsubMainViewFooterRL);
		        				if (rl != null)
		        				{
		        					rl.setVisibility(View.INVISIBLE);
		        				}
		        			}
		        			else
		        			{
		        				rl = (RelativeLayout)parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
		        				if (rl != null)
		        				{
		        					rl.setVisibility(View.VISIBLE);
		        				}
		        			}
		        			
		        			footerCenterLeftBtn.setVisibility(View.INVISIBLE);
		        			footerCenterRightBtn.setVisibility(View.INVISIBLE);
		        			
		        			// Shift the list to avoid the list search bar.
		        			try
		        			{
		        				// Keeps the list top at 88 dp so it stays clear of the search bar.
		        				// Any exception while getting the list or its layout params is
		        				// ignored, and the layout stays as it was.
		        				ListView lv = (ListView)getListView();
		        				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
		        				params.setMargins(params.leftMargin, Lib.converDpToPixel(getActivity(), listExtraTop + marginTop), 
		        						params.rightMargin, params.bottomMargin);
		        				lv.setLayoutParams(params);
		        			}
		        			catch (Exception e)
		        			{
		        				
		        			}
				            // State is recorded only when the location dialog is not open. While
				            // that dialog is up, keyboardIsOpen stays false, so the closing branch
				            // below does nothing for it.
				            keyboardIsOpen = true;
				            prevKeyboardHeight = keyboardHeight;
		        		}
		        	}		        	
		        }
		        else
		        {
		            // Undoes the opening branch only if that branch ran: it hides the toolbars,
		            // shows the footer toggles, and sets the list bottom margin back to 36 dp.
		            if (keyboardIsOpen == true)
		            {
		            	RelativeLayout parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewEditRL);
	        			if (parentRL == null)
	        			{
	        				parentRL = (RelativeLayout)parentView.findViewById(R.id.eventViewViewRL);
	        			}
	        			RelativeLayout rl = null;
	        			if (parentRL != null)
	        			{
	        				rl = (RelativeLayout)parentRL.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
	        			}
	        			if (rl != null)
	        			{
	        				rl.setVisibility(View.INVISIBLE);
	        				rl = (RelativeLayout)parentRL.findViewById(R.id.eventSendsubMainViewFooterRL);
	        				if (rl != null)
	        				{
	        					rl.setVisibility(View.VISIBLE);
	        				}	        				
	        			}
	        			else
	        			{
	        				rl = (RelativeLayout)parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
	        				if (rl != null)
	        				{
	        					rl.setVisibility(View.INVISIBLE);
	        				}
	        			}
	        			
	        			footerCenterLeftBtn.setVisibility(View.VISIBLE);
	        			footerCenterRightBtn.setVisibility(View.VISIBLE);
	        			
	        			// Restore list position.
	        			try
	        			{
	        				ListView lv = (ListView)getListView();
	        				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
	        				params.setMargins(params.leftMargin, Lib.converDpToPixel(getActivity(), listExtraTop + marginTop), 
	        						params.rightMargin, Lib.converDpToPixel(getActivity(), monthExtraTop));
	        				lv.setLayoutParams(params);
	        			}
	        			catch (Exception e)
	        			{
	        				
	        			}
		            	keyboardIsOpen = false;
		            }
		        }
		     }
		});

		//----------------------------------------------------------------------------------------
		
		final Button footerRightBtn = (Button)parentView.findViewById(R.id.eventButtonFooterRight);
		// The schedule button is as wide as its text plus 20 dp. For example, 180 px of text at a
		// density of 2 gives 220 px.
		footerRightBtn.setVisibility(View.VISIBLE);
		footerRightBtn.setText(R.string.SCHEDULE_EVENT);
		int textWidth = Lib.getTextWidth(footerRightBtn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Lib.converDpToPixel(getActivity(), 
				20) + textWidth, Lib.converDpToPixel(getActivity(), 25));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.setMargins(0, 0, Lib.converDpToPixel(getActivity(), 5), Lib.converDpToPixel(getActivity(), 4));
		footerRightBtn.setLayoutParams(params);
		
		footerRightBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;	  
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {	
				// Check if not enrolled member
				if (getResources().getBoolean(R.bool.Event_Prospect_Cant_Create_Event) && Globals.appMode == RoleType.PROSPECT)
				{
					Lib.ShowAlertDialog(getActivity(),
							"",
							getString(R.string.PROSPECT_CANT_CREATE_EVENT),
							getString(R.string.ENROLL_NOW),
							getString(R.string.CANCEL_LBL),
							// Positive button				
							new OnOneClickListener() 
					{
						@Override
						public void onOneClick(View v)
						{		
							// Leaves this screen first, then adds the enrollment fragment. Either
							// web flag gives a WebPageView, and if both are set the bundle carries
							// both sets of keys. EnrollView is used only when neither flag is set.
							backBtnCB();
							Bundle b = new Bundle();				
							Fragment newFragment = null;
							if (b != null)
							{						
								if (getActivity().getResources().getBoolean(R.bool.UseEnrollWebHtmlView))
								{		
									b.putString("webViewPageName", "ENROLL");
									newFragment = new WebPageView();
								}
								if (getActivity().getResources().getBoolean(R.bool.UseEnrollWebUrlView))
								{			
									b.putString("webScreenLoadUrl", "https://api.provider.example/apps/clientapp/enroll-v1.0?SessionId=" + Globals.sessionId);								
									b.putInt("webScreenType", WebViewType.ENROLL_TYPE.getValue());
									newFragment = new WebPageView();
								}			
								else if (newFragment == null)
								{
									newFragment = new EnrollView();								
								}
							}	
							newFragment.setArguments(b);
							FragmentUtil.add(newFragment);		
							
							// The alert dialog's buttons hold their dialog in the clicked view's
							// tag, and that is how the dialog is found here to cancel it.
							Dialog dialog = (Dialog)v.getTag();
							dialog.cancel();
						}
					},
					// Negative button
					new OnOneClickListener() 
					{
						@Override
						public void onOneClick(View v)
						{
							Dialog dialog = (Dialog)v.getTag();
							dialog.cancel();			        
						}
					});	
				}
				else
				{
					footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
					// A null event that is not read-only opens EventView to create a new event.
					createNewEventView(null, false);
				}
				return true;	  
			}
        });

		// The two toggle halves sit side by side. The left one is 38 dp wide with a 10 dp left
		// margin, so it ends at 48 dp, and the right one starts at 49 dp.
		footerCenterLeftBtn = new Button(getActivity());
		footerCenterLeftBtn.setGravity(Gravity.CENTER_HORIZONTAL);
		footerCenterLeftBtn.setPadding(0, Lib.converDpToPixel(getActivity(), 2), 0, 0);
		footerCenterLeftBtn.setText(R.string.LIST_LBL);
		footerCenterLeftBtn.setBackgroundResource(R.drawable.leftround_rightsquare_edittext_appgreen_small);
		footerCenterLeftBtn.setTextColor(getResources().getColor(R.color.eventToggleBtnTextColor));
		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(Lib.converDpToPixel(
				getActivity(), 38), Lib.converDpToPixel(getActivity(), 25));
		params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params1.setMargins(Lib.converDpToPixel(getActivity(), 10), Lib.converDpToPixel(getActivity(), 41), Lib.converDpToPixel(getActivity(), 164), Lib.converDpToPixel(getActivity(), 4));
		footerCenterLeftBtn.setLayoutParams(params1);
		
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.eventViewSubMainList2RL);
		
		rl.addView(footerCenterLeftBtn);

		// Each half calls changeView, which flips the mode whichever half is tapped.
		footerCenterLeftBtn.setOnClickListener(new OnOneClickListener()
		{
 			@Override
			public void onOneClick(View v)
			{
				changeView();
			}
		});

		footerCenterRightBtn = new Button(getActivity(), null, android.R.attr.buttonStyleSmall);
		footerCenterRightBtn.setGravity(Gravity.CENTER_HORIZONTAL);
		footerCenterRightBtn.setPadding(0, Lib.converDpToPixel(getActivity(), 2), 0, 0);
		footerCenterRightBtn.setText(R.string.MONTH_LBL);
		footerCenterRightBtn.setBackgroundResource(R.drawable.rightround_leftsquare_edittext_appgreen_small);
		footerCenterRightBtn.setTextColor(getResources().getColor(R.color.eventToggleBtnTextColor));
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(Lib.converDpToPixel(
				getActivity(), 62), Lib.converDpToPixel(getActivity(), 25));
		params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params2.setMargins(Lib.converDpToPixel(getActivity(), 49), Lib.converDpToPixel(getActivity(), 41), Lib.converDpToPixel(getActivity(), 100), Lib.converDpToPixel(getActivity(), 4));
		footerCenterRightBtn.setLayoutParams(params2);

		rl.addView(footerCenterRightBtn);

		footerCenterRightBtn.setOnClickListener(new OnOneClickListener(500)
		{
 			@Override
			public void onOneClick(View v)
			{
				changeView();
			}
		});
		
		// A transparent 120×35 dp button placed over the toggle area, so a tap anywhere there also
		// calls changeView.
		Button tabBtn = new Button(getActivity());
		tabBtn.setBackgroundColor(getResources().getColor(android.R.color.transparent));		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(Lib.converDpToPixel(
				getActivity(), 120), Lib.converDpToPixel(getActivity(), 35));
				
		params3.setMargins(0, Lib.converDpToPixel(getActivity(), 36), Lib.converDpToPixel(getActivity(), 164), Lib.converDpToPixel(getActivity(), 4));
		tabBtn.setLayoutParams(params3);
		
		rl.addView(tabBtn);
		
		tabBtn.setOnClickListener(new OnOneClickListener(500)
		{
 			@Override
			public void onOneClick(View v)
			{
				changeView();
			}
		});
						
		// The three receivers live as long as the view, from here until onDestroyView unregisters
		// them. Each reacts only to the message types it lists.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
		
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
		
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);
				
		// Must run before any initEventList or initView call, because those calls use monthView
		// and eventListByDay.
		initMonthView();
		
		RelativeLayout rlFooter = (RelativeLayout)parentView.findViewById(R.id.eventsubMainListView2FooterRL);
		// The footer is brought in front of views that were added after it, such as the month
		// view.
		rlFooter.bringToFront();
		
		footerCenterLeftBtn.setBackgroundResource(R.drawable.leftround_rightsquare_edittext_appgreendark1_small);
		footerCenterRightBtn.setBackgroundResource(R.drawable.rightround_leftsquare_edittext_appgreen_small);

        return parentView;
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// Matches the three registrations in onCreateView, so no receiver calls into a destroyed
		// view.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);		
	}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) 
    {
        super.onViewCreated(view, savedInstanceState);
        ListView lv = getListView();
        lv.setOnItemClickListener(new OnItemClickListener() 
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// The position indexes the current adapter's list. Header rows are not events and
				// open nothing.
				EventItem ei = eventListAdapter.list.get(position);
				// Don't create view if not real item.
				if (ei.headerRow == false)
				{
					createNewEventView(ei, true);
				}
			}
		});
        
        getListView().setLongClickable(true);
        // Long press gives a delete confirmation only to the event's owner. The local list changes
        // only when a later reply reaches handleMsg. Returning true uses up the press for
        // everyone, so no item click follows.
        getListView().setOnItemLongClickListener(new OnItemLongClickListener() 
   		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
				ArrayAdapter<EventItem> adapter = (ArrayAdapter<EventItem>)parent.getAdapter();
				final EventItem ei = adapter.getItem(position);
				if (ei.owner == true)
				{
					OnOneClickListener positiveClickListener = new OnOneClickListener() {
						@Override
						public void onOneClick(View v) {
							Globals.currentActivity.analyticLog("EVE delete");
							EventDeleteMessage.send(ei.eventId);

							Dialog dialog = (Dialog)v.getTag();
							dialog.cancel();			        
						}
					};

					String msg = getString(R.string.DELETE_EVENT_CONFIRM_PREFIX_MSG) + " \"" + ei.title + "\"?";
					Lib.ShowAlertDialog(getActivity(), getString(R.string.DELETE_LBL),
							msg, getString(R.string.YES_LBL), getString(R.string.NO_LBL),
							positiveClickListener, null);
				}
				return true;
			}
		});
    }
     	
	@Override
    public void onResume() 
	{
    	super.onResume();
   
		// The first fetch happens once per view creation, not on every resume.
		if (firstOnResume == true)
		{		
			firstOnResume = false;

			// On the first visit, an info overlay is shown and the fetch waits until Continue is
			// pressed. Continue stores the flag in preferences so the overlay does not appear
			// again.
			if (Globals.firstTimeEventListView == true && Globals.hideInfoPage == false)
			{
				LayoutInflater inflater = getActivity().getLayoutInflater();
				final RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.eventViewSubMainList2RL);
				final View view = inflater.inflate(R.layout.viewinfo, null);			
				TextView tv = (TextView)view.findViewById(R.id.infoLblId);			
				tv.setTypeface(font, Typeface.BOLD);
				tv.setTextSize(18);
				tv.setText(getString(R.string.INFO_VIEW_EVENT_MSG));
				rl.addView(view);
				Button btn = (Button)view.findViewById(R.id.continueId);
				btn.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v)
					{
						SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("SharedPreferencesFirstTimeEventListView", false);
						Globals.firstTimeEventListView = false;
						editor.commit();
						
						rl.removeView(view);  
						Lib.ShowProgress(getActivity());
						// A null postal code and a distance of 0 ask for the list without a
						// location limit, unlike the location dialog's request. The progress
						// indicator stays until a receiver removes it.
						EventsMessage.send(null, 0);					
					}
				});
			}
			else
			{
				Lib.ShowProgress(getActivity());
				EventsMessage.send(null, 0);
			}
		}
    }  
	
	void performSearch()
	{
		// applyFilter reads the search text straight from this field, so re-filtering is all that
		// is needed.
		EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
		Lib.hideSoftKeyboard(getActivity(), et);
		
		initEventList();
		initView();
	}

	void cancelSearch()
	{
		EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
		Lib.hideSoftKeyboard(getActivity(), et);
		
		// Clearing the text before re-filtering makes applyFilter keep every event again.
		et.setText("");
		
		initEventList();
		initView();
	}
	
	void performFilterByLocation()
	{
		// Shows the postal code and distance dialog, filled in with the last values.
		if (filterByLocationDialogExists == false)
		{
			// Guards against opening a second location dialog while one is already showing. Each
			// button clears the flag, and so does cancelling the dialog.
			filterByLocationDialogExists = true;
			
			final Dialog dialog = new Dialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.listeventsearchbylocationdialog);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d)
				{
					filterByLocationDialogExists = false;
				}
			});

			EditText et = (EditText)dialog.findViewById(R.id.zipCodeSearchETId);
			et.setText(zipCodeSearchStr);
			EditText et1 = (EditText)dialog.findViewById(R.id.distanceSearchETId);
			et1.setText(distanceSearchStr);
			
			// Outside the US locale, the labels ask for a postal code and kilometres.
			if (!Locale.getDefault().toString().equals(Locale.US.toString()))
			{
				TextView tv = (TextView)dialog.findViewById(R.id.zipCodeSearchLblId);
				tv.setText(getString(R.string.EVENT_POSTALCODE_LBL));
				
				TextView tv1 = (TextView)dialog.findViewById(R.id.milesTV);
				tv1.setText(getString(R.string.EVENT_SEARCH_KM_LBL));
			}

			Button btn = (Button)dialog.findViewById(R.id.dialogButtonOK);
			btn.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v)
				{
					EditText et = (EditText)dialog.findViewById(R.id.zipCodeSearchETId);
					zipCodeSearchStr = et.getText().toString().trim();
					EditText et1 = (EditText)dialog.findViewById(R.id.distanceSearchETId);
					distanceSearchStr = et1.getText().toString().trim();
					
					et = (EditText)dialog.findViewById(R.id.zipCodeSearchETId);
					filterByLocationDialogExists = false;
					// Both fields are needed. If either is blank, both are cleared and nothing is
					// sent.
					if (zipCodeSearchStr.equals("") || distanceSearchStr.equals(""))
					{
						zipCodeSearchStr = "";
						distanceSearchStr = "";
						dialog.dismiss();					
					}
					else
					{
						Lib.hideSoftKeyboard(getActivity(), et, 2);
						et1 = (EditText)dialog.findViewById(R.id.distanceSearchETId);
						Lib.hideSoftKeyboard(getActivity(), et1, 2);
						dialog.dismiss();					
						
						// Re-filters the local data at once. The server's reply later replaces
						// eventList with the results for that location.
						initEventList();
						initView();
						
						int distance = Integer.valueOf(distanceSearchStr);

						// Convert kilometers to miles.
						if (!Locale.getDefault().toString().equals(Locale.US.toString()))
						{
							// The server takes miles, and the result is truncated. For example, 10
							// km × 0.621371 = 6.21, which is sent as 6.
							distance = (int)((float)distance * 0.621371F);
						}
						
						// Send request.
						Lib.ShowProgress(getActivity());
						EventsMessage.send(zipCodeSearchStr, distance);
					}
				}
			});

			Button btn1 = (Button)dialog.findViewById(R.id.dialogButtonCancel);
			btn1.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v)
				{
					// Cancelling clears the location search and only re-filters locally. No new
					// request is sent, so eventList keeps the last reply.
					zipCodeSearchStr = "";
					distanceSearchStr = "";
					filterByLocationDialogExists = false;
					
					EditText et = (EditText)dialog.findViewById(R.id.zipCodeSearchETId);
					Lib.hideSoftKeyboard(getActivity(), et, 2);
					EditText et1 = (EditText)dialog.findViewById(R.id.distanceSearchETId);
					Lib.hideSoftKeyboard(getActivity(), et1, 2);
					dialog.dismiss();					
					
					initEventList();
					initView();
				}
			});

			dialog.show();
		}
	}
	
	void performFilter()
	{
		// Guards against stacking filter dialogs. The flag is cleared by a filter choice, by any
		// touch the dialog passes to its touch listener, or by cancelling the dialog.
		if (filterDialogExists == false)		
		{
			filterDialogExists = true;
			filterLbls.clear();
			
			// Row labels come from EventType.toStringArray, and the icons are listed in the same
			// index order. onOneTouchUp maps index 0 to ALL, 1 to GEOGRAPHIC, 2 to TELEPHONE and 3
			// to WEB.
			String[] itemLbls = Types.EventType.toStringArray();
			int[] itemDrawables = new int[] {
				R.drawable.icon_event_filter_geographic_telephone,
				R.drawable.icon_event_filter_geographic,
				R.drawable.icon_event_filter_telephone,
				R.drawable.icon_event_filter_internet};
		
			final CustomDialog dialog = new CustomDialog(getActivity());
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.listsearchbydialog);
			dialog.setCanceledOnTouchOutside(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface d)
				{
					filterDialogExists = false;
				}
			});
			dialog.setOnTouchEventListener(new OnTouchEventListener()
			{
				public boolean onTouchEvent(MotionEvent event)
		    	{
					// Cancel if touch is outside dialog area.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						filterDialogExists = false;
					}
					return true;
		    	}
			});		
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
			TextView tv = (TextView)dialog.findViewById(R.id.listSearchByTitle);
			tv.setTypeface(font, Typeface.NORMAL);
			tv.setTextSize(16);
			
			OnOneTouchListener onTouchListener =
				new OnOneTouchListener() 
			{
				@Override
				public boolean onOneTouchDown(View view, MotionEvent event) 
				{
					// Both the icon and the label of a row carry the row index as their tag and
					// share this listener. The size check skips tags that have no label yet.
					int index = (Integer)view.getTag();
					
					if (filterLbls.size() > index)
					{
						TextView tv = filterLbls.get(index);
						tv.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
					}
					return true;
				}
				
				@Override
				public boolean onOneTouchUp(View view, MotionEvent event) 
				{
					int index = (Integer)view.getTag();
					
					if (filterLbls.size() > index)
					{
						TextView tv = filterLbls.get(index);
						tv.setTextColor(Color.WHITE);
						
						// Shows the chosen type's icon on the main filter button, so the active
						// filter can be seen after the dialog closes.
						ImageView iv = (ImageView)parentView.findViewById(R.id.eventListFilterList2IV);
					
						if (index == 0)
						{
							iv.setImageResource(R.drawable.icon_event_filter_geographic_telephone);
							filterByType = EventType.ALL;
						}
						else if (index == 1)
						{
							iv.setImageResource(R.drawable.icon_event_filter_geographic);
							filterByType = EventType.GEOGRAPHIC;
						}
						else if (index == 2)
						{
							iv.setImageResource(R.drawable.icon_event_filter_telephone);
							filterByType = EventType.TELEPHONE;
						}
						else if (index == 3)
						{
							iv.setImageResource(R.drawable.icon_event_filter_internet);
							filterByType = EventType.WEB;
						}
						dialog.dismiss();
						// The flag is cleared here by hand because dismiss does not run the cancel
						// listener.
						filterDialogExists = false;
						initEventList();
						initView();
					}
					return true;
				}
			};
			LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.listSearchByLL);			
			for (int index = 0; index < itemLbls.length; index++)
			{
				LinearLayout rowLl = new LinearLayout(getActivity());
				rowLl.setOrientation(LinearLayout.HORIZONTAL);
				LinearLayout.LayoutParams paramsRowLL =
					new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, Lib.convertDpToPixel(getActivity(), 10));

				ImageView iv = new ImageView(getActivity());
				iv.setImageResource(itemDrawables[index]);
				iv.setTag(Integer.valueOf(index));
				iv.setOnTouchListener(onTouchListener);
				rowLl.addView(iv);
				
				TextView tv1 = new TextView(getActivity());
				filterLbls.add(tv1);
				LinearLayout.LayoutParams paramsLL =
					new LinearLayout.LayoutParams(
						android.view.ViewGroup.LayoutParams.MATCH_PARENT,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, 0);
				tv1.setTypeface(font, Typeface.NORMAL);
				tv1.setTextSize(16);
				tv1.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));
				tv1.setText(itemLbls[index]);
				tv1.setTag(Integer.valueOf(index));
				tv1.setClickable(true);
				tv1.setOnTouchListener(onTouchListener);
				rowLl.addView(tv1, paramsLL);
				ll.addView(rowLl, paramsRowLL);
			}
			dialog.show();
		}
	}
	
	public void initMonthView()
	{
		// Rebuilds the calendar from the start. The old view is removed and eventListByDay starts
		// empty until initEventList fills it.
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.eventListRL);	

		if (monthView != null)
		{
			rl.removeView(monthView);
		}
		eventListByDay = new HashMap<Calendar, ArrayList<EventItem>>();

		// Dates of all events, not the filtered ones, so the calendar marks every event day.
		Calendar[] days = new Calendar[eventList.size()];
		int index = 0;
		for (EventItem eventItem : eventList)
		{
			days[index] = eventItem.date;
			index++;
		}
		monthView = new MonthView(getActivity(),
				days, 
				new OnSelectDateListener() 
		{ 
			@Override 
			public void onSelectDate() 
			{ 
				if (monthView == null)
				{
					selectedDate = Lib.cloneOnlyDate(Calendar.getInstance());
				}
				else
				{
					selectedDate = monthView.getSelectedDate();
				}
				
				// Finds the picked day's events. The key must equal a date-only calendar, and a
				// day with no events gets an empty list.
				ArrayList<EventItem> selectedDayList = eventListByDay.get(selectedDate);
				if (selectedDayList == null)
				{
					selectedDayList = new ArrayList<EventItem>(); 
				}

				eventListAdapter = new EventListAdapter(EventListView.this, selectedDayList); 

				ListView lv = null;
				// The list view may not exist yet when the first date is selected. In that case
				// the adapter is built but not attached.
				try {
					lv = (ListView)getListView();
				} catch (Exception e) { }
				if (lv != null) {
					getListView().setScrollingCacheEnabled(false); 
					setListAdapter(eventListAdapter); 
					eventListAdapter.notifyDataSetChanged();
				}
			} 
		}, 
		
		new OnHeightListener()
		{
			@Override
			public void onHeight(int height)
			{
				// The list's top margin becomes the calendar height plus 38 dp. For example, 600
				// px at a density of 2 gives 676 px.
				monthViewHeight = height; // Store received height.
				
				// Shift the list below the monthview.
				try
				{
					ListView lv = (ListView)getListView();
					if (lv != null)
					{
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
						params.setMargins(params.leftMargin, monthViewHeight + Lib.converDpToPixel(getActivity(), listExtraTop), params.rightMargin, params.bottomMargin);
						lv.setLayoutParams(params);
					}
				}
				catch (Exception e)
				{
					
				}
			}
		});
		
		monthView.setId(2147483641);

		// In list mode the calendar stays attached but hidden, with 0×0 params so it takes no
		// space.
		if (Globals.eventListViewType == ViewType.VIEW_MONTH)
		{
			monthView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Lib.converDpToPixel(getActivity(), monthExtraTop), 0, 0);
			monthView.setLayoutParams(params);
		}
		else
		{
			monthView.setVisibility(View.INVISIBLE);
			monthView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		rl.addView(monthView);
		
		// Selects the previously picked day again after a rebuild.
		if (selectedDate != null)
		{
			monthView.setSelectedDate(selectedDate);
		}
	}	
	
    public void initEventList()
	{
		// Refreshes filteredEventList first, because the day groups below are built from it.
		applyFilter();

		eventListByDay.clear();
		
		for (EventItem eventItem : filteredEventList)
		{
			// Events at different times on the same day share one key. For example, events at
			// 09:00 and 18:00 on the 5th both go into the 5th's list.
			Calendar dayOnly = Lib.cloneOnlyDate(eventItem.date);
			ArrayList<EventItem> eventItemsByDay;
			if (eventListByDay.containsKey(dayOnly))
			{
				eventItemsByDay = eventListByDay.get(dayOnly);
			}
			else
			{
				eventItemsByDay = new ArrayList<EventItem>();
				eventListByDay.put(dayOnly, eventItemsByDay);
			}
			eventItemsByDay.add(eventItem);
		}
		
		// Starts with today's events as the adapter. initView, which callers run right after,
		// replaces this for the current mode.
		ArrayList<EventItem> selectedDayList = eventListByDay.get(Lib.cloneOnlyDate(Calendar.getInstance()));
		if (selectedDayList == null)
		{
			selectedDayList = new ArrayList<EventItem>(); 
		}
		
		eventListAdapter = new EventListAdapter(this, selectedDayList);
		getListView().setScrollingCacheEnabled(false);
		setListAdapter(eventListAdapter);
		
		// The month markers use every event, not only the filtered ones.
		Calendar[] days = new Calendar[eventList.size()];
		int index = 0;
		for (EventItem eventItem : eventList)
		{
			days[index] = eventItem.date;
			index++;
		}
		monthView.initEvents(days);
	}
    
    public void changeView()
    {
    	if (Globals.eventListViewType == ViewType.VIEW_LIST)
    	{
    		// Globals.setEventListView stores the new mode, and initView then redraws the screen
    		// for it.
    		Globals.setEventListView(getActivity(), ViewType.VIEW_MONTH);
    	}
    	else
    	{
    		Globals.setEventListView(getActivity(), ViewType.VIEW_LIST);
    	}
    	initView();
    }
    
    public void initView()
    {    	
		// Check if month view option is set.
		if (Globals.eventListViewType == ViewType.VIEW_MONTH)
		{
			footerCenterLeftBtn.setBackgroundResource(R.drawable.leftround_rightsquare_edittext_appgreendark1_small);
			footerCenterRightBtn.setBackgroundResource(R.drawable.rightround_leftsquare_edittext_appgreen_small);

			monthView.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, Lib.converDpToPixel(getActivity(), monthExtraTop), 0, 0);
			monthView.setLayoutParams(params);
			
			ListView lv = (ListView)getListView();
			RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams)lv.getLayoutParams();
			params1.setMargins(params1.leftMargin, monthViewHeight + Lib.converDpToPixel(getActivity(), monthExtraTop), params1.rightMargin, params1.bottomMargin);
			lv.setLayoutParams(params1);

			// Items flagged headerRow are removed in place from every day list, so the month
			// mode's day list holds only real events.
			for (ArrayList<EventItem> values : eventListByDay.values())
			{
				for (Iterator<EventItem> it = values.iterator(); it.hasNext(); )
				{
					EventItem value = it.next();
					if (value.headerRow == true)
					{
						it.remove();
					}
				}
			}
			
			// Shows the selected day's events from the filtered groups. A day with no events gets
			// an empty list.
			ArrayList<EventItem> selectedDayList = eventListByDay.get(monthView.getSelectedDate());
			if (selectedDayList == null)
			{
				selectedDayList = new ArrayList<EventItem>(); 
			}
			eventListAdapter = new EventListAdapter(this, selectedDayList);
			getListView().setScrollingCacheEnabled(false);
			setListAdapter(eventListAdapter);
			
			// Search and filter controls are hidden in month mode, but any filter already applied
			// still shapes eventListByDay.
			Button b = (Button)parentView.findViewById(R.id.eventListFilterList2B);
			b.setVisibility(View.INVISIBLE);
			Button b1 = (Button)parentView.findViewById(R.id.eventListFilterListB);
			b1.setVisibility(View.INVISIBLE);
			EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
			et.setVisibility(View.INVISIBLE);
		}
		else
		{			
			footerCenterLeftBtn.setBackgroundResource(R.drawable.leftround_rightsquare_edittext_appgreen_small);
			footerCenterRightBtn.setBackgroundResource(R.drawable.rightround_leftsquare_edittext_appgreendark1_small);
				
			monthView.setVisibility(View.INVISIBLE);
			monthView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));

			// List mode gives filteredEventList straight to the adapter.
			eventListAdapter = new EventListAdapter(this, filteredEventList);
			setListAdapter(eventListAdapter);
			
			ListView lv = (ListView)getListView();
			RelativeLayout.LayoutParams paramsLV = (RelativeLayout.LayoutParams)lv.getLayoutParams();
			paramsLV.setMargins(paramsLV.leftMargin, Lib.converDpToPixel(getActivity(), listExtraTop + marginTop), paramsLV.rightMargin, Lib.converDpToPixel(getActivity(), 35));

			Button b = (Button)parentView.findViewById(R.id.eventListFilterList2B);
			b.setVisibility(View.VISIBLE);
			Button b1 = (Button)parentView.findViewById(R.id.eventListFilterListB);
			b1.setVisibility(View.VISIBLE);
			EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
			et.setVisibility(View.VISIBLE);
		}
		monthView.invalidate();
		eventListAdapter.notifyDataSetChanged();
		
		// Redraw footer to stay on top.
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.eventsubMainListView2FooterRL);
		// Keeps the footer drawn above the month view and list after their layout changes.
		rl.bringToFront();
	}
	   
	public void createNewEventView(EventItem eventItemArg, boolean readOnly)
	{
		Fragment newFragment = new EventView();
		Bundle b = new Bundle();
		if (b != null)
		{
			// Uses the current time when no day has been picked. Otherwise it copies the picked
			// date and sets the hour field from the current time, leaving selectedDate itself
			// unchanged.
			if (selectedDate == null)
			{
				b.putSerializable("SelectedDate", Calendar.getInstance());
			}
			else
			{
				Calendar selectedDateWithHour = (Calendar)selectedDate.clone();
				selectedDateWithHour.set(Calendar.HOUR, Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
				
				b.putSerializable("SelectedDate", selectedDateWithHour);
			}
			b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);

			b.putSerializable("EventItem", eventItemArg);	
			b.putBoolean("EventItemReadOnly", readOnly);	
			// Categories and hide-row flags travel as plain arrays in the same order as the static
			// lists.
			b.putStringArray("EventCategories", eventCategories.toArray(new String[eventCategories.size()]));
			b.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[eventCategoriesNonRestricted.size()]));
			b.putStringArray("EventCategoriesRestricted", eventCategoriesRestricted.toArray(new String[eventCategoriesRestricted.size()]));
			boolean[] eventCategoriesHideRowsB = Lib.convertBooleanArraytobooleanArray(eventCategoriesHideRows);
			b.putBooleanArray("EventCategoriesHideRows", eventCategoriesHideRowsB);
			// Language data is sent only when the last reply included a Languages array.
			if (languages != null)
			{
				b.putSerializable("Languages", languages);
				b.putSerializable("DefaultLanguage", defaultLanguage);
			}
			
			newFragment.setArguments(b);
			FragmentUtil.add(newFragment);
		}
	} 

	public void applyFilter()
	{
		filteredEventList = new ArrayList<EventItem>();
		
		// Empty list text view
		TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
		emptyText.setVisibility(View.INVISIBLE);
		
		EditText et = (EditText)parentView.findViewById(R.id.searchEventListET);
		// Matching ignores case and looks for a substring. For example, "yoga" matches the title
		// "Morning Yoga". The else-if adds an event once even when both its title and description
		// match.
		String searchText = et.getText().toString().trim().toUpperCase();
		if (searchText.length() > 0)
		{
			for (EventItem event : eventList)
			{
				if (event.title != null && event.title.toUpperCase().contains(searchText))
				{
					filteredEventList.add(event);
				}
				else if (event.description != null && event.description.toUpperCase().contains(searchText))
				{
					filteredEventList.add(event);
				}
			}
		}
		else
		{			
			filteredEventList.addAll(eventList);
		}
		// The type filter runs after the text search, so both limits apply together.
		if (filterByType != Types.EventType.ALL)
		{
			ArrayList<EventItem> removeList = new ArrayList<EventItem>();
			for (EventItem event : filteredEventList)
			{
				if (event.type != filterByType)
				{
					removeList.add(event);
				}
			}
			filteredEventList.removeAll(removeList);
		}
		
		// The empty-list label shows only when no event passes both filters.
		if (filteredEventList.size() == 0)
		{
			// Set empty list text view
			emptyText.setVisibility(View.VISIBLE);
		}
	}
	
	public void keyboardToolbarSearchSearchCB(View v)
	{
		performSearch();	
	}

	public void keyboardToolbarSearchCloseCB(View v)
	{
		cancelSearch();	
	}

	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
      	  // A missing msgType becomes −1, which matches no case, so messages for other types are
      	  // ignored.
      	  int msgType = intent.getIntExtra("msgType", -1);
      	  switch (msgType)
      	  {
      	  case 11:
      	  case 12:
      	  case 22:
      	  case 23:
      	  case 31:
      	  case 32:

      		  try  {	      			  
      			  // Removes the progress indicator before parsing. Any exception while parsing or
      			  // handling is swallowed, and the view keeps its current data.
      			  Lib.RemoveProgress();

	      		  String jsonStr = intent.getStringExtra("msgMsg");
	      		  
	      		  if (jsonStr != null)
	      		  {
		      		  JSONObject jsonObj = new JSONObject(jsonStr);

		      		  handleMsg(msgType, jsonObj);
	      		  }
      		  }
      		  catch (Exception e)
      		  {
      		  }
      		  break;
      	  }
      	}
    };
    
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	  	  int msgType = intent.getIntExtra("msgType", -1);
	  	  switch (msgType)
	  	  {
	  	  case 11:
	  	  case 12:
	  	  case 22:
	  	  case 23:
	  	  case 31:
	  	  case 32:
	  		  try  {	      			  
	      		  // A missing progress type falls back to PROGRESS_RETRY2, and any value other
	      		  // than RETRY1 shows the RETRY2 display.
	      		  ProgressViewType progressType = 
	      			ProgressViewType.of(intent.getIntExtra("msgProgressType", ProgressViewType.PROGRESS_RETRY2.getValue()));
	      		  
	      		  if (progressType == ProgressViewType.PROGRESS_RETRY1)
	      		  {
	      			  Lib.ShowProgressRetry1(Globals.currentActivity, ProgressViewType.PROGRESS_RETRY1);
	      		  }
	      		  else
	      		  {
	      			  Lib.ShowProgressRetry2(Globals.currentActivity, ProgressViewType.PROGRESS_RETRY2);
	      		  }
	  		  }
	  		  catch (Exception e)
	  		  {
	  		  }
	  		  break;
	  	  }
	  	}
	};

	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	  	  int msgType = intent.getIntExtra("msgType", -1);
	  	  switch (msgType)
  	  	  {
	  	  case 11:
	  	  case 12:
	  	  case 22:
	  	  case 23:
	  	  case 31:
	  	  case 32:
	          try {
	          	  // The error dialog is shown only while the activity is visible. Otherwise
	          	  // pendingPop is set so the screen can be dealt with later.
	          	  if (NmApplication.isActivityVisible() == true)
	              {
	          		  Lib.RemoveProgress();
	          		  Lib.ShowErrorAlertDialog(null, false);	          	  
	              }
	              else
	              {
	        		  pendingPop = true; // Set activity to be popped later when visible.
	          	  }
	          }
	          catch (Exception e)
	          {
	          }
	    	  break;
	  	  }
	  	}
	};

	private void handleMsg(int msgType, JSONObject responseObj)
    {
		Log.i("JSON", responseObj.toString());

     	  if (responseObj != null)
     	  {
    		  int status;
    		  String text = null;
    		  try
    		  {
    			  // A reply with no readable Status shows the network error dialog and stops here.
    			  status = responseObj.getInt("Status");
      		  }
      		  catch (JSONException e)
      		  {
          		  Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
          				  getActivity().getString(R.string.NETWORK_ERROR_MSG),
          				  getActivity().getString(R.string.OK_LBL));
      			  return;
      		  }
      		  
    		  try
    		  {
    			  text = responseObj.getString("Text");
      		  }
      		  catch (JSONException e)
      		  {
      		  }

    		  // Only Status 1 changes any data. Any other status leaves the list as it is.
    		  if (status != 1)
    		  {
    			  if (text == null)
    			  {
    				  getActivity().getString(R.string.NETWORK_ERROR_MSG);
    			  }
    		  }
    		  else
    		  { 
    		      switch (msgType)
    		      {
    		      // Replaces the whole event list from the Events array, together with the
    		      // location fields, reminder setting, categories and languages.
    		      case 11: 
    		    	  try  {
    		    		  
    		    		  if (!responseObj.isNull("PostalCode"))
    		    		  {
	    				  		zipCodeSearchStr = responseObj.getString("PostalCode");
    		    		  }
    		    		  if (!responseObj.isNull("DistanceInMile"))
    		    		  {
	    				  		distanceSearchStr = responseObj.getString("DistanceInMile");
    		    		  }
    					  
    		    		  remindersEnabled = false;
    		    		  try {
    		    			  int reminderEnabledInt = responseObj.getInt("RemindersEnabled");
    		    			  if (reminderEnabledInt == 1) {
    		    				  remindersEnabled = true;
    		    			  }
    		    		  } catch (JSONException e) {
    		    		  }
    		    		  
    				      JSONArray array = responseObj.getJSONArray("Events");
    				      
    				      // Each item is added to the list before its fields are filled, so every
    				      // array entry gives an event even if its row is partly malformed.
    				      eventList = new ArrayList<EventItem>();
    				      for (int i = 0; i < array.length(); i++)
    				      {
    				    	  JSONObject row = array.getJSONObject(i);
    			    		  
    				    	  EventItem eventItem = new EventItem();
    				    	  eventList.add(eventItem);
    				    	  
    				    	  addItemsToEvent(row, eventItem);
    				      }
			    		  
    				      if (!responseObj.isNull("Categories"))
    				      {		    						
    				    	  JSONArray argcategoriesJSON = responseObj.getJSONArray("Categories");    						
    				    	  eventCategories.clear();
    				    	  eventCategoriesNonRestricted.clear();
    				    	  eventCategoriesRestricted.clear();
    				    	  eventCategoriesHideRows.clear();
    				    	  for (int i=0;i<argcategoriesJSON.length();i++)
    				    	  {
    				    		  JSONObject jsonObj = argcategoriesJSON.getJSONObject(i);
    				    		  if ( ! jsonObj.isNull("CategoryName"))
    				    		  {
     				    			  String categoryName = jsonObj.getString("CategoryName");
    				    			  eventCategories.add(new String(categoryName));
    				    		  }
    				    		  
    				    		  // If restricted, then it's added to eventCategoriesRestricted list
    				    		  if (! jsonObj.isNull("CategoryName"))
    				    		  {
    				    			  // CategoryHideRows is read as a string and then parsed, so
    				    			  // "0" gives false and any other number, such as "2", gives
    				    			  // true. A missing key throws a JSONException, which ends the
    				    			  // rest of this case through the outer catch.
    				    			  int i_CategoryHideRows = Integer.parseInt(jsonObj.getString("CategoryHideRows"));
    				    			  if (i_CategoryHideRows==0)
    				    			      eventCategoriesHideRows.add(false);
    				    			  else
    				    				  eventCategoriesHideRows.add(true);
    				    				  
    				    			  String categoryRestricted = jsonObj.getString("Restricted");
    				    			  // Only the string "1" counts as restricted. Any other value
    				    			  // puts the name in the non-restricted list.
    				    			  if (categoryRestricted != null && categoryRestricted.equals("1"))
    				    			  {
    				    				  String categoryName = jsonObj.getString("CategoryName");
    				    				  eventCategoriesRestricted.add(new String(categoryName));
    				    			  }
    				    			  else
    				    			  {
    				    				  String categoryName = jsonObj.getString("CategoryName");
    				    				  eventCategoriesNonRestricted.add(new String(categoryName));
    				    			  }
    				    		  }
    				    	  }
    				      }
    				      else
    				      {
    				    	  eventCategories.clear();
    				    	  eventCategoriesRestricted.clear();
    				    	  eventCategoriesNonRestricted.clear();
    				    	  eventCategoriesHideRows.clear();
    				      }
    				      try {
    				    	  JSONArray jsonArray = responseObj.getJSONArray("Languages");
    				    	  // Each language object becomes a map of its keys to string values. A
    				    	  // value that cannot be read is stored as an empty string.
    				    	  languages = new ArrayList<HashMap<StringSerializable,StringSerializable>>();
    				    	  for (int i=0;i<jsonArray.length();i++)
    				    	  {
    				    		  JSONObject jsonObj = jsonArray.getJSONObject(i);
    				    		  HashMap<StringSerializable, StringSerializable> hm = new HashMap<StringSerializable, StringSerializable>();
    				    		  languages.add(hm);
	    				    	  @SuppressWarnings("unchecked")
	    				    	  Iterator<String> iter = (Iterator<String>)jsonObj.keys();
	    				    	  while (iter.hasNext()) {
	    				    		  StringSerializable key = new StringSerializable((String)iter.next());
	    				    		  StringSerializable value = new StringSerializable("");
	    				    		  try {
	    				    			  value = new StringSerializable((String)jsonObj.get(key.str));
	    				    		  } catch (JSONException e) {
	    				    		  }
	    				    		  hm.put(key, value);
	    				    	  }
    				    	  }
    				      } catch (JSONException e) {
    				    	  languages = null;
    				      }
    				      try {
    				    	  JSONObject jsonObj = responseObj.getJSONObject("DefaultLanguage");
    				    	  defaultLanguage = new HashMap<StringSerializable, StringSerializable>();
    				    	  @SuppressWarnings("unchecked")
    				    	  Iterator<String> iter = (Iterator<String>)jsonObj.keys();
    				    	  while (iter.hasNext()) {
    				    		  StringSerializable key = new StringSerializable((String)iter.next());
    				    		  StringSerializable value = new StringSerializable("");
    				    		  try {
    				    			  value = new StringSerializable((String)jsonObj.get(key.str));
    				    		  } catch (JSONException e) {
    				    		  }
    				    		  defaultLanguage.put(key, value);
    				    	  }
    				      } catch (JSONException e) {
    				    	  defaultLanguage = null;
    				      }
    				      // Sorts before rebuilding, so the list and the day groups follow
    				      // EventItemComparator's order.
    				      Collections.sort(eventList, new EventItemComparator());
    				      
    				      initEventList();
    				      initView();
    		    	  }
    		    	  catch (JSONException e)
    		    	  {
    		    	  }
    		    	  break;
    		    
    		      // Appends the single event from the Event object, then sorts and rebuilds.
    		      case 12: 
    		    	  try  {
    				      JSONObject row = responseObj.getJSONObject("Event");
			    		  
    				      EventItem eventItem = new EventItem();
    				      eventList.add(eventItem);

    				      addItemsToEvent(row, eventItem);
    				      
			    		  Collections.sort(eventList, new EventItemComparator());

    				      initEventList();
    				      initView();
    		    	  }
    		    	  catch (JSONException e)
    		    	  {
    		    	  }
    		    	  break;
    		    	  
    		      // Finds the existing event by EventId and updates it in place with the fields in
    		      // the reply. An id that is missing is treated as 0.
    		      case 22: 
    		      case 23: 
    		      case 32: 
    		    	  try  {
    					  JSONObject row = responseObj.getJSONObject("Event");

    					  int eventId = 0;
    					  if (!row.isNull("EventId"))
    					  {
    						  eventId = row.getInt("EventId");
    					  }

    					  EventItem eventItem = null;
    					  for(EventItem eventListItem : eventList)
    				      {
    						  if (eventListItem.eventId == eventId)
    				    	  {
    				    		  eventItem = eventListItem;
    				    		  break;
    				    	  }
    				      }
    				    
    				      addItemsToEvent(row, eventItem);

			    		  Collections.sort(eventList, new EventItemComparator());
			    		  
    				      initEventList();
    				      initView();
    		    	  }
    		    	  catch (JSONException e)
    		    	  {
    		    	  }
    		    	  break;
    		      	  
    		      // Collects the events whose ids are in the Events array, removes them from
    		      // eventList, and then rebuilds the views.
    		      case 31:
    		    	  try
    		    	  {
    		    		  ArrayList<EventItem> delArray = new ArrayList<EventItem>();
    		    		  JSONArray array = responseObj.getJSONArray("Events");
    		    		  for (int i = 0; i < array.length(); i++)
    		    		  {
    		    			  JSONObject row = array.getJSONObject(i);
    		    			  int eventId = row.getInt("EventId");

    		    			  for (EventItem eventItem : eventList)
    		    			  {
    		    				  if (eventId == eventItem.eventId)
    		    				  {
    		    					  delArray.add(eventItem);
    		    					  break;
    						      }
    		    			  }
    		    		  }
    		    		  for (EventItem eventItem : eventList) 
    		    		  {
    		    			  eventListAdapter.remove(eventItem);
    		    		  }
    		    		  eventList.removeAll(delArray);
    		    		  
			    		  Collections.sort(eventList, new EventItemComparator());

    					  initEventList();
    				      initView();
    		    	  }
    		    	  catch (JSONException e)
    		    	  {
    		    	  }
    		    	  break;
    		      }
    		  }
     	  }
    }

	public void addItemsToEvent(JSONObject row, EventItem eventItem)
	{
		try
	    {
			// Only fields present in the row are written, so a partial update keeps the other
			// values. The counts, location and the three enum fields are the exception: they fall
			// back to −1, null or fixed defaults when missing.
			if (!row.isNull("DateTime"))
			{
				// The server's date-time string is turned into local time before it is parsed into
				// the Calendar.
				eventItem.date = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
			}
			if (!row.isNull("Title"))
			{
			    eventItem.title = row.getString("Title");
			}
			if (!row.isNull("CreatedByFirstName"))
			{
				eventItem.createdByFirstName = row.getString("CreatedByFirstName");
			}
			if (!row.isNull("CreatedByLastName"))
			{
			    eventItem.createdByLastName = row.getString("CreatedByLastName");
			}
			if (!row.isNull("Description"))
			{
			    eventItem.description = row.getString("Description");
			}
			if (!row.isNull("Type"))
			{
				eventItem.type = EventType.of(row.getInt("Type"));
			}
			if (!row.isNull("ZipCode"))
			{
				eventItem.zipCode = row.getString("ZipCode");
			}
			if (!row.isNull("Telephone"))
			{
				eventItem.telephone = row.getString("Telephone");
			}

			eventItem.numberOfInvitees = -1;
			if (!row.isNull("NumberOfInvitees"))
			{
				eventItem.numberOfInvitees = row.getInt("NumberOfInvitees");
			}
			eventItem.numberOfAttendees = -1;
			if (!row.isNull("NumberOfAttendees"))
			{
				eventItem.numberOfAttendees = row.getInt("NumberOfAttendees");
			}
			if (!row.isNull("Category"))
			{
				eventItem.category = row.getString("Category");
			}			
			if (!row.isNull("Street"))
			{
				eventItem.street = row.getString("Street");
			}
			if (!row.isNull("City"))
			{
				eventItem.city = row.getString("City");
			}
			if (!row.isNull("State"))
			{
				eventItem.state = row.getString("State");
			}
			if (!row.isNull("Country"))
			{
				eventItem.country = row.getString("Country");
			}
			
			if (!row.isNull("EventId"))
			{
				eventItem.eventId = row.getInt("EventId");
			}
			if (!row.isNull("Owner"))
			{
				int ownerInt = row.getInt("Owner");
				// Integer flags count as true only when greater than 0.
				eventItem.owner = ownerInt > 0 ? true : false;
			}
			if (!row.isNull("Attending"))
			{
				int attendingInt = row.getInt("Attending");
				eventItem.attending = attendingInt > 0 ? true : false;
			}
			if (!row.isNull("Reminder"))
			{
				int reminderInt = row.getInt("Reminder");
				eventItem.reminder = reminderInt > 0 ? true : false;
			}
			// A location is set only when both Lat and Lon are present. Otherwise any earlier
			// location is cleared.
			if (!row.isNull("Lat") && !row.isNull("Lon"))
			{
				eventItem.location = new Location("");
				eventItem.location.setLatitude(row.getDouble("Lat"));
				eventItem.location.setLongitude(row.getDouble("Lon"));
			}
			else
			{
				eventItem.location = null;
			}
			// Defaults when the field is missing: YES for public, NO for global, EVERYONE for
			// audience.
			if (!row.isNull("Public"))
			{
				eventItem.publicType = EventPublicType.of(row.getInt("Public"));
			}
			else
			{
				eventItem.publicType = EventPublicType.YES;
			}
			if (!row.isNull("Global"))
			{
				eventItem.globalType = EventGlobalType.of(row.getInt("Global"));
			}
			else
			{
				eventItem.globalType = EventGlobalType.NO;
			}
			if (!row.isNull("Audience"))
			{
				eventItem.audience = EventAudienceType.of(row.getInt("Audience"));
			}
			else
			{
				eventItem.audience = EventAudienceType.EVERYONE;
			}
	    }
	    catch (JSONException e)
	    {
	    }
	}
}
