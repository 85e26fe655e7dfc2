/*
 * Sends a Type 24 request that holds only the identity block and the message type. create is
 * public, so callers can build the same pridaLorApi body without sending it. send passes that body
 * to SendMessageTask with the matching type and Globals.currentActivity as context.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFieldsMessage {
	
	
	public static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 24);

			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send() {
		JSONObject msg = ProfileFieldsMessage.create();
	    new SendMessageTask(Globals.currentActivity, 24, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}	
}
