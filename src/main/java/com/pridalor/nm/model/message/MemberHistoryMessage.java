/*
 * Builds the type-57 message for one member id and sends it. send calls the private create, which
 * puts the id directly in Message beside Type, then starts a SendMessageTask with the number 57,
 * the current activity from Globals and SUCCESS.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberHistoryMessage {

    /**
     * Builds {pridaLorApi:{Id, Message:{Type:57, MemberId}}}; any int is accepted unchecked.
     */
    private static JSONObject create(int memberId) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 57);
            msgItems.put("MemberId", memberId);

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void send(int memberId) {
        JSONObject msg = create(memberId);
        // The task receives the same number 57 that create wrote as Type.
        new SendMessageTask(Globals.currentActivity, 57, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
