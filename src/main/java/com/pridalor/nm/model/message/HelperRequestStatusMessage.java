/*
 * Builds a type-18 message about one request, given by its numeric id, and sends it. The id comes
 * straight from the caller as an int and lands in Message.Helper.RequestId; send hands the object
 * and the number 18 to a SendMessageTask and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestStatusMessage {

    private static JSONObject create(int requestId) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 18);

            JSONObject helper = new JSONObject();
            // Any int is accepted unchecked, including 0 or negative values.
            helper.put("RequestId", requestId);

            msgItems.put("Helper", helper);

            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    public static void send(int requestId) {
        JSONObject msg = create(requestId);
        new SendMessageTask(Globals.currentActivity, 18, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
