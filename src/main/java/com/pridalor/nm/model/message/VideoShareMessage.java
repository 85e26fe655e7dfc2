/*
 * Builds and sends a type 38 share message. Its Message.Video object names the video and its
 * recipients, adds the optional reminder, method, method app and template settings, and carries
 * the device's SMS flag. Recipients come either from one invitation item or from the checked
 * entries of a member list, never both. send builds the envelope and passes it, with type 38, to a
 * SendMessageTask bound to the current activity, then executes it.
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

// Shares a video with a single invitee or with the checked members.
public class VideoShareMessage {
    private static JSONObject create(int videoIdArg, InvitationItem invitationItem,
                                              List<MemberSendItem> members,
                                              Calendar reminderScheduleDateTime,
                                              Types.InvitationMethodType method,
                                              Types.InvitationMethodApps methodApp,
                                              int templateId) {
        JSONObject activateMsg = new JSONObject();

        try {
            JSONObject msgWrapper = new JSONObject();

            JSONObject idMsg = new MessageWrapper().create();
            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 38);

            JSONArray recipients = new JSONArray();

            // A non-null invitation item wins and the member list is ignored; otherwise members
            // must be non-null because its size is read.
            if (invitationItem != null) {
                JSONObject invite = new JSONObject();
                invite.put("FirstName", invitationItem.firstName);
                invite.put("LastName", invitationItem.lastName);
                // email and telephone must be non-null because their length is read; empty strings
                // are left out, while language may also be null.
                if (invitationItem.email.length() > 0)
                    invite.put("Email", invitationItem.email);
                if (invitationItem.telephone.length() > 0)
                    invite.put("Telephone", invitationItem.telephone);
                if (invitationItem.language != null && invitationItem.language.length() > 0)
                    invite.put("Language", invitationItem.language);

                recipients.put(invite);
            } else {
                for (int index = 0; index < members.size(); ++index) {
                    MemberSendItem memberSendItem = members.get(index);
                    // Unchecked members are skipped, so with three members of which the second is
                    // unchecked, two MemberId entries are sent.
                    if (memberSendItem.checked) {
                        JSONObject invite = new JSONObject();
                        invite.put("MemberId", memberSendItem.memberId);
                        recipients.put(invite);
                    }
                }
            }

            JSONObject event = new JSONObject();
            // The reminder is written in UTC as "yyyy-MM-dd HH:mm"; a time of 09:05 in a UTC+2
            // zone appears as 07:05.
            if (reminderScheduleDateTime != null) {
                SimpleDateFormat df = new SimpleDateFormat();
                df.applyPattern("yyyy-MM-dd HH:mm");
                df.setTimeZone(TimeZone.getTimeZone("UTC"));
                event.put("ReminderScheduleDateTime", df.format(reminderScheduleDateTime.getTime()));
            }
            // NONE for either enum and a template id of -1 act as "not set" and keep their keys
            // out of the event.
            if (method != Types.InvitationMethodType.NONE) {
                event.put("Method", method.getValue());
            }
            if (templateId != -1) {
                event.put("TemplateId", templateId);
            }
            if (methodApp != Types.InvitationMethodApps.NONE) {
                event.put("MethodApp", methodApp.getValue());
            }

            // VideoId and Recipients are always written, even when no member is checked and the
            // array is empty.
            event.put("VideoId", videoIdArg);
            event.put("Recipients", recipients);

            // indicate if this device's platform currently supports sms sending.
            event.put("SmsCapable", SmsUtil.smsCapable(Globals.currentActivity) ? 1 : 0);

            msgItems.put("Video", event);

            msgWrapper.put("Message", msgItems);

            activateMsg.put("pridaLorApi", msgWrapper);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activateMsg;
    }

    public static void send(int videoIdArg, InvitationItem invitationItem,
                            List<MemberSendItem> members,
                            Calendar reminderScheduleDateTime, Types.InvitationMethodType methodType,
                            Types.InvitationMethodApps methodAppType,
                            int templateId) {
        JSONObject msg = create(videoIdArg, invitationItem, members, reminderScheduleDateTime, methodType, methodAppType, templateId);
        SendMessageTask messageTask = new SendMessageTask(Globals.currentActivity, 38, msg, Types.SuccessStatus.SUCCESS);
        messageTask.execute();
    }
}
