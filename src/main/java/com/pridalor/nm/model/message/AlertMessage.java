/*
 * Builds the Type 7 request for alert content and, when the reply's HTML arrives, shows it by
 * adding a WebPageView fragment. handle casts Globals.currentActivity to StartupScreen, which
 * throws ClassCastException when a different activity is current.
 */
package com.pridalor.nm.model.message;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.view.StartupScreen;
import com.pridalor.nm.view.WebPageView;

import org.json.JSONException;
import org.json.JSONObject;

//######################################################################################
// This is a public class for json messages creation.
//
public class AlertMessage {

    // get alert content json message
    public static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			
			msgItems = new JSONObject();
			msgItems.put("Type", 7);
			msgWrapper.put("Message", msgItems);
			
			activateMsg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }
	
    // handle alert text, when received
    public static void handle(Context ctx, String htmlStr) {
    	// A null HTML string is ignored and nothing is shown.
    	if( htmlStr != null ) {
    		// start alert view
			StartupScreen ma = (StartupScreen) Globals.currentActivity;
    		
    		Bundle b = new Bundle();
    		if (b != null)
    			b.putString("webPageViewHtmlStr", htmlStr);

    		Fragment newFragment = new WebPageView();
    		// The HTML reaches the fragment as an argument under the key webPageViewHtmlStr.
    		newFragment.setArguments(b);
    		// FragmentUtil.add puts the new fragment on screen.
    		FragmentUtil.add(newFragment);
		}
    }
}
