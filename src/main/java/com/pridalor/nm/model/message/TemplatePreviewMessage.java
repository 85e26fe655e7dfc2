/*
 * Builds and sends a type 45 request that carries one template id and one member id, nested as
 * Message.Template inside the "pridaLorApi" envelope next to an Id object from MessageWrapper.
 * send passes the built object, with the matching type 45, to a SendMessageTask bound to the
 * current activity and runs it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplatePreviewMessage {
    public static JSONObject create(int templateId, int memberId) {
        JSONObject inviteMsg = new JSONObject();

        try {

            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 45);

            JSONObject template = new JSONObject();

            // Both ids go in unchanged, and no sentinel value is checked here.
            template.put("TemplateId", templateId);
            template.put("MemberId", memberId);
            msgItems.put("Template", template);

            msgWrapper.put("Message", msgItems);

            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return inviteMsg;
    }

    public static void send(int templateId, int memberId) {
        JSONObject msg = create(templateId, memberId);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 45, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
