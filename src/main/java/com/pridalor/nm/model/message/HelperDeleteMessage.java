/*
 * Builds a type-15 message listing helpers by distributor id and sends it through a
 * SendMessageTask. create turns each id into its own {DistributorId} object in the Helpers array,
 * keeping list order; send is the only entry point and passes 15 as the task's number.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelperDeleteMessage {

    private static JSONObject create(List<String> distributorIds) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 15);

            JSONArray helpers = new JSONArray();
            // The list must be non-null; an empty list sends "Helpers":[], duplicates become
            // repeated entries (["a","a"] gives two objects), and a null id gives an empty object.
            for(String distributorId : distributorIds) {
                JSONObject helper = new JSONObject();
                helper.put("DistributorId", distributorId);
                helpers.put(helper);
            }
            msgItems.put("Helpers", helpers);

            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    public static void send(List<String> distributorIds) {
        JSONObject msg = create(distributorIds);
        new SendMessageTask(Globals.currentActivity, 15, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
