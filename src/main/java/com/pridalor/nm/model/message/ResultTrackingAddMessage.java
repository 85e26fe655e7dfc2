/*
 * Serializes a ResultTrackingItem into a Type 49 request and sends it. create places the
 * MessageWrapper header under Id and writes the measurements directly into Message, not into a
 * nested item, all inside pridaLorApi. send builds the body, logs, and dispatches it through
 * SendMessageTask with Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import android.content.Context;
import android.util.Log;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ResultTrackingItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ResultTrackingAddMessage {
	
	
	private static JSONObject create(Context context, ResultTrackingItem resultTrackingItem) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 49);
			// -1 marks an item without an id, so no ResultTrackId key is sent for it.
			if(resultTrackingItem.resultTrackId != -1){
				msgItems.put("ResultTrackId", resultTrackingItem.resultTrackId);
			}
			
			msgItems.put("Weight", resultTrackingItem.weight);
			msgItems.put("Waist", resultTrackingItem.waist);
			msgItems.put("UpperArm", resultTrackingItem.upperArm);
			msgItems.put("Chest", resultTrackingItem.chest);
			msgItems.put("Neck", resultTrackingItem.neck);
			msgItems.put("Thigh", resultTrackingItem.thigh);
			// GoalWeight follows the same -1 rule, while the six measurements are always written
			// as they are.
			if(resultTrackingItem.goalWeight != -1){
				msgItems.put("GoalWeight", resultTrackingItem.goalWeight);
			}
			// A photo file name adds both the name and the PhotoExist flag "1"; without a name
			// neither key appears.
			if(resultTrackingItem.photoTempFileName != null) {
				msgItems.put("PhotoTempFileName", resultTrackingItem.photoTempFileName);
				msgItems.put("PhotoExist", "1");
			}
			
			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(Context context, ResultTrackingItem resultTrackingItem) {		
	    JSONObject msg = ResultTrackingAddMessage.create(context, resultTrackingItem);
	    // Logs only the request type; the body and member identity block are not logged.
	    Log.i("TrackingList", "request message type: 49");
	    new SendMessageTask(Globals.currentActivity, 49, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
