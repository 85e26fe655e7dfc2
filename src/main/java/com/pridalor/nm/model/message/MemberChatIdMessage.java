/*
 * Builds a type-65 message that ties a member id to a chat id and a chat login id, then sends it.
 * create nests the three values in Message.Member inside the pridaLorApi envelope; send passes the
 * object with number 65 to a SendMessageTask and calls execute().
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberChatIdMessage {

    private static JSONObject create(int memberId, Integer chatId, String chatLoginId) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 65);

            JSONObject member = new JSONObject();
            member.put("MemberId", Integer.valueOf(memberId));
            // chatId is a boxed Integer and chatLoginId a String, so either may be null, and
            // org.json then leaves that key out of Member; MemberId, built from an int, is always
            // present.
            member.put("ChatId", chatId);
            member.put("ChatLoginId", chatLoginId);

            msgItems.put("Member", member);

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void send(int memberId, Integer chatId, String chatLoginId) {
        JSONObject msg = create(memberId, chatId, chatLoginId);
        new SendMessageTask(Globals.currentActivity, 65, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
