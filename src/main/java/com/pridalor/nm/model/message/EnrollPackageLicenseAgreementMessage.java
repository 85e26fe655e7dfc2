/*
 * Sends the type-59 message for a single SKU. create nests a MessageWrapper Id and a Message
 * holding Type 59 and the SKU under pridaLorApi. send gives the body, the number 59 and SUCCESS to
 * SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollPackageLicenseAgreementMessage {
    private static JSONObject create(String SKU) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            // This 59 must match the number send passes to SendMessageTask.
            msgItems.put("Type", 59);
            msgItems.put("SKU", SKU);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(String SKU) {
        JSONObject msg = create(SKU);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 59, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
