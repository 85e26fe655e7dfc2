/*
 * Flattens a list of one-entry field objects into a single Fields object and sends it as a Type 25
 * request. create builds the pridaLorApi body with the MessageWrapper header under Id, and send
 * dispatches it through SendMessageTask with the same type.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModifyMessage {
	
	
	public static JSONObject create(JSONArray fields) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 25);
			
			// A null array sends the request with no Fields key at all.
			if (fields != null) {
				// Each row holds a single field name and its value
				JSONObject fieldsObj = new JSONObject();
				for (int i = 0; i < fields.length(); i++) {
					JSONObject obj = fields.getJSONObject(i);
			        @SuppressWarnings("unchecked")
					Iterator<String> iter = (Iterator<String>) obj.keys();
			        // Only the first key the iterator gives is read, so each row must hold at
			        // least one key. Rows are merged: [{"A":"1"},{"B":"2"}] yields
			        // {"A":"1","B":"2"}, and a repeated name keeps its last value.
			        String key = iter.next();
			        String value = obj.getString(key);
					fieldsObj.put(key, value);
				}
				msgItems.put("Fields", fieldsObj);
			}
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(JSONArray fields) {
		JSONObject msg = ProfileModifyMessage.create(fields);
	    new SendMessageTask(Globals.currentActivity, 25, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
