/*
 * Builds a type-14 message that adds a helper described by a ThreeWayCallItem, then sends it.
 * create nests the item's first name, last name and distributor id under Message.Helper inside the
 * usual pridaLorApi envelope with a MessageWrapper Id; send passes the result with the number 14
 * to a SendMessageTask and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class HelperAddMessage {

    /**
     * A JSON error is only printed, so the returned object may be partly built; threeWayCallItem
     * must be non-null, as its fields are read directly.
     */
    public static JSONObject create(ThreeWayCallItem threeWayCallItem) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 14);

            JSONObject helper = new JSONObject();
            // Under org.json, putting a null value removes the key, so a null name or id is simply
            // absent from Helper.
            helper.put("FirstName", threeWayCallItem.firstName);
            helper.put("LastName", threeWayCallItem.lastName);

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
        new SendMessageTask(Globals.currentActivity, 14, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
