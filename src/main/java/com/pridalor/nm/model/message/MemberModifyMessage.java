/*
 * Serializes a MemberItem into a request of Type 42 and hands it to SendMessageTask. create nests
 * the MessageWrapper identity block under Id and the member fields under Message/Member, all
 * inside pridaLorApi. send builds that body and dispatches it with the same type number, using
 * Globals.currentActivity as context. A JSONException stops the filling-in, and whatever was built
 * so far is still returned.
 */
package com.pridalor.nm.model.message;

import android.util.Log;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberModifyMessage {
	
	
	public static JSONObject create(MemberItem _member) {
		JSONObject inviteMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 42);
			
			JSONObject recipient = new JSONObject();
			// Date item format is: 2011-11-09 06:02
			SimpleDateFormat df = new SimpleDateFormat ();
			// Formatting in UTC shifts local times: a reminder at 08:30 on a device at UTC+2 is
			// sent as 06:30.
			df.applyPattern ("yyyy-MM-dd HH:mm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			recipient.put("MemberId", _member.memberId);
			recipient.put("FirstName", _member.firstName);
			recipient.put("LastName", _member.lastName);
			Log.i("MemJson", "role integer is: " + String.valueOf(_member.role));
			recipient.put("Role", _member.role);
			recipient.put("Email", _member.email);
			// Language is left out, rather than sent empty, when the member has none.
			if(_member.language!=null && _member.language.length()>0){
				recipient.put("Language", _member.language);
			}
			recipient.put("Telephone", _member.telephone);
			//Sending only datetime without timezone
			if(_member.reminderScheduleDateTime != null){
				recipient.put("ReminderScheduleDateTime", df.format(_member.reminderScheduleDateTime.getTime()));
			}

			
			msgItems.put("Member", recipient);

			msgWrapper.put("Message", msgItems);			
			inviteMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return inviteMsg;
	}
	
	public static void send(MemberItem _member) {
		JSONObject msg = MemberModifyMessage.create(_member);
	    new SendMessageTask(Globals.currentActivity, 42, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
