/*
 * Shows one event as a read-only detail page or as an editable form for a new or existing event,
 * and sends the user's edits, attendance choices and invitations to the server. onCreateView reads
 * the fragment arguments, inflates either the view or the edit layout into the body, and wires the
 * buttons, the keyboard toolbar and three local broadcast receivers before requesting the country
 * list. initView fills the form from eventItemArg, decides which controls are locked, and sets the
 * tag that picks the main button's action. Replies reach handleMsg through the receivers; it
 * updates eventItemArg and calls initView again, so initView must cope with repeated calls. The
 * category lists are static and shared by every instance.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Country;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.CountryMessage;
import com.pridalor.nm.model.message.EventAttendMessage;
import com.pridalor.nm.model.message.EventMessage;
import com.pridalor.nm.model.message.EventModifyMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instance fields keep their values when the fragment's view is destroyed and rebuilt, which is
 * why onCreateView resets its flags first. The static category lists hold whatever the last
 * instance read from its arguments.
 */
@SuppressWarnings("deprecation")
public class EventView extends ExtFragment {
	/**
	 * -1 marks an event that is not yet stored. initView copies eventItemArg.eventId here, and the
	 * save path passes it to sendNewEvent, where -1 chooses a create message and any other value a
	 * modify message.
	 */
	int currentEventId=-1;
	
	/**
	 * onCreateView replaces this with a fixed-size list from Arrays.asList, so nothing may add to
	 * it after the arguments are read. modifyEvent turns all four lists back into arrays for the
	 * next view.
	 */
	static public List<String> eventCategories = new ArrayList<String>();
	/**
	 * initView searches this list by display string to preselect the category spinner for an
	 * existing event.
	 */
	static public List<String> eventCategoriesNonRestricted = new ArrayList<String>();
	/**
	 * Categories in this list are left out of the category spinner's adapter.
	 */
	static public List<String> eventCategoriesRestricted = new ArrayList<String>();
	/**
	 * The category spinner indexes this list by its position, and the spinner holds only
	 * non-restricted categories. Entry i must therefore describe the i-th non-restricted category,
	 * not the i-th entry of eventCategories.
	 */
	static public List<Boolean> eventCategoriesHideRows = new ArrayList<Boolean>();
	static List<Integer> inviteesToInvite = new ArrayList<Integer>();
	
	/**
	 * These address widgets are looked up in every onCreateView from whichever layout was
	 * inflated, so both layouts must carry the same ids.
	 */
	private Spinner mSpCountry, mSpState;
	private EditText mEtStreet, mEtCity;
	private ArrayAdapter<String> mStateAdapter;
	/**
	 * State names of the country chosen in mSpCountry. The field is null until the first country
	 * selection, and while it is null setupStateAdapterData leaves the state spinner empty.
	 */
	private ArrayList<String> mStates;
	private TextView mTvState, mTvCountry;
	/**
	 * Created once in the constructor, registered in onCreateView and unregistered in
	 * onDestroyView, so the same receiver objects serve each recreation of the view.
	 */
	private BroadcastReceiver onMsgReceive;
	private BroadcastReceiver onMsgProgress;
	private BroadcastReceiver onMsgError;
	
	
	/**
	 * These values are stored as the save button's tag. The touch handler compares them with
	 * equals, which matches because setTag boxes the int to an Integer and equals receives the
	 * boxed value too.
	 */
	final int saveBtnTag = 1;
	final int editBtnTag = 2;
	final int attendBtnTag = 3;
	final int cancelAttendBtnTag = 4;
 
	/**
	 * Event id sent with attend messages and passed to SendView. initView sets it from
	 * eventItemArg, and it is -1 for a new event.
	 */
	int currentEditEventId=-1;
	
	/**
	 * Set from the "Default" field of the country reply.
	 */
	private String defaultCountryAbbr;
	/**
	 * Country table from the server reply. Country helpers use it to map between names and
	 * abbreviations, so sendNewEvent and the state lookups need it loaded first.
	 */
	private JSONObject countries;
	
	/**
	 * The edit-form field that last gained focus; the keyboard toolbar's Close and Next actions
	 * start from it.
	 */
	EditText fieldInFocus;
	/**
	 * Ordered list of edit-form fields that sets the Next order. It is built only when the view is
	 * editable, so the Next action must not run in read-only mode.
	 */
	List<EditText> fields;
	ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener;
	EditText searchET;
     
	/**
	 * Set to true once a create or modify message is sent, and cleared in each onCreateView.
	 */
	boolean closeOnMsgRcv;
	
	/**
	 * The global layout listener tracks these two values, so toolbar visibility changes only when
	 * the keyboard opens, closes or changes height.
	 */
	boolean keyboardIsOpen = false;
	int prevKeyboardHeight = 0; 
	
	/**
	 * The event being shown or edited; null means a new event. handleMsg writes reply fields into
	 * it, and sendNewEvent replaces it with an object built from the form.
	 */
	public EventItem eventItemArg;
	boolean readOnly;
	
	/**
	 * Optional day chosen by the caller. A new event starts at Lib.addHour of this value, or of
	 * the current time when it is null.
	 */
	Calendar selectedDate = null;
	/**
	 * The date shown when the slider was opened; the slider reopens at it if the user picks a time
	 * in the past.
	 */
	Calendar dateTimeSliderOrigDate;
	
	/**
	 * These three values come from the arguments and are only forwarded to SendView when the
	 * invitation screen opens.
	 */
	boolean remindersEnabled;
	ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	HashMap<StringSerializable, StringSerializable> defaultLanguage;
	 
	/**
	 * Each receiver acts only on message types 12, 22, 23, 32 and 73 and ignores every other type,
	 * so broadcasts meant for other screens pass through untouched.
	 */
	public EventView() {
		onMsgReceive = new BroadcastReceiver() {
			@Override
			public void onReceive( Context context, Intent intent )
			{
		
				// A missing extra yields -1, which falls to the default branch and is ignored.
				int msgType = intent.getIntExtra("msgType", -1);
				
				switch ( msgType )
				{
			        case 12:
			        case 22:
			        case 23:
			        case 32:
			        case 73:
						try {
							// Progress is removed before parsing, so it disappears even when the
							// reply has no "msgMsg" text or fails to parse. Any exception from
							// parsing or from handleMsg is swallowed and leaves the view as it
							// was.
							Lib.RemoveProgress();
							String jsonStr = intent.getStringExtra("msgMsg");
							if (jsonStr != null)
								{
								JSONObject jsonObj = new JSONObject(jsonStr);
								handleMsg(msgType, jsonObj);
						        }
						} catch (Exception e) {
							}
						break;
					default:
						break;
				}
			}
		};

		// Chooses which retry indicator to show while a request of one of the handled types is
		// retried.
		onMsgProgress = new BroadcastReceiver() {
			@Override
			public void onReceive( Context context, Intent intent )
			{
				int msgType = intent.getIntExtra("msgType", -1);
				
				switch ( msgType )
				{
			        case 12:
			        case 22:
			        case 23:
			        case 32:
			        case 73:
						try {
							// When the extra is absent the value of PROGRESS_RETRY2 is used, so
							// only an explicit PROGRESS_RETRY1 shows the first variant.
							int progressType = intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()); 
							if (Types.ProgressViewType.of(progressType) == Types.ProgressViewType.PROGRESS_RETRY1){
								Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
							}else{
								Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
							}
						} catch (Exception e) {
							}
						break;
					default:
						break;
				}
			}
		};

		// When a request fails, the error dialog appears only while the activity is visible;
		// otherwise the inherited pendingPop flag is set and no dialog is shown.
		onMsgError = new BroadcastReceiver() {
			@Override
			public void onReceive( Context context, Intent intent )
			{
				int msgType = intent.getIntExtra("msgType", -1);
				
				switch ( msgType )
				{
			        case 12:
			        case 22:
			        case 23:
			        case 32:
			        case 73:
						try {
							if (NmApplication.isActivityVisible())
							{
								Lib.RemoveProgress();
								Lib.ShowErrorAlertDialog(null, false);
							}
							else
							{
								pendingPop = true;
							}
						} catch (Exception e) {
							}
						break;
					default:
						break;
				}
			}
		};

		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// The fragment object and its fields outlive onDestroyView, so every per-view flag is
		// reset here. Without this, a recreated view could start with the keyboard marked open or
		// with the previous item's read-only state.
		super.onCreateView(inflater, container, savedInstanceState);
    	parentView = inflater.inflate(R.layout.vieweventview, container, false);
    	
   	
    	closeOnMsgRcv = false;
    	keyboardIsOpen = false;
    	
		remindersEnabled = false;

		// Without arguments the view opens read-only with no item.
		readOnly = true;
		prevKeyboardHeight = 0;
		
		languages = null;
		defaultLanguage = null;

		// When a bundle is present it must hold all four category arrays, because Arrays.asList
		// and the boolean conversion get whatever getStringArray or getBooleanArray returns.
		// getBoolean gives false for a missing EventItemReadOnly key, so such a bundle opens the
		// edit form.
		Bundle bundle = this.getArguments();
		if (bundle != null)
		{
			eventItemArg = (EventItem)bundle.getSerializable("EventItem");
			readOnly =  bundle.getBoolean("EventItemReadOnly");
			
			eventCategories = Arrays.asList(bundle.getStringArray("EventCategories"));
			eventCategoriesNonRestricted = Arrays.asList(bundle.getStringArray("EventCategoriesNonRestricted"));
			eventCategoriesRestricted = Arrays.asList(bundle.getStringArray("EventCategoriesRestricted"));
			eventCategoriesHideRows = Lib.convertbooleanArraytoBooleanArray(bundle.getBooleanArray("EventCategoriesHideRows"));
			
			selectedDate = (Calendar) bundle.getSerializable("SelectedDate");
			
			remindersEnabled = bundle.getBoolean("memberTemplateViewRemindersEnabled");
			languages = (ArrayList<HashMap<StringSerializable, StringSerializable>>)bundle.getSerializable("Languages"); 
			defaultLanguage = (HashMap<StringSerializable, StringSerializable>)bundle.getSerializable("DefaultLanguage"); 
			
			}
 	   	
		
       	// The analytics label follows the mode: read-only logs detail, an editable form without an
       	// item logs new, and an editable form with an item logs modify.
       	if ( readOnly )
       		{
        	Globals.currentActivity.analyticLog("EVE detail");
        	}
		else if ( eventItemArg == null )
			{
        	Globals.currentActivity.analyticLog("EVE new" );
        	}
		else
			{
        	Globals.currentActivity.analyticLog("EVE modify" );
        	}

     	if (this.getActivity().getResources().getBoolean(R.bool.UseImageForToolbar))
     	{
            View header1 = (View) parentView.findViewById(R.id.eventheader);
            RelativeLayout header2 = (RelativeLayout) parentView.findViewById(R.id.eventsubMainListView2FooterRL);
            RelativeLayout header3 = (RelativeLayout) parentView.findViewById(R.id.eventsubmain2RL);
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
            header3.setBackgroundResource(R.drawable.toolbar);
       	}

		View eventSendViewNonFinal;
		RelativeLayout subMainRL = (RelativeLayout) parentView
				.findViewById(R.id.eventsubmainBodyRL);
		// Any layout left from an earlier inflation is removed first, so the body holds a single
		// event layout and findViewById cannot return a stale copy.
		RelativeLayout rlPrevious = (RelativeLayout) subMainRL
				.findViewById(R.id.eventViewViewRL);
		if (rlPrevious != null)
			subMainRL.removeView(rlPrevious);

		// Read-only mode inflates the layout rooted at eventViewViewRL and edit mode the one
		// rooted at eventViewEditRL. Later code tells the modes apart by which of these ids it
		// finds.
		if (readOnly) {
			eventSendViewNonFinal = inflater.inflate(R.layout.viewevent_view,
					null);
			RelativeLayout rl = (RelativeLayout) eventSendViewNonFinal
					.findViewById(R.id.eventViewViewRL);
		} else {
			eventSendViewNonFinal = inflater.inflate(R.layout.viewevent_edit,
					null);
			RelativeLayout rl = (RelativeLayout) eventSendViewNonFinal
					.findViewById(R.id.eventViewEditRL);
		}
		// A final copy lets the listeners below use the inflated layout.
		final View eventSendView = eventSendViewNonFinal;
		mEtCity = (EditText) eventSendView.findViewById(R.id.cityTEId);
		mEtStreet = (EditText) eventSendView.findViewById(R.id.streetTEId);
		mSpCountry = (Spinner) eventSendView.findViewById(R.id.countrySId);
		mSpState = (Spinner) eventSendView.findViewById(R.id.stateSId);
		mTvState = (TextView) eventSendView.findViewById(R.id.state_tv);
		mTvCountry = (TextView) eventSendView.findViewById(R.id.country_tv);
		subMainRL.addView(eventSendView);
		// Installs an empty state adapter at first; it is filled once the country spinner reports
		// a selection.
		setupStateAdapterData(0);
			
		// Both help controls carry the help topic for the current mode as their tag before
		// setHelpButton wires them.
		Button buttonTouchHelp = (Button) eventSendView.findViewById(R.id.ButtonTouchHelp);
		ImageView buttonHelp = (ImageView) eventSendView.findViewById(R.id.ButtonHelp);
		if (readOnly)
		{
			buttonTouchHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_EVENT_VIEW));
			buttonHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_EVENT_VIEW));
		}
		else
		{
			buttonTouchHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_EVENT_EDIT));
			buttonHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_EVENT_EDIT));
		}
		setHelpButton(eventSendView);
	
		final Button backBtn = (Button) eventSendView
				.findViewById(R.id.eventSendButtonEventSendCancel);
		// Touch-down switches to the pressed background, and touch-up restores it before running
		// the inherited back callback, so the action fires on release rather than on press.
		backBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event)
			{
				backBtn
						.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event)
			{
				backBtn
					.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				backBtnCB();
				return true;
			}
		});

		
		// These toolbar buttons are searched in the whole parentView. When the form is editable,
		// initView binds the same ids again inside the event layout.
		Button b = (Button) parentView
				.findViewById(R.id.eventkeyboardToolbarRightEntryB);
		if (b != null)
			b.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					keyboardToolbarEntryNextCB(v);
				}
			});
		b = (Button) parentView
				.findViewById(R.id.eventSendkeyboardToolbarLeftEntryB);
		if (b != null)
			b.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v) {
					keyboardToolbarEntryCloseCB(v);
				}
			});

		// Builds the category choices in eventCategories order, skipping restricted ones. For
		// example, categories A, B and C with B restricted give the spinner A and C, so position 1
		// means C and eventCategoriesHideRows.get(1) must describe C.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		for (String category : eventCategories)
			if (! eventCategoriesRestricted.contains(category))
				adapter.add(category);

		Spinner s = (Spinner) eventSendView.findViewById(R.id.categorySId);
		s.setAdapter(adapter);
		s.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    public void onItemSelected(
		        AdapterView<?> parentView, View selectedItemView, int position, long id) 
		    {
		    	TableRow publicTR = (TableRow) eventSendView.findViewById(R.id.eventPublicTR);
				TableRow globalTR = (TableRow) eventSendView.findViewById(R.id.eventGlobalTR);
				TableRow audienceTR = (TableRow) eventSendView.findViewById(R.id.eventAudienceTR);

				// A true entry hides the public, global and audience rows together, and false
				// shows all three again, so switching categories restores them.
				if (eventCategoriesHideRows.get(position) )
				{
					publicTR.setVisibility(View.GONE);
					globalTR.setVisibility(View.GONE);
					audienceTR.setVisibility(View.GONE);
				}
				else{
					publicTR.setVisibility(View.VISIBLE);
					globalTR.setVisibility(View.VISIBLE);
					audienceTR.setVisibility(View.VISIBLE);
				}
		    }
		
		    public void onNothingSelected(AdapterView<?> parentView) 
		    {
		    }
		});

		// The event layout must already be added to parentView and the category adapter already
		// set, because initView looks views up through parentView and selects category positions.
		initView();

		final Button saveBtn = (Button) eventSendView 
				.findViewById(R.id.eventSendButtonSave);
		saveBtn.setOnTouchListener(new OnOneTouchListener()
		{
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event)
			{
				saveBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent event)
			{
				saveBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				// The tag set by initView picks the action: saveBtnTag submits the form,
				// editBtnTag opens the edit view, and the two attend tags ask to attend or to
				// cancel attendance. For a non-owner, initView overwrites the edit tag with an
				// attend tag, so only the owner's button edits.
				if ( view.getTag().equals(saveBtnTag) )
				{
					sendNewEvent(currentEventId);
				}
				else if ( view.getTag().equals(editBtnTag))
				{
					modifyEvent();
				}
				else if ( view.getTag().equals(attendBtnTag))
				{
					attendEvent();
				}
				else if ( view.getTag().equals(cancelAttendBtnTag))
				{
					cancelAttendEvent();
				}
				return true;
			}
		});

		// Show the keyboard toolbar while the soft keyboard is open
	    final View activityRootView = parentView.findViewById(R.id.eventViewSubMainList2RL);
	    onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
	        @Override
	        public void onGlobalLayout() {
	            // The keyboard height is estimated as the root view height minus the bottom of the
	            // visible window frame. For example, a root height of 1920 px with a visible
	            // bottom of 1200 px gives 720 px. Anything above 50 px but below the full height
	            // counts as the keyboard being open.
	            Rect r = new Rect();
	            activityRootView.getWindowVisibleDisplayFrame(r);
	            int heightOrig = activityRootView.getRootView().getHeight();
	            int heightDiff = heightOrig - r.bottom;

				boolean isKeyboardActive = (heightDiff > 50) && (heightDiff < heightOrig);
				
				if (isKeyboardActive)
				{
					// The toolbars are touched only on a change, when the keyboard first opens or
					// its height differs from the last one seen, so repeated layout passes do no
					// extra work.
					if (!keyboardIsOpen || (prevKeyboardHeight != heightDiff))
					{
						// The edit container is tried first and the view container second, because
						// only one of them exists in each mode.
						RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.eventViewEditRL);
						if ( rl == null )
							rl = (RelativeLayout) parentView.findViewById(R.id.eventViewViewRL);

						RelativeLayout entryRL = null;
						if ( rl != null )
							entryRL = (RelativeLayout) rl.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
						if (entryRL != null)		
							entryRL.setVisibility(View.VISIBLE);
						RelativeLayout searchRL = (RelativeLayout) parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
						if ( searchRL != null )
					   		searchRL.setVisibility(View.VISIBLE);
					   	
					   	keyboardIsOpen = true;
					   	prevKeyboardHeight = heightDiff;
				   	}
				}
				else
				{
					// On closing, only the search toolbar is hidden here. The open flag is cleared
					// so that the next opening shows the toolbars again.
					if (keyboardIsOpen)
					{
						RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.eventViewEditRL);
						if ( rl == null )
							rl = (RelativeLayout) parentView.findViewById(R.id.eventViewViewRL);

						RelativeLayout entryRL = null;
						if ( rl != null )
							entryRL = (RelativeLayout) rl.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
					   	RelativeLayout searchRL = (RelativeLayout) parentView.findViewById(R.id.eventkeyboardToolbarSearchRL);
					   	if ( searchRL != null )
					   		searchRL.setVisibility(View.INVISIBLE);
						
					   	keyboardIsOpen = false;
				   	}
				}
			}
		};
		
		// The listener runs on every layout pass of the root view, which is how the keyboard
		// opening and closing are noticed.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		
		// Each receiver is registered for its own local intent action. onDestroyView unregisters
		// all three; a receiver left registered would keep calling into a view that no longer
		// exists.
		IntentFilter iff= new IntentFilter("messageReceiveIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

		IntentFilter iffp= new IntentFilter("messageProgressIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iffp);

		IntentFilter iffe= new IntentFilter("messageErrorIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iffe);
		
	    // Progress is shown before the country list is requested, and onMsgReceive removes it when
	    // a handled reply arrives. handleMsg fills the country spinner from a type 73 reply that
	    // carries Country and Default.
	    Lib.ShowProgress(getActivity());
    	CountryMessage.send();

		return parentView;
	}

	/**
	 * Each call replaces the old adapter with a new one, so the states of a previously chosen
	 * country do not linger. The selection is applied only when mStates is set, and
	 * defaultPosition must be a valid index into it.
	 */
	private void setupStateAdapterData(int defaultPosition) {
		mStateAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		mSpState.setAdapter(mStateAdapter);
		mStateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		if (mStates != null) {
			for (String name : mStates) {
				mStateAdapter.add(name);
			}
			mSpState.setSelection(defaultPosition);
			mStateAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Walks mStates, turns each name into an abbreviation for the event's country, and returns the
	 * position of the first one equal to eventItemArg.state. If the second name maps to that
	 * abbreviation, the result is 1. With no match, or when the event has no state or country, the
	 * result is 0. mStates and countries must be loaded, which holds when the country listener
	 * calls it.
	 */
	private int getStateDefaultPosition() {
		
		int currentPostion = 0;
		
		if (eventItemArg != null && eventItemArg.state != null && eventItemArg.state.length()>0 &&
				eventItemArg.country != null && eventItemArg.country.length()>0) {
			
			for (String str : mStates) {
				String stateAbbr = Country.getStateAbbrFromName(eventItemArg.country, str, countries);
				if (stateAbbr.equals(eventItemArg.state))
					return currentPostion;
				currentPostion++;	
				}
		}		
		return 0;
	}
	
	/**
	 * Runs once from onCreateView and again after each event reply, so each step sets its value
	 * outright instead of relying on what an earlier call left. The container is chosen by
	 * readOnly, and all lookups below go through it.
	 */
	void initView() {
		View eventSendViewNonFinal;
		if (!readOnly) {
			eventSendViewNonFinal = parentView
					.findViewById(R.id.eventViewEditRL);
		} else {
			eventSendViewNonFinal = parentView
					.findViewById(R.id.eventViewViewRL);
		}
		View eventSendView = eventSendViewNonFinal;

     	if (this.getActivity().getResources().getBoolean(R.bool.UseImageForToolbar))
     	{
     		View header1 = (View) eventSendView.findViewById(R.id.eventSendheader);
     		RelativeLayout header2 = (RelativeLayout) eventSendView.findViewById(R.id.eventSendkeyboardToolbarEntryRL);
     		header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
       	}

		// In edit mode the created-by row is hidden and shrunk to zero size so it takes no space,
		// and the footer is hidden. The invitation form's top margin is 5 dp here, against 40 dp
		// in read-only mode where the footer is shown.
		if (!readOnly) {
			TableRow tr = (TableRow) eventSendView
					.findViewById(R.id.createdByTRId);
			tr.setVisibility(View.INVISIBLE);
			tr.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
			TextView EVENT_CREATED_BY_LBL = (TextView) eventSendView
					.findViewById(R.id.createdByTVId);
			EVENT_CREATED_BY_LBL.setLayoutParams(new TableRow.LayoutParams(0,
					0, 0));
			EditText createdByTE = (EditText) eventSendView
					.findViewById(R.id.createdByTEId);
			createdByTE.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
			RelativeLayout rl = (RelativeLayout) eventSendView
					.findViewById(R.id.eventSendsubMainViewFooterRL);
			rl.setVisibility(View.INVISIBLE);

			RelativeLayout rl1 = (RelativeLayout) eventSendView
					.findViewById(R.id.eventSendsendInvitationFormId);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl1
					.getLayoutParams();
			params.setMargins(params.leftMargin, Lib
					.convertDpToPixel(getActivity(), 5.0F), params.rightMargin,
					params.bottomMargin);
		} else {
			RelativeLayout rl = (RelativeLayout) eventSendView
					.findViewById(R.id.eventSendsubMainViewFooterRL);
			rl.setVisibility(View.VISIBLE);

			RelativeLayout rl1 = (RelativeLayout) eventSendView
					.findViewById(R.id.eventSendsendInvitationFormId);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl1
					.getLayoutParams();
			params.setMargins(params.leftMargin, Lib
					.convertDpToPixel(getActivity(), 40.0F), params.rightMargin,
					params.bottomMargin);

		}

		// The pattern is a two-digit month and day, a four-digit year, then a 12-hour time with an
		// AM/PM marker. The date click listener, sendNewEvent and onDateSet use the same pattern,
		// so all four must stay identical or parsing falls back to the current time.
		SimpleDateFormat df = new SimpleDateFormat();
		df.applyPattern("MM-dd-yyyy hh:mm a");

		if (eventItemArg == null)
			currentEventId=-1;
		else
			currentEventId=eventItemArg.eventId;

		if (eventItemArg != null) {
			currentEventId=eventItemArg.eventId;

			final Button showMapBtn = (Button) eventSendView
					.findViewById(R.id.eventSendButtonEventFooterRight);
			// The map button stays hidden unless there is a zip code and a location with both
			// coordinates non-zero; a coordinate of exactly 0.0 counts as missing.
			if ((eventItemArg.zipCode == null)
					|| (eventItemArg.zipCode.length() == 0)
					|| (eventItemArg.location == null)
					|| (eventItemArg.location.getLatitude() == 0.0)
					|| (eventItemArg.location.getLongitude() == 0.0))
				showMapBtn.setVisibility(View.INVISIBLE);
			else {
				showMapBtn.setVisibility(View.VISIBLE);
				showMapBtn.setOnTouchListener(new OnOneTouchListener() {
					@Override
					public boolean onOneTouchDown(View view, MotionEvent event)
					{
						showMapBtn
								.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
						return true;
					}
					
					@Override
					public boolean onOneTouchUp(View view, MotionEvent event)
					{
						showMapBtn
								.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
						showMap();
						return true;
					}
				});
			}

			// Kept apart from currentEventId because the invitation and attend callbacks read this
			// field.
			currentEditEventId = eventItemArg.eventId;

			
			EditText et = (EditText) eventSendView.findViewById(R.id.titleTEId);
			et.setText(eventItemArg.title);

			et = (EditText) eventSendView.findViewById(R.id.dateTEId);
			et.setText(df.format(eventItemArg.date.getTime()));
			
			et = (EditText) eventSendView.findViewById(R.id.descTEId);
			et.setText(eventItemArg.description);
			// Links are added only in read-only mode, so the editable description stays plain
			// text.
			if (readOnly)
				Linkify.addLinks(et, Linkify.WEB_URLS);

			// Each spinner choice is found by matching the item's display string against its
			// resource array. setSelection with animate false sets it without a visible jump.
			if (readOnly) {
				Spinner s = (Spinner) eventSendView
						.findViewById(R.id.typeSId);
				String[] types = getResources().getStringArray(
						R.array.event_type_items);
				if (eventItemArg != null) {
					int index = Lib.getIndexFromArray(types,
							 eventItemArg.type.toInitCapString());
					s.setSelection(index, false);
				}

				s = (Spinner) eventSendView.findViewById(R.id.publicSId);
				types = getResources().getStringArray(
						R.array.event_public_items);
				if (eventItemArg != null) {
					int index = Lib.getIndexFromArray(types,
							eventItemArg.publicType.toString());
					s.setSelection(index, false);
				}
			
				s = (Spinner) eventSendView.findViewById(R.id.globalSId);
				types = getResources().getStringArray(
						R.array.event_global_items);
				if (eventItemArg != null) {
					int index = Lib.getIndexFromArray(types,
							eventItemArg.globalType.toString());
					s.setSelection(index, false);
				}
				
				s = (Spinner) eventSendView.findViewById(R.id.audienceSId);
				types = getResources().getStringArray(
						R.array.event_audience_items);
				if (eventItemArg != null) {
					int index = Lib.getIndexFromArray(types,
							eventItemArg.audience.toString(getActivity()));
					s.setSelection(index, false);
				}
				
				s = (Spinner) eventSendView
						.findViewById(R.id.categorySId);
				if (eventItemArg != null) {
					int index = Lib.getIndexFromArray(eventCategoriesNonRestricted,
							 eventItemArg.category);
					s.setSelection(index, false);
				}
			}
      	
			// The creator's first and last names are joined with one space and shown as
			// non-focusable text.
			et = (EditText) eventSendView.findViewById(R.id.createdByTEId);
			et.setText(eventItemArg.createdByFirstName + " "
					+ eventItemArg.createdByLastName);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			mEtStreet.setText(eventItemArg.street);
			mEtCity.setText(eventItemArg.city);

			et = (EditText) eventSendView.findViewById(R.id.zipCodeTEId);
			et.setText(eventItemArg.zipCode);
			
			et = (EditText) eventSendView.findViewById(R.id.telephoneTEId);
			et.setText(eventItemArg.telephone);
			if (readOnly)
				Linkify.addLinks(et, Linkify.PHONE_NUMBERS);

			// Invitee and attendee counts are shown only to the owner in read-only mode. Otherwise
			// both rows are hidden and their cells set to zero size, so they leave no gap.
			if (eventItemArg.owner && readOnly) {
				et = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
				et.setText(String.valueOf(eventItemArg.numberOfInvitees));

				et = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
				et.setText(String.valueOf(eventItemArg.numberOfAttendees));
			} else {
				TableRow tr = (TableRow) eventSendView
						.findViewById(R.id.inviteesTRId);
				tr.setVisibility(View.INVISIBLE);
				TextView INVITEES_LBL = (TextView) eventSendView
						.findViewById(R.id.inviteesTVId);
				INVITEES_LBL.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
				EditText inviteesTE = (EditText) eventSendView
						.findViewById(R.id.inviteesTEId);
				inviteesTE.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));

				tr = (TableRow) eventSendView.findViewById(R.id.attendeesTRId);
				tr.setVisibility(View.INVISIBLE);
				TextView EVENT_NUM_ATTENDEES_LBL = (TextView) eventSendView
						.findViewById(R.id.attendeesTVId);
				EVENT_NUM_ATTENDEES_LBL.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
				EditText attendeesTE = (EditText) eventSendView
						.findViewById(R.id.attendeesTEId);
				attendeesTE.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
			}
		} else {
			// A new event starts with the public spinner on its second entry and the global
			// spinner on its first. It has no map button, since there is no location yet.
			Spinner s = (Spinner) eventSendView.findViewById(R.id.publicSId);
			s.setSelection(1, false);
			s = (Spinner) eventSendView.findViewById(R.id.globalSId);
			s.setSelection(0, false);
			currentEditEventId=-1;

			Button btn = (Button) eventSendView
					.findViewById(R.id.eventSendButtonEventFooterRight);
			btn.setVisibility(View.INVISIBLE);

			// The suggested date is Lib.addHour applied to selectedDate, or to the current time
			// when no day was passed in.
			EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
			Calendar nextHour;
			if (selectedDate == null)
				nextHour = Lib.addHour(Calendar.getInstance());
			else
				nextHour = Lib.addHour(selectedDate);
			
			et.setText(df.format(nextHour.getTime()));
		}
		
		// A read-only event locks every text field and spinner and gives each a transparent
		// background.
		if (readOnly && eventItemArg != null) {
			TextView tv = (TextView) eventSendView
					.findViewById(R.id.eventSendnameSubMainList2TV);
			tv.setText(getString(R.string.EVENT_DETAIL_LBL));

			EditText et = (EditText) eventSendView.findViewById(R.id.titleTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			et = (EditText) eventSendView.findViewById(R.id.dateTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			et = (EditText) eventSendView.findViewById(R.id.descTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			et = (EditText) eventSendView.findViewById(R.id.createdByTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			mEtStreet.setFocusable(false);
			mEtStreet.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			mEtCity.setFocusable(false);
			mEtCity.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			et = (EditText) eventSendView.findViewById(R.id.zipCodeTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			et = (EditText) eventSendView.findViewById(R.id.telephoneTEId);
			et.setFocusable(false);
			et.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			if (eventItemArg.owner) {
				et = (EditText) eventSendView.findViewById(R.id.inviteesTEId);
				et.setFocusable(false);
				et.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));

				et = (EditText) eventSendView.findViewById(R.id.attendeesTEId);
				et.setFocusable(false);
				et.setBackgroundColor(getResources().getColor(
						android.R.color.transparent));
			} else {
				TableRow tr = (TableRow) eventSendView
						.findViewById(R.id.inviteesTRId);
				tr.setVisibility(View.INVISIBLE);
				TextView INVITEES_LBL = (TextView) eventSendView
						.findViewById(R.id.inviteesTVId);
				INVITEES_LBL.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
				EditText inviteesTE = (EditText) eventSendView
						.findViewById(R.id.inviteesTEId);
				inviteesTE.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));


				tr = (TableRow) eventSendView.findViewById(R.id.attendeesTRId);
				tr.setVisibility(View.INVISIBLE);
				TextView EVENT_NUM_ATTENDEES_LBL = (TextView) eventSendView
						.findViewById(R.id.attendeesTVId);
				EVENT_NUM_ATTENDEES_LBL.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));
				EditText attendeesTE = (EditText) eventSendView
						.findViewById(R.id.attendeesTEId);
				attendeesTE.setLayoutParams(new TableRow.LayoutParams(0, 0, 0));

			}

			Spinner s = (Spinner) eventSendView
					.findViewById(R.id.typeSId);
			s.setEnabled(false);
			s.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));

			s = (Spinner) eventSendView
					.findViewById(R.id.categorySId);
			s.setEnabled(false);
			s.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			mSpCountry.setEnabled(false);
			mSpCountry.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			mSpState.setEnabled(false);
			mSpState.setBackgroundColor(getResources().getColor(android.R.color.transparent));
			
			s = (Spinner) eventSendView.findViewById(R.id.publicSId);
			s.setEnabled(false);
			s.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			s = (Spinner) eventSendView.findViewById(R.id.globalSId);
			s.setEnabled(false);
			s.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));

			s = (Spinner) eventSendView.findViewById(R.id.audienceSId);
			s.setEnabled(false);
			s.setBackgroundColor(getResources().getColor(
					android.R.color.transparent));
			
			// The main button becomes Edit for the owner or for a public event, and in both cases
			// the invitees button opens SendView for this event.
			Button btn = (Button) eventSendView
					.findViewById(R.id.eventSendButtonSave);
			if ((eventItemArg.owner) || (eventItemArg.publicType == Types.EventPublicType.YES)) {
				btn.setText(R.string.EDIT_LBL);
				btn.setTag(editBtnTag);
				Button inviteesBtn = (Button) eventSendView.findViewById(R.id.eventSendButtonInvitees);
				btn.setTag(editBtnTag);
				inviteesBtn.setVisibility(View.VISIBLE);
				inviteesBtn.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) 
					{
						// The SendView arguments carry the event id, the EVENT send type, the
						// reminder flag and an extra close value of 1. They also carry the
						// language lists when those are present.
						Bundle b = new Bundle(); 
						if (b != null)
						{
							b.putInt("memberTemplateEventId", currentEditEventId);
							b.putInt("memberTemplateViewType", Types.SendType.EVENT.getValue()); 
							b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
							b.putInt("memberTemplateExtraCloseView", 1);
							if (languages != null)
							{
								b.putSerializable("Languages", languages);
								b.putSerializable("DefaultLanguage", defaultLanguage);
							}
							b.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_EVENT_RECIPIENT));
							}
				
						Fragment newFragment = new SendView();
						newFragment.setArguments(b);
			   
						FragmentUtil.add(newFragment);
					}
				});
			}
			// For a non-owner the button becomes attend or cancel-attend according to the item's
			// attending flag, overriding the edit tag set above. The cancel label gets a width of
			// 130 dp and the attend label 80 dp.
			if (!eventItemArg.owner) {
				if (eventItemArg.attending) {
					btn.setText(R.string.CANCEL_ATTEND_LBL);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
					params.width = Lib.converDpToPixel(getActivity(), 130);					
					btn.setLayoutParams(params);
					btn.setTag(cancelAttendBtnTag);
				}
				else {
					btn.setText(R.string.ATTEND_LBL);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) btn.getLayoutParams();
					params.width = Lib.converDpToPixel(getActivity(), 80);					
					btn.setLayoutParams(params);
					btn.setTag(attendBtnTag);
				}
			}
			
			Button btn1 = (Button) eventSendView
						.findViewById(R.id.eventSendButtonEventSendCancel);
			// In read-only mode the cancel button is relabelled as back.
			btn1.setText(R.string.BACK_LBL);
		} else {
			TextView tv = (TextView) eventSendView
					.findViewById(R.id.eventSendnameSubMainList2TV);
			tv.setText(getString(R.string.EVENT_EDIT_LBL));

			// Tapping the date opens the slider at the date in the field; if the text does not
			// parse, cal keeps the current time. The starting date is copied so onDateSet can
			// reopen the slider at it.
			EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
			et.setClickable(true);
			et.setOnClickListener(new OnOneClickListener()
			{
				public void onOneClick(View v)
				{
					EditText et = (EditText) eventSendView.findViewById(R.id.dateTEId);
					Calendar cal = Calendar.getInstance();
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
					try {
						cal.setTime(sdf.parse(et.getText().toString()));
					} catch (ParseException ex) {
					}
					
					dateTimeSliderOrigDate = Calendar.getInstance();
					dateTimeSliderOrigDate.setTime(cal.getTime());
					showDateTimeSliderDialog(cal);
				}
			});

			// Fields are added in the order the keyboard's Next button visits them: title,
			// description, street, city, zip code, telephone.
			fields = new ArrayList<EditText>();
			fields.add((EditText) eventSendView.findViewById(R.id.titleTEId));
			fields.add((EditText) eventSendView.findViewById(R.id.descTEId));
			fields.add(mEtStreet);
			fields.add(mEtCity);
			fields.add((EditText) eventSendView.findViewById(R.id.zipCodeTEId));
			fields.add((EditText) eventSendView.findViewById(R.id.telephoneTEId));
			
			for (EditText etField : fields) {
				etField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus)
							fieldInFocus = (EditText) v;
					}
				});
			}

			Button btn = (Button) eventSendView.findViewById(R.id.eventSendButtonSave);
			btn.setTag(saveBtnTag);

			Button btn1 = (Button) eventSendView.findViewById(R.id.eventSendButtonEventFooterRight);
			btn1.setVisibility(View.INVISIBLE);
		}

		// Any default locale other than en_US shows the postal code label instead of the zip code
		// label; for example, en_GB and fr_FR both switch.
		if (!Locale.getDefault().toString().equals(Locale.US.toString()))
		{
			TextView zipCodeTV = (TextView) eventSendView.findViewById(R.id.zipCodeTVId);
			zipCodeTV.setText(getString(R.string.EVENT_POSTALCODE_LBL));
		}

		// A new event has no invitees or attendees yet, so both rows are hidden.
		if ((! readOnly) && (eventItemArg == null)) {
			TableRow tr = (TableRow) eventSendView
					.findViewById(R.id.inviteesTRId);
			tr.setVisibility(View.INVISIBLE);

			tr = (TableRow) eventSendView
					.findViewById(R.id.attendeesTRId);
			tr.setVisibility(View.INVISIBLE);
		}

		// The type row is removed from the table in edit mode, so the type spinner lookup below
		// can return null and is checked.
		if (!readOnly) {
			TableLayout table = (TableLayout) eventSendView
					.findViewById(R.id.eventTL);
			TableRow row = (TableRow) eventSendView
					.findViewById(R.id.typeRowId);
			table.removeView(row);
		}

		// For an existing event in edit mode the spinners are preselected from the item. The
		// category is selected only when it is found among the non-restricted categories.
		if ((!readOnly) && (eventItemArg != null)) {
			String[] types = getResources().getStringArray(
					R.array.event_type_items); 
			int index = Lib.getIndexFromArray(types, eventItemArg.type.toInitCapString());

			Spinner s = (Spinner) eventSendView
					.findViewById(R.id.typeSId);
			if (s != null)
				s.setSelection(index);
			
			index = Lib.getIndexFromArray(eventCategoriesNonRestricted, eventItemArg.category);
			if (index > -1)
			{
				Spinner s1 = (Spinner) eventSendView
					.findViewById(R.id.categorySId);
				s1.setSelection(index, false);
			}

			types = getResources().getStringArray(
					R.array.event_public_items);
			index = Lib.getIndexFromArray(types,
					 eventItemArg.publicType.toString());
			Spinner s1 = (Spinner) eventSendView.findViewById(R.id.publicSId);
			s1.setSelection(index);
			
			types = getResources().getStringArray(
					R.array.event_global_items);
			index = Lib.getIndexFromArray(types,
					 eventItemArg.globalType.toString());
			Spinner s2 = (Spinner) eventSendView.findViewById(R.id.globalSId);
			s2.setSelection(index);
			
			types = getResources().getStringArray(
					R.array.event_audience_items);
			index = Lib.getIndexFromArray(types,
					 eventItemArg.audience.toString(getActivity()));
			Spinner s3 = (Spinner) eventSendView.findViewById(R.id.audienceSId);
			s3.setSelection(index);
		}

		// Binds the keyboard toolbar buttons inside the edit layout to the Next and Close actions.
		if (!readOnly) {
			Button b = (Button) eventSendView
					.findViewById(R.id.eventkeyboardToolbarRightEntryB);
			if (b != null)
				b.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						keyboardToolbarEntryNextCB(v);
					}
				});
			b = (Button) eventSendView
					.findViewById(R.id.eventSendkeyboardToolbarLeftEntryB);
			if (b != null)
				b.setOnClickListener(new OnOneClickListener() {
					@Override
					public void onOneClick(View v) {
						keyboardToolbarEntryCloseCB(v);
					}
				});
		}
	}
	
	@Override
	public void onDestroyView() {
	    // Unregisters the receivers registered in onCreateView, so replies that arrive after the
	    // view is gone are not handled here.
	    super.onDestroyView();
	    
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
	    LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}

	/**
	 * Does nothing until some field of the edit form has gained focus.
	 */
	public void keyboardToolbarEntryCloseCB(View view) {
		if (fieldInFocus != null)
			Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
	}

	/**
	 * Finds the focused field in fields and moves focus to the next one, or hides the keyboard
	 * from the last one. With focus on city (index 3), zip code (index 4) gets focus. From
	 * telephone (index 5), 6 is not less than 6, so the keyboard closes. If the focused field is
	 * not in the list, nothing happens.
	 */
	public void keyboardToolbarEntryNextCB(View view) {
		int index = 0;
		for (EditText et : fields) {
			if (et == fieldInFocus) {
				if (index + 1 < fields.size()) {
					EditText newEt = fields.get(index + 1);
					newEt.requestFocus();
				} else
					keyboardToolbarEntryCloseCB(null);
				break;
			} else
				index++;
		}
	}

	/**
	 * Opens MapViewActivity with request code 0, passing the event's latitude and longitude under
	 * "lat" and "lon". Any exception while starting it is ignored. initView shows the map button
	 * only when location is set, which this method relies on.
	 */
	void showMap()
	{
		Bundle b = new Bundle();
		if (b != null)
		{
			b.putDouble("lat", eventItemArg.location.getLatitude());
			b.putDouble("lon", eventItemArg.location.getLongitude());
			try {
				Intent intent = new Intent(getActivity(), MapViewActivity.class);
				intent.putExtras(b);
				startActivityForResult(intent, 0);
			} catch (Exception e) {
				}
		}
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) 
	{
		super.onActivityResult(reqCode, resultCode, data);
		// A result code of 1 from the started activity calls Lib.returnToMainView; any other code
		// leaves this view open.
		if (resultCode == 1)
			Lib.returnToMainView();
	}
	
	/**
	 * Only the title is checked. An empty or null title builds the error text, shows it in an
	 * alert and returns true, so no message is sent.
	 */
	Boolean errorsExist(String title) {
		Boolean retValue = false;

		String errorStr = "";
		if ((title == null) || (title.length() == 0)) {
			errorStr += getString(R.string.EVENT_TITLE_LBL) + " "
					+ getString(R.string.ACTIVATE_IS_REQUIRED_LBL) + " ";
			retValue = true;
		}

		if (retValue) {
			Lib.ShowSimpleAlertDialog(getActivity(),
					getString(R.string.INVITE_MSG_ERROR_MSG), errorStr,
					getString(R.string.OK_LBL));
		}
		return retValue;
	}
	
	private DateSlider.OnDateSetListener mDateTimeSetListener =
		     new DateSlider.OnDateSetListener() {
		         // The parameter selectedDate hides the field of the same name. A time before now
		         // reopens the slider at the date it was opened with and shows the
		         // EVENT_NEW_DATE_FUTURE_FAIL_MSG alert. Otherwise the field gets the chosen time
		         // in the shared pattern. The edit layout must exist, since it is looked up by
		         // eventViewEditRL.
		         public void onDateSet(DateSlider view, Calendar selectedDate) {
		 	    	RelativeLayout rl = (RelativeLayout) parentView
		 					.findViewById(R.id.eventViewEditRL);
		 			EditText et = (EditText) rl.findViewById(R.id.dateTEId);
		 			SimpleDateFormat sdf = new SimpleDateFormat();
		 			sdf.applyPattern("MM-dd-yyyy hh:mm a");
		 			if (selectedDate.before(Calendar.getInstance()))
		 			{		
		 				showDateTimeSliderDialog(dateTimeSliderOrigDate);
		 				Lib.ShowSimpleAlertDialog(EventView.this.getActivity(), EventView.this.getActivity().getString(R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG));
		 			}
		 			else
		 				et.setText(sdf.format(selectedDate.getTime()));
		         }
		     };
					
	public void showDateTimeSliderDialog(Calendar cal) 
	{
		// Each call creates and shows a new slider dialog that reports to mDateTimeSetListener.
		Dialog dialog = new DateTimeSlider(getActivity(), mDateTimeSetListener, cal);
		dialog.show();
	}
	
	/**
	 * Refreshes the invitee and attendee counts only for an owner and only when the read-only
	 * layout is present; in edit mode nothing changes.
	 */
	public void updateInviteesAttendees(EventItem eventItemArg)
	{
		if (eventItemArg.owner)
		{
			RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.eventViewViewRL);
			if (rl != null)
			{
				EditText et = (EditText) rl.findViewById(R.id.inviteesTEId);
				et.setText(String.valueOf(eventItemArg.numberOfInvitees));

				et = (EditText) rl.findViewById(R.id.attendeesTEId);
				et.setText(String.valueOf(eventItemArg.numberOfAttendees));
			}
		}
	}
	
	
	/**
	 * Reads every form value from the edit layout and turns the chosen country and state names
	 * into abbreviations through countries. The country reply must have loaded and both spinners
	 * must have a selection, because getSelectedItem is dereferenced.
	 */
	void sendNewEvent(int eventIdArg) {
		RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.eventViewEditRL);
		EditText et = (EditText) rl.findViewById(R.id.titleTEId);
		String title = et.getText().toString();

		et = (EditText) rl.findViewById(R.id.dateTEId);
		String date = et.getText().toString();
		
		et = (EditText) rl.findViewById(R.id.descTEId);
		String desc = et.getText().toString();
		
		Spinner s = (Spinner) rl.findViewById(R.id.categorySId);
		String category = s.getSelectedItem().toString();

		s = (Spinner) rl.findViewById(R.id.countrySId);
		String countryName = s.getSelectedItem().toString();
		String countryAbbr = Country.getCountryAbbrFromName(countryName, countries);
		s = (Spinner) rl.findViewById(R.id.stateSId);
		String stateName = s.getSelectedItem().toString();
		String stateAbbr = Country.getStateAbbrFromName(countryAbbr, stateName, countries);
		
		s = (Spinner) rl.findViewById(R.id.publicSId);
		String publicType = s.getSelectedItem().toString();

		s = (Spinner) rl.findViewById(R.id.globalSId);
		String globalType = s.getSelectedItem().toString();
		
		s = (Spinner) rl.findViewById(R.id.audienceSId);
		String audience = s.getSelectedItem().toString();

		et = (EditText) rl.findViewById(R.id.streetTEId);
		String street = et.getText().toString();
		
		et = (EditText) rl.findViewById(R.id.cityTEId);
		String city = et.getText().toString();

		et = (EditText) rl.findViewById(R.id.zipCodeTEId);
		String zipCode = et.getText().toString();
		
		et = (EditText) rl.findViewById(R.id.telephoneTEId);
		String telephone = et.getText().toString();

		// Only a non-empty title proceeds. A new EventItem is built from the form and replaces
		// eventItemArg, so properties with no form field, such as owner or location, keep whatever
		// a new EventItem starts with.
		if (!errorsExist(title)) {
			
			eventItemArg = new EventItem();

			eventItemArg.eventId=eventIdArg;
			eventItemArg.title = title;
			Calendar cal = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy hh:mm a");
			// If the date text does not parse, the event keeps the current time.
			try {
				cal.setTime(sdf.parse(date));
			} catch (ParseException ex) {
			}
			eventItemArg.date = cal;
			eventItemArg.description = desc;
			eventItemArg.publicType = Types.EventPublicType.fromString(publicType);
			eventItemArg.globalType = Types.EventGlobalType.fromString(globalType);
			eventItemArg.audience = Types.EventAudienceType.fromString(getActivity(), audience);
			eventItemArg.category = category;
			eventItemArg.street = street;
			eventItemArg.city = city;
			eventItemArg.state = stateAbbr;
			eventItemArg.zipCode = zipCode;
			eventItemArg.telephone = telephone;
			eventItemArg.country = countryAbbr;

			// An id of -1 sends a create message and waits for the reply. Any other id sends a
			// modify message and leaves this view at once through backBtnCB.
			if (eventItemArg.eventId == -1)
			{
				Lib.ShowProgress(getActivity());
				EventMessage.send(eventItemArg);
			}
			else
			{
				Lib.ShowProgress(getActivity());
				EventModifyMessage.send(eventItemArg);
				backBtnCB();
			}	
	    	closeOnMsgRcv = true;
 
			// Hides the keyboard for whichever view has focus once the message has been sent.
			Lib.hideSoftKeyboard(getActivity(), getActivity()
					.getCurrentFocus());
		}
	}

	/**
	 * Opens a fresh EventView in edit mode with the same item and category lists, calling
	 * FragmentUtil.remove and then FragmentUtil.add. No selected date, reminder flag or languages
	 * are passed, so the new view starts with their defaults.
	 */
	void modifyEvent() {
		Fragment newFragment = new EventView();
		Bundle b = new Bundle(); 
		if (b != null)
		{
			b.putSerializable("EventItem", eventItemArg);
			b.putBoolean("EventItemReadOnly", false);
			
			b.putStringArray("EventCategories", eventCategories.toArray(new String[eventCategories.size()]));
			b.putStringArray("EventCategoriesNonRestricted", eventCategoriesNonRestricted.toArray(new String[eventCategoriesNonRestricted.size()]));
			b.putStringArray("EventCategoriesRestricted", eventCategoriesRestricted.toArray(new String[eventCategoriesRestricted.size()]));
			boolean[] eventCategoriesHideRowsB = Lib.convertBooleanArraytobooleanArray(eventCategoriesHideRows);
			b.putBooleanArray("EventCategoriesHideRows", eventCategoriesHideRowsB);
			
			newFragment.setArguments(b);
			FragmentUtil.remove();
			FragmentUtil.add(newFragment);	
		}
	}

	void attendEvent()
	{
		// Both answers mark the item as attending and send the attend message; they differ only in
		// the third argument, true for yes and false for no. Each button's tag holds its dialog,
		// which is cancelled after sending.
		Lib.ShowAlertDialog(getActivity(), null, getActivity().getText(R.string.EVENT_ATTEND_MSG).toString(), getActivity().getText(R.string.YES_LBL).toString(), getActivity().getText(R.string.NO_LBL).toString(), new OnOneClickListener() {
			@Override
			public void onOneClick(View v) 
			{
				
				eventItemArg.attending = true;
				
				Lib.ShowProgress(getActivity());
				EventAttendMessage.send(currentEditEventId, true, true);
				
				Dialog dialog = (Dialog) v.getTag();
				dialog.cancel();
			}
		},
		new OnOneClickListener() {
			@Override
			public void onOneClick(View v) 
			{	
				eventItemArg.attending = true;
				Lib.ShowProgress(getActivity());
				EventAttendMessage.send(currentEditEventId, true, false);
				Dialog dialog = (Dialog) v.getTag();
				dialog.cancel();
			}
		});	
	}
	
	void cancelAttendEvent()
	{
		// Only yes has an action, which clears attending and sends the message with both flags
		// false; no callback is given for no.
		Lib.ShowAlertDialog(getActivity(), null, getActivity().getText(R.string.EVENT_CANCEL_MSG).toString(), getActivity().getText(R.string.YES_LBL).toString(), getActivity().getText(R.string.NO_LBL).toString(), new OnOneClickListener() {
			@Override
			public void onOneClick(View v) 
			{
				
				eventItemArg.attending = false;
				
				Lib.ShowProgress(getActivity());
				EventAttendMessage.send(currentEditEventId, false, false);
				
				Dialog dialog = (Dialog) v.getTag();
				dialog.cancel();
			}
		},
		null
		);	
	}

	/**
	 * Handles a server reply by message type. Any status other than 1 shows the reply's text, or
	 * the network error, and leaves the view as it is.
	 */
	private void handleMsg( int msgType, JSONObject responseObj ) {
		// A null reply is ignored. A reply without a readable Status shows the network error
		// dialog and stops. Text is optional and stays null when absent.
		if (responseObj != null) {
			int statusInt = -1;
			try { 
				statusInt = responseObj.getInt("Status"); 
			} catch (JSONException e) {
				Lib.ShowSimpleAlertDialog(this.getActivity(), this
						.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), this.getActivity().getString(R.string.NETWORK_ERROR_MSG), this
						.getActivity().getString(R.string.OK_LBL));
				return;
			}
		
			String statusText = null;
			try { 
				statusText = responseObj.getString("Text"); 
			} catch (JSONException e) {}
			
			if (statusInt != 1) {
				if (statusText == null) {
					statusText = this.getActivity().getString(R.string.NETWORK_ERROR_MSG);
				}
				Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, statusText, getActivity().getString(R.string.OK_LBL));
			} else {
				switch (msgType) {
                    
					// Copies each non-null field of the Event object into eventItemArg. The counts
					// become -1 when missing, and location is set only when both Lat and Lon
					// exist, otherwise it is cleared. Missing Public, Global and Audience fall
					// back to YES, NO and EVERYONE. eventItemArg must not be null here, since no
					// check guards it.
					case 12:
						try {
							JSONObject row = responseObj.getJSONObject("Event");
							if (! row.isNull("DateTime"))
								eventItemArg.date = Lib.StringToDate(Lib
									.DateTimeStringToLocalPrintable(row.getString("DateTime")));
					            
							if (! row.isNull("Title"))
								eventItemArg.title = row.getString("Title");
							if (! row.isNull("CreatedByFirstName"))
								eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
							if (! row.isNull("CreatedByLastName"))
								eventItemArg.createdByLastName = row.getString("CreatedByLastName");
					            
							if (! row.isNull("Description"))
								eventItemArg.description = row.getString("Description");							
						            
							if (! row.isNull("Type"))
								eventItemArg.type = Types.EventType.of(row.getInt("Type"));				            

							if (! row.isNull("ZipCode"))
								eventItemArg.zipCode = row.getString("ZipCode");
							if (! row.isNull("Telephone"))
								eventItemArg.telephone = row.getString("Telephone");
					            
							eventItemArg.numberOfInvitees = -1;
							if (! row.isNull("NumberOfInvitees"))
								eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");					            
							
							eventItemArg.numberOfAttendees = -1;
							if (! row.isNull("NumberOfAttendees"))
								eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");					            
					            
							if (! row.isNull("Category"))
								eventItemArg.category = row.getString("Category");				            
			            
							if (! row.isNull("Street"))
								eventItemArg.street = row.getString("Street");				            
							if (! row.isNull("City"))
								eventItemArg.city = row.getString("City");				            
							if (! row.isNull("State"))
								eventItemArg.state = row.getString("State");				            
							if (! row.isNull("Country"))
								eventItemArg.country = row.getString("Country");				            
					            
							if (! row.isNull("EventId"))
								eventItemArg.eventId = row.getInt("EventId");				            
					            
		        			if (! row.isNull("Owner"))
		        			{
		        				int ownerInt = row.getInt("Owner");
		        				eventItemArg.owner = (ownerInt > 0);
		        			}
		        			if (! row.isNull("Attending"))
		        			{
		        				int attendingInt = row.getInt("Attending");
		        				eventItemArg.attending = (attendingInt > 0);
		        			}
		        			
		        			if ((! row.isNull("Lat")) && (! row.isNull("Lon")))
		        			{
		        				eventItemArg.location = new Location("");
		        				eventItemArg.location.setLatitude(row.getDouble("Lat"));
		        				eventItemArg.location.setLongitude(row.getDouble("Lon"));
		        			}
		        			else eventItemArg.location = null;

					        if (! row.isNull("Public"))
					        	eventItemArg.publicType = Types.EventPublicType
					        			.of(row.getInt("Public"));
					        else eventItemArg.publicType = Types.EventPublicType.YES;
					            
				            if (! row.isNull("Global"))
				            	eventItemArg.globalType = Types.EventGlobalType
				            			.of(row.getInt("Global"));
				            else eventItemArg.globalType = Types.EventGlobalType.NO;
				            
				            if (! row.isNull("Audience"))
				            	eventItemArg.audience = Types.EventAudienceType
				            			.of(row.getInt("Audience"));
				            else eventItemArg.audience = Types.EventAudienceType.EVERYONE;
					            		            
							// Redraws the form from the updated item before any message is shown.
							initView();

							// With reply text present, a Members entry turns the message into a
							// question: yes opens SendView for this event and no goes back.
							// Without Members, the text is shown as it is.
							if (statusText != null)
							{
								if (! responseObj.isNull("Members"))
								{
							    	Lib.ShowAlertDialog(Globals.currentActivity, null,
							    			getActivity().getString(R.string.NEW_EVENT_SEND_INVITATIONS_MSG),
							    			getActivity().getString(R.string.YES_LBL),
									        getActivity().getString(R.string.NO_LBL),
									        new OnOneClickListener()
											{
												@Override
												public void onOneClick(View v) 
												{
										    		Dialog dialog = (Dialog) v.getTag();
										    		dialog.cancel();
													Bundle b = new Bundle(); 
													if (b != null)
													{
														b.putInt("memberTemplateEventId", currentEditEventId);
														b.putInt("memberTemplateViewType", Types.SendType.EVENT.getValue()); 
														b.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
														b.putInt("memberTemplateExtraCloseView", 1);
														if (languages != null)
														{
															b.putSerializable("Languages", languages);
															b.putSerializable("DefaultLanguage", defaultLanguage);
														}
														b.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_EVENT_RECIPIENT));
													}
										         
											        Fragment newFragment = new SendView();
													newFragment.setArguments(b);
													FragmentUtil.add(newFragment);
												}
											},
											new OnOneClickListener()
											{
												@Override
												public void onOneClick(View v) 
												{
													Dialog dialog = (Dialog) v.getTag();
										    		dialog.cancel();
										    		
										    		backBtnCB();
												}
											});
								}
								else
							    	Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, statusText, getActivity().getString(R.string.OK_LBL));

								}
						} catch (JSONException e) {
				        }
						break;
					// Updates only attending and reminder from the reply, then sets the main
					// button's label, tag and width to match attending. The label step reads
					// eventItemArg.attending, so the item must exist here.
					case 22:
						try {
							JSONObject row = responseObj.getJSONObject("Event");
							int eventId = -1;
							if (! row.isNull("EventId"))
								eventId = row.getInt("EventId");
							
							if (eventItemArg != null)
							{
			        			if (! row.isNull("Attending"))
			        			{
			        				int attendingInt = row.getInt("Attending");
			        				eventItemArg.attending = (attendingInt > 0);
			        			}
								
					            if (! row.isNull("Reminder"))
				        		{
				        			int reminderInt = row.getInt("Reminder");
				        			eventItemArg.reminder = (reminderInt > 0);
				        		}
							 }
							
							Button inviteBtn = (Button) Globals.currentActivity.findViewById(R.id.eventSendButtonSave);
							if (inviteBtn != null)
							{
								String btnLbl;
								if (eventItemArg.attending) {
									btnLbl = Globals.currentActivity.getString(R.string.CANCEL_ATTEND_LBL);
									inviteBtn.setText(R.string.CANCEL_ATTEND_LBL);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inviteBtn.getLayoutParams();
									params.width = Lib.converDpToPixel(getActivity(), 130);					
									inviteBtn.setLayoutParams(params);
									inviteBtn.setTag(cancelAttendBtnTag);
								}
								else {
									btnLbl = Globals.currentActivity.getString(R.string.ATTEND_LBL);
									inviteBtn.setText(R.string.ATTEND_LBL);
									RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inviteBtn.getLayoutParams();
									params.width = Lib.converDpToPixel(getActivity(), 80);					
									inviteBtn.setLayoutParams(params);
									inviteBtn.setTag(attendBtnTag);
								}
								// The width is then replaced by the label's measured text width
								// plus 20 px; a label 150 px wide gives a 170 px button. This
								// changes the same params object already set on the button.
								Rect bounds = new Rect();
								Paint textPaint = inviteBtn.getPaint();
								textPaint.getTextBounds(btnLbl,0,btnLbl.length(),bounds);
							
								RelativeLayout.LayoutParams paramsRL = (RelativeLayout.LayoutParams) inviteBtn.getLayoutParams();
								paramsRL.width = bounds.width() + 20;
								
							}
							initView();
							
							if (statusText != null)
								Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, statusText, getActivity().getString(R.string.OK_LBL));
						} catch (JSONException e) {
				        }
						break;

					// Copies the fields the same way as type 12, but only when an item exists. It
					// also reads Reminder and shows no message after initView.
					case 32:
						try {
							JSONObject row = responseObj.getJSONObject("Event");
							int eventId = -1;
							if (! row.isNull("EventId"))
								eventId = row.getInt("EventId");
							
							if (eventItemArg != null)
							{					
								if (! row.isNull("DateTime"))
									eventItemArg.date = Lib.StringToDate(Lib
										.DateTimeStringToLocalPrintable(row.getString("DateTime")));
						            
								if (! row.isNull("Title"))
									eventItemArg.title = row.getString("Title");
								if (! row.isNull("CreatedByFirstName"))
									eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
								if (! row.isNull("CreatedByLastName"))
									eventItemArg.createdByLastName = row.getString("CreatedByLastName");
						            
								if (! row.isNull("Description"))
									eventItemArg.description = row.getString("Description");							
							            
								if (! row.isNull("Type"))
									eventItemArg.type = Types.EventType.of(row.getInt("Type"));				            

								if (! row.isNull("ZipCode"))
									eventItemArg.zipCode = row.getString("ZipCode");
								if (! row.isNull("Telephone"))
									eventItemArg.telephone = row.getString("Telephone");
						            
								eventItemArg.numberOfInvitees = -1;
								if (! row.isNull("NumberOfInvitees"))
									eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");					            
								
								eventItemArg.numberOfAttendees = -1;
								if (! row.isNull("NumberOfAttendees"))
									eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");					            
						            
								if (! row.isNull("Category"))
									eventItemArg.category = row.getString("Category");				            
				            
								if (! row.isNull("Street"))
									eventItemArg.street = row.getString("Street");				            
								if (! row.isNull("City"))
									eventItemArg.city = row.getString("City");				            
								if (! row.isNull("State"))
									eventItemArg.state = row.getString("State");				            
								if (! row.isNull("Country"))
									eventItemArg.country = row.getString("Country");				            
						            
								if (! row.isNull("EventId"))
									eventItemArg.eventId = row.getInt("EventId");				            
						            
								if (! row.isNull("Owner"))
			        			{
			        				int ownerInt = row.getInt("Owner");
			        				eventItemArg.owner = (ownerInt > 0);
			        			}
								if (! row.isNull("Attending"))
			        			{
			        				int attendingInt = row.getInt("Attending");
			        				eventItemArg.attending = (attendingInt > 0);
			        			}
								
					            if (! row.isNull("Reminder"))
				        		{
				        			int reminderInt = row.getInt("Reminder");
				        			eventItemArg.reminder = (reminderInt > 0);
				        		}
				        			
			        			if ((! row.isNull("Lat")) && (! row.isNull("Lon")))
			        			{
			        				eventItemArg.location = new Location("");
			        				eventItemArg.location.setLatitude(row.getDouble("Lat"));
			        				eventItemArg.location.setLongitude(row.getDouble("Lon"));
			        			}
			        			else eventItemArg.location = null;

						        if (! row.isNull("Public"))
						        	eventItemArg.publicType = Types.EventPublicType
						        			.of(row.getInt("Public"));
						        else eventItemArg.publicType = Types.EventPublicType.YES;
						            
					            if (! row.isNull("Global"))
					            	eventItemArg.globalType = Types.EventGlobalType
					            			.of(row.getInt("Global"));
					            else eventItemArg.globalType = Types.EventGlobalType.NO;
					            
					            if (! row.isNull("Audience"))
					            	eventItemArg.audience = Types.EventAudienceType
					            			.of(row.getInt("Audience"));
					            else eventItemArg.audience = Types.EventAudienceType.EVERYONE;
					            			
							}
							initView();
							
						} catch (JSONException e) {
				        }
						break;

					// Same as type 32, except that a missing Global falls back to YES rather than
					// NO and the reply text is shown after initView.
					case 23:
						try {
							JSONObject row = responseObj.getJSONObject("Event");
							int eventId = -1;
							if (! row.isNull("EventId"))
								eventId = row.getInt("EventId");
							
							if (eventItemArg != null)
							{					
								if (! row.isNull("DateTime"))
									eventItemArg.date = Lib.StringToDate(Lib
										.DateTimeStringToLocalPrintable(row.getString("DateTime")));
						            
								if (! row.isNull("Title"))
									eventItemArg.title = row.getString("Title");
								if (! row.isNull("CreatedByFirstName"))
									eventItemArg.createdByFirstName = row.getString("CreatedByFirstName");
								if (! row.isNull("CreatedByLastName"))
									eventItemArg.createdByLastName = row.getString("CreatedByLastName");
						            
								if (! row.isNull("Description"))
									eventItemArg.description = row.getString("Description");							
						            
								if (! row.isNull("Type"))
									eventItemArg.type = Types.EventType.of(row.getInt("Type"));				            

								if (! row.isNull("ZipCode"))
									eventItemArg.zipCode = row.getString("ZipCode");
								if (! row.isNull("Telephone"))
									eventItemArg.telephone = row.getString("Telephone");
						            
								eventItemArg.numberOfInvitees = -1;
								if (! row.isNull("NumberOfInvitees"))
									eventItemArg.numberOfInvitees = row.getInt("NumberOfInvitees");					            
								
								eventItemArg.numberOfAttendees = -1;
								if (! row.isNull("NumberOfAttendees"))
									eventItemArg.numberOfAttendees = row.getInt("NumberOfAttendees");					            
						            
								if (! row.isNull("Category"))
									eventItemArg.category = row.getString("Category");				            
				            
								if (! row.isNull("Street"))
									eventItemArg.street = row.getString("Street");				            
								if (! row.isNull("City"))
									eventItemArg.city = row.getString("City");				            
								if (! row.isNull("State"))
									eventItemArg.state = row.getString("State");				            
								if (! row.isNull("Country"))
									eventItemArg.country = row.getString("Country");				            
						            
								if (! row.isNull("EventId"))
									eventItemArg.eventId = row.getInt("EventId");				            
						            
								if (! row.isNull("Owner"))
			        			{
			        				int ownerInt = row.getInt("Owner");
			        				eventItemArg.owner = (ownerInt > 0);
			        			}
								if (! row.isNull("Attending"))
			        			{
			        				int attendingInt = row.getInt("Attending");
			        				eventItemArg.attending = (attendingInt > 0);
			        			}
								
					            if (! row.isNull("Reminder"))
				        		{
				        			int reminderInt = row.getInt("Reminder");
				        			eventItemArg.reminder = (reminderInt > 0);
				        		}
				        			
			        			if ((! row.isNull("Lat")) && (! row.isNull("Lon")))
			        			{
			        				eventItemArg.location = new Location("");
			        				eventItemArg.location.setLatitude(row.getDouble("Lat"));
			        				eventItemArg.location.setLongitude(row.getDouble("Lon"));
			        			}
			        			else eventItemArg.location = null;

						        if (! row.isNull("Public"))
						        	eventItemArg.publicType = Types.EventPublicType
						        			.of(row.getInt("Public"));
						        else eventItemArg.publicType = Types.EventPublicType.YES;
						            
					            if (! row.isNull("Global"))
					            	eventItemArg.globalType = Types.EventGlobalType
					            			.of(row.getInt("Global"));
					            else eventItemArg.globalType = Types.EventGlobalType.YES;
					            
					            if (! row.isNull("Audience"))
					            	eventItemArg.audience = Types.EventAudienceType
					            			.of(row.getInt("Audience"));
					            else eventItemArg.audience = Types.EventAudienceType.EVERYONE;					             			
							}
							initView();
							
							if (statusText != null)
								Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, statusText, getActivity().getString(R.string.OK_LBL));
						} catch (JSONException e) {
				        }
						break;
					// Stores the country table and the default abbreviation, then fills the
					// country spinner. initCountryList must run after countries is set, since it
					// reads from it.
					case 73:
						try {
							
							countries = responseObj.getJSONObject("Country");
							defaultCountryAbbr = responseObj.getString("Default");
							
							initCountryList(eventItemArg);
							
						} catch (JSONException e) {
				        }
						break;
					default:
						break;
				}
			}
		}
	}
	/**
	 * Fills the country spinner from the names in countries and preselects one. For an existing
	 * event the target is the name of its country abbreviation. For a new event the default
	 * locale's country code is compared against the names. If several names match, the last one
	 * wins; if none match, the position of "US" among the names is used.
	 */
	void initCountryList(final EventItem eventItemArg) {
		
		ArrayList<String> countryNames = Country.getCountryNameStrings(countries);
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		Iterator<String> it = countryNames.iterator();
		int defaultPosition = -1;
		int currentPostion = 0;
		
		Locale.getDefault().getCountry(); 
		
		String country1;
		if (eventItemArg != null) {
			country1 = Country.getCountryNameFromAbbr(eventItemArg.country, countries);
		} else {
			country1 = Locale.getDefault().getCountry();
		}
		
		while (it.hasNext()) {
			String countryName = it.next();
			countryAdapter.add(countryName);

			if (countryName.equals(country1)) {
				defaultPosition = currentPostion;
			}
			currentPostion++;
		}
		
		mSpCountry.setAdapter(countryAdapter);
		
		if(defaultPosition==-1){	
			defaultPosition = Lib.getIndexFromArray(countryNames, "US");
		}
			
		mSpCountry.setSelection(defaultPosition);
		// The listener is attached after setSelection; the spinner reports the selected item after
		// layout, which fills the states for the preselected country. eventItemArg here is the
		// captured parameter, while getStateDefaultPosition reads the field.
		mSpCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The label of the chosen row is mapped back to its abbreviation to load that
				// country's states. The state is preselected only for an existing event; otherwise
				// position 0 is used.
				String lbl = ((TextView) view).getText().toString();
				String nameAbbr = Country
						.getCountryAbbrFromName(lbl, countries);

				mStates = Country.getStateNameStrings(nameAbbr, countries);

				int defaultIndex = 0;
				if (eventItemArg != null) {
					defaultIndex  = getStateDefaultPosition();
				}
				setupStateAdapterData(defaultIndex);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
}
