/*
 * Sends a type-36 message that carries one caller-given id inside Message, next to the envelope's
 * own Id. send builds it with create and passes it, with number 36 and the current activity from
 * Globals, to a SendMessageTask, which it executes right away.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class IdToNameMessage {
    /**
     * Builds {pridaLorApi:{Id, Message:{Type:36, Id}}}; the inner Message Id is the argument,
     * distinct from the wrapper Id.
     */
    private static JSONObject create(String id) {
        JSONObject idToNameMsg = new JSONObject();
        try{
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 36);
            // A null id removes the key under org.json, leaving Message as {Type:36}.
            msgItems.put("Id", id);

            msgWrapper.put("Message", msgItems);
            idToNameMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return idToNameMsg;
    }

    public static void send(String id) {
        JSONObject msg = create(id);
        new SendMessageTask(Globals.currentActivity, 36,  msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
