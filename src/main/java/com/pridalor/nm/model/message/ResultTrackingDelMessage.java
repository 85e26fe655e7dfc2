/*
 * Sends a Type 50 request that names one result track by id. create wraps the MessageWrapper
 * header, and a Message holding the type and ResultTrackId, under pridaLorApi. send dispatches it
 * through SendMessageTask with Globals.currentActivity rather than the Context it is given.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTrackingDelMessage {
	
	
	private static JSONObject create(Context _context, int resultTrackId) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 50);
		
			// The id is written as given, with none of the -1 check that the add message applies.
			msgItems.put("ResultTrackId", resultTrackId);
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(Context _context, int resultTrackId) {		
	    JSONObject msg = ResultTrackingDelMessage.create(_context,resultTrackId);
	    new SendMessageTask(Globals.currentActivity, 50, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
