/*
 * Builds a type-16 message naming a helper by the distributor id of a ThreeWayCallItem, then sends
 * it. The id goes into Message.Helper inside the pridaLorApi envelope; send passes the object with
 * number 16 to a SendMessageTask and calls execute().
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperRequestMessage {

    private static JSONObject create(ThreeWayCallItem threeWayCallItem) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 16);

            JSONObject helper = new JSONObject();
            // Only the distributor id is sent, with no names and no request id; a null id leaves
            // Helper as an empty object.
            helper.put("DistributorId", threeWayCallItem.distributorId);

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
        new SendMessageTask(Globals.currentActivity, 16, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
