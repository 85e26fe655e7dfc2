/*
 * Shows the login form, sends the password login and handles replies for message types 26 and 43
 * that arrive as local broadcasts. Clicking login checks the password, then either swaps the
 * layout for a EULA acceptance panel (when Globals.eulaDict is set and not yet accepted) or shows
 * progress and sends LoginMessage with Globals.loginId. Three receivers are registered in
 * onCreateView and unregistered in onDestroyView; they route replies to handleMsg, progress to
 * retry views and errors to an alert. The static handlers act through Globals.currentActivity and
 * FragmentUtil's fragment stack, and a layout listener scrolls the form so the login button stays
 * above the soft keyboard.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EULAUpdateAcceptMessage;
import com.pridalor.nm.model.message.ForgotPasswordMessage;
import com.pridalor.nm.model.message.LoginMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// ---------------------------------------------------------------------------
// LoginView class
// ---------------------------------------------------------------------------

public class LoginView extends ExtFragment {
	// data members
	
	private ViewGroup container;
	private EditText mEtDistId;
	/**
	 * Holds the trimmed password from the last click; it must outlive the password field because
	 * the EULA panel removes that field before the login is resent.
	 */
	private String passwordS;
	private Button loginB; 
	/**
	 * Starts false in each onCreateView and becomes true only when the EULA accept button is
	 * pressed, which lets the repeated click skip the EULA panel.
	 */
	private Boolean acceptedEULA;
	
	
	// onCreateView
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup containerArg, Bundle savedInstanceState) {
		super.onCreateView(inflater, containerArg, savedInstanceState);
		container = containerArg;
		
	    // Inflated without attaching, as the fragment system adds the returned view to the
	    // container.
	    parentView = inflater.inflate(R.layout.viewlogin, container, false);
 		
		handleBackBtn = false;
 	    
 	    acceptedEULA = false;

	    // Test Log
	    Globals.currentActivity.analyticLog("LOG start");
 	    
 	    // Only the id field is prefilled, from Globals.loginId; the password field starts empty.
 	    mEtDistId = (EditText)parentView.findViewById(R.id.DistIdET);
 	    mEtDistId.setText(Globals.loginId);
 	    
 	    final ScrollView scrollView = (ScrollView)parentView.findViewById(R.id.LoginViewSV);
 	    scrollView.setOnTouchListener(new OnOneTouchListener() {
				
				@Override
				public boolean onOneTouchDown(View v, MotionEvent event) {
					return true;
				}

				@Override
				public boolean onOneTouchUp(View v, MotionEvent event) {
					return true;
				}
			});

 	    loginB = (Button)parentView.findViewById(R.id.loginB);
 	    loginB.setOnClickListener(btnListener);
 	    
 	    final Button forgotPasswordButton = (Button)parentView.findViewById(R.id.forgotPasswordB);
 	    if (forgotPasswordButton != null) {
 	    	forgotPasswordButton.setOnClickListener(new OnOneClickListener() {
				
				@Override
				public void onOneClick(View v) {
					Lib.ShowProgress(getActivity());
	 		    	ForgotPasswordMessage.send();

				}
			});
 	 		// The button is shown only when the USE_FORGET_PASSWORD resource flag is true;
 	 		// otherwise the layout's own visibility is left as is.
 	 		boolean funflagForgotPassword = getActivity().getResources().getBoolean(R.bool.USE_FORGET_PASSWORD);
		 	if (funflagForgotPassword) {
		 		forgotPasswordButton.setVisibility(View.VISIBLE);
		 	}

 	    }
 	    
    final View activityRootView = parentView.findViewById(R.id.loginViewParentRL);
    // Runs on every layout pass of the root view, so the soft keyboard showing or hiding is
    // detected by comparing the root height with the visible window frame.
    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            
        	Rect visibleView = new Rect();
    		activityRootView.getWindowVisibleDisplayFrame(visibleView);
           
            int heightOrig = activityRootView.getRootView().getHeight();
            
            // The part of the root view below the visible frame is taken as the keyboard; for
            // example a 1920 px root with a visible bottom of 1100 gives 820.
            int keyboardHeight = heightOrig - visibleView.bottom;
        		
            // Values of 50 px or less count as no keyboard, and the whole root height is excluded;
            // in both of those cases the form scrolls back to the top.
            if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
                // keyboard probably just became visible
        			ImageView iv = (ImageView)parentView.findViewById(R.id.LogoIV);
        			if (loginB != null && iv != null) {
	        			// Estimates the button's bottom edge as the logo's bottom plus the
	        			// button's bottom inside its own parent.
	        			int loginBBottom = iv.getBottom() + loginB.getBottom();	         
		            	
		            	int statusBarHeight = Globals.getStatusBarHeight(getActivity());
		            	
			        		// scroll so the login button stays above the keyboard
			        		if (heightOrig - keyboardHeight < loginBBottom + statusBarHeight + 5) {
			        			// Scrolls by the overlap plus a 5 px margin; with loginBBottom
			        			// 1200, keyboard 820 and status bar 75, the visible 1100 is below
			        			// 1280, so it scrolls to 300.
			        			scrollView.scrollTo(0, loginBBottom - keyboardHeight - statusBarHeight - 5);
			        		}
        			}
            } else {
                // keyboard probably just became hidden
        			scrollView.scrollTo(0, 0);
            }
         }
    });

    // Register to receive messages
    IntentFilter iff= new IntentFilter("messageReceiveIntent");
	 // The three receivers are registered on the activity's LocalBroadcastManager, so only
	 // in-process broadcasts with these actions reach them.
	 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

    // Register to receive online progress messages
    IntentFilter iff1 = new IntentFilter("messageProgressIntent");
	 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);

	 // Register to receive online error messages
    IntentFilter iff2 = new IntentFilter("messageErrorIntent");
	 LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);
		
		return parentView;		
	}
	

	@Override
	public void onDestroyView() {
		// Each receiver registered in onCreateView is removed here, so a later onCreateView can
		// register them again without duplicates.
		super.onDestroyView();
		// Unregister since the activity is not visible
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
	}
	

	// onClick handlers
	private OnOneClickListener btnListener = new OnOneClickListener() {
	    @Override
	    public void onOneClick(View v) {
	 	    
	 	    // Back up any current field
	 	    EditText et = (EditText)parentView.findViewById(R.id.PasswordET);
	 	    if (et != null) {
	 	    	// A trimmed value is kept, so a password made only of spaces fails validateInput.
	 	    	passwordS = et.getText().toString().trim();
	 	    }
	 	    
	 	    if (validateInput(R.string.PASSWORD_LBL ,passwordS)) {
		 	    
	 	    	// The EULA panel is shown only when the server has sent EULA data and it has not
	 	    	// been accepted in this view instance.
	 	    	if ( Globals.eulaDict != null && ! acceptedEULA ) {
	 	    		
	 				//hide virtual cursor as we view the accept EULA view
	 	    		try {
	 			    	Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
	 	    		}
	 	    		catch (Exception ex) {}

	 	    		//delete login view and substitute the accept EULA view
	 	    		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.loginViewParentRL);
	 	    		// Removes the whole login form, including the password field; later clicks
	 	    		// therefore rely on the passwordS kept from before.
	 	    		rl.removeAllViews();

	 		 	    View acceptEulaV = getActivity().getLayoutInflater().inflate(R.layout.viewlogineula, null);
	 				rl.addView(acceptEulaV);
	 	 			
	 	 			TextView labelTV = (TextView)acceptEulaV.findViewById(R.id.loginEulaLabelTV);
	 	 			labelTV.setText(Globals.eulaDict.get("AcceptEULALabel").toString());
	 	 			
	 	 			Button acceptB = (Button)acceptEulaV.findViewById(R.id.loginAcceptEulaB);
	 	 			acceptB.setText(Globals.eulaDict.get("AcceptEULAButtonLabel").toString());

	 	 			acceptB.setOnClickListener(new OnOneClickListener() {
						
						@Override
						public void onOneClick(View v) {
							// Set before calling the login handler again so that the second pass
							// skips this panel and sends the login with the saved password.
							acceptedEULA = true;
							// The version is stored as an Integer in eulaDict and converted back
							// through its string form.
							EULAUpdateAcceptMessage.send(Integer.valueOf(Globals.eulaDict.get("AcceptEULAVersion").toString()));
							
							btnListener.onOneClick(v);
						}
					});
	 	 			
	 	 			TextView eulaTV = (TextView)acceptEulaV.findViewById(R.id.loginEulaTV);
	 	 			eulaTV.setText(Globals.eulaDict.get("AcceptEULAText").toString());
	 	 			eulaTV.setTextSize(12);
					
	 	    	} else {
			 		Lib.ShowProgress(getActivity());
	 		    	LoginMessage.send(Globals.loginId, passwordS, null);
	 	    	}
			} 

		}
	}; 

	// Log in progress view handlers
	private BroadcastReceiver onMsgReceive= new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {
		
		int msgType = intent.getIntExtra("msgType", -1); 
		// Only message types 26 and 43 are handled; broadcasts without a msgType read as -1 and
		// are ignored.
		if (msgType == 26 ||
			 msgType == 43) {		
			
			try {
				// Get rid of the progress view
				Lib.RemoveProgress();

				// Get message body as json string
				String jsonStr =  intent.getStringExtra("msgMsg");
				// A reply with no body only removes the progress view; parse errors are swallowed
				// by the catch below.
				if (jsonStr != null) {
					// Convert to json object and handle the message
					JSONObject jsonObj = new JSONObject(jsonStr);
					LoginView.handleMsg(msgType, LoginView.this, jsonObj);
				}
			} catch (Exception ex) {}
		}
	 }
	};

	// Online progress view handlers
	private BroadcastReceiver onMsgProgress=new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {
		
		int msgType = intent.getIntExtra("msgType", -1); 
		try { 
			if (msgType == 26 ||
				 msgType == 43) {		

				// A missing progress type defaults to PROGRESS_RETRY2, and any type other than
				// PROGRESS_RETRY1 also shows the second retry view.
				int type = intent.getIntExtra("msgProgressType",  Types.ProgressViewType.PROGRESS_RETRY2.getValue());
				Types.ProgressViewType progressType = Types.ProgressViewType.of(type);
				if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
					Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
				}
				else {
					Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
				}
			}
		} catch (Exception ex) {}
	 }
	};

	// Online error handlers
	private BroadcastReceiver onMsgError=new BroadcastReceiver() {
	 @Override
	 public void onReceive(Context context, Intent intent) {
		
		int msgType = intent.getIntExtra("msgType", -1); 
		try { 
			if (msgType == 26 ||
				 msgType == 43) {
				
				// The alert is shown only while the activity is visible; otherwise the inherited
				// pendingPop flag is set instead.
				if (NmApplication.isActivityVisible()) {
					Lib.RemoveProgress();			
					Lib.ShowErrorAlertDialog(null, false);
				}
				else {
					pendingPop = true;
				}
			}
		} catch (Exception ex) {}
	 }
	};
	
	@Override
	public void onBackPressed() {
		// Back finishes the whole activity only when this fragment is on top of the stack;
		// otherwise nothing happens here.
		if (FragmentUtil.amITop(this)) {
			Globals.currentActivity.finish();
		}
	}

	// validateInput
	// Return true if successful
	boolean validateInput(int id, String value) {

		// Null or empty fails; the alert text joins the field label from the given string id with
		// the "is required" label.
		if (value != null && value.length() != 0) {
			return true;
		}

		Lib.ShowSimpleAlertDialog(
				getActivity(),
				null,
				getString(id) + " "
						+ getString(R.string.ACTIVATE_IS_REQUIRED_LBL),
				getString(R.string.OK_LBL));
		return false;
	}
	
	public static void handleAutoLoginMsg(int msgType, Fragment fragment, JSONObject responseObj) {
		
		// Does nothing while a LoginView is on top, as that view handles the reply itself through
		// handleMsg.
		Fragment frag = FragmentUtil.getTop();
		if (frag instanceof LoginView) {
			return;
		}
		
		int rc = 0;
		try {
			// A reply without an integer Status shows the network error alert and stops; a status
			// of 1 means success.
			rc = responseObj.getInt("Status");
		} catch (JSONException ex) {
			Lib.ShowSimpleAlertDialog(
					Globals.currentActivity, 
					Globals.currentActivity.getString(R.string.NETWORK_ERROR_TITLE_MSG), 
					Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), 
					Globals.currentActivity.getString(R.string.OK_LBL));
			return;
		}

		if (rc != 1) {
			// Bad login
			Lib.logout();
			Lib.ShowAlertDialog(Globals.currentActivity,
					"",
					Globals.currentActivity.getString(R.string.LOGIN_MSG_ERROR_MSG), 
					Globals.currentActivity.getString(R.string.OK_LBL),
					new OnOneClickListener() {
						public void onOneClick(View v) {
							Dialog dialog = (Dialog)v.getTag(); 
							dialog.cancel();
							// Pressing OK on the failed-login alert kills the app's own process
							// right after closing the dialog.
							android.os.Process.killProcess(
									android.os.Process.myPid());
							System.exit(1);
						}});
			return;
		}
		// A successful reply carrying AcceptEULA fills Globals.eulaDict with five entries, saves
		// them, then logs out so the user must log in and accept.
		if (responseObj.has("AcceptEULA")) {
			JSONObject eulaDictObj;
			try {
				eulaDictObj = responseObj.getJSONObject("AcceptEULA");
				Globals.eulaDict = new HashMap<>();
				Globals.eulaDict.put("AcceptEULAVersion", eulaDictObj.getInt("Version"));
				Globals.eulaDict.put("AcceptEULAText", eulaDictObj.getString("Text"));
				Globals.eulaDict.put("AcceptEULALabel", eulaDictObj.getString("Label"));
				Globals.eulaDict.put("AcceptEULALabelTopOffset",
						eulaDictObj.getInt("LabelTopOffset"));
				Globals.eulaDict.put("AcceptEULAButtonLabel",
						eulaDictObj.getString("ButtonLabel"));
					
				 Globals.setAcceptEula(Globals.currentActivity, Globals.eulaDict);
			
			} catch (JSONException e) {}
			
			// Logout runs even when a EULA field is missing and the parse stops partway, leaving
			// eulaDict partly filled.
			Lib.logout();
			return ;
		}
	}

		
	public static void handleMsg(int msgType, Fragment fragment, JSONObject responseObj) {
			
		// A null reply is ignored entirely, and the progress view is left showing.
		if (responseObj == null) return;
		
		Lib.RemoveProgress();

		int rc = 0;
		String text = null;
		try {
			rc = responseObj.getInt("Status");
		} catch (JSONException ex) {
			Lib.ShowSimpleAlertDialog(
					Globals.currentActivity, 
					Globals.currentActivity.getString(R.string.NETWORK_ERROR_TITLE_MSG), 
					Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG), 
					Globals.currentActivity.getString(R.string.OK_LBL));
			return;
		}
		
		try {
			// Text is optional; when it is absent, failures show the generic network error message
			// and type 43 shows a null text.
			text = responseObj.getString("Text");
		} catch (JSONException ex) {}

		// non-success status code
		if (rc != 1) {
			String msgStr;
			if (text != null) {
				msgStr = text;
			}
			else {
				msgStr = Globals.currentActivity.getString(R.string.NETWORK_ERROR_MSG);
			}

			Lib.ShowSimpleAlertDialog(
					Globals.currentActivity, 
					"", 
					msgStr, 
					Globals.currentActivity.getString(R.string.OK_LBL));
			
			if (fragment != null) {
				// Assumes any fragment given here is a LoginView; if its password field is
				// gone, a fresh login view replaces it.
				LoginView loginView = (LoginView)fragment;
				// The password field is cleared on failure; after the EULA panel has replaced the
				// form, the top fragment is swapped for a fresh LoginView.
				EditText et = (EditText)loginView.parentView.findViewById(R.id.PasswordET);
				if (et != null) {
					et.setText("");
				} else {
					FragmentUtil.remove();
					FragmentUtil.add(new LoginView());
				}
			}
		}
		else if (msgType == 26) {

			// For type 26 success, the session id and any changed app mode are written to the
			// "Preferences" file and mirrored in Globals before the commit below.
			SharedPreferences settings = 
					Globals.currentActivity.getSharedPreferences("Preferences", 
																android.content.Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();

			try {
				String sessionId = responseObj.getString("SessionId");
				editor.putString("SessionId", sessionId);
				Globals.sessionId = sessionId;
			} catch (JSONException ex) {}
			
			try {
				
				int appModeInt = responseObj.getInt("AppMode");
				// When the app mode differs, the top fragment is replaced with a new MainView and
				// Globals.appMode is updated.
				if (appModeInt != Globals.appMode.getValue()) {
					editor.putInt("AppMode", appModeInt);
					Globals.appMode = Types.RoleType.of(appModeInt);
					
					FragmentUtil.remove();
					
					 Fragment newFragment = MainView.newInstance();
					 
					 FragmentUtil.add(newFragment);
					
				}
			} catch (JSONException ex) {}

			editor.commit();
				// The login fragment is popped, and MainView is added only if the stack is then
				// empty, so a MainView added for a mode change is not doubled.
				if (fragment != null) {
					FragmentUtil.remove();
					
					Fragment topFragment = FragmentUtil.getTop();
					if (topFragment == null) {
						FragmentUtil.add(MainView.newInstance());
					}
				}
			
			// Stored EULA data is cleared after each successful type 26 login.
			Globals.clearAcceptEula(Globals.currentActivity);
			
			try {
				responseObj.getInt("AlertFlag");		
			} catch (JSONException ex) {}
		}
		else if (msgType == 43) {
			// For type 43 success, the reply's Text is shown in a simple alert.
			Lib.ShowSimpleAlertDialog(Globals.currentActivity, text);
		}
	}

}
