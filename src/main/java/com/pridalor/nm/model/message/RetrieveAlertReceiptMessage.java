/*
 * Builds and sends a Type 35 request for one alert, optionally with the current position. create
 * puts the MessageWrapper header under Id and an Alert object under Message. send dispatches the
 * result through SendMessageTask with Globals.currentActivity and the caller's synchronous flag.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class RetrieveAlertReceiptMessage {
	
	
	public static JSONObject create(int alertIdArg, boolean includeLocation) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 35);
			
			JSONObject alertItem = new JSONObject();
			// The id is written unconditionally, -1 included.
			alertItem.put("AlertId", alertIdArg);
			
			// The position is added only when the flag is set and Globals.currentLocation holds a
			// location. Accuracy falls back to -1, and the provider is added as well.
			if (includeLocation) {
				if (Globals.currentLocation != null && Globals.currentLocation.location != null) {
					alertItem.put("Latitude", Globals.currentLocation.location.getLatitude());
					alertItem.put("Longitude", Globals.currentLocation.location.getLongitude());
					if (Globals.currentLocation.location.hasAccuracy()) {
						alertItem.put("Accuracy", Globals.currentLocation.location.getAccuracy());
					} else {
						alertItem.put("Accuracy", -1);
					}
					alertItem.put("Provider", Globals.currentLocation.provider);
				}
			}
			
			msgItems.put("Alert", alertItem);
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(int alertIdArg, boolean includeLocation, boolean synchronous) {
	    JSONObject msg = RetrieveAlertReceiptMessage.create(alertIdArg, includeLocation);
	    new SendMessageTask(Globals.currentActivity, 35, msg, 
	    	Types.SuccessStatus.SUCCESS, synchronous).execute();
	}
}
