/*
 * Sends a type 13 message whose body holds only its type: create wraps it with an Id object from
 * MessageWrapper under "pridaLorApi", and send passes it, with the same number 13, to a
 * SendMessageTask on the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ThreeWayCallMessage {
    public static JSONObject create() {
        JSONObject activateMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 13);
            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send() {
        JSONObject msg = create();
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 13, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
