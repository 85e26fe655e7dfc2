/*
 * Sends a type-54 message carrying a caller-built JSON array. create nests a MessageWrapper Id and
 * a Message of Type 54 and Validate under pridaLorApi. send passes the body with 54 and SUCCESS to
 * SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrollValidateMessage {
    private static JSONObject create(JSONArray array) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            msgItems.put("Type", 54);
            // The caller's array goes under Validate as given, and its entries are not checked
            // here.
            msgItems.put("Validate", array);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(JSONArray array) {
        JSONObject msg = create(array);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 54, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
