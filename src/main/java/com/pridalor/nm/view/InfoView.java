/*
 * Shows a one-off information message passed in the arguments under infoViewMsgStr, and dismisses
 * it for good from either the footer button or the continue button. The shared listener identifies
 * which screen's message is displayed by comparing the label text with each INFO_VIEW_*_MSG
 * string. It then clears that screen's first-time flag in both the Preferences store and Globals,
 * commits, and removes the fragment. The label must therefore hold exactly one of those strings
 * for any flag to change.
 */
package com.pridalor.nm.view;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.Footer;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;

public class InfoView extends ExtFragment{
	
	

	private View.OnClickListener btnListener = new OnOneClickListener() {
		@Override
        public void onOneClick(View v) {
        	// Mode 0 is MODE_PRIVATE. Each key written below is paired with the Globals field set
        	// next to it, so the in-memory flag matches what is stored.
        	SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
			SharedPreferences.Editor editor = settings.edit();
			TextView tv = (TextView)parentView.findViewById(R.id.infoLblId);
			String tvStr = tv.getText().toString();  
			
			// Matching uses exact text and the first hit wins. Text that matches none writes
			// nothing, but the commit and removal below still run.
			if (tvStr.equals(getString(R.string.INFO_VIEW_EVENT_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeEventListView", false);
				Globals.firstTimeEventListView = false;
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_INVITATION_MSG))) {
				editor.putBoolean("SharedPreferencesFirstTimeViewInvitationView", false);
				Globals.firstTimeViewInvitationView = false;
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_MEMBER_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeMemberListView", false);
				Globals.firstTimeMemberListView = false;
			} else if (tvStr.equals(getString(R.string.INFO_VIEW_THREEWAYCALL_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeThreeWayCallListView", false);
				Globals.firstTimeThreeWayCallListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_ALERT_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeAlertListView", false);
				Globals.firstTimeAlertListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_PROFILE_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeProfileView", false);
				Globals.firstTimeProfileView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_REPORT_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeReportView", false);
				Globals.firstTimeReportView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_ENROLL_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeEnrollView", false);
				Globals.firstTimeEnrollView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_VIDEOS_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeVideoListView", false);
				Globals.firstTimeVideoListView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_NEWSFEED_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeNewsFeedView", false);
				Globals.firstTimeNewsFeedView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_QUICKVIDEO_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeQuickVideoView", false);
				Globals.firstTimeQuickVideoView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_SOCIALMEDIA_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeSocialMediaView", false);
				Globals.firstTimeSocialMediaView = false;
			}
			else if (tvStr.equals(getString(R.string.INFO_VIEW_SHOP_MSG)))
			{
				editor.putBoolean("SharedPreferencesFirstTimeShopView", false);
				Globals.firstTimeShopView = false;
			}
			
			
			// commit writes synchronously, so the flag is stored before the fragment is removed.
			editor.commit();
			
			FragmentUtil.remove();
        }
	};
	
	@Override
    public
	View onCreateView(LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		View v = inflater.inflate(R.layout.viewinfo, container, false);
		// parentView is the inherited field the click listener reads the label from, so it must be
		// set before any button can fire.
		parentView = v;
        
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(),
												 getActivity().getString(R.string.DefaultFont));
        
        Bundle extras = getArguments(); 
        
        // Without arguments, or without infoViewMsgStr, the label keeps its layout text, and the
        // listener compares that text instead.
        if (extras != null) {
            String msgStr = extras.getString("infoViewMsgStr");
            
            if (msgStr != null) {
	            TextView tv = (TextView)parentView.findViewById(R.id.infoLblId);
	            tv.setTypeface(font, Typeface.BOLD);
	            tv.setTextSize(18f);
	            tv.setText(msgStr);
            }
        }
        
        // The footer's button is looked up by the id Integer.MAX_VALUE inside the Footer view.
        // Both buttons share btnListener and behave the same.
        Button btn = (Button)((Footer)parentView.findViewById(R.id.footerId)).findViewById(Integer.MAX_VALUE);
        btn.setOnClickListener(btnListener);
        
        btn = (Button)parentView.findViewById(R.id.continueId);
        btn.setOnClickListener(btnListener);

        return v;
    }
	
}
