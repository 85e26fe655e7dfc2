/*
 * Runs a server-driven activation form and, once the server reports activation finished, stores
 * the session and moves on to MainView. On creation it sends a first ActivateMessage and registers
 * three local broadcast receivers: one for replies, one for retry progress and one for errors. The
 * reply receiver passes the parsed JSON to handleMsg. handleMsg stores the "Views" array and
 * either starts the form at view 0 or saves the session into Globals and SharedPreferences.
 * displayView builds each view's widgets from its JSON and collects one ActivationItem list per
 * view in viewItems. Buttons validate the view and jump to a target view, and an out-of-range
 * target posts every collected list back to the server.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.nm.CustomButton;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ActivateMessage;
import com.pridalor.nm.service.ServiceUtil;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in the public fields declared at the end of the class. views must be filled by
 * handleMsg, and viewItems sized by displayView(0), before any other view index is shown.
 */
public class ActivationView extends ExtFragment {    
    
	/**
	 * Handles server replies sent as a JSON string in "msgMsg". Only msgType 1 is acted on, and
	 * any parse or handling exception is swallowed, so a malformed reply leaves the screen as it
	 * was.
	 */
	private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {        
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	// Defaults to -1 when the extra is absent, so intents without a msgType are ignored.
	    	int messageType = intent.getIntExtra("msgType", -1);
	    	if (messageType == 1) {
		    	try {
		    		// The progress indicator is removed before parsing, so it goes away even if
		    		// the reply is null or cannot be parsed.
		    		Lib.RemoveProgress();
		    		String responseStr = intent.getStringExtra("msgMsg");
			    	if (responseStr != null) {
			    		JSONObject responseObj = new JSONObject(responseStr);
				    	
				    	handleMsg(responseObj);
			    	}
		    	}
		    	catch (Exception e) {
		    	}
	    	}
	    }
	};
	
	/**
	 * Chooses which retry progress indicator to show for msgType 1. A missing "msgProgressType"
	 * defaults to PROGRESS_RETRY2, and any type other than PROGRESS_RETRY1 also falls to the
	 * RETRY2 branch.
	 */
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {        
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	int messageType = intent.getIntExtra("msgType", -1);
	    	try {
		    	if (messageType == 1) {
			    	Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
		    		if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
		    			Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
		    		}
		    		else { // PROGRESS_RETRY2
		    			Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
		    		}
		    	}
	    	}
	    	catch (Exception e) {
	    	}
	    }
	};
	
	/**
	 * For msgType 1, shows the error dialog only while the activity is visible. Otherwise it just
	 * sets pendingPop and shows nothing here.
	 */
	private BroadcastReceiver onMsgError = new BroadcastReceiver() {        
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	int messageType = intent.getIntExtra("msgType", -1);
	    	try {
		    	if (messageType == 1) {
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
    	
		// Create the view.
		parentView = inflater.inflate(R.layout.viewactivation, container, false);
		
		handleBackBtn = false;
		
		// Sends the first activation request with no form data. Its reply arrives through
		// onMsgReceive, registered further down, and handleMsg then decides whether a form is
		// shown.
		ActivateMessage.send(this.getActivity());
		
		// Views.
		currentViewIndex = 0;
		
		currentFocusET = null;
		
		backBtnRL = null;
		
		// Stays empty until displayView(0) adds one list per entry of views.
		viewItems = new ArrayList<ArrayList<ActivationItem>>();
		
		// Assets.
		font = Typeface.createFromAsset(getActivity().getAssets(),
				getActivity().getString(R.string.DefaultFont));
		
		parentRL = (RelativeLayout) parentView.findViewById(R.id.activationViewRL);

		final View activityRootView = parentView.findViewById(R.id.activationViewParentRL);
		// Detects the soft keyboard by comparing the root view's height with the bottom of the
		// visible window frame. For example, a root of 1920 px with a visible bottom of 1100 px
		// gives keyboardHeight 820, and anything over 50 px counts as the keyboard being up.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() 
		{
		    @Override
		    public void onGlobalLayout() {

		        Rect visibleView = new Rect();
		        activityRootView.getWindowVisibleDisplayFrame(visibleView);

		        int heightOrig = activityRootView.getRootView().getHeight();
		        int keyboardHeight = heightOrig - visibleView.bottom;

		        ScrollView scrollView = (ScrollView) parentView.findViewById(R.id.ActivationViewSV);
		        if ((keyboardHeight > 50) && (keyboardHeight < heightOrig )) {
		        	ImageView iv = (ImageView) parentView.findViewById(R.id.LogoIV);
		        	if ((currentBottomMostBtn != null) && (iv != null)) {
		        		int[] location = new int[2];
			        	currentBottomMostBtn.getLocationOnScreen(location);
			        	// Scrolls so that currentBottomMostBtn clears the keyboard. Example: a
			        	// button whose top is at screen y 1200, with keyboardHeight 820, scrolls
			        	// to 1200 - 820 - 10 = 370. Nothing scrolls when LogoIV is absent or the
			        	// view has no bottom-most button.
			        	if ((location[1] + 10) > keyboardHeight) {
			        		int scr = location[1] - keyboardHeight - 10; // Magic Number 10 to make sure the button is above the keyboard.
			        		scrollView.scrollTo(0, scr);
			        	}
		        		
		        	}
		        } 
		        else {
		             // When no keyboard is detected, or the computed height is out of range, the
		             // scroll is reset to the top.
		             scrollView.scrollTo(0, 0);
		        }
		    }
		});

		// Register broadcasting listeners.
		IntentFilter iff = new IntentFilter("messageReceiveIntent");
		// The three receivers are keyed by action string and paired with the unregister calls in
		// onDestroyView.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgReceive, iff);
		IntentFilter iff1 = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgProgress, iff1);
		IntentFilter iff2 = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgError, iff2);
        
		return parentView;
    }
	
    @Override
    public void onDestroyView() {
        // Unregisters the three receivers registered in onCreateView, so replies arriving after
        // the view is gone no longer reach handleMsg.
        super.onDestroyView();

        // Clean-up
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgError);
    }
    
    @Override
	public void onBackPressed() {
		// Back finishes the hosting activity only when this fragment is on top. Otherwise the
		// press is ignored here.
		if (FragmentUtil.amITop(this)) {
			Globals.currentActivity.finish();
		}
    }
    
    /**
     * Switches the form to viewIndex after resetting the per-view state. Index 0 restarts the
     * form: viewItems is rebuilt with one empty list per view. Revisiting an index above 0 clears
     * only that view's list, so its items are not added twice. Index -1, or any index at or past
     * views.length(), submits all lists instead of showing a view. Other negative indexes make
     * getJSONArray throw, and the caught exception leaves nothing shown.
     */
    public void displayView(int viewIndex) {
    	
    	// Cleared so the keyboard listener does not scroll to a button from the previous view. It
    	// is set again while the new view is built.
    	currentBottomMostBtn = null;
    	
    	currentViewIndex = viewIndex;
    	
    	// Cleared here and refilled only if the new view has a RadioButton field.
    	currentRadioBtnTargets = null;
    	
    	// Hides the keyboard that belonged to the previous view's focused field.
    	if (currentFocusET != null) {
    		Lib.hideSoftKeyboard(getActivity(), currentFocusET);
    	}
    	currentFocusET = null;
	
    	// The back button lives in the outer layout, not in viewParent, so it has to be removed
    	// explicitly. Earlier views' viewParent layouts are only hidden by the click handlers.
    	if (backBtnRL != null) {
    		RelativeLayout outerRL = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
    		outerRL.removeView(backBtnRL);
    		backBtnRL = null;
    	}
	
    	if (viewIndex == 0) {
    		viewItems.clear();
    		
    		for (int i = 0; i < views.length(); i++) {
    			viewItems.add(new ArrayList<ActivationItem>());
    		}
    	}
    	else if (viewIndex > 0 && viewIndex < viewItems.size()) {
    		ArrayList<ActivationItem> viewItem = viewItems.get(viewIndex);
    		viewItem.clear();
    	}
    	
    	if ((viewIndex == -1) || (viewIndex >= views.length())) {
    		// Post back to server with collected data.
    		
    		ActivateMessage.send(this.getActivity(), appMode, activationId, viewItems);
    	}
    	else {
    		// The JSONException is swallowed, so a view entry that is not an array leaves the
    		// screen without a new view.
    		JSONArray view = null;
    		try {
    			view = views.getJSONArray(viewIndex);
    			if (view != null) {
    				displayView(view);
    			}
    		} catch (JSONException e) {
    		}
    	}
    }
    
    /**
     * Builds one view as a new vertical LinearLayout stacked in parentRL, one widget per field
     * object, chosen by its "Type". Label, HtmlLabel, TextView, Text, Email, SelectList and
     * RadioButton fields each add one ActivationItem to the view's list, in field order.
     * ContinueButton and BackButton add an item only when clicked, and unknown types add nothing.
     * A JSONException skips only the rest of the field that raised it; the loop carries on with
     * the next field.
     */
    private void displayView(JSONArray view) {
    	
		// Table.
		TableLayout tableLayout = null;
		// The table and its layout params are created lazily by the first Text, Email or
		// SelectList field. Every later input field in the same view adds a row to that one table,
		// which stays where the first input field appeared, even when labels come in between.
		TableLayout.LayoutParams rowParams = null;
		
		TableRow.LayoutParams tvCellParams = null;
		TableRow.LayoutParams etCellParams = null;
		
		EditText et;
		
		// Requires viewItems to already have an entry at currentViewIndex, which displayView(0)
		// guarantees.
		final ArrayList<ActivationItem> viewItem = viewItems.get(currentViewIndex);
		
		final LinearLayout viewParent = new LinearLayout(getActivity());
		viewParent.setOrientation(LinearLayout.VERTICAL);
		
        parentRL.addView(viewParent);

		for (int i = 0; i < view.length(); i++) {
			try {
				JSONObject field = view.getJSONObject(i);
				
				// A missing "Type" throws here, and the whole field is skipped.
				String type = field.getString("Type");
				
				if (type.equals("Label") || type.equals("HtmlLabel")) {
		        	TextView tv = new TextView(getActivity());
		        	
					// A placeholder item with no EditText, so validate skips it but item positions
					// still follow field order.
					ActivationItem fieldItem = new ActivationItem();
					viewItem.add(fieldItem);
		        	
					LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
					    	LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					paramsLL.setMargins(
							Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 
							Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10));
		
					tv.setTypeface(font, 0);
					
					// FontSize is optional and read as sp; labels default to 20.
					if (!field.isNull("FontSize")) {
						tv.setTextSize(field.getInt("FontSize"));
					}
					else {
						tv.setTextSize(20);
					}
				    tv.setTextColor(getResources().getColor(R.color.activationTextColor));
				    
					// Both label types parse Prompt as HTML and link web URLs. The movement method
					// below makes the links clickable.
					tv.setText(Html.fromHtml(field.getString("Prompt")));
				    if (type.equals("HtmlLabel")) {
				    	Linkify.addLinks(tv, Linkify.WEB_URLS);
				    }
				    else {
				    	Linkify.addLinks(tv, Linkify.WEB_URLS);
				    }
				    tv.setMovementMethod(LinkMovementMethod.getInstance());
		
		        	viewParent.addView(tv, paramsLL);
		        	
				}
                else if (type.equals("TextView")) {
                    // Shows Prompt as plain text rather than HTML, 12 sp by default, with the EULA
                    // text and background colours.
                    TextView tv = new TextView(getActivity());
	            	
					ActivationItem fieldItem = new ActivationItem();
					viewItem.add(fieldItem);
                	
                    LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    paramsLL.setMargins(
                        Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 
                        Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10));
                    tv.setTypeface(font, 0);
                    
                    if (!field.isNull("FontSize")) {
                        tv.setTextSize(field.getInt("FontSize"));
                    }
                    else {
                        tv.setTextSize(12);
                    }
                    tv.setTextColor(getResources().getColor(R.color.EULATextColor));
                    
                    tv.setBackgroundColor(getResources().getColor(R.color.EULATextBackgroundColor));
    
                    String prompt = field.getString("Prompt");
                    
                    tv.setText(prompt);
                            
                    viewParent.addView(tv, paramsLL);                   
                }
                else if (type.equals("Text") || type.equals("Email")) {
		        	// weight 1.0f combined with setWidth(0) on the EditText lets the input cell
		        	// take the rest of each row.
		        	if (tableLayout == null) {
		        		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
		        				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		        		
		            	rowParams = new TableLayout.LayoutParams(
		            			TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		            	rowParams.setMargins(
		            			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 3), 
		            			Lib.convertDpToPixel(getActivity(), 10), 0);
		            	
		            	tvCellParams = new TableRow.LayoutParams(
		            			TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		            	tvCellParams.setMargins(0, Lib.convertDpToPixel(getActivity(), 3), 0, 0);

		            	etCellParams = new TableRow.LayoutParams(
		            			TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 
		            			1.0f); // Note: the last param of 1.0f is critical to make et occupying the rest of the row.
		            	etCellParams.setMargins(Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
		            	
	                	tableLayout = new TableLayout(getActivity());
	                	tableLayout.setLayoutParams(tableParams);
	                	
	            		viewParent.addView(tableLayout);
		        	}
	
					ActivationItem fieldItem = new ActivationItem();
					viewItem.add(fieldItem);
					
					if (type.equals("Email")) {
						// validate checks the email format only when the field is also Required.
						fieldItem.isEmail = true;
					}
						
		        	TableRow tableRow = new TableRow(getActivity());
		        	
		        	TextView tv = new TextView(getActivity());

				    tv.setTypeface(font, 0);
				    tv.setTextSize(20);
				    tv.setTextColor(getResources().getColor(R.color.activationTextColor));
		            String prompt = field.getString("Prompt");
	            	// For the login id field, the prompt gets a "dev " or "test " prefix when
	            	// Globals.hostStr contains the matching host string; dev is checked first.
	            	if (!field.isNull("IsLoginIdText") && (field.getInt("IsLoginIdText") == 1)) {
	            		// At this time, the (host) URL server is already recorded. So:
	            		if (Globals.hostStr.contains(this.getString(R.string.host_str_dev))) {
	            			prompt = "dev " + prompt;
	            		}
	            		else if (Globals.hostStr.contains(this.getString(R.string.host_str_test))) {
	            			prompt = "test " + prompt;
	            		}
	            	}
		            tv.setText(prompt);
		            
		            tableRow.addView(tv, tvCellParams);
		            
					// Kept for validate's alert text, for example "<prompt> is required.".
					fieldItem.prompt = prompt;
					
	            	et = new EditText(getActivity());
	            	
	            	fieldItem.et = et;
	            	
			    	et.setSingleLine();
			    	et.setWidth(0);
			    	
				    // Read-only fields drop their background here and are disabled further down.
				    if (!field.isNull("Readonly") && field.getInt("Readonly") == 1) {
				    	et.setBackgroundColor(Color.TRANSPARENT);
				    	et.setBackgroundResource(0);
				    	et.setTextColor(getResources().getColor(R.color.activationTextColor));
				    }
				    else {
				    	et.setBackgroundResource(R.drawable.rounded_edittext);
				    }
	            	
				    // The static login id and password references let the ContinueButton handler
				    // spot the server-switch codes. Each build overwrites them with that view's
				    // marked fields.
				    if (!field.isNull("IsLoginIdText") && field.getInt("IsLoginIdText") == 1) {
				    	mEtUserId = et;
				    }
				    if (!field.isNull("IsPasswordText") && field.getInt("IsPasswordText") == 1) {
				    	mEtPassword = et;
				    }
				    
			 		if (!field.isNull("Value")) {
			 			et.setText(field.getString("Value"));
			 		}
			 		// Replaces any existing input filters with a single LengthFilter of MaxLength
			 		// characters.
			 		if (!field.isNull("MaxLength")) {
			 			int maxLength = field.getInt("MaxLength");
			 			InputFilter[] fArray = new InputFilter[1];
			 			fArray[0] = new InputFilter.LengthFilter(maxLength);
			 			et.setFilters(fArray);
			 		}
			 		if (!field.isNull("Readonly")) {
			 			int readOnly = field.getInt("Readonly");
			 			if (readOnly == 1) {
		                    et.setEnabled(false);
			 			}
			 		}
			 		// Required defaults to false when the key is absent or has any value other
			 		// than 1.
			 		if (!field.isNull("Required")) {
			 			int required = field.getInt("Required");
			 			if (required == 1) {
				 			fieldItem.required = true;
			 			}
			 			else {
				 			fieldItem.required = false;
			 			}
			 		}
			 		else {
			 			fieldItem.required = false;
			 		}
			 		if (!field.isNull("Name")) {
			 			fieldItem.name = field.getString("Name");
			 		}
			 		// Maps KeyboardType to an input type. "Password" only masks the text and keeps
			 		// the input type, and any unlisted value gets the no-suggestions
			 		// visible-password type. An absent key leaves the EditText default.
			 		if (!field.isNull("KeyboardType")) {
			 			String keyboardType = field.getString("KeyboardType");
			 			if (keyboardType.equals("Number")) {
			 				et.setInputType(InputType.TYPE_CLASS_NUMBER);
			 			}
			 			else if (keyboardType.equals("Password")) {
			 				et.setTransformationMethod(PasswordTransformationMethod.getInstance());
			 			}
			 			else if (keyboardType.equals("Email")) {
			 				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			 			}
			 			else if (keyboardType.equals("Url")) {
			 				et.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
			 			}
			 			else { // "Text"
			 				et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
			 			            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			 			}
			 		}
				    
			 		// Records the focused field so displayView(int) can hide the keyboard before
			 		// switching views.
			 		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if (hasFocus) {
								currentFocusET = (EditText) v;
							}
						}
		            });
			    
			 		tableRow.addView(et, etCellParams);
			 		tableLayout.addView(tableRow, rowParams);
	    		}
	            else if (type.equals("SelectList")) {
		        	if (tableLayout == null) {
		        		TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
		        				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		        		
		            	rowParams = new TableLayout.LayoutParams(
		            			TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
		            	rowParams.setMargins(
		            			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 3), 
		            			Lib.convertDpToPixel(getActivity(), 10), 0);
		            	
		            	tvCellParams = new TableRow.LayoutParams(
		            			TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
		            	tvCellParams.setMargins(0, Lib.convertDpToPixel(getActivity(), 3), 0, 0);

		            	etCellParams = new TableRow.LayoutParams(
		            			TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT, 
		            			1.0f); // Note: the last param of 1.0f is critical to make et occupying the rest of the row.
		            	etCellParams.setMargins(Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 3), 0, 0);
		            	
	                	tableLayout = new TableLayout(getActivity());
	                	tableLayout.setLayoutParams(tableParams);
	                	
	            		viewParent.addView(tableLayout);
		        	}
		        	
					ActivationItem fieldItem = new ActivationItem();
					viewItem.add(fieldItem);
					
		        	TableRow tableRow = new TableRow(getActivity());
		        	
		        	TextView tv = new TextView(getActivity());
				    tv.setTypeface(font, 0);
				    tv.setTextSize(20);
				    tv.setTextColor(getResources().getColor(R.color.activationTextColor));
		            String prompt = field.getString("Prompt");
		            tv.setText(prompt);
		            
		            tableRow.addView(tv, tvCellParams);
		            
					fieldItem.prompt = prompt;

		            if (!field.isNull("Name")) {
						fieldItem.name = field.getString("Name");
					}

					// Options come from "Values", and an absent array leaves an empty list. The
					// default selection is the position of "Value" in that list, or 0 when "Value"
					// is absent.
					ArrayList<String> values = new ArrayList<>();
					try {
						JSONArray jsonArray = field.getJSONArray("Values");
						if (jsonArray != null) {
							values = (ArrayList<String>) Lib.convertJsonArrayToListString(jsonArray);
						}
					} catch (JSONException e) {
					}
					int defIndex = 0;
					try {
						String value = field.getString("Value");
						if (value != null) {
							defIndex = Lib.getIndexFromArray(values, value);
						}
					} catch (JSONException e) {
					}

					Spinner sp = new Spinner(getActivity());
					fieldItem.sp = sp;
					sp.setLayoutParams(new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));

					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					sp.setAdapter(adapter);

					sp.setSelection(defIndex);

					tableRow.addView(sp, etCellParams);
					tableLayout.addView(tableRow, rowParams);
				}
	            else if (type.equals("RadioButton")) {
					// One button per "Values" entry, stacked vertically and centered. Choosing one
					// both records the answer and navigates to the next view.
					ActivationItem fieldItem = new ActivationItem();
					viewItem.add(fieldItem);
					
					// Each button is stored so the item keeps its choices, and selectedIndex is
					// set on click.
					fieldItem.radioBtns = new ArrayList<Button>();
					
					// Values
					JSONArray jsonBtns = field.getJSONArray("Values");
					
					// Targets
					currentRadioBtnTargets = field.getJSONArray("Targets");
					
		        	RelativeLayout btnRL = new RelativeLayout(getActivity());
		
		        	RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            
		
		        	RelativeLayout btnRL2 = new RelativeLayout(getActivity());
		
		        	RelativeLayout.LayoutParams params2RL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            params2RL.addRule(RelativeLayout.CENTER_HORIZONTAL); // Center btns horizontally in btnRL.
		            		
		            LinearLayout rbLL = new LinearLayout(getActivity());
		            rbLL.setOrientation(LinearLayout.VERTICAL);
		            LinearLayout.LayoutParams rbParamsLL = new LinearLayout.LayoutParams(
		            		LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
	    					1.0f);
		        	
	            	// The field's position in this view, used to find its item again from the
	            	// click handler.
	            	int index = i;
			    	for (int j = 0; j < jsonBtns.length(); j++) {
	            		
			    		final CustomButton btn = new CustomButton(getActivity());
			    		fieldItem.radioBtns.add(btn);
			    		
						btn.setText(jsonBtns.getString(j));
					    btn.setTypeface(font);
					    btn.setTextSize(18);
					    btn.setTextColor(getResources().getColor(R.color.appDefaultColorTextColor));
					    btn.setGravity(Gravity.CENTER);
					    
					    btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop() + 3, btn.getPaddingRight(), btn.getPaddingBottom());
					    btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));
					    					    
						LinearLayout.LayoutParams params2LL = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					    params2LL.setMargins(0, 0, 0, Lib.convertDpToPixel(getActivity(), 10));
					    
					    rbLL.addView(btn, params2LL);
					    
					    // Encodes the field index and the button index for the click handler.
					    btn.setTag(index * 100 + j);
					    
					    // The handler validates the current view first, then hides it. The tag is
					    // decoded back into field and button: a tag of 302 gives field 302 / 100 =
					    // 3 and button 302 - 300 = 2. The next view is read from Targets at the
					    // chosen button index. When Targets has no integer there, it falls back to
					    // currentViewIndex + 1. Targets is read at click time from
					    // currentRadioBtnTargets, which holds the last RadioButton field built in
					    // this view.
					    btn.setOnClickListener(new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
	            				if (validate(currentViewIndex)) {
	        						viewParent.setVisibility(View.INVISIBLE);
	        						
	        						int fieldIndex = (int) v.getTag() / 100;
	        						int btnIndex = (int) v.getTag() - (fieldIndex * 100);
	        						
	        						final ActivationItem fieldItem = viewItem.get(fieldIndex);
	        						
	        						fieldItem.selectedIndex = btnIndex;
	        						
									try {
										currentViewIndex = currentRadioBtnTargets.getInt(fieldItem.selectedIndex);
									} catch (JSONException e) {
										currentViewIndex++;
									}
									
		        	            	displayView(currentViewIndex);
	            				}
                            }
                        });
	
			    		// Each new button replaces the last, so the lowest radio button becomes
			    		// the keyboard listener's scroll target.
			    		currentBottomMostBtn = btn;
	                }  
			    	
			    	btnRL2.addView(rbLL, rbParamsLL);
			    	btnRL.addView(btnRL2, params2RL);
	        		
		        	viewParent.addView(btnRL, paramsRL);
		        	
			 		if (!field.isNull("Name")) {
			 			fieldItem.name = field.getString("Name");
			 		}
				}
				else if (type.equals("ContinueButton")) {
		        	// Continue goes to "Target" if present, otherwise to the next view index. That
		        	// index may be past the last view, which makes displayView(int) submit the
		        	// form.
		        	RelativeLayout btnRL = new RelativeLayout(getActivity());
		
		        	RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		            
		
		        	final CustomButton btn = new CustomButton(getActivity());
		        	
					btn.setText(field.getString("Prompt"));
				    btn.setTypeface(font);
				    btn.setTextSize(20);
				    btn.setBackgroundResource(R.drawable.custombuttonselectoractivationpurple);
				    btn.setTextColor(getResources().getColor(R.color.activationBtnTextColor));
				    
				    btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop() + 3, btn.getPaddingRight(), btn.getPaddingBottom());
				    btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));
			    
		        	RelativeLayout.LayoutParams params2RL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	params2RL.setMargins(
		        			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 
		        			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10));
		        	params2RL.addRule(RelativeLayout.CENTER_HORIZONTAL); // Center btn horizontally in btnRL.
		        	
			    	btnRL.addView(btn, params2RL);
	        		
		        	viewParent.addView(btnRL, paramsRL);

					int target = currentViewIndex + 1;
		    		if (!field.isNull("Target")) {
		    			target = field.getInt("Target");
		    		}
				    btn.setTag(target);
				    
				    // With no login id or password field recorded, the handler validates, appends
				    // a "ContinueButton" marker item and shows the target view. Otherwise, "*dev"
				    // or "*test" typed as the id with an empty password switches the server and
				    // restarts activation. Any other input validates and proceeds like the first
				    // path.
				    btn.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {

                            // Preferences are opened up front but written only on the
                            // server-switch path.
                            SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            String serverName = getString(R.string.host_str_release);
                            if (mEtUserId == null || mEtPassword == null) {
                                if (!validate(currentViewIndex))
                                    return;
                                ActivationItem fieldItem = new ActivationItem();
                                viewItem.add(fieldItem);
                                fieldItem.name = "ContinueButton";
                                Integer viewIndex = (Integer) v.getTag();
                                currentViewIndex = viewIndex.intValue();
                                viewParent.setVisibility(View.GONE);
                                displayView(currentViewIndex);
                                return;
                            }
                            String inputId = mEtUserId.getText().toString();
                            String inputPass = mEtPassword.getText().toString();
                            // Both inputs are trimmed, so " *dev " with a blank password still
                            // matches.
                            if (inputId.trim().equals("*dev") && inputPass.trim().equals("")) {
                                serverName = getString(R.string.host_str_dev);
                            } else if (inputId.trim().equals("*test") && inputPass.trim().equals("")) {
                                serverName = getString(R.string.host_str_test);
                            } else if (!validate(currentViewIndex)) {
                                return;
                            }
                            else {
                                ActivationItem fieldItem = new ActivationItem();
                                viewItem.add(fieldItem);
                                fieldItem.name = "ContinueButton";
                                Integer viewIndex = (Integer) v.getTag();
                                currentViewIndex = viewIndex.intValue();
                                viewParent.setVisibility(View.GONE);
                                displayView(currentViewIndex);
                                return;
                            }

                            // Globals.hostStr is set to the chosen server plus the distro suffix
                            // and saved with commit before the new first ActivateMessage is sent.
                            // The input fields are then cleared and the view hidden until the
                            // reply arrives.
                            Globals.hostStr = serverName + getString(R.string.host_str_distro);
                            editor.putString("ServerUrl", Globals.hostStr);
                            editor.commit();

                            ActivateMessage.send(getActivity());
                            mEtUserId.setText("");
                            mEtPassword.setText("");
                            viewParent.setVisibility(View.GONE);
                        }
                    });

				    currentBottomMostBtn = btn;
	            }
		        else if (type.equals("BackButton")) {
		        	// The back button goes into the outer layout, anchored to the bottom. It is
		        	// kept in backBtnRL so displayView(int) can remove it when the next view is
		        	// shown.
		        	backBtnRL = new RelativeLayout(getActivity());
		    		
		        	RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		    		paramsRL.setMargins(
		    				Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 
		    				Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 35)); // 35 is a magic number.
		    		paramsRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		    		
		        	final CustomButton btn = new CustomButton(getActivity());
		        	
					btn.setText(field.getString("Prompt"));
				    btn.setTypeface(font);
				    btn.setTextSize(20);
				    btn.setBackgroundResource(R.drawable.custombuttonselectoractivationpurple);
				    btn.setTextColor(getResources().getColor(R.color.activationBtnTextColor));
				    
				    btn.setPadding(btn.getPaddingLeft(), btn.getPaddingTop() + 3, btn.getPaddingRight(), btn.getPaddingBottom());
				    btn.setMinimumWidth(Lib.convertDpToPixel(getActivity(), 100));
			    
		        	RelativeLayout.LayoutParams params2RL = new RelativeLayout.LayoutParams(
		        			RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		        	params2RL.setMargins(
		        			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 
		        			Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10));
		            paramsRL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		        	
		            backBtnRL.addView(btn, params2RL);
		            
		        	RelativeLayout outerRL = (RelativeLayout) parentView.findViewById(R.id.activationViewParentParentRL);
		            outerRL.addView(backBtnRL, paramsRL);

					// Defaults to the previous index. On view 0 that is -1, which displayView(int)
					// treats as submit.
					int target = currentViewIndex - 1;
					if (!field.isNull("Target")) {
						target = field.getInt("Target");
					}
				    btn.setTag(target);
				    
				    btn.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {

                            // Back skips validation and appends a "BackButton" marker item to the
                            // current view's list before navigating.
                            ActivationItem fieldItem = new ActivationItem();
                            viewItem.add(fieldItem);
                            fieldItem.name = "BackButton";

                            Integer viewIndex = (Integer) v.getTag();
                            currentViewIndex = viewIndex.intValue();
                            viewParent.setVisibility(View.INVISIBLE);
                            displayView(currentViewIndex);
                        }
                    });
		        }
			} 
			catch (JSONException e) {
			}
		}

    }

    /**
     * Walks the given view's items, looking only at those with an EditText. It stops at the first
     * required field that is blank after trimming, or at a required Email field that
     * Lib.IsEmailValid rejects. A single alert built from that field's prompt is shown, and the
     * result is false. Spinners and radio choices are never checked, and it returns true when
     * nothing fails.
     */
    public boolean validate(int viewIndex) {
        boolean cancel = false;
        String warningTitle = "";
        String warningMsg = "";
        
    	ArrayList<ActivationItem> viewItem = viewItems.get(viewIndex);

    	for (ActivationItem field : viewItem) {
    		if (field.et == null)
	    		continue;
    		
    		if (field.required) {
    			if ((field.et.getText().toString().trim() == null) || 
    					(field.et.getText().toString().trim().length() == 0)) { 
    	            warningTitle = "";
    				warningMsg = field.prompt + " is required.";
    	            cancel = true;
    				break;
    			}
    			else {
    				if (field.isEmail) {
        				if (!Lib.IsEmailValid(field.et.getText().toString().trim())) {
        		            warningTitle = "";
        					warningMsg = field.prompt + " is not a valid E-mail address.";
        		            cancel = true;
        					break;
        				}
    				}
    			}
    		}
    	}
    	
        if (cancel) {
        	Lib.ShowSimpleAlertDialog(this.getActivity(), warningTitle, warningMsg,
        			this.getActivity().getString(R.string.OK_LBL));
        }
        
        return !cancel;
    }
    
    /**
     * Handles one server reply. A missing "Status" shows the network error and stops. "Text" is
     * optional. Action, Views and ActivationId are overwritten only when present, so earlier
     * values carry over, while AppMode resets to NONE when absent.
     */
    private void handleMsg(JSONObject responseObj) {
    	if (responseObj != null) {
    		int status;
    		try {
    			status = responseObj.getInt("Status");
    		} catch (JSONException e) {
        		Lib.ShowSimpleAlertDialog(this.getActivity(), 
        				this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
        				this.getActivity().getString(R.string.NETWORK_ERROR_MSG),
        				this.getActivity().getString(R.string.OK_LBL));
    			
    			return;
    		}

    		String text = null;
    		try {
    			text = responseObj.getString("Text");
    		} catch (JSONException e) {
    		}
    		
    		try {
		    	if (!responseObj.isNull("Action")) {
		    		action = responseObj.getInt("Action");
		    	}
    		
		    	if (!responseObj.isNull("Views")) {
				    views = responseObj.getJSONArray("Views");
				}
    		
		    	if (!responseObj.isNull("ActivationId")) {
		    		activationId = responseObj.getInt("ActivationId");
		    	}
    		
		    	if (!responseObj.isNull("AppMode")) {
		    		appMode = Types.RoleType.of(responseObj.getInt("AppMode"));
		    	}
		    	else {
		    		appMode = Types.RoleType.NONE;
		    	}
	
		    	if (!responseObj.isNull("UnreadAlertCount")) {
					int alertCount = responseObj.getInt("UnreadAlertCount");
					// The unread count is passed on as a decimal string.
					Globals.setUnreadAlertCount(getContext(), String.valueOf(alertCount), 0);
				}

		    	// Action 1 means the server wants the form flow shown from the first view. Any
		    	// other value is treated as a finished activation, and the session fields below
		    	// are required. If any of them is missing, a JSONException skips the rest and
		    	// the network error is shown instead of the status dialog.
		    	if (action == 1) {
		    		displayView(0);
		    	}
		    	else {
		            // The session fields read below are stored in Globals first and then persisted
		            // together further down.
		            Globals.appMode = appMode;
    	    		
		    		Globals.userName = responseObj.getString("UserName");
		    		Globals.sessionId = responseObj.getString("SessionId");
		    		Globals.userId = responseObj.getInt("UserId");
		    		Globals.userSignature = responseObj.getString("UserSignature");
		    		
		        	if (!responseObj.isNull("QuickVideoId")) {
		        		Globals.quickVideoId = responseObj.getString("QuickVideoId");
		        	}
		
		        	if (!responseObj.isNull("QuickVideoVideoId")) {
		        		Globals.quickVideoVideoId = responseObj.getInt("QuickVideoVideoId");
		        	}
	
		        	if (!responseObj.isNull("LoginId")) {
		        		Globals.loginId = responseObj.getString("LoginId");
		        	} 
					
		        	if (!responseObj.isNull("HideInfoPage")) {
		        		int hideInfoPageInt = responseObj.getInt("HideInfoPage");
		        		// Any value above 0 hides the info page; an absent key resets it to false.
		        		Globals.hideInfoPage = (hideInfoPageInt > 0) ? true : false;
		        	}
		        	else {
		        		Globals.hideInfoPage = false;
		        	}
		
		        	if (!responseObj.isNull("ServerUrl")) {
		        		// The stored host is the server URL plus the distro suffix, matching the
		        		// format the server-switch path writes.
		        		Globals.hostStr = responseObj.getString("ServerUrl") + getString(R.string.host_str_distro);
		        	}

		        	if (!responseObj.isNull("GoogleAppStoreUrl")) {
		        		Globals.appStoreUrl = responseObj.getString("GoogleAppStoreUrl");
		        	}

		        	if (!responseObj.isNull("ChatSoundNo")) {
		        		Globals.chatSoundNo = responseObj.getBoolean("ChatSoundNo");
		        	}

		    		if (!responseObj.isNull("APP_MENUS")) {
		    			Globals.appMenus = responseObj.getJSONObject("APP_MENUS");
		      			
		    			// Icon loading is called with true first. If loadUrlIconsDone() still
		    			// reports false, a progress indicator is shown and it is called again with
		    			// false.
		    			Globals.loadUrlIcons(getContext(), true);
		            
		                if (!Globals.loadUrlIconsDone()) {
		            		Lib.ShowProgress(getContext());

		    				Globals.loadUrlIcons(getContext(), false);
		                }
		    		}
		
		        	if (!responseObj.isNull("InitialAction")) {
		        		Globals.initialAction = responseObj.getString("InitialAction");
		        	}
		            
		            Globals.activationComplete = true;
	
		            SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		    	    SharedPreferences.Editor editor = settings.edit();
		    	    
		            String serializedAppMenus;
		            
		    	    if (Globals.appMenus != null) {
			            serializedAppMenus = Globals.appMenus.toString();
			            editor.putString("APP_MENUS", serializedAppMenus);
		    	    }
		    	    // appMode is never null here, because this method defaults it to NONE.
		    	    editor.putInt("AppMode", Globals.appMode.getValue());
					editor.putString("SessionId", Globals.sessionId);
					editor.putInt("UserId", Globals.userId);
					editor.putString("UserSignature", Globals.userSignature);
					editor.putString("UserName", Globals.userName);
		    	    editor.putBoolean("ActivationComplete", Globals.activationComplete);
		    	    editor.putBoolean("HideInfoPage", Globals.hideInfoPage);
					editor.putString("QuickVideoId", Globals.quickVideoId);
					editor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
		        	editor.putString("LoginId", Globals.loginId);
	    	    	editor.putString("SharedPreferenceAppStoreUrlStr", Globals.appStoreUrl);
	    	    	editor.putBoolean("SharedPreferenceChatSoundNo", Globals.chatSoundNo);

		    		// InitialAction is written only when set, and ServerUrl only when this reply
		    		// carried it, so an earlier stored value otherwise stays.
		    		if (Globals.initialAction != null) {
		    			editor.putString("InitialAction", Globals.initialAction);
		    		}

		    		if (!responseObj.isNull("ServerUrl")) {
		    			editor.putString("ServerUrl", Globals.hostStr);
		        	}
		        	
		            // commit writes synchronously, so the preferences are stored before the
		            // services start.
		            editor.commit();
		            
		    	    ServiceUtil.startServices(getActivity());
		    	    
		            // Moves on at once if the icons are ready. Otherwise WaitForIconRunnable
		            // checks again every 250 ms.
		            if (Globals.loadUrlIconsDone()) {
		            	removeView();
		            }
		            else {
		            	Handler handler = new Handler();
		            	waitForIconRunnable = new WaitForIconRunnable(this);
		            	handler.postDelayed(waitForIconRunnable, 250);
		            }
		    	}
		    	
	    		// The status dialog is shown after either branch, using the reply's Text or the
	    		// default activation error string. It is skipped if a JSONException was thrown
	    		// above.
	    		if (status == 0) {
	    			
	    			String msgStr;
	    			
	    			if (text != null) {
	    				msgStr = text;
	    			}
	    			else {
	    				msgStr = this.getActivity().getString(R.string.ACTIVATION_MSG_ERROR_MSG);
	    			}
	    			
	    			Lib.ShowSimpleAlertDialog(this.getActivity(), 
	    				"",
	    				msgStr,
	    				this.getActivity().getString(R.string.OK_LBL), true);
	    		}
    		}
	    	catch (JSONException e) {
	    		Lib.ShowSimpleAlertDialog(this.getActivity(), 
	    				this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
	    				this.getActivity().getString(R.string.NETWORK_ERROR_MSG),
	    				this.getActivity().getString(R.string.OK_LBL));
	    	}
    	}
    }

	/**
	 * Leaves the activation screen: clears any progress, removes the current fragment through
	 * FragmentUtil and adds a new MainView.
	 */
	public void removeView() {
		Lib.RemoveProgress();
		
		FragmentUtil.remove();
		Fragment fragment = MainView.newInstance();
		FragmentUtil.add(fragment);
	}
	
	/**
	 * Polls loadUrlIconsDone() every 250 ms and reposts itself through view.waitForIconRunnable
	 * until it reports true, then calls removeView.
	 */
	class WaitForIconRunnable implements Runnable {
		private ActivationView view;
		
		public WaitForIconRunnable(ActivationView viewArg) {
			view = viewArg;
		}
		
		@Override
		public void run() {
            if (Globals.loadUrlIconsDone()) {
            	view.removeView();
            }
            else {
            	Handler handler = new Handler();
            	handler.postDelayed(view.waitForIconRunnable, 250);
            }
		}
	}
	
	/**
	 * Set in handleMsg so run() can repost the same instance.
	 */
	WaitForIconRunnable waitForIconRunnable;
	
    public Typeface font;
    public RelativeLayout  parentRL;
    // UI references.
    public static EditText mEtUserId;
    /**
     * Both static fields are assigned only while a view is built and are not cleared here, so they
     * keep pointing at the latest marked fields until they are overwritten.
     */
    public static EditText mEtPassword;

    /**
     * One entry per form view, each an array of field objects, taken from the last reply that
     * contained "Views".
     */
    public JSONArray views;
    
    /**
     * Parallel to views after displayView(0): one list of collected items per view index.
     */
    public List<ArrayList<ActivationItem>> viewItems;
    
    /**
     * May briefly hold -1 or an index past the last view, when a button's target triggers
     * submission.
     */
    public int currentViewIndex;
    /**
     * action and activationId keep their previous values when a reply omits them.
     */
    public int action;
    public int activationId;
    public com.pridalor.nm.model.Types.RoleType appMode;

    public EditText currentFocusET;
    public RelativeLayout backBtnRL;

	/**
	 * The Targets array of the last RadioButton field built in the current view, or null if it has
	 * none.
	 */
	public JSONArray currentRadioBtnTargets;
    
    // Nullable;
	public Button currentBottomMostBtn;
    
}
