/*
 * Sends a type-58 message that takes no arguments. create nests a MessageWrapper Id and a Message
 * containing only Type 58 under pridaLorApi. send hands the body, 58 and SUCCESS to
 * SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EnrollTypeMessage {
    private static JSONObject create() {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            // Type is the only entry in Message. This 58 must stay equal to the one in send.
            msgItems.put("Type", 58);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send() {
        JSONObject msg = create();
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 58, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
