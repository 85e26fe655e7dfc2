/*
 * Builds and sends the field-less type-28 message. create is public, so the JSON can be built
 * without sending; send wraps it in a SendMessageTask with number 28, the current activity and
 * SUCCESS and calls execute().
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationsMessage {
    /**
     * A JSON error is printed, not thrown, so the object may come back partly built.
     */
    public static JSONObject create() {

        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 28);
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
        new SendMessageTask(Globals.currentActivity, 28, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
