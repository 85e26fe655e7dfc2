/*
 * Builds and sends a Type 20 request that deletes one alert, placing its id in a one-element
 * Alerts array inside the shared pridaLorApi Id and Message envelope.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertDeleteMessage {

    private static JSONObject create(int alertIdArg) {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		JSONObject alertItem;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);

			msgItems = new JSONObject();
			int type = 20;
			msgItems.put("Type", type);

			// Alerts is an array even though only one id is sent; for example, alertIdArg 42 gives
			// Alerts [{"AlertId":42}].
			JSONArray alertItems = new JSONArray();
			alertItem = new JSONObject();
			alertItem.put("AlertId", alertIdArg);
			alertItems.put(alertItem);
			msgItems.put("Alerts", alertItems);
			
			msgWrapper.put("Message", msgItems);

			activateMsg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }
	
    public static void send(int alertIdArg) {
		JSONObject msg = create(alertIdArg);
		// The task code 20 matches the Type in the body.
		new SendMessageTask(Globals.currentActivity, 20, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
