/*
 * Sends a type-33 message for one event id. create nests a MessageWrapper Id and a Message,
 * holding Type and an Event containing only EventId, under pridaLorApi. send passes the body with
 * 33 and SUCCESS to SendMessageTask and runs execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventInviteesMessage {
    private static JSONObject create(int eventIdArg) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
           	// This 33 must match the number send passes to SendMessageTask. The Event object
           	// carries only EventId.
           	msgItems.put("Type", 33);
           	JSONObject event = new JSONObject();
           	event.put("EventId", eventIdArg);
            msgItems.put("Event", event);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(int eventIdArg) {
        JSONObject msg = create(eventIdArg);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 33, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
