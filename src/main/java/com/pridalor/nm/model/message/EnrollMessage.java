/*
 * Sends the type-52 message that carries an enrollment subtype and a country. create nests a
 * MessageWrapper Id and a Message of Type, Subtype and Country under pridaLorApi. send passes the
 * body with 52 and SUCCESS to SendMessageTask and runs execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollMessage {
    private static JSONObject create(String type, String country) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 52);
            // type and country are put unchecked. With org.json a null value removes the key, so a
            // null argument leaves that key out instead of sending null.
            msgItems.put("Subtype", type);
            msgItems.put("Country", country);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(String type, String country) {
        JSONObject msg = create(type, country);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 52, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
