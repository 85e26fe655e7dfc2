/*
 * Sends a type-31 message naming one event by id. create wraps that event in a one-element Events
 * array inside a Message, next to a MessageWrapper Id under pridaLorApi. send passes the body with
 * 31 and SUCCESS to SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventDeleteMessage {
    private static JSONObject create(int eventIdArg) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
           	msgItems.put("Type", 31);
           	// Even a single event goes into an Events array. Here the array always has exactly one
           	// element, and that element holds only EventId.
           	JSONArray events = new JSONArray();
           	JSONObject event = new JSONObject();
           	event.put("EventId", eventIdArg);
           	events.put(event);
            msgItems.put("Events", events);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(int eventIdArg) {
        JSONObject msg = create(eventIdArg);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 31, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
