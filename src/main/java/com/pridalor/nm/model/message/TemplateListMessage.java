/*
 * Builds and sends a template-list request as nested JSON: an outer object holds "pridaLorApi",
 * which wraps an "Id" object from a new MessageWrapper and a "Message" object. The Message object
 * carries type 44, the template kind, an optional video id, a view level and the app mode. send
 * builds this envelope and passes it, with the same type number 44, to a SendMessageTask on the
 * current activity, then executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateListMessage {
    private static JSONObject create(Types.SendType templateTypeArg, int videoId) {
        JSONObject activateMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 44);

            String templateTypeStr;

            // Only VIDEO maps to "V"; every other SendType falls into the default and is sent as
            // "I".
            switch (templateTypeArg) {
                case VIDEO:
                    templateTypeStr = "V";
                    break;
                default:
                    templateTypeStr = "I";
                    break;
            }

            msgItems.put("TemplateType", templateTypeStr);
            // A video id of -1 means no video, so the key is left out rather than sent as -1.
            if (videoId != -1)
                msgItems.put("VideoId", videoId);
            if (Lib.isMainView()) {
                msgItems.put("ViewLevel", 1);
            } else {
                msgItems.put("ViewLevel", 2);
            }
            msgItems.put("AppMode", Globals.appMode.getValue());

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(Types.SendType templateTypeArg, int videoId) {
        JSONObject msg = create(templateTypeArg, videoId);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 44, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
