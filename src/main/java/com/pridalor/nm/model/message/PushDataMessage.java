/*
 * Builds a Type 6 request that carries data, an error, or both, and sends it. sendFromThread takes
 * the caller's Context instead of Globals.currentActivity and passes it, with the body, to
 * SendMessageTask.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class PushDataMessage {
	
	
	public static JSONObject create(String data, String error) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 6);
			
			// Data and Error are each written only when non-null, so either, both or neither may
			// be present.
			if (data != null) {
				msgItems.put("Data", data);				
			}
			if (error != null) {
				msgItems.put("Error", error);				
			}
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void sendFromThread(Context _context, String data, String error) {
		JSONObject msg = PushDataMessage.create(data, error);
	    new SendMessageTask(_context, 6, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
