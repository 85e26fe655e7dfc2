/*
 * Sends a Type 3 request whose identity header is altered before use. create takes the
 * MessageWrapper header, rewrites its User group, and wraps it with the type under pridaLorApi.
 * send dispatches the result through SendMessageTask.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportMessage {
	public static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			// Remove user id and signature
			JSONObject userObj = idMsg.getJSONObject("User");
			userObj.remove("Id");
			userObj.remove("Signature");
			userObj.put("UserId", "");
			userObj.put("Password", "");
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 3);
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}

	public static void send() {
		JSONObject msg = ReportMessage.create();
	    new SendMessageTask(Globals.currentActivity, 3, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
