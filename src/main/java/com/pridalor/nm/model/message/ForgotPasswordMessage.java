/*
 * Builds the field-less type-43 request and starts a SendMessageTask with it. create is public and
 * can be called alone to get the JSON; send builds it and passes it to the task with the number
 * 43, the current activity from Globals and SUCCESS, then calls execute() at once.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordMessage {
    /**
     * Builds {pridaLorApi:{Id, Message:{Type:43}}} with no other fields; a JSON error is printed
     * and the object returned as built so far.
     */
    public static JSONObject create() {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 43);

            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void send() {
        JSONObject msg = create();
        // The second argument repeats the Type that create wrote, 43 in both places.
        new SendMessageTask(Globals.currentActivity, 43, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
