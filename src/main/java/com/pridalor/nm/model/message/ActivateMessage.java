/*
 * Builds activation requests as JSON under pridaLorApi, with an Id object and a Message of Type 1,
 * and sends them. The short create makes a bare request, while the longer one adds AppMode,
 * ActivationId and a Values object gathered from the activation form fields. Each send first shows
 * a progress indicator on Globals.currentActivity, then builds the message and runs a
 * SendMessageTask with code 1 and SUCCESS.
 */
package com.pridalor.nm.model.message;

import android.content.Context;
import android.widget.Button;

import com.pridalor.nm.model.ActivationItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//######################################################################################
// This is a public class for activate json message
//
public class ActivateMessage {

    /**
     * Builds {"pridaLorApi": {"Id": ..., "Message": {"Type": 1}}}. On a JSONException the result
     * may be partly filled.
     */
    private static JSONObject create(Context ctx) {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		
		try {
			msgWrapper = new JSONObject();
			// The Id object comes from MessageWrapper, the same envelope every message in this
			// package uses.
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			
			msgItems = new JSONObject();
			msgItems.put("Type", 1);
			msgWrapper.put("Message", msgItems);
			
			activateMsg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }
	
    /**
     * Each field's value comes from the first widget it has, checked in this order: text field,
     * radio group, spinner. JSONObject.put overwrites, so a later field with the same name
     * replaces an earlier one.
     */
    private static JSONObject create(Context ctx, Types.RoleType appModeArg, int activationIdArg, List<ArrayList<ActivationItem>> viewItems) {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			
			msgItems = new JSONObject();
			msgItems.put("Type", 1);
			msgWrapper.put("Message", msgItems);
			
			// The envelope is attached before AppMode and the rest are added; msgItems is the same
			// object, so later puts still appear in the result, and a failure midway returns a
			// partial message.
			activateMsg.put("pridaLorApi", msgWrapper);
			
			// AppMode
			int appMode = appModeArg.getValue();
			msgItems.put("AppMode", appMode);
			
			// ActivationId
	        msgItems.put("ActivationId", activationIdArg);

	        // fields
	        JSONObject values = new JSONObject();
	        for( ArrayList<ActivationItem> viewItem : viewItems ) {
				for( ActivationItem field : viewItem ) {
					if( field.et != null ) {
						values.put(field.name, field.et.getText().toString());
					} else if( field.radioBtns != null ) {
						// selectedIndex picks the radio button and its trimmed label is sent; an
						// index outside the list throws IndexOutOfBoundsException.
						Button btn = (Button) field.radioBtns.get(field.selectedIndex);
						values.put(field.name, btn.getText().toString().trim());
					} else if( field.sp != null ) {
						// Spinners send their zero-based selected position as a string, so the
						// third item gives "2", and no selection gives "-1".
						values.put(field.name, String.valueOf(field.sp.getSelectedItemPosition()));
					} else if( field.name != null ) {
						// if no edit, spinner or radio buttons - use default values
	    		    	values.put(field.name, "1");
					}
				}
	        }
	        msgItems.put("Values", values);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }

    // Send message without parameters
    public static void send(Context ctx) {
    	// The progress indicator is shown before the message is built.
    	Lib.ShowProgress(Globals.currentActivity);
		JSONObject msg = create(ctx);
		// The task code 1 matches the Type in the message body.
		new SendMessageTask(Globals.currentActivity, 1, msg, Types.SuccessStatus.SUCCESS).execute();
    }
    
    // Send message with parameters
    public static void send(Context ctx, Types.RoleType appModeArg, int activationIdArg, List<ArrayList<ActivationItem>> viewItems) {
    	Lib.ShowProgress(Globals.currentActivity);
		JSONObject msg = create(ctx, appModeArg, activationIdArg, viewItems);
		new SendMessageTask(Globals.currentActivity, 1, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
