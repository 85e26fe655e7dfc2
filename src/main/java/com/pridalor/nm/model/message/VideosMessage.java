/*
 * Requests a video list with type 2, sending the video type string and a viewers value inside a
 * Message object next to an Id from MessageWrapper, all under "pridaLorApi". send hands the built
 * envelope, with type 2, to a SendMessageTask on the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideosMessage {
    private static JSONObject create(String type, List<String> viewers) {
        JSONObject activateMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 2);
            msgItems.put("VideoType", type);
            // Viewer strings are joined in list order with no separator, so ["a", "b"] becomes
            // "ab"; a null list gives an empty value.
            StringBuilder viewersStr = new StringBuilder();
            if (viewers != null) {
                for (String s : viewers) {
                    viewersStr.append(s);
                }
            }
            msgItems.put("Viewers", viewersStr);

            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(String type, List<String> viewers) {
        JSONObject msg = create(type, viewers);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 2, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
