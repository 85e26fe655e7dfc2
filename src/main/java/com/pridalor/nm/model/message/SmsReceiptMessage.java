/*
 * Reports the outcome of an SMS as a Type 60 request. create puts the identity header under Id and
 * places the status, status code, SMS number and text beside it, wrapping everything under Sms.
 * send dispatches the result through SendMessageTask with the same type.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;
import com.pridalor.nm.util.SmsUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiptMessage {
	
	
	public static JSONObject create(int status, SmsUtil.StatusCode statusCode, String phoneNumber, String message) {
		JSONObject activateMsg = new JSONObject();
		
		try {
			JSONObject msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);	
			 
			JSONObject msgTypWrapper = new JSONObject();
			msgTypWrapper.put("Type", 60);
			
			// Status and SMS details sit directly in the wrapper, which is placed under the Sms
			// key, not under pridaLorApi.
			msgWrapper.put("Status", status);
			// statusCode must not be null: getValue() on null throws a NullPointerException, which
			// the JSONException handler does not catch.
			msgWrapper.put("StatusCode", statusCode.getValue());
			msgWrapper.put("SmsPhoneNumber", phoneNumber);
			msgWrapper.put("SmsText", message);
			
			activateMsg.put("Sms", msgWrapper);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return activateMsg;
	}
	
	public static void send(int status, SmsUtil.StatusCode statusCode, String phoneNumber, String message) {
		JSONObject msg = SmsReceiptMessage.create(status, statusCode, phoneNumber, message);
	    new SendMessageTask(Globals.currentActivity, 60, msg, 
	    	Types.SuccessStatus.SUCCESS).execute();
	}
}
