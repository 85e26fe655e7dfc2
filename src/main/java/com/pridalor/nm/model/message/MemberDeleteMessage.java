/*
 * Builds a type-63 message that lists members by numeric id and sends it. create turns each id
 * into a {MemberId} object in the Members array, keeping list order; send is the only entry point
 * and gives the task the number 63.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemberDeleteMessage {

    private static JSONObject create(List<Integer> memberIds) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 63);

            JSONArray members = new JSONArray();
            // Each element is unboxed to int, so the list and its elements must be non-null; an
            // empty list sends "Members":[], and a repeated id is sent twice.
            for(int memberId : memberIds) {
                JSONObject member = new JSONObject();
                member.put("MemberId", memberId);
                members.put(member);
            }
            msgItems.put("Members", members);

            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    public static void send(List<Integer> memberIds) {
        JSONObject msg = create(memberIds);
        new SendMessageTask(Globals.currentActivity, 63, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
