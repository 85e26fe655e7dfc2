/*
 * Sends a type-12 message describing an event from an EventItem. create fills an Event object with
 * the date, text, address, category and three enum values, then nests it with a MessageWrapper Id
 * under pridaLorApi. send passes the body with 12 and SUCCESS to SendMessageTask and calls
 * execute. The date is the only value that is converted, formatted in UTC; every field is put
 * without a check.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventMessage {
    static List<Integer> inviteesToInvite = new ArrayList<Integer>();
    
    private static JSONObject create(EventItem eventItem) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            
            msgItems.put("Type", 12);
            JSONObject recipient = new JSONObject();
            // The event date is written as yyyy-MM-dd HH:mm in UTC, not the device zone. For
            // example, 14:30 in a zone two hours ahead of UTC is written as 12:30.
            SimpleDateFormat df = new SimpleDateFormat();
            df.applyPattern("yyyy-MM-dd HH:mm");
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            // date, publicType, globalType and audience are dereferenced without checks, and only
            // JSONException is caught. A null in any of them ends create with a
            // NullPointerException before anything is sent.
            recipient.put("Date", df.format(eventItem.date.getTime()));
            recipient.put("Title", eventItem.title);
            recipient.put("Description", eventItem.description);
            recipient.put("ZipCode", eventItem.zipCode);
            recipient.put("Category", eventItem.category);
            recipient.put("Street", eventItem.street);
            recipient.put("City", eventItem.city);
            recipient.put("State", eventItem.state);
            recipient.put("Country", eventItem.country);
            recipient.put("Telephone", eventItem.telephone);
            // Public, Global and Audience carry whatever getValue() returns for each enum, not the
            // enum itself.
            recipient.put("Public", eventItem.publicType.getValue());
            recipient.put("Global", eventItem.globalType.getValue());
            recipient.put("Audience", eventItem.audience.getValue());
            msgItems.put("Event", recipient);
            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return inviteMsg;
    }
    
    public static void send(EventItem eventItem) {
        JSONObject msg = create(eventItem);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 12, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
