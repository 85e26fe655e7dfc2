/*
 * Sends a Type 9 request with no payload: create wraps the MessageWrapper identity block, and a
 * Message object holding only the type, under pridaLorApi. send hands the result to
 * SendMessageTask with the same type and Globals.currentActivity. On a JSONException the partly
 * built object is still sent.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MembersMessage {
	
	
	private static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 9);
			

			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send() {		
	    JSONObject msg = MembersMessage.create();
	    new SendMessageTask(Globals.currentActivity, 9, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
