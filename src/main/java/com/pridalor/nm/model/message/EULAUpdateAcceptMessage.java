/*
 * Builds and sends a Type 62 message reporting acceptance of an EULA version: the given version
 * number goes into Message.Version next to Type, and send passes 62 and SUCCESS to a
 * SendMessageTask on Globals.currentActivity.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EULAUpdateAcceptMessage {

    private static JSONObject create(int version) {
        JSONObject inviteMsg = new JSONObject();
        JSONObject msgWrapper;
        JSONObject msgItems;

        try {
            msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            msgItems = new JSONObject();
            msgItems.put("Type", 62);
            msgItems.put("Version", version);
            msgWrapper.put("Message", msgItems);

            inviteMsg.put("pridaLorApi", msgWrapper);

        } catch (JSONException e) {
            // On a JSONException the stack trace is printed, and the partly built object is still
            // returned and sent.
            e.printStackTrace();
        }

        return inviteMsg;
    }

    // Send message
    public static void send(int version) {
        JSONObject msg = create(version);
        new SendMessageTask(Globals.currentActivity, 62, msg, Types.SuccessStatus.SUCCESS).execute();
    }

}
