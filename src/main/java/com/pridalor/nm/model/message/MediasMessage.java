/*
 * Builds a type-72 message naming a view type and sends it. The caller's string is stored as
 * ViewType unchecked, in the envelope shown by the inline comment; send hands the object with
 * number 72 to a SendMessageTask for the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MediasMessage {
    private static JSONObject create(String type) {
        //"pridaLorApi{Id, Message{Type, ViewType}}"
        JSONObject activateMsg = new JSONObject();
        try{
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 72);
            // A null type removes the key, so Message would carry only Type.
            msgItems.put("ViewType", type);

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }
    public static void send(String type) {
        JSONObject msg = create(type);
        new SendMessageTask(Globals.currentActivity, 72, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
