/*
 * Sends a Type 40 request with no payload beyond the type. create nests the MessageWrapper
 * identity block under Id and the type under Message, inside pridaLorApi. send passes the result
 * to SendMessageTask with the matching type and Globals.currentActivity as context.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsFeedMessage {
	
	
	private static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 40);
			

			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send() {		
	    JSONObject msg = NewsFeedMessage.create();
	    new SendMessageTask(Globals.currentActivity, 40, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
