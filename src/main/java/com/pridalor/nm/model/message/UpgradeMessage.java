/*
 * Builds and sends a type 70 upgrade message that carries the upgrade kind's numeric value as
 * "UpdateType" and the given version string, wrapped with a MessageWrapper Id under "pridaLorApi".
 * send hands it, with type 70, to a SendMessageTask on the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class UpgradeMessage {
    public static JSONObject create(String version, Types.UpgradeType type) {
        JSONObject activateMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 70);
            // type must not be null, since getValue is called on it.
            msgItems.put("UpdateType", type.getValue());
            msgItems.put("Version", version);
            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(String version, Types.UpgradeType type) {
        JSONObject msg = create(version, type);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 70, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
