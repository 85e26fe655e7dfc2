/*
 * Builds the Type 73 request for the country list inside the shared pridaLorApi envelope and sends
 * it through a SendMessageTask on Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

//######################################################################################
// This is a public class for get country list message
//
public class CountryMessage {
	
    private static JSONObject create() {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			
			msgItems = new JSONObject();
			// Type 73 carries no further fields, so the request is only the envelope and its type.
			msgItems.put("Type", 73);
			msgWrapper.put("Message", msgItems);
			
			activateMsg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }
	
    public static void send() {
		JSONObject msg = create();
		// The task's message code repeats the Type value 73.
		new SendMessageTask(Globals.currentActivity, 73, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
