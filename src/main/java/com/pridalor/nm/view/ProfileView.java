/*
 * Shows an editable profile form built from server-supplied field descriptions and sends the
 * edited values back. onCreateView shows a progress indicator, requests the field list (at once,
 * or after the first-time info page is dismissed) and registers local broadcast receivers. Replies
 * of message type 24 go through handleMsg to createGui, which builds one row per field. Replies of
 * type 25 save the new user name and close the screen. sendProfile rebuilds key/value pairs by
 * walking those rows, so it depends on the child order and view tags that createGui sets. Photo
 * results from the camera or gallery broadcasts land in mCurrentBitmap, which sendProfile sends as
 * Base64 JPEG.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ProfileFieldsMessage;
import com.pridalor.nm.model.message.ProfileModifyMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view hierarchy is kept in parentView, which onCreateView assigns and createGui later
 * searches for the scroll view. All receivers below are registered in onCreateView and
 * unregistered in onDestroyView.
 */
public class ProfileView extends ExtFragment {
	/**
	 * Values stored as view tags on visible TextViews in a row. sendProfile takes the text of the
	 * IS_LABEL view as the field label for its "required" alert. The read-only value view gets
	 * NOT_LABEL so it is not mistaken for that label.
	 */
	static final int NOT_LABEL=0;
	static final int IS_LABEL=1;
	
	/**
	 * Vertical container with one horizontal row per field, filled by createGui; it stays null
	 * until the field list arrives, and sendProfile does nothing while it is null.
	 */
	LinearLayout tableParent;
	/**
	 * The EditText that most recently gained focus; it is never cleared on focus loss, so the
	 * keyboard-close button always targets the last focused field.
	 */
	EditText fieldInFocus;
	/**
	 * Set by the global layout listener in onCreateView from the measured keyboard height.
	 */
	boolean keyboardIsOpen = false;
	int prevKeyboardHeight=0;
	/**
	 * Created in onCreateView with a disconnect after every call; used only to load an existing
	 * profile photo URL into mIvEditPhoto.
	 */
	private ImageManager imageManager;
    private Bitmap mImageBitmap;
    /**
     * Created only when the field list contains an editable "Image" field, so it is null
     * otherwise; the gallery receiver checks it before use.
     */
    private ImageView mIvEditPhoto;
    /**
     * The photo that sendProfile encodes; set by the gallery receiver, the thumbnail task and the
     * rotate button. While it is null the image row contributes an empty value.
     */
    private Bitmap mCurrentBitmap;
    /**
     * Hidden again each time a new photo arrives; it lives in the same column as mIvEditPhoto.
     */
    private Button mBtnRotate;
  
	private String mCurrentPhotoPath;
	
	
	/**
	 * Shows the bitmap left in Globals.sGallaryBitmap as is, with no thumbnail step, and makes it
	 * the bitmap to send; a broadcast with no bitmap set changes nothing.
	 */
	private BroadcastReceiver onGallary = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if(Globals.sGallaryBitmap != null)
				{
					if(mIvEditPhoto != null)
						mIvEditPhoto.setImageBitmap(Globals.sGallaryBitmap);
					if(mBtnRotate != null)
						mBtnRotate.setVisibility(View.INVISIBLE);
					mCurrentBitmap = Globals.sGallaryBitmap;
				}
			}
		};
	
		/**
		 * The intent's extras are not read; the task takes the file path from
		 * Globals.sCurrentPhotoPath, and each broadcast starts a new task.
		 */
		private BroadcastReceiver onPhoto = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
					
				
			BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
			   task.execute();
			
			
			}
		};

	/**
	 * Handles replies only for message types 24 (field list) and 25 (profile update); other types
	 * reaching the same action are ignored.
	 */
	private BroadcastReceiver onMsgReceive=new BroadcastReceiver() {
		  @Override
		  public void onReceive(Context context, Intent intent) {

			    
			    // get message type
			    int msgType = intent.getIntExtra("msgType", -1);

			    // 24: profile fields, 25: profile modify
			    if (msgType == 24 || msgType==25) {
			        // The progress indicator is removed before parsing, so a reply with no
			        // "msgMsg" extra or unparsable JSON leaves the screen without progress and
			        // without a form, because the exception is dropped.
			        try {
			            // remove progress
			            Lib.RemoveProgress();

			            // get JSON data
			            String jsonStr=intent.getStringExtra("msgMsg");

			            if (jsonStr!=null){
			                // create JSON object
			                JSONObject jsonObj = new JSONObject(jsonStr);
			                handleMsg(msgType, jsonObj);
			            }
			        } catch(Exception e) {}
			    }
		  }
		};
	
		/**
		 * Chooses which retry indicator to show for the two profile messages.
		 */
		private BroadcastReceiver onMsgProgress=new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
				  // get message type
				  int msgType = intent.getIntExtra("msgType", -1);

				  try {
					  if (msgType == 24 || msgType==25){
						  // A missing "msgProgressType" extra defaults to PROGRESS_RETRY2, and
						  // every value other than PROGRESS_RETRY1 also ends in the second
						  // variant.
						  Types.ProgressViewType progressType=Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
						  if (progressType==Types.ProgressViewType.PROGRESS_RETRY1){
							  Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
						  } else {
							  Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
						  }
					  }
				  } catch (Exception e){}
		  }};
		
		  /**
		   * Reports a failed profile request, but only while the activity is on screen.
		   */
		  private BroadcastReceiver onMsgError=new BroadcastReceiver() {
			  @Override
			  public void onReceive(Context context, Intent intent) {
				  
				  // get message type
				  int msgType = intent.getIntExtra("msgType", -1);

				  try {
					  if (msgType == 24 || msgType==25){
						  
						  if (NmApplication.isActivityVisible()) {
							  Lib.RemoveProgress();
							  Lib.ShowErrorAlertDialog(null, false);
						  } else {
							  // With the activity hidden no dialog is shown; the pendingPop flag
							  // is set instead for later handling.
							  pendingPop=true;
						  }
					  }
				  } catch (Exception e){}
		  }};
		
	@Override 
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, 
	      Bundle savedInstanceState) {
		// The super call's return value is discarded; this method inflates and returns its own
		// view.
		super.onCreateView(inflater, container, savedInstanceState);

	    parentView = inflater.inflate(R.layout.viewprofile, container, false);


		Globals.currentActivity.analyticLog("PRO start");
		
		///////////////////////////////////////// Back Button //////////////////////////////////////////////////////
		final Button backBtn=(Button)parentView.findViewById(R.id.profileButtonMainMenuSubMain);
		// Swaps the background to a pressed drawable on touch down and back on touch up, and only
		// the touch up triggers backBtnCB; returning true consumes both events.
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View v,MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);				
			return true;
			}
			@Override
			public boolean onOneTouchUp(View v,MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);				
				backBtnCB();
			return true;
		}});


		// get imageManager
		LoaderSettings	settings = new LoaderSettings.SettingsBuilder()
			.withDisconnectOnEveryCall(true).build(getActivity()); 
		imageManager = new ImageManager(getActivity(), settings);
		
	    /////" Profile "toolbar////////////////////////////////
		View header1 = parentView.findViewById(R.id.profileheader);

		// A boolean resource picks an image background for the toolbar instead of the layout's
		// default.
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)){
			header1.setBackgroundResource(R.drawable.toolbar);
		}

		// set toolbar title
		TextView tv=(TextView)parentView.findViewById(R.id.profilenameSubMainTV);
		tv.setText(getString(R.string.PROFILE));
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
		tv.setTypeface(font);
			
		 ///////Profile Generated screenRL/////////////////////////////
		
		
		
		RelativeLayout parentRL=(RelativeLayout)parentView.findViewById(R.id.profileViewSubMainRL);
		
		
		// add profile toolbar layout to parent RelativeLayout
		LayoutInflater profileViewLayoutInflator=inflater;
	    // Inflated with a null parent, so the root's XML layout params are not applied; the code
	    // below builds them by hand.
	    View view2=profileViewLayoutInflator.inflate(R.layout.profileview, null);
	    
	  
	  
        RelativeLayout profileToolbarParentRL=(RelativeLayout)view2.findViewById(R.id.profileToolbarParentRL);
        RelativeLayout header2=(RelativeLayout)view2.findViewById(R.id.profileToolbarRL);

         // add margin between header and form
        RelativeLayout.LayoutParams paramsProfileToolbarParentRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // A 1dp top margin and a BELOW rule place the secondary toolbar just under the main header
        // inside parentRL.
        paramsProfileToolbarParentRL.setMargins(0, Lib.converDpToPixel(getActivity(), 1), 0, 0);
        paramsProfileToolbarParentRL.addRule(RelativeLayout.BELOW, R.id.profileheader);
        profileToolbarParentRL.setLayoutParams(paramsProfileToolbarParentRL);

						
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)){
	  	       header2.setBackgroundResource(R.drawable.toolbar);
		}
		parentRL.addView(view2);
		
		
		// "Cancel" button
		Button btn=(Button)parentView.findViewById(R.id.profileButtonMainMenuSubMain);
		// Same view id as backBtn, so the back button shown in the main toolbar is relabelled
		// "Cancel" and still runs backBtnCB.
		btn.setText(R.string.CANCEL_LBL);

		// "Send" button on mini_toolbar////////////////////////////////////
		final Button sendBtn=(Button)parentView.findViewById(R.id.ButtonSend);
		// Sends the form on touch up, after restoring the normal background.
		sendBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View v,MotionEvent event) {
				sendBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);				
			return true;
			}
			@Override
			public boolean onOneTouchUp(View v,MotionEvent event) {
				sendBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);				
				sendProfile();				
			return true;
		}});

		// initialize button in keyboard toolbar
		Button btn1=(Button)parentView.findViewById(R.id.profilekeyboardToolbarLeftEntryB);
		// The keyboard-toolbar button may not exist in the layout, so its listener is attached
		// only when it is found.
		if(btn1 != null)
		{
			btn1.setOnClickListener(new OnOneClickListener(){
				@Override
				public void onOneClick(View v){
					keyboardToolbarEntryCloseCB(v);
				}});
		}
		
		// check status of keyboard
		final View activityRootView = parentView.findViewById(R.id.profilesubMainViewFooterRL);  
		// Runs on every layout pass and estimates the keyboard height as the root height minus the
		// bottom of the visible window frame.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
				public void onGlobalLayout() {
					Rect visibleView = new Rect();
							       
					activityRootView.getWindowVisibleDisplayFrame(visibleView);
						int heightOrig = activityRootView.getRootView().getHeight();
						int keyboardHeight = heightOrig-visibleView.bottom;
							        
						// Anything over 50px counts as an open keyboard. Example: root 1920,
						// visible bottom 1100 gives 820, so open; visible bottom 1920 gives 0, so
						// closed.
						if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
							if(!keyboardIsOpen || prevKeyboardHeight!=keyboardHeight){
								keyboardIsOpen=true;
							}
						} else {
							if (keyboardIsOpen){
								keyboardIsOpen=false;
							}
						}
					}
			});
		
		// message view for first time profile screen
		if (Globals.firstTimeProfileView && !Globals.hideInfoPage){
			final RelativeLayout rl=(RelativeLayout)parentView.findViewById(R.id.profileViewSubMainRL);
			final View infoV = inflater.inflate(R.layout.viewinfo,null);
	
			TextView tv1=(TextView)infoV.findViewById(R.id.infoLblId);
			tv1.setTypeface(font, Typeface.BOLD);
			tv1.setTextSize(18);
			tv1.setText(getString(R.string.INFO_VIEW_PROFILE_MSG));
			rl.addView(infoV);
			
			Button btn2=(Button)infoV.findViewById(R.id.continueId);
			btn2.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View v){
					
					// Mode 0 is private mode. The flag is persisted so later visits skip the info
					// page; commit writes synchronously before the request is sent.
					SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean("SharedPreferencesFirstTimeProfileView", false);	
					Globals.firstTimeProfileView=false;
					editor.commit();
					
					
					// The overlay is removed before the progress indicator appears and the field
					// list is requested.
					rl.removeView(infoV);
					Lib.ShowProgress(getActivity());
					ProfileFieldsMessage.send();
				}});
		} else {
			Lib.ShowProgress(getActivity());
			ProfileFieldsMessage.send();
		}

		// receive messages
	    IntentFilter iff=new IntentFilter("messageReceiveIntent");
	    // All five receivers are registered on the local broadcast manager, so only broadcasts
	    // sent inside this app reach them.
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
	    IntentFilter iff1=new IntentFilter("messageProgressIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
	    IntentFilter iff2=new IntentFilter("messageErrorIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);
	    
	    // receive photo intents
	    IntentFilter iff3=new IntentFilter("messagePhotoIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onPhoto, iff3);
	    
	 // receive gallary intents
	    IntentFilter iff4=new IntentFilter("messageGallaryIntent");
	    LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onGallary, iff4);
	    
	    // remove photo add icon
	   Intent in = new Intent ("MSG_PHOTO_REMOVE_INTENT");
	   // Paired with MSG_PHOTO_ADD_INTENT in onDestroyView: one is sent when the screen opens, the
	   // other when its view goes away.
	   LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
	    

	    
	    return parentView;
  }
	

  @Override
  public void onDestroyView() {
      // Unregisters the same receiver instances registered in onCreateView, then broadcasts the
      // add-icon intent.
      super.onDestroyView();
      
      // unregister receiver
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onPhoto);
      LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onGallary);
      
      // restore photo add icon
	  Intent in = new Intent ("MSG_PHOTO_ADD_INTENT");
	  LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
	  
     
  }
  
  /**
   * Find the front facing camera
   * @return camera id, or -1 if there is none
   */
  private int findFrontFacingCamera() {

	    // Returns the index of the first camera reporting front facing, or -1 when there is none
	    // or the device has no cameras.
	    int cameraId = -1;
	    // Search for the front facing camera
	    int numberOfCameras = Camera.getNumberOfCameras();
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
  
  
  
  /**
   * Create GUI for Profile screen
   * @param fields
   */
  public void createGui(JSONArray fields){
	  // Builds one horizontal row per field: a label at 33% of the display width, a control at
	  // 66%, and a hidden zero-size TextView with the field name and the required flag as its tag.
	  // Example: on a 1080px wide display the label is 356px and the control 712px.
	  int displayWidth=Lib.getWidth(getActivity().getWindowManager().getDefaultDisplay());

	  ScrollView sv=(ScrollView)parentView.findViewById(R.id.profilesubmainSV);
	  RelativeLayout.LayoutParams svParams =(RelativeLayout.LayoutParams)sv.getLayoutParams();
	  // Adds 50dp to whatever top margin the scroll view already has in the layout.
	  svParams.topMargin+=Lib.converDpToPixel(getActivity(), 50);
	  sv.setLayoutParams(svParams);
	  
	  RelativeLayout formParentRL=new RelativeLayout(getActivity());
	  RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	  formParentRL.setLayoutParams(paramsRL);
	  
	      
	  tableParent=new LinearLayout(getActivity());
	  tableParent.setOrientation(LinearLayout.VERTICAL);
	  LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	  tableParent.setLayoutParams(paramsLL);

	  // create row
      for (int i=0; i<fields.length(); i++){
		  JSONObject field;
		try {
			field = fields.getJSONObject(i);
			String lbl="";
			if (!field.isNull("Prompt")){
				try {
					lbl=field.getString("Prompt");
				} catch (JSONException e) {}
			}

			String defValue="";
			if (!field.isNull("Value")){
				try {
					defValue=field.getString("Value");
				} catch (JSONException e) {}
			}

			List<String> values=null;
			if (!field.isNull("Values")){
				try {
					values=Lib.convertJsonArrayToListString(field.getJSONArray("Values"));
				} catch (JSONException e) {}
			}

			int readOnly=0;
			if (!field.isNull("Readonly")){
				try {
					readOnly=field.getInt("Readonly");
				} catch (JSONException e) {}
			}

			// Only editable fields can be required; read-only rows keep 0, so they never block
			// sending.
			int required=0;
			// only for not readonly fields
			if (readOnly==0){
				if (!field.isNull("Required")){
					try {
						required=field.getInt("Required");
					} catch (JSONException e) {}
				}
			}

			String type="";
			if (!field.isNull("Type")){
				try {
					type=field.getString("Type");
				} catch (JSONException e) {}
			}

			String keyboardType="";
			if (!field.isNull("KeyboardType")){
				try {
					keyboardType=field.getString("KeyboardType");
				} catch (JSONException e) {}
			}

			String name="";
			if (!field.isNull("Name")){
				try {
					name=field.getString("Name");
				} catch (JSONException e) {}
			}

			// create row for each control
			LinearLayout row=new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), Lib.convertDpToPixel(getActivity(), 10), 0);
			row.setLayoutParams(paramsRowLL);
			
			// create fixed label and add it to row
			TextView tv=new TextView(getActivity());
			tv.setTextColor(Color.BLACK);
			tv.setText(lbl);
			tv.setWidth((int)((double)displayWidth*0.33));
			// This tag lets sendProfile tell the visible label apart from other visible TextViews
			// in the row.
			tv.setTag(IS_LABEL);// mark label
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			row.addView(tv);
			
			if (readOnly==0){
				if (type.equals("SelectList")){
					// create Spinner
					Spinner s1 = new Spinner(getActivity());
					// If the current value is not among the choices, the first choice is
					// preselected.
					int defIndex=values.indexOf(defValue);
					if (defIndex==-1){
						defIndex=0;
					}
					s1.setLayoutParams(new LinearLayout.LayoutParams((int)((double)displayWidth*0.66),LinearLayout.LayoutParams.WRAP_CONTENT));
					ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, values);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					s1.setAdapter(adapter);
					s1.setSelection(defIndex);
					row.addView(s1);
				} else if (type.equals("Image")){
								
						// The photo and rotate button sit in a nested vertical LinearLayout;
						// sendProfile recognizes a row's LinearLayout child as the image field and
						// sends mCurrentBitmap for it.
						LinearLayout column=new LinearLayout(getActivity());
						column.setOrientation(LinearLayout.VERTICAL);
						LinearLayout.LayoutParams paramsRowLL2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						paramsRowLL2.setMargins(0, 0, 0, 0);
						column.setLayoutParams(paramsRowLL2);
						
						
						// set image
						mIvEditPhoto=new ImageView(getActivity());
						mIvEditPhoto.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
						// An empty value shows the take-picture placeholder; otherwise the URL is
						// loaded at 200dp by 200dp, with load_pic shown while loading and on
						// failure.
						if (defValue == null || defValue.trim().equals("")){
							mIvEditPhoto.setImageResource(R.drawable.profile_take_pic);

						} else {
							ImageTag imageTag = new ImageTag(defValue,
								R.drawable.load_pic, R.drawable.load_pic, Lib.converDpToPixel(getActivity(), 200),Lib.converDpToPixel(getActivity(), 200));
							mIvEditPhoto.setTag(imageTag);
							imageManager.getLoader().load(mIvEditPhoto);
						}
						column.addView(mIvEditPhoto);
						
						mIvEditPhoto.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								final FragmentManager dialogFragmentManager = getFragmentManager();
								final EditPhotoDialogFragment dialog = new EditPhotoDialogFragment(true);
								// The dialog instance is retained across configuration changes and
								// shown under the tag "EditPhotoDialog".
								dialog.setRetainInstance(true);
								dialog.show(dialogFragmentManager, "EditPhotoDialog");
								
							}
						});
						
						mBtnRotate = new Button(getActivity());
						LinearLayout.LayoutParams paraButton = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
						paraButton.setMargins(0, 10, 0, 0);
						mBtnRotate.setLayoutParams(paraButton);
						mBtnRotate.setText("Rotate Photo");
						column.addView(mBtnRotate);
						mBtnRotate.setVisibility(View.INVISIBLE);
						mBtnRotate.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
							    // Each tap rotates mCurrentBitmap 90 degrees clockwise and
							    // replaces it, so turns accumulate and the rotated bitmap is what
							    // gets sent. Example: a 200x100 bitmap becomes 100x200, and four
							    // taps return the original orientation.
							    Matrix matrix = new Matrix();
							    
							    findFrontFacingCamera();
							    matrix.postRotate(90);
							    
							    if (mCurrentBitmap != null){
							    	mCurrentBitmap =  Bitmap.createBitmap(mCurrentBitmap, 0, 0, mCurrentBitmap.getWidth(), mCurrentBitmap.getHeight(), matrix, true);
							    
								    mIvEditPhoto.setImageBitmap(mCurrentBitmap);
							    };
							    
								
							}
						});
						
						
						// add imageview to row
						row.addView(column);
					} else if (!type.equals("ImageType")){

					
					// create EditText
					EditText et=new EditText(getActivity());
					et.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
					et.setWidth((int)((double)displayWidth*0.66));
					et.setText(defValue);
					// "Number" fields get a numeric keyboard; all other text fields get the
					// visible-password variation with suggestions turned off.
					if(keyboardType.equals("Number"))
						et.setInputType(InputType.TYPE_CLASS_NUMBER);
					else 
						et.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					row.addView(et);
					et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							if(hasFocus){
								fieldInFocus=(EditText)v;
							}
					    }	
					});
				}
			} else {
				// Read-only values are shown as plain text tagged NOT_LABEL; sendProfile reads no
				// value from them, so such fields are not sent.
				TextView tv1=new TextView(getActivity());
				tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
				tv1.setTextColor(Color.BLACK);
				tv1.setWidth((int)((double)displayWidth*0.66));
				tv1.setText(defValue);
				tv1.setTag(NOT_LABEL);
				row.addView(tv1);
			}
			// add text box for field name
			TextView tv1=new TextView(getActivity());
			tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			tv1.setVisibility(View.INVISIBLE);// hide it
			tv1.setHeight(0);
			tv1.setWidth(0);
			tv1.setText(name);
			tv1.setTag(required);
			row.addView(tv1);
			
			// add row to table
			tableParent.addView(row);
		} catch (JSONException e) {
		}
  	}

	// finally add table to form
	formParentRL.addView(tableParent);
	// The complete table is attached under the scroll view only after all rows are built.
	sv.addView(formParentRL);

  }
  
  /**
	 * Callback for close keyboard
	 * @param view
	 */
	public void keyboardToolbarEntryCloseCB(View view){
		// Does nothing until some form field has gained focus.
		if (fieldInFocus!=null){
			Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
		}
	}
	
	
	 /** 
	   * prepare message for profile confirm
	   */
		void sendProfile(){
			
			// create root
			JSONArray jsonArray = new JSONArray();
			
			// Only the first missing required field raises an alert; the flag suppresses further
			// alerts and cancels the send.
			boolean errorExists=false;
			// iterate all children
			if (tableParent==null){
				return;
			}
			// For each row, the key comes from the hidden name view, the value from the EditText,
			// Spinner or image column, and the label from the IS_LABEL view. Each pair becomes its
			// own single-key object, for example [{"FirstName":"Ann"},{"City":"Oslo"}].
			for (int i=0; i<tableParent.getChildCount(); i++){
				View v=tableParent.getChildAt(i);
				
				if (v instanceof LinearLayout){
					// row to analyze - header or TextView field
					LinearLayout ll=(LinearLayout)v;
					
					String jsonKey="";
					String jsonValue="";
					String label="";
					int required=0;
					
					
					for (int j=0; j<ll.getChildCount(); j++){
						View vChild=ll.getChildAt(j);

						// if EditText, add it
						if (vChild instanceof EditText){
							EditText et=(EditText)vChild;
							jsonValue=et.getText().toString();
							
							
						}
						
						
						if (vChild instanceof LinearLayout) {
							
							 ByteArrayOutputStream bs = new ByteArrayOutputStream();   
							    // The current photo is sent as Base64 of a quality-90 JPEG; with
							    // no photo the value stays empty.
							    if (mCurrentBitmap != null){
							    	mCurrentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);
							    	jsonValue = Lib.EncodeBase64(bs.toByteArray(), 0, bs.size());
							    } 
							   
						}



						// if TextView, add is
						if (vChild instanceof TextView){
							// An EditText also passes this check, but it is visible and has no
							// tag, so here it contributes nothing beyond the value taken above.
							TextView tv=(TextView)vChild;
							if (tv.getVisibility()==View.INVISIBLE){
								jsonKey=tv.getText().toString();
								required=(Integer)tv.getTag();
							} else {
								// mark field label
								Integer integer=(Integer)tv.getTag();
								if (integer!=null){
									if (integer.intValue()==IS_LABEL){
										label=tv.getText().toString();
									}
								}
							}
						}

						// if Spinner, add is
						if (vChild instanceof Spinner){
							Spinner s=(Spinner)vChild;
							jsonValue=s.getSelectedItem().toString();
						}
					}
					// add key-value pair to array
					if (jsonKey.length()>0 && jsonValue.length()>0){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put(jsonKey, jsonValue);
							jsonArray.put(jsonObject);
						} catch (JSONException e) {
						}
					} else if (jsonValue.length()==0 && required==1){
						if (!errorExists){
							Lib.ShowSimpleAlertDialog(getActivity(), null, label+" "+getString(R.string.ACTIVATE_IS_REQUIRED_LBL),getString(R.string.OK_LBL));
							errorExists=true;
						}
					}
					
					
				}
			}
			
			// check if ok - processing
			if (!errorExists){
				// The request goes out only when every required field has a value; onMsgReceive
				// removes the progress indicator when the type 25 reply arrives.
				Lib.ShowProgress(getActivity());
				ProfileModifyMessage.send(jsonArray);
			}
		}
		
		
		 /**
		   * Handle received messages
		   * @param msgType
		   * @param responseObj
		   */
		  private void handleMsg (int msgType, JSONObject responseObj){
		    // A missing or non-integer "Status" is treated as a transmission error. A status other
		    // than 1 shows the server's "Text" or a generic message. Otherwise type 24 builds the
		    // form and type 25 applies the saved profile.
		    if (responseObj!=null){
		    	int status;
			    try {
			    	status = responseObj.getInt("Status");
				} catch (JSONException e) {
					// error parsing - error in server transmission
					Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
					return;
				}
			    
				String text=null;
				try {
					text = responseObj.getString("Text");
				} catch (JSONException e) {
					// no text in response
				}
				
				if(status != 1){
						String msgStr=text!=null?text:getActivity().getString(R.string.NETWORK_ERROR_MSG);
						Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getActivity().getString(R.string.OK_LBL));
				} else 	if (msgType==24){
				    // get fields array; here it can be null
				    JSONArray fields=null;
					try {
						fields = responseObj.getJSONArray("Fields");
					} catch (JSONException e) {
					}
				    
				    // create GUI
				    if (fields!=null){
				    	// A successful reply without a "Fields" array leaves the form empty, with
				    	// the progress indicator already removed.
				    	createGui(fields);
				    }
			    } else if (msgType==25){
			    	JSONObject member=null;
					try {
						member = responseObj.getJSONObject("Member");
					} catch (JSONException e) {
					}
					
					// save new name to preferences and send intent to update name in ABS menu
					if (member != null){
						
						// Joins first and last name and trims the result. Example: "Ann" and "Lee"
						// give "Ann Lee"; only "Lee" gives " Lee", trimmed to "Lee"; neither gives
						// an empty name.
						String name="";
						if(!member.isNull("FirstName")){
							try {
								name=member.getString("FirstName");
							} catch (JSONException e) {}
						}

						if(!member.isNull("LastName")){
							try {
								name+=" "+member.getString("LastName");
							} catch (JSONException e) {}
						}
						
						Globals.userName=name.trim();
					
						// save new value
						SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
						SharedPreferences.Editor editor = settings.edit();
						// The name is stored under "UserName" and announced with
						// "nameChangeIntent" so the menu can show it without reading preferences
						// again.
						editor.putString("UserName", Globals.userName);
						editor.commit();

						// fire intent name for ABS to refresh name
						Intent in = new Intent ("nameChangeIntent");
						LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(in);
					}
				
					// With a server message the screen is removed only after OK is tapped, and the
					// dialog is taken from the clicked view's tag; without a message it is removed
					// at once.
					if (text!=null){
						Lib.ShowAlertDialog(Globals.currentActivity, null, text, getActivity().getString(R.string.OK_LBL), new OnOneClickListener(){
							@Override
							public void onOneClick(View v) {

								// close dialog
								Dialog dialog=(Dialog)v.getTag();
								dialog.cancel();
								
								// hide fragment
								FragmentUtil.remove();
					            }});
					} else{
						// hide fragment
						FragmentUtil.remove();
					}
			      }
		    }
		  }
		  /**
		   * Generates a thumbnail bitmap of the current photo in the background.
		   * (Keeps UI Thread less busy)
		   */

		   class BitmapThumbWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

		       /**
		        * Decodes Globals.sCurrentPhotoPath off the main thread into a thumbnail and hands
		        * it to onPostExecute.
		        */
		       public BitmapThumbWorkerTask() {  }

		       @Override
		       protected Bitmap doInBackground(Integer... params) {
		           // Decodes a downsampled bitmap for a 100dp by 100dp target.
		           Bitmap bitmap =
		           Lib.decodeSampledBitmapFromFile(getActivity(), Globals.sCurrentPhotoPath, Lib.converDpToPixel(getActivity(), 100),Lib.converDpToPixel(getActivity(), 100));
		          
		           // detect rotation for photo from camera

		           	   int rotate = 0;
		               	if (bitmap != null){
		               		// Only landscape bitmaps are rotated and cropped; portrait or square
		               		// ones are returned as decoded.
		               		if(bitmap.getWidth() > bitmap.getHeight()){
			               		Matrix matrix = new Matrix();
			               		
				               	 try {
				               	      File imageFile = new File(Globals.sCurrentPhotoPath);
				               	      ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
				               	      // If the EXIF data cannot be read, rotate stays 0 and the
				               	      // bitmap is only cropped.
				               	      int orientation = exif.getAttributeInt(
				               	          ExifInterface.TAG_ORIENTATION,
				               	          ExifInterface.ORIENTATION_NORMAL);
		                 
				               	      switch (orientation){
				               	      case ExifInterface.ORIENTATION_ROTATE_90:
				               	       rotate = 90;
				               	       break;
				               	      case ExifInterface.ORIENTATION_ROTATE_180:
				               	       rotate = 180;
				               	       break;
				               	      case ExifInterface.ORIENTATION_ROTATE_270:
				               	       rotate = 270;
				               	       break;
				               	      }
		                 
				               	     } catch (Exception e) { }
		           	
					                    
					                
					              	// After rotating, the image is scaled so its shorter side is
					              	// 100dp and center-cropped to a square. Example at 200px per
					              	// 100dp: a 400x300 image becomes 266x200, is cropped from
					              	// x=33, and ends up 200x200.
					              	matrix.postRotate(rotate);
					            	bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					            	if(bitmap.getWidth() > bitmap.getHeight()){
					                    Bitmap s = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() * Lib.converDpToPixel(getActivity(), 100) / bitmap.getHeight(), Lib.converDpToPixel(getActivity(), 100), true);
					                    return Bitmap.createBitmap(s, (s.getWidth() - s.getHeight()) / 2, 0, s.getHeight(), s.getHeight());
					            	} else {
					                    // Portrait case after rotation: 300x400 scales to 200x266
					                    // and is cropped from y=33.
					                    Bitmap s = Bitmap.createScaledBitmap(bitmap, Lib.converDpToPixel(getActivity(), 100), bitmap.getHeight() * Lib.converDpToPixel(getActivity(), 100) / bitmap.getWidth(), true);
					            		return Bitmap.createBitmap(s, 0, (s.getHeight() - s.getWidth()) / 2, s.getWidth(), s.getWidth());
					            		
					            	}
		               		 }
		               	}
		               	return bitmap;
		           
		       }

		       @Override
		       protected void onPostExecute(Bitmap bitmap) {
		           // A failed decode leaves the previous photo and bitmap unchanged; a new
		           // thumbnail hides the rotate button and becomes the bitmap to send.
		           if (bitmap != null) {
		               
		        		   mIvEditPhoto.setImageBitmap(bitmap);
		        		   
		            	   mBtnRotate.setVisibility(View.INVISIBLE);
		            	   mCurrentBitmap = bitmap;
		             
		           }
		  
		       }
		   }

}
