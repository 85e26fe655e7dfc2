/*
 * Requests either one alert or the alert list, attaching the device's last known position when
 * there is one. create declares the AlertShare feature in the identity header and fills an Alert
 * object. send first checks for a logged-in user, then picks the same type number as create and
 * runs SendMessageTask with the caller's Context and synchronous flag.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAlertMessage {
	
	
	private static JSONObject create(int alertIdArg, boolean includeAlert, boolean synchronousArg) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
			List<String> options = new ArrayList<String>();
			options.add("AlertShare");
	    	JSONObject idMsg = new MessageWrapper().createWithOptions(options);	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			// A single alert when an id is given, otherwise the alert list
			if (alertIdArg != -1) {
				msgItems.put("Type", 8);
			} else {
				msgItems.put("Type", 30);
			}
			
			JSONObject alertItem = new JSONObject();
			if (alertIdArg != -1) {
				alertItem.put("AlertId", alertIdArg);
			}
			// Both Globals.currentLocation and its location must be set, otherwise no position
			// keys are sent; a missing accuracy is sent as -1.
			if (Globals.currentLocation != null && Globals.currentLocation.location != null) {
				alertItem.put("Latitude", Globals.currentLocation.location.getLatitude());
				alertItem.put("Longitude", Globals.currentLocation.location.getLongitude());
				if (Globals.currentLocation.location.hasAccuracy()) {
					alertItem.put("Accuracy", Globals.currentLocation.location.getAccuracy());
				} else {
					alertItem.put("Accuracy", -1);
				}
			}
			if (includeAlert) {
				alertItem.put("IncludeAlert", 1);
			} else {
				alertItem.put("IncludeAlert", 0);
			}
			msgItems.put("Alert", alertItem);
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(Context _context, int alertIdArg, boolean includeAlert, boolean synchronousArg) {
		// A user id of -1 or 0 means no request is built or sent.
		if(Globals.userId == -1 || Globals.userId == 0){
			return;
		}
	    JSONObject msg = RetrieveAlertMessage.create(alertIdArg, includeAlert, synchronousArg);
	    int msgType = 30;
	    // This choice must stay in step with the Type chosen in create: alert id 12 gives 8 in
	    // both places, and -1 gives 30.
	    if (alertIdArg != -1) {
	    	msgType = 8;
	    }	    
	    new SendMessageTask(_context, msgType, msg, 
		    	Types.SuccessStatus.SUCCESS, synchronousArg).execute();
	    
	}
}
