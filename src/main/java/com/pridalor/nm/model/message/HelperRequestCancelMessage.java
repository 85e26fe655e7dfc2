/*
 * Builds a type-17 message carrying only the request id of a ThreeWayCallItem under Message.Helper
 * and sends it. create is private and wraps the Helper object in the pridaLorApi envelope with a
 * MessageWrapper Id; send starts a SendMessageTask with number 17, the current activity and
 * SUCCESS.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestCancelMessage {

    private static JSONObject create(ThreeWayCallItem threeWayCallItem) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 17);

            JSONObject helper = new JSONObject();
            // Only requestId is read from the item; its names and distributor id are not sent.
            helper.put("RequestId", threeWayCallItem.requestId);

            msgItems.put("Helper", helper);

            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    public static void send(ThreeWayCallItem threeWayCallItem) {
        JSONObject msg = create(threeWayCallItem);
        new SendMessageTask(Globals.currentActivity, 17, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
