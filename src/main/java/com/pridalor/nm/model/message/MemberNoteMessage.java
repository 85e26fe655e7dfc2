/*
 * Builds a Type 39 request carrying just a member's id and notes, and sends it through
 * SendMessageTask. The private create puts the MessageWrapper identity block under Id and the
 * member under Message/Member, inside pridaLorApi. send is the only way in; it passes the same
 * type number and uses Globals.currentActivity as context.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberNoteMessage {
	
	
	private static JSONObject create(MemberItem _member) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
	    	JSONObject idMsg = new MessageWrapper().create();	    	
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgItems = new JSONObject();
			msgItems.put("Type", 39);
			
			JSONObject recipient = new JSONObject();

			recipient.put("MemberId", _member.memberId);
			recipient.put("Notes", _member.notes);
			
			msgItems.put("Member", recipient);

			msgWrapper.put("Message", msgItems);			
			activateMsg.put("pridaLorApi", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(MemberItem _member) {		
	    JSONObject msg = MemberNoteMessage.create(_member);
	    new SendMessageTask(Globals.currentActivity, 39, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
