/*
 * Builds the type-32 message that invites people to an event and sends it. create fills Invitees
 * from one of two sources: a single InvitationItem with name and contact details, or the checked
 * entries of a member list. It adds the optional Method, MethodApp and ReminderScheduleDateTime,
 * plus SmsCapable from SmsUtil. send passes the body with 32 and SUCCESS to SendMessageTask and
 * calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventInviteMessage {
    private static JSONObject create(int eventIdArg, InvitationItem invitationItem, List<MemberSendItem> members, Calendar reminderScheduleDateTime, Types.InvitationMethodType method, Types.InvitationMethodApps methodApp) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);
            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 32);
            JSONArray invitees = new JSONArray();
            // A non-null invitationItem makes this a single invite by name and contact, and
            // members is then ignored and may be null. Otherwise members must be non-null.
            if (invitationItem != null) {
            	JSONObject invite = new JSONObject();
            	invite.put("FirstName", invitationItem.firstName);
            	invite.put("LastName", invitationItem.lastName);
            	// email and telephone are tested only for length, so both must be non-null. An
            	// empty value leaves its key out, while FirstName and LastName are always put.
            	if (invitationItem.email.length() > 0) {
            		invite.put("Email", invitationItem.email);
            	}
            	if (invitationItem.telephone.length() > 0) {
            		invite.put("Telephone", invitationItem.telephone);
            	}
            	if (invitationItem.language != null && invitationItem.language.length() > 0) {
            		invite.put("Language", invitationItem.language);
            	}
            	invitees.put(invite);
            } else {
               	for (int index = 0; index < members.size(); index++)
    			{
    				MemberSendItem memberSendItem = members.get(index);
    				// Only members marked checked are added, each by MemberId alone. If none is
    				// checked, Invitees is sent as an empty array.
    				if (memberSendItem.checked)
    				{
    					JSONObject invite = new JSONObject();
    					invite.put("MemberId", memberSendItem.memberId);
    					invitees.put(invite);
    				}
    			} 
            }
            JSONObject event = new JSONObject();
            event.put("EventId", eventIdArg);
            event.put("Invitees", invitees);
            // A NONE value leaves Method or MethodApp out entirely instead of sending it.
            if (method != Types.InvitationMethodType.NONE) {
            	event.put("Method", method.getValue());
            }
            if (methodApp != Types.InvitationMethodApps.NONE) {
            	event.put("MethodApp", methodApp.getValue());
            }
			// The reminder time is written as yyyy-MM-dd HH:mm in UTC. For example, 18:00 in a
			// zone one hour ahead of UTC is written as 17:00.
			if (reminderScheduleDateTime != null)
			{
	            SimpleDateFormat df = new SimpleDateFormat();
	            df.applyPattern("yyyy-MM-dd HH:mm");
	            df.setTimeZone(TimeZone.getTimeZone("UTC"));
				event.put("ReminderScheduleDateTime", df.format(reminderScheduleDateTime.getTime()));
			}
			// SmsCapable is always present: 1 when SmsUtil reports that the current activity can
			// send SMS, and 0 otherwise.
			event.put("SmsCapable", SmsUtil.smsCapable(Globals.currentActivity) ? 1 : 0);
            msgItems.put("Event", event);
            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return activateMsg;
    }
    public static void send(int eventIdArg, InvitationItem invitationItem, List<MemberSendItem> members, Calendar reminderScheduleDateTime, Types.InvitationMethodType method, Types.InvitationMethodApps methodApp) {
        JSONObject msg = create(eventIdArg, invitationItem, members, reminderScheduleDateTime, method, methodApp);
        SendMessageTask sendMessageTask = new SendMessageTask(Globals.currentActivity, 32, msg, Types.SuccessStatus.SUCCESS);

        sendMessageTask.execute();
    }
}
