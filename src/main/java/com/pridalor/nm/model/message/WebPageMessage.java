/*
 * Sends a type 41 web-page message that wraps an optional page name and an Id object from
 * MessageWrapper under "pridaLorApi". send passes it, with the same type, to a SendMessageTask on
 * the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class WebPageMessage {
    private static JSONObject create(String pageName) {
        JSONObject activateMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 41);
            // A null page name leaves the key out, so the message then carries only its type.
            if (pageName != null)
                msgItems.put("PageName", pageName);
            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(String pageName) {
        JSONObject msg = create(pageName);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 41, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
