/*
 * Requests the details of one SKU with a type-53 message. send has create nest a MessageWrapper Id
 * and a Message of Type 53 and SKU under pridaLorApi. It then passes the body with 53 and SUCCESS
 * to SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollDetailMessage {
    private static JSONObject create(String SKU) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            // This 53 must match the number send passes to SendMessageTask.
            msgItems.put("Type", 53);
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
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 53, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
