/*
 * Requests the recipients of one video: create nests the video id as Message.Video.VideoId under
 * type 37, beside an Id object from MessageWrapper, all inside "pridaLorApi". send hands the
 * result, with the same type 37, to a SendMessageTask on the current activity and executes it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecipientsMessage {
    private static JSONObject create(int videoIdArg) {
        JSONObject activateMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 37);

            JSONObject videoItem = new JSONObject();
            // No -1 check is made here, so any id is sent exactly as given.
            videoItem.put("VideoId", videoIdArg);
            msgItems.put("Video", videoItem);

            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(int videoIdArg) {
        JSONObject msg = create(videoIdArg);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 37, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
