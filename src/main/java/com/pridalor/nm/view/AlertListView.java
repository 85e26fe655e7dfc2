/*
 * Shows a searchable, filterable list of alerts inside a list fragment, loaded and updated through
 * local broadcasts. onResume sends the first AlertListMessage, and onMsgReceive passes the JSON
 * reply to handleMsg, which rebuilds alertList, sorts it and calls applyFilter. applyFilter
 * derives filteredAlertList from alertList using the search box, filterByType, a trailing
 * more-alerts row and the optional title filter, then creates or refreshes the adapter. Row taps,
 * the filter dialog and the delete and badge broadcasts change alertList or filterByType and end
 * in applyFilter or an adapter refresh. Receivers registered in onCreateView are unregistered in
 * onDestroyView.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.AlertItemComparator;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.AlertDeleteMessage;
import com.pridalor.nm.model.message.AlertListMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on parentView and backBtnCB from ExtListFragment; parentView is inflated in onCreateView,
 * and every handler below looks up its views in it, so none of them may run before the view
 * exists.
 */
public class AlertListView extends ExtListFragment {

	/***********************************************************************************/
	
	public ImageManager imageManager;	
	
	/**
	 * Every alert received from the server, kept sorted with AlertItemComparator after each load
	 * or delete; the search and status filters read it but never change it.
	 */
	public ArrayList <AlertItem>alertList = new ArrayList <AlertItem>();
	/**
	 * Rows currently shown, cleared and rebuilt from alertList on each applyFilter call; it may
	 * end with a synthetic item whose moreAlertsItem flag is set.
	 */
	public ArrayList<AlertItem> filteredAlertList = new ArrayList<AlertItem>();
	
	/**
	 * Keyboard state last seen by the global layout listener; together with prevKeyboardHeight it
	 * lets the toolbar and margins change only when the state or the keyboard height changes.
	 */
	boolean keyboardIsOpen = false;
	int prevKeyboardHeight = 0;	
	/**
	 * Default font loaded from assets in onCreateView and reused for the info overlay shown in
	 * onResume.
	 */
	Typeface font;
	
	/**
	 * Set from the MoreAlerts field of each list reply; when true, applyFilter appends a row that
	 * loads older alerts.
	 */
	public boolean moreAlerts = false;
	/**
	 * Set in onCreateView so that only the first onResume after the view is created triggers the
	 * initial load.
	 */
	boolean firstOnResume;
	
	/**
	 * Status filter used by applyFilter; chosen in the filter dialog, and it also decides whether
	 * loading older alerts includes deleted ones.
	 */
	Types.AlertFilterType filterByType = Types.AlertFilterType.NEW_AND_READ;
	
	/**
	 * Labels of the currently open filter dialog, in the same order as the index stored in each
	 * row's view tag.
	 */
	List<TextView> filterLbls;	
	
	/**
	 * Optional case-insensitive substring that every shown alert title must contain, taken from
	 * the fragment arguments; null means no title filtering.
	 */
	String titleFitlerStr;
	/***********************************************************************************/
	
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater,container,savedInstanceState);	    	    	    
    
    	parentView = inflater.inflate(R.layout.listviewalert, container,false); 
    	
    	View activityRootView;
      
        // Reset on each view creation so a recreated view loads its data again on the next
        // onResume.
        firstOnResume = true;
        
    	titleFitlerStr = null;
    	 
    	Globals.currentActivity.analyticLog("ALE start");
    	   
    	String titleStr = getString(R.string.ALERTS);
    	
    
		// Arguments are optional; without them the header shows the ALERTS string and no title
		// filter is applied.
		Bundle bundle = getArguments();
		if ( bundle != null ) {
			
			if ( bundle.containsKey("alertsTitleFilter")) {
				titleFitlerStr = bundle.getString("alertsTitleFilter");
			}
			if ( bundle.containsKey("title") ) {
				titleStr = bundle.getString("title");
			}
		}

		// Header
		View header = (View) parentView.findViewById(R.id.alertheader);
		// Footer
		RelativeLayout footer = (RelativeLayout) parentView.findViewById(R.id.alertsubMainListView2FooterRL);
		// Sub Main
		RelativeLayout subMain = (RelativeLayout) parentView.findViewById(R.id.alertsubmain2RL);

		// Image resource
		if ( getActivity().getResources().getBoolean(R.bool.UseImageForToolbar) ) {
			// When the resource flag is set, the toolbar image replaces the background of the
			// header, footer and sub-main bars alike.
			header.setBackgroundResource(R.drawable.toolbar);
			footer.setBackgroundResource(R.drawable.toolbar);
			subMain.setBackgroundResource(R.drawable.toolbar);
		}

		// Add font to the empty list TV
		final TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
		emptyText.setTypeface(font, Typeface.NORMAL);       	
		emptyText.setTextSize(18);		
		
		// Back button
		final Button backBtn = (Button) parentView.findViewById(R.id.alertButtonMainMenuSubMainList2);

		// Touch-down only shows the pressed background; touch-up restores the normal background
		// and runs the inherited back action, so going back happens on release.
		backBtn.setOnTouchListener(new OnOneTouchListener() {

			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {	
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

				backBtnCB();	// inherited backBtnCB()		
				return true;
			}		
		});

		// Keyboard tool bar buttons
		Button keyboardCloseBtn = (Button) parentView.findViewById(R.id.alertkeyboardToolbarLeftEntryB);

		// This button and the search button below sit on the toolbar that is visible only while
		// the keyboard is open; the left one clears the search and closes the keyboard, the right
		// one runs the search.
		keyboardCloseBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarSearchCloseCB(v);
			}			
		});		

		// Keyboard tool bar buttons
		Button keyboardSearchBtn = (Button) parentView.findViewById(R.id.alertkeyboardToolbarRightEntryB);

		keyboardSearchBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarSearchSearchCB(v);
			}			
		});			        
	      
	    filterLbls = new ArrayList<TextView>();    	
	    
	    // Check if the title filter equals the TIPS, if so change to Tips in the title
	    TextView titleTv = (TextView) parentView.findViewById(R.id.alertnameSubMainList2TV);
	    // When the title filter equals the TITLE_FILTER_STR string, the screen is treated as a
	    // tips list: the header and the empty-list text switch to the tips strings, and any passed
	    // title is ignored.
	    if ( (titleFitlerStr != null) && titleFitlerStr.equals( getActivity().getString(R.string.TITLE_FILTER_STR))) {
	    	
	    	titleTv.setText(getString(R.string.TIPS));
	    	
	    	// Change the empty list text
	    	if ( emptyText != null) {
	    		emptyText.setText(getString(R.string.NO_TIPS_LBL));
	    	}
	    	
	    } else {
	    	titleTv.setText(titleStr);
	    }
	    
	    
		// Add font to view
    
    	font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));		
    	titleTv.setTypeface(font);
    	
    	ImageView filterIcon = (ImageView) parentView.findViewById(R.id.alertfilterListIV);
    	filterIcon.setImageResource(R.drawable.icon_alert_msg_new_unread);    	
    	// Image loading settings close the connection after every call; the manager is built per
    	// view with the hosting activity as context.
    	LoaderSettings settings = (new LoaderSettings.SettingsBuilder()).withDisconnectOnEveryCall(true).build(getActivity());
    	imageManager = new ImageManager(getActivity(), settings);
    	
    	filterIcon = (ImageView) parentView.findViewById(R.id.alertfilterListIV);
    	// The filter icon and the filter button both open the same filter dialog through
    	// performFilter.
    	filterIcon.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				performFilter();
			}			
		});
               
        Button filterBtn = (Button) parentView.findViewById(R.id.alertfilterListB);
        filterBtn.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				performFilter();
			}			
		});
         
        EditText et = (EditText) parentView.findViewById(R.id.alertsearchListET);
        // Only the keyboard's search action runs the search and is reported as handled; other
        // actions return false and keep their default behaviour.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
           @Override
           public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
              boolean handled = false;
              if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            	  
            	  performSearch();
            	  
                 handled = true;
              }
              return handled;
           }
        });          
        
		// Listener for opening and closing keyboard
		activityRootView = parentView.findViewById(R.id.alertViewSubMainList2RL);
		// The soft keyboard is detected from layout changes of the root view, since this listener
		// fires on every layout pass.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @Override
		    public void onGlobalLayout() {
		        Rect r = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(r);
		        
		        // Keyboard height is the root view height minus the bottom of the visible frame.
		        // Example: a 1920 px root with r.bottom at 1100 gives 820, which lies between 50
		        // and 1920, so the keyboard counts as open; a difference of 0, or a small bar
		        // under 50, counts as closed.
		        int heightOrig = activityRootView.getRootView().getHeight();
		        int keyboardHeight = heightOrig - r.bottom;		        
		        // r.bottom is the position above soft keypad or device button.
		        // if keypad is shown, the r.bottom is smaller than that before.
		        if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
		        	
		        	// If the keyboard is already known to be open at the same height, the repeated
		        	// layout pass does nothing, avoiding needless view changes.
		        	if ( keyboardIsOpen && prevKeyboardHeight == keyboardHeight) {
		        		return;
		        	}

		        	RelativeLayout searchToolbar = (RelativeLayout)parentView.findViewById(R.id.alertkeyboardToolbarSearchRL);
		        	searchToolbar.setVisibility(View.VISIBLE);
		        	
		        	// hide footer bar
		        	RelativeLayout footer = (RelativeLayout)parentView.findViewById(R.id.alertsubMainListView2FooterRL);
		        	footer.setVisibility(View.INVISIBLE);
		        	
		        	// While typing, the list keeps an 85 dp top margin but gets no bottom margin
		        	// because the footer is hidden. Any failure getting or resizing the list is
		        	// ignored, so the keyboard state below is still recorded.
		        	try {
		        		ListView listView = getListView();
		        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		        		params.setMargins(0, Lib.converDpToPixel(getActivity(),85), 0, 0);
		        		listView.setLayoutParams(params);
		        	} catch (Exception e) {
		        	}

		        	keyboardIsOpen = true;	
		        	prevKeyboardHeight = keyboardHeight;
		        	        	

		        } else if ( keyboardIsOpen ) {
		        	        	
		        	// The closed branch only runs after an open was recorded, so layout passes
		        	// before the keyboard ever opens leave the toolbar and footer alone.
		        	RelativeLayout searchToolbar = (RelativeLayout)parentView.findViewById(R.id.alertkeyboardToolbarSearchRL);
		        	searchToolbar.setVisibility(View.INVISIBLE);
		        	
		        	// show footer bar
		        	RelativeLayout footer = (RelativeLayout)parentView.findViewById(R.id.alertsubMainListView2FooterRL);
		        	footer.setVisibility(View.VISIBLE);	
		        	
		        	try {
		        		ListView listView = getListView();
		        		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) listView.getLayoutParams();
		        		// Restores the 20 dp bottom margin that leaves room for the footer shown
		        		// again above.
		        		params.setMargins(0, 
		        				Lib.converDpToPixel(getActivity(),85), 0, 
		        				Lib.converDpToPixel(getActivity(),20));
		        		listView.setLayoutParams(params);
		        	} catch (Exception e) {}			        	

		        	keyboardIsOpen = false;
		        	
		        }

		    }
		});


		// The five receivers registered here must stay paired with the unregister calls in
		// onDestroyView; a receiver left registered would keep running against a destroyed view.
		IntentFilter messageFilter = new IntentFilter("messageReceiveIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, messageFilter);     

		IntentFilter progressFilter = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, progressFilter);            

		IntentFilter errorFilter = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, errorFilter);            

		IntentFilter msgAlertDeleteFilter = new IntentFilter("MSG_ALERT_DELETE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onAlertDelMsg, msgAlertDeleteFilter);            

		IntentFilter alertBadgeChangeFilter = new IntentFilter("MSG_ALERT_BADGE_CHANGE");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgAlertBadgeChange, alertBadgeChangeFilter);     

        return parentView;    
    } 
    
	@Override
	public void onDestroyView() {
		super.onDestroyView();				
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onAlertDelMsg);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgAlertBadgeChange);		
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// The clicked item is taken from the adapter at the tapped position, so this handler sees
		// the synthetic more-alerts row as well as real alerts.
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
            	ArrayAdapter<AlertItem> adapter2 = (ArrayAdapter<AlertItem>) adapter.getAdapter();
            	final AlertItem alertItem = (AlertItem) adapter2.getItem(position);
            	
            	if (alertItem.moreAlertsItem) {
            		
            		// Older alerts are requested relative to the oldest loaded alert, and deleted
            		// ones are included only while the DELETED filter is active.
            		boolean includeDeleted = false; 
            		if ( filterByType == Types.AlertFilterType.DELETED) {
            			includeDeleted = true;
            		}
            		
            		Lib.ShowProgress(getActivity());
            		AlertListMessage.send(getOldestAlertItem(), includeDeleted);
            	} else {            		            		
                	// Any other row asks for the full alert text; the progress indicator stays
                	// until a receiver removes it when the reply or an error arrives.
                	Lib.ShowProgress(getActivity());
                	// Retrieve ALERT for full text version                
                	RetrieveAlertMessage.send(getActivity(), alertItem.alertId, true, false);                                	       	            	                    	
            	}
            }
        });
		
		getListView().setLongClickable(true);
		// Long press asks for confirmation before deleting; returning true consumes the press so
		// the normal item click does not also fire.
		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	            @Override
	            public boolean onItemLongClick(AdapterView<?> adapter, View v, int position, long id) {

	                @SuppressWarnings("unchecked")
					final
	                ArrayAdapter<AlertItem> adapter2 = (ArrayAdapter<AlertItem>) adapter.getAdapter();
	                final AlertItem alertItem = (AlertItem) adapter2.getItem(position);

	                OnOneClickListener positiveClickListener = new OnOneClickListener() {

	    				@Override
	    				public void onOneClick(View v) {            	    					
	    					Globals.currentActivity.analyticLog("ALE delete");
	    					// The delete request is sent and the item is removed locally straight
	    					// away, without waiting for a reply. The confirm dialog is read from
	    					// the clicked view's tag, so the dialog helper has to store it there.
	    					AlertDeleteMessage.send(alertItem.alertId);

	    					doDeleteAlert(alertItem);                	    					
	    					
	    	            	Dialog dialog = (Dialog) v.getTag();
	    	            	dialog.cancel();
	    	            	
	    				}
	                };	                	                
	                
	                // The No button gets no handler; the dialog helper is passed null for it.
	                OnOneClickListener negativeClickListener = null;
	                	                
	                 String msg = getString(R.string.DELETE_EVENT_CONFIRM_PREFIX_MSG) + " \"" +
	                		alertItem.title + "\"?";
	                
	                Lib.ShowAlertDialog(getActivity(), 
	        				getString(R.string.DELETE_ALERT_LBL), msg, 
	        				getString(R.string.YES_LBL), getString(R.string.NO_LBL), 
	        				positiveClickListener, negativeClickListener);	                                        	   

	                return true;					
	            }
	        });
		
		getListView().setItemsCanFocus(true);
	}

    @Override    
    public void onResume() {
           	
    	super.onResume();    
    	
    	// The initial load happens only on the first resume after the view is created; later
    	// resumes keep the current list as it is.
    	if ( firstOnResume ) {    		
    		
    		firstOnResume = false;

    		// On the first visit, unless info pages are hidden, an info overlay is added and the
    		// initial load waits for its continue button.
    		if (Globals.firstTimeAlertListView && !Globals.hideInfoPage) {
    			
    			LayoutInflater inflater = getActivity().getLayoutInflater();
    			final RelativeLayout alertContainer = (RelativeLayout)parentView.findViewById(R.id.alertViewSubMainList2RL);
    			final View infoView = inflater.inflate(R.layout.viewinfo, null);

    			TextView infoLabel = (TextView) infoView.findViewById(R.id.infoLblId);
    			
    			infoLabel.setTypeface(font, Typeface.BOLD);
    			infoLabel.setTextSize(18);
    			infoLabel.setText(getString(R.string.INFO_VIEW_ALERT_MSG));

    			alertContainer.addView(infoView);
    			
    			Button continueBtn = (Button) infoView.findViewById(R.id.continueId);
    			continueBtn.setOnClickListener(new OnOneClickListener() {

    				@Override
    				public void onOneClick(View v) {
    					// Clears the first-time flag both in the Preferences file and in Globals
    					// so the overlay does not return, then removes the overlay and loads the
    					// list with no anchor item and without deleted alerts.
    					SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
    					SharedPreferences.Editor editor = settings.edit();
    					editor.putBoolean("SharedPreferencesFirstTimeAlertListView", false);    		                 
    					Globals.firstTimeAlertListView = false;
    					editor.commit();					
    					
    					alertContainer.removeView(infoView);
    					
                    	Lib.ShowProgress(getActivity());
                    	AlertListMessage.send(null, false);	
    				}				
    			});			


    		} else {
    			// Without the overlay the list is loaded at once, with the same arguments the
    			// continue button uses.
    			Lib.ShowProgress(getActivity());
    			AlertListMessage.send(null, false);
    		}

    	}
    	
    }    
    
	//
	// UI Button Handlers	
	//

	void performSearch() {
		
		// Hides the keyboard before filtering; applyFilter reads the search text from this same
		// edit text.
		EditText et = (EditText) parentView.findViewById(R.id.alertsearchListET);
		Lib.hideSoftKeyboard(getActivity(),et);					

		applyFilter();		
	}		
	
	void cancelSearch() {
		
		EditText et = (EditText) parentView.findViewById(R.id.alertsearchListET);
		Lib.hideSoftKeyboard(getActivity(),et);	
		// Clearing the text before applyFilter makes the list show every alert that passes the
		// status and title filters.
		et.setText("");
		applyFilter();		        	
	}
	
    void performFilter() {	    	
	
    	// Cleared because each dialog adds its own new labels; labels from an earlier dialog would
    	// shift the index lookup in the touch listener.
    	filterLbls.clear();
		
		//
		// Define filter dialog
		 		    	
    	String itemLbls[] = {
    			getActivity().getString(R.string.NEW_AND_READ_ALERTS_LBL), 
    			getActivity().getString(R.string.NEW_ALERTS_LBL) 
    	};
    	
		// Rows are built only for the entries of itemLbls, and each row uses the drawable at the
		// same index.
		int[] itemDrawables = {R.drawable.icon_alert_msg_new_unread, R.drawable.icon_alert_msg_new, R.drawable.icon_alert_msg_delete};
		
    	final Dialog dialog = new Dialog(getActivity());
    	
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.setContentView(R.layout.listsearchbydialog);
    	dialog.setCanceledOnTouchOutside(true);

		// Add font to list search by
    	Typeface font = Typeface.createFromAsset( getActivity().getAssets(), getActivity().getString(R.string.DefaultFont) );       	    	
        
    	TextView tv = (TextView) dialog.findViewById(R.id.listSearchByTitle);
    	tv.setTypeface(font, Typeface.NORMAL);       	
    	tv.setTextSize(16);
    	
		//
		// OnTouchListener for filter options
		//
		
		View.OnTouchListener onTouchListener = new OnOneTouchListener() {

			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
		    	// The row index comes from the view tag set on both the icon and the label of a
		    	// row, so touching either one highlights that row's label; the size check skips
		    	// indexes with no label.
		    	int index = (Integer)view.getTag();
		    	
		    	if (filterLbls.size() > index) {     		
				
		    		TextView tv = filterLbls.get(index);			
					tv.setTextColor(getResources().getColor(R.color.btnColor));
		    	}						
				
				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				
		    	// Release restores the label colour, updates the filter icon and filterByType for
		    	// the chosen index, closes the dialog and refilters the loaded alertList.
		    	int index = (Integer)view.getTag();		
		    	
		    	if (filterLbls.size() > index) {     		
				
			    	TextView tv = filterLbls.get(index);			
					tv.setTextColor(0xffffffff);
					ImageView iv = (ImageView) parentView.findViewById(R.id.alertfilterListIV);					
			
					if ( index == 0 ) {
						
						iv.setImageResource(R.drawable.icon_alert_msg_new_unread);    	
						filterByType = Types.AlertFilterType.NEW_AND_READ;
						
					} else if ( index == 1 ) {

						iv.setImageResource(R.drawable.icon_alert_msg_new);
						filterByType = Types.AlertFilterType.NEW;
						
					} else if (index == 2) {
						
						iv.setImageResource(R.drawable.icon_alert_msg_delete);
						filterByType = Types.AlertFilterType.DELETED;							
						AlertListMessage.send(null, true);
					}
					
					dialog.dismiss();
					
					applyFilter();
		    	}
				
				return true;				
			}		
		}; 
		

		//
		// Dynamically build dialog options
		//
		
		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.listSearchByLL);

		// Each row holds an icon and a label, both tagged with the row index and sharing one touch
		// listener, so either part selects the row.
		for(int index = 0; index < itemLbls.length; index++) {

			LinearLayout rowLl = new LinearLayout(getActivity());
    		rowLl.setOrientation(LinearLayout.HORIZONTAL);
    		LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 

    		paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 
    				               0, Lib.convertDpToPixel(getActivity(), 10)); 
    				               
	    	// Add image                
    		// ImageView
    		final ImageView iv = new ImageView(getActivity());			
    		iv.setImageResource(itemDrawables[index]);	    			

    		iv.setTag(index);	    			
    		iv.setOnTouchListener(onTouchListener);
    		rowLl.addView(iv);

    		// Label
			final TextView rowLabel = new TextView(getActivity());
			filterLbls.add(rowLabel);
    		

    		LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT); 
    		paramsLL.setMargins(Lib.convertDpToPixel(getActivity(),10), 0, 0, 0);


    		// Non-highlighted labels use the dialog text color
    		rowLabel.setTypeface(font, Typeface.NORMAL);       	
    		rowLabel.setTextSize(16);
    		
    		rowLabel.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));			

    		rowLabel.setText(itemLbls[index]);
    		rowLabel.setTag(index);
    		rowLabel.setClickable(true);
    		rowLabel.setOnTouchListener(onTouchListener);
    		
    		rowLl.addView(rowLabel, paramsLL);

    		ll.addView(rowLl, paramsRowLL);
		}

		dialog.show();

    } 
    
	/**
	 * Runs four steps in this order: search text, status filter, the more-alerts row, then the
	 * title filter. The more row is appended after the status step, so the status checks never see
	 * it.
	 */
	public void applyFilter() {		
		
		// fill in filteredAlertList
		filteredAlertList.clear();
		
		TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
		emptyText.setVisibility(View.INVISIBLE);
		
		// filter for title/text		
		EditText et = (EditText) parentView.findViewById(R.id.alertsearchListET);
		// Search is case-insensitive and ignores surrounding spaces. Example: typing " fire "
		// gives FIRE, which matches an alert titled "Fire drill" or one whose text contains
		// "fireworks"; the else-if adds each alert only once even when both title and text match.
		String searchText = et.getText().toString().trim().toUpperCase();
		
		if ( searchText.length() > 0 ) {
			for(AlertItem alert : alertList ) {
				if ( alert.title != null && alert.title.toUpperCase().contains(searchText) ) {
					filteredAlertList.add(alert);
				} else if ( alert.text != null && alert.text.toUpperCase().contains(searchText)) {
					filteredAlertList.add(alert);
				}
			}													
		} else {
			// An empty search passes every loaded alert on to the status step.
			filteredAlertList.addAll(alertList);
		}
			
		// filter for type
		ArrayList<AlertItem> removeList = new ArrayList<AlertItem>();
		for(AlertItem alert : filteredAlertList ) {

			// Deleted items show on the DELETED filter only
			switch ( filterByType ) {
	    		// NEW_AND_READ keeps UNREAD and READ alerts, NEW keeps only UNREAD, and DELETED
	    		// keeps only DELETED.
	    		case NEW_AND_READ:
	    		{
	    			if ( alert.status != Types.AlertStatusType.UNREAD && alert.status != Types.AlertStatusType.READ ) {
	    				removeList.add(alert);
	    			}
	    		}
	    	    break;		    		
	    		case NEW:
	    			if ( alert.status != Types.AlertStatusType.UNREAD ) {
	    				removeList.add(alert);
	    			}
	    		break;
	    		case DELETED: 
	    			if ( alert.status != Types.AlertStatusType.DELETED ) {
	    				removeList.add(alert);
	    			}
	    		break;	    		
			}			
		}	
		filteredAlertList.removeAll(removeList);
		
		// add more items
		if ( moreAlerts ) {
			AlertItem moreAlertItem = new AlertItem();		
			moreAlertItem.moreAlertsItem = true;
			filteredAlertList.add(moreAlertItem);					
		}
		
		// filter titles passed in
		if ( titleFitlerStr != null ) {
			removeList = new ArrayList<AlertItem>();
			for(AlertItem alert : filteredAlertList ) {

				// Matching is a case-insensitive substring test, and alerts without a title are
				// dropped whenever a title filter is set.
				if ( alert.title == null || !alert.title.toUpperCase().contains(titleFitlerStr.toUpperCase()) ) {
					removeList.add(alert);
    			} 
			}	
			filteredAlertList.removeAll(removeList);				
		}
				
		@SuppressWarnings("unchecked")
		ArrayAdapter<AlertItem> adapter = (ArrayAdapter<AlertItem>)getListAdapter();
		if ( adapter == null ) {
			adapter = new AlertListAdapter(this);
			setListAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}			
		
		// The empty text, hidden at the start, is shown again only when no row is left at all, the
		// more row included.
		if (filteredAlertList.size() == 0 ) {
			emptyText.setVisibility(View.VISIBLE);
		}
	}
	  
	public void keyboardToolbarSearchSearchCB(View v) {
		performSearch();
	}	

	public void keyboardToolbarSearchCloseCB(View v) {
		cancelSearch();
	}	
	    		 
    //
    // Get the AlertItem that is the oldest from the current list
    //    
    public AlertItem getOldestAlertItem() {

        // Store the oldestAlert items
    	AlertItem oldestAlert = alertList.get(0);
        
    	// Linear scan keeping the alert with the smallest creation time; on a tie the earlier one
    	// in the list stays. It expects a non-empty alertList and a createDate on every alert.
    	for(AlertItem alert : alertList ) {         
         
            if (oldestAlert.createDate.getTimeInMillis() > alert.createDate.getTimeInMillis()) {
               oldestAlert = alert;
            }
         }
        
        return oldestAlert;
    }    	

	public void doDeleteAlert( AlertItem alertItem ) {

		// Update badge count as well if item is unread
		if ( alertItem.status == Types.AlertStatusType.UNREAD ) {
			// The unread count is kept as a string in Globals and an unread alert lowers it by
			// one. Example: "3" becomes 2, which is stored as "2" and broadcast as UnreadCount 2
			// on MSG_NEW_GCM.
			Integer unreadAlertCnt = Integer.valueOf(Globals.sUnreadAlerts);
			unreadAlertCnt -= 1;
			Globals.setUnreadAlertCount(getContext(), String.valueOf(unreadAlertCnt), alertItem.alertId);

			// Set the 'NEW ALERT' API tag
			Intent intent = new Intent("MSG_NEW_GCM");
			intent.putExtra("UnreadCount", unreadAlertCnt);
			LocalBroadcastManager.getInstance(Globals.currentActivity).sendBroadcast(intent);
		}

		// Removed item is now marked as DELETED.		                	    					
		alertItem.status = Types.AlertStatusType.DELETED;	                						
		// Once the item leaves alertList, applyFilter no longer shows it under any filter, the
		// DELETED one included.
		alertList.remove(alertItem);

		Collections.sort(alertList, new AlertItemComparator());						

		applyFilter();			

		@SuppressWarnings("unchecked")
		ArrayAdapter<AlertItem> adapter = (ArrayAdapter<AlertItem>)getListAdapter();
		// The adapter is known to exist here because applyFilter just created it if it was
		// missing.
		adapter.notifyDataSetChanged();				            	
	}
	
	public void doReadAlert( AlertItem alertItem ) {
		
		// Item is now marked as READ.
		alertItem.status = Types.AlertStatusType.READ;	                						
		
		@SuppressWarnings("unchecked")
		ArrayAdapter<AlertItem> adapter = (ArrayAdapter<AlertItem>) getListAdapter();		
		// Only the status changes, so the rows are redrawn without refiltering; under the NEW
		// filter the now-read item stays visible until the next applyFilter call.
		adapter.notifyDataSetChanged();				            	
	}	
	
	//
	// Intent messaging handlers
	//
		              
	/* Handler for Network Request  */     
	@SuppressWarnings("unchecked")
	private BroadcastReceiver onMsgReceive= new BroadcastReceiver() {            
        @Override
        public void onReceive(Context context, Intent intent) {
           
        	int msgType = intent.getIntExtra("msgType", -1);
        	String text = null;
        	JSONObject responseObj  = null;
        	        	
        	// Only message types 19, 20, 8 and 30 are handled here; any other type is ignored by
        	// this receiver.
        	if ( msgType == 19 ||
        		 msgType == 20 ||
        		 msgType == 8 ||
      		     msgType == 30 ) {
        		try {
        			
        			// Progress is removed before parsing, so it disappears even when the message
        			// text is missing or is not valid JSON; such failures are dropped silently.
        			Lib.RemoveProgress();		        			
        			
        			text = intent.getStringExtra("msgMsg");
        			
        			if ( text != null ) {
        				responseObj = new JSONObject(text);        				
        				handleMsg(msgType, responseObj);        				
        			}        			
        		}
        		catch(Exception e) {        			        			
        			return;
        		}           
        	}	        	
        }
    };	    
    
	/* Handler for Network Progress Messages  */     
    @SuppressWarnings("unchecked")
	private BroadcastReceiver onMsgProgress= new BroadcastReceiver() {            
        @Override
        public void onReceive(Context context, Intent intent) {
           
        	int msgType = intent.getIntExtra("msgType", -1);        	
        	        			        	
        	try {		        		
        		// Type 30 is not listed here, so refresh requests show no retry progress.
        		if ( msgType == 19 ||
        		 	 msgType == 20 ||
        		 	 msgType == 8 ) {
        			
    				// A missing progress type defaults to PROGRESS_RETRY2, and any value other
    				// than PROGRESS_RETRY1 shows the second retry view.
    				Types.ProgressViewType progType = Types.ProgressViewType.of(
    		                intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
            		
	    			if ( progType == Types.ProgressViewType.PROGRESS_RETRY1 ) {
	    				Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);	    			
	    			} else {
	    				// PROGRESS_RETRY2
	    				Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);	    			
	    			}	        		
        		}
        	}
        	catch(Exception e) {
        		return;
        	}
        }
    };	        
    
	/* Handler for Network Error Messages  */     
    private BroadcastReceiver onMsgError= new BroadcastReceiver() {            
        @Override
        public void onReceive(Context context, Intent intent) {
           
        	int msgType = intent.getIntExtra("msgType", -1);        	
        	        			        	
        	try {		        		
        		if ( msgType == 19 ||
        		 	 msgType == 20 ||
        		 	 msgType == 8 ) {             		
        			
        			// The error dialog is shown only while the activity is visible; otherwise only
        			// the inherited pendingPop flag is set and the progress is left in place.
        			if ( NmApplication.isActivityVisible() ) {
	        			Lib.RemoveProgress();		
						Lib.ShowErrorAlertDialog(null, false);        				        			
        			}
        			else {
        				pendingPop = true;
        			}
        		}
        	}
        	catch(Exception e) {
        		return;
        	}
        }
    }; 	       
            
	/* Handler for AlertDelete Message  */     
    private BroadcastReceiver onAlertDelMsg= new BroadcastReceiver() {            
        @Override
        public void onReceive(Context context, Intent intent) {
           
        	int alertId;
        	String alertIdStr = null;

        	// A missing or non-numeric id becomes 0 and is ignored.
        	alertIdStr = intent.getStringExtra("MSG_ALERT_DELETE_ALERT_ID");
        	try {			
        		alertId = Integer.parseInt(alertIdStr);
        	}
        	catch (NumberFormatException e) { 
        		alertId = 0; 
        	}
        	
        	if ( alertId == 0) return;  //Shouldn't happen .. 
        			        	        	
        	try {		        		
        		// The loop stops at the first match; doDeleteAlert removes the item from
        		// alertList, so continuing the iteration would throw.
        		for (AlertItem alertItem : alertList) {
        			if (alertItem.alertId == alertId) {
        				doDeleteAlert(alertItem);
        				break;
        			}
        		}
        	} catch(NumberFormatException e) {
        		return;
        	}
        }
    };         

    /* Handler for Alert Badge Change Message  */
    private BroadcastReceiver onMsgAlertBadgeChange= new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int alertId;

            // A missing AlertId extra reads as 0 and is ignored, and an id with no loaded alert is
            // ignored as well.
            alertId = intent.getIntExtra("AlertId", 0);

            if ( alertId != 0) {
                AlertItem alertItem = getAlertFromAlertId(alertId);
                if ( alertItem != null ) {
                    doReadAlert(alertItem);
                }
            }
        }
    };

    public AlertItem getAlertFromAlertId(int alertId) {
        // Returns the first loaded alert with the given id, or null when none matches.
        for ( AlertItem alertItem: alertList ) {
            if ( alertItem.alertId == alertId )
                return alertItem;
        }

        return null;
    }
    //
    // Message handlers
    //
    //---------------------------------------------------------------------------------------------------
    //
	private void handleMsg(int msgType, JSONObject responseObj) {

		// Checks the shared Status field before any per-type work: a missing Status shows the
		// network error dialog, and any value other than 1 shows the server's Text, or the network
		// error message when Text is absent.
		if ( responseObj == null ) return;

		String responseTxt;

		int responseStatus;
		try {	    			
			responseStatus = responseObj.getInt("Status");		    			
		} catch (JSONException e) {    				
			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));    				
			return;
		}

		try {	    			
			responseTxt = responseObj.getString("Text");		    			
		} catch (JSONException e) {    				
			responseTxt = null;    				
		}	

		if ( responseStatus != 1 ) {   				
			String msgStr;    				
			if ( responseTxt != null ) {    					
				msgStr = responseTxt;    				
			} else {    					
				msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);    				
			}

			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getActivity().getString(R.string.OK_LBL));    				
			return; 
		}

		switch (msgType) {

		//ALERT LIST RESPONSE
		case 19: {              				
			

			String dateStr;
			
			JSONArray array = null;
			// Reset before parsing so a reply without MoreAlerts hides the more row.
			moreAlerts = false;

			try {

				// MoreAlerts
				try {
					int moreAlertsInt = responseObj.getInt("MoreAlerts");
					moreAlerts = (moreAlertsInt>0);
				} catch (JSONException e) {}

				// append to current listing
				boolean appendToList = false;
				// Append greater than 0 keeps the current alerts and adds this page to them; a
				// missing field or 0 replaces the whole list.
				try {
					int appendToListInt = responseObj.getInt("Append");
					if ( appendToListInt > 0 ) {
						appendToList = true; 
					} else {
						appendToList = false;
					}
				} catch (JSONException e) {}
				
				if ( appendToList == false ) {
					alertList.clear();
				}

				//Retrieve the read value
				array = responseObj.getJSONArray("Alerts");   					

				for (int i=0; i<array.length(); i++) {       							
					
					JSONObject row = array.getJSONObject(i);                                
					
					AlertItem alertListItem = new AlertItem();
					alertList.add(alertListItem);

					if( !row.isNull("AlertId")) {
						alertListItem.alertId = row.getInt("AlertId");
					}
					if( !row.isNull("Title")) {
						alertListItem.title = row.getString("Title");
					}
					if( !row.isNull("Text")) {
						alertListItem.text = row.getString("Text");
					}

					if( !row.isNull("Status")) {
						// Status arrives as a numeric string and is used as an index into
						// AlertStatusType's declaration order, so "0" maps to its first constant.
						alertListItem.status = Types.AlertStatusType.values()[Integer.parseInt(row.getString("Status"))];
					}

					if( !row.isNull("DateTime")) {
						dateStr = row.getString("DateTime");
						// Each date string is first converted to a local printable form and then
						// parsed into the item's calendar value.
						dateStr = Lib.DateTimeStringToLocalPrintable(dateStr);
						alertListItem.createDate = Lib.StringToDate(dateStr);
					}

					// The value "0000-00-00 00:00" is skipped just like a null, leaving expireDate
					// unset.
					if( !row.isNull("ExpirationDateTime") &&
							!row.getString("ExpirationDateTime").equals("0000-00-00 00:00")) {
						dateStr = row.getString("ExpirationDateTime");
						dateStr = Lib.DateTimeStringToLocalPrintable(dateStr);
						alertListItem.expireDate = Lib.StringToDate(dateStr);
					}

					if( !row.isNull("ThumbnailFilename")) {
						alertListItem.thumbnailUrl = row.getString("ThumbnailFilename");
					}
					// A null PostUrl is set to null explicitly.
					if( !row.isNull("PostUrl")) {
						alertListItem.postUrl = row.getString("PostUrl");
					} else {
						alertListItem.postUrl = null;
					}

					// Only the exact string "1" marks an alert as shareable; other values leave
					// the flag as it was.
					if( !row.isNull("Shareable") &&
						row.getString("Shareable").equals("1")) {
						alertListItem.shareable = true;
					}
				}
				// The list is sorted once after the whole page is added and then shown through
				// applyFilter; a JSON error skips both steps.
				Collections.sort(alertList, new AlertItemComparator());
				
				applyFilter();
				
			} catch(JSONException e) {        							
			}
			break;            						 
		}

		// Types 8 and 20 need no work beyond the status check above.
		case 8: {        			

			break;            								
		} 

		case 20: {        			

			break;            								
		} 

		//REFRESH ALERTS
		case 30: {        			
    		
    		// A RefreshAlerts value of 1 reloads the list from scratch; a missing field leaves i
    		// at 0, so nothing happens.
    		int i = 0;
    		try {
    			i = responseObj.getInt("RefreshAlerts");
    		} catch (Exception e) {}
    		if ( i == 1) {    		
    					
            	Lib.ShowProgress(getActivity(), "");    		
            	AlertListMessage.send(null, false);    		    			   			
			}   
			break;            								
		} 

		default:
			break;
		}

	}

}
