/*
 * Sends a Type 51 request with nothing beyond the identity header and the type. create nests the
 * MessageWrapper header under Id and the type under Message, inside pridaLorApi. send hands the
 * result to SendMessageTask using Globals.currentActivity, not its Context argument.
 */
package com.pridalor.nm.model.message;

import android.content.Context;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTrackingStartOverMessage {
	
	private static JSONObject create(Context _context) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 51);
		
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(Context _context) {		
	    JSONObject msg = ResultTrackingStartOverMessage.create(_context);
	    new SendMessageTask(Globals.currentActivity, 51, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
