/*
 * Sends a type-23 message carrying a full EventItem together with its EventId. create builds the
 * same date, text, address and enum fields as the type-12 message, adds an optional Type and the
 * EventId, and nests them with a MessageWrapper Id under pridaLorApi. send passes the body with 23
 * and SUCCESS to SendMessageTask and calls execute.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import java.text.SimpleDateFormat;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

public class EventModifyMessage {
	/**
	 * Public, so a caller can build the body without sending it. The date is formatted as
	 * yyyy-MM-dd HH:mm in UTC.
	 */
	public static JSONObject create(EventItem eventItem) {
		JSONObject inviteMsg = new JSONObject();
		try {
			JSONObject msgWrapper = new JSONObject();
			JSONObject idMsg = new MessageWrapper().create();
			msgWrapper.put("Id", idMsg);
			JSONObject msgItems = new JSONObject();

			msgItems.put("Type", 23);
			JSONObject recipient = new JSONObject();
			SimpleDateFormat df = new SimpleDateFormat();
			df.applyPattern("yyyy-MM-dd HH:mm");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			recipient.put("Date", df.format(eventItem.date.getTime()));
			recipient.put("Title", eventItem.title);
			recipient.put("Description", eventItem.description);
			// Type is the only optional field and is left out when null. The other fields are put
			// unchecked, so date and the three enums must be non-null.
			if (eventItem.type != null) {
				recipient.put("Type", eventItem.type.getValue());
			}
			recipient.put("ZipCode", eventItem.zipCode);
			recipient.put("Category", eventItem.category);
			recipient.put("Public", eventItem.publicType.getValue());
			recipient.put("Global", eventItem.globalType.getValue());
			recipient.put("Audience", eventItem.audience.getValue());
			recipient.put("Street", eventItem.street);
			recipient.put("City", eventItem.city);
			recipient.put("State", eventItem.state);
			recipient.put("Country", eventItem.country);
			recipient.put("Telephone", eventItem.telephone);
			// EventId and the optional Type are what set this body apart from the one EventMessage
			// builds.
			recipient.put("EventId", eventItem.eventId);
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
		SendMessageTask sendMessageTask = new SendMessageTask(
				Globals.currentActivity,
				23, msg,
				Types.SuccessStatus.SUCCESS);

		sendMessageTask.execute();
	}
}
