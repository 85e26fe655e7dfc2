/*
 * Builds a type-5 invitation for a single recipient and sends it through a SendMessageTask. create
 * either describes the person by name and contact fields or refers to a known member id, then adds
 * the schedule, method, template and custom-text fields only when their "unset" markers are not
 * passed. send forwards every argument to create and starts the task with number 5. The finished
 * JSON is also written to the Android log at info level.
 */
package com.pridalor.nm.model.message;

import android.util.Log;

import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InviteMessage {
    /**
     * Unset markers: memberId -1, reminderScheduleDateTime null, NONE for method and methodApp,
     * templateId -1 and customMsg null; each leaves its field out of the message.
     */
    public static JSONObject create(InvitationItem invitationItem, int memberId,
                                    Calendar reminderScheduleDateTime, Types.InvitationMethodType method,
                                    Types.InvitationMethodApps methodApp, int templateId, CustomMsg customMsg) {
        JSONObject inviteMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 5);
            msgItems.put("SmsCapable", SmsUtil.smsCapable(Globals.currentActivity) ? 1 : 0);

            JSONArray recipients = new JSONArray();
            JSONObject recipient = new JSONObject();

            // With memberId -1 the item and its email and telephone must be non-null, since
            // length() is called on them; a blank email or telephone is left out, and language may
            // also be null. With any other id the item is not read.
            if(memberId == -1) {
                recipient.put("FirstName", invitationItem.firstName);
                recipient.put("LastName", invitationItem.lastName);

                if(invitationItem.email.length() > 0){
                    recipient.put("Email", invitationItem.email);
                }

                if(invitationItem.telephone.length() > 0){
                    recipient.put("Telephone", invitationItem.telephone);
                }

                if(invitationItem.language != null && invitationItem.language.length() > 0){
                    recipient.put("Language", invitationItem.language);
                }
            }
            else {
                recipient.put("MemberId", memberId);
            }

            // The pattern yyyy-MM-dd HH:mm is formatted in UTC: a Calendar at 14:05 in a zone at
            // UTC+2 is written as 12:05, with its date shifted too if this crosses midnight.
            // Without setting UTC, the device's own zone would be used.
            if(reminderScheduleDateTime != null){
                SimpleDateFormat df = new SimpleDateFormat();
                df.applyPattern("yyyy-MM-dd HH:mm");

                //Reminder time is sent in UTC
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                recipient.put("ReminderScheduleDateTime", df.format(reminderScheduleDateTime.getTime()));
            }

            if(method != Types.InvitationMethodType.NONE){
                recipient.put("Method", method.getValue());
            }

            if(methodApp != Types.InvitationMethodApps.NONE){
                recipient.put("MethodApp", methodApp.getValue());
            }

            // TemplateId and CustomTemplate sit on the message, not on the recipient, and both may
            // be sent together.
            if(templateId != -1){
                msgItems.put("TemplateId", templateId);
            }

            if(customMsg != null){
                JSONObject customMsgJson = new JSONObject();
                customMsgJson.put("SMS", customMsg.textMsg);
                customMsgJson.put("Title", customMsg.emailSubject);
                customMsgJson.put("Body", customMsg.emailContent);

                msgItems.put("CustomTemplate", customMsgJson);
            }

            // The recipient is added only after all its optional fields are set, so Recipients
            // always holds exactly one object.
            recipients.put(recipient);
            msgItems.put("Recipients", recipients);
            msgWrapper.put("Message", msgItems);
            inviteMsg.put("pridaLorApi", msgWrapper);
            Log.i("PreviewHtml", "The invite message is: " + inviteMsg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return inviteMsg;
    }

    public static void send(InvitationItem invitationItem, int memberId, Calendar reminderScheduleDateTime,
                            Types.InvitationMethodType method, Types.InvitationMethodApps methodApp, int templateId, CustomMsg customMsg) {
        JSONObject msg = create(invitationItem, memberId, reminderScheduleDateTime, method, methodApp, templateId, customMsg);
        new SendMessageTask(Globals.currentActivity, 5, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
