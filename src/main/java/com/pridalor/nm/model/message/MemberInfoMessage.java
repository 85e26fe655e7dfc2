/*
 * Builds a type-66 message carrying a list of ids, given either as login ids or as chat ids, and
 * sends it. Both public senders share createWithIds and differ only in the key the array is stored
 * under, LoginIds or ChatIds; each then starts a SendMessageTask with the number 66.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberInfoMessage {

    private static JSONObject createWithIds(ArrayList<String> ids, String keyValue) {
        JSONObject activateMsg = new JSONObject();
        try{
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 66);

            // A null list leaves the key out, so Message is just {Type:66}; an empty list sends an
            // empty array, and the ids keep their list order.
            if(ids != null) {

                JSONArray idArray = new JSONArray(ids);
                msgItems.put(keyValue, idArray);

            }
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void sendWithLoginIds(ArrayList<String> loginIds) {
        JSONObject msg = createWithIds(loginIds, "LoginIds");
        new SendMessageTask(Globals.currentActivity, 66, msg, Types.SuccessStatus.SUCCESS).execute();
    }

    public static void sendWithChatIds(ArrayList<String> chatIds) {
        JSONObject msg = createWithIds(chatIds, "ChatIds");
        new SendMessageTask(Globals.currentActivity, 66, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
