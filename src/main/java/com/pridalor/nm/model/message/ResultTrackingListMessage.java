/*
 * Sends a Type 47 request that holds only the identity header and the type. create nests the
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

public class ResultTrackingListMessage {
	
	
	private static JSONObject create(Context _context) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 47);
		
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(Context _context) {		
	    JSONObject msg = ResultTrackingListMessage.create(_context);
	    new SendMessageTask(Globals.currentActivity, 47, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
