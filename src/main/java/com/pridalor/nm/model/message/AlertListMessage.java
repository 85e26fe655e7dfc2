/*
 * Builds and sends a Type 19 alert list request, with an optional BeforeAlertId taken from a given
 * alert and an optional Status 2 flag.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

//######################################################################################
// This is a public class for alert list json message
//
public class AlertListMessage {

    private static JSONObject create(AlertItem alertItem, boolean includeDeleted) {
		JSONObject activateMsg = new JSONObject();
		JSONObject msgWrapper;
		JSONObject msgItems;
		
		try {
			msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);

			msgItems = new JSONObject();
			msgItems.put("Type", 19);
			// With a null alertItem no BeforeAlertId key is sent at all; otherwise that alert's
			// alertId is sent.
			if( alertItem != null )
				msgItems.put("BeforeAlertId", alertItem.alertId);
			// Status 2 is added only when includeDeleted is true; otherwise the key is absent
			// rather than set to another value.
			if( includeDeleted )
				msgItems.put("Status", 2);
			msgWrapper.put("Message", msgItems);

			activateMsg.put("pridaLorApi", msgWrapper);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
    }
	
    public static void send(AlertItem alertItem, boolean includeDeleted) {
		JSONObject msg = create(alertItem, includeDeleted);
		// The task code 19 matches the Type in the body.
		new SendMessageTask(Globals.currentActivity, 19, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
