/*
 * Sends a type-22 message about one event, holding its id, a boolean action and an optional
 * reminder. create nests a MessageWrapper Id and a Message with Type and an Event object under
 * pridaLorApi. send passes the body with 22 and SUCCESS to SendMessageTask and runs execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventAttendMessage {
    /**
     * Reminder is sent as 1 when reminderArg is true and is left out otherwise.
     */
    private static JSONObject create(int eventIdArg, boolean attendArg, boolean reminderArg) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            // This 22 must match the number send passes to SendMessageTask.
            msgItems.put("Type", 22);
            JSONObject event = new JSONObject();
            event.put("EventId", eventIdArg);
          	// Action is written as a JSON boolean, true or false, not as a number.
          	event.put("Action", attendArg);
            if (reminderArg) {
            	event.put("Reminder", 1);
            }
            msgItems.put("Event", event);
            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return inviteMsg;
    }
    public static void send(int eventIdArg, boolean attendArg, boolean reminderArg) {
        JSONObject msg = create(eventIdArg, attendArg, reminderArg);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 22, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
