/*
 * Builds the type-11 request with an optional zip-code search area and hands it to a
 * SendMessageTask for the current activity. send calls the private create, then constructs the
 * task with the same number 11 and the built object and calls execute() on it, so callers only
 * ever go through send.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsMessage {
    /**
     * Builds {pridaLorApi:{Id, Message:{Type:11, ZipCode?, DistanceInMile?}}}; a JSON error is
     * only printed, so a partly filled object can be returned.
     */
    private static JSONObject create(String zipCode, int distanceInMiles){
        JSONObject activateMsg = new JSONObject();
        try{
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 11);

            // The distance is sent only together with a zip code: send(null, 25) yields Message
            // {Type:11} with neither field, while a non-null zip z with 25 yields ZipCode z and
            // DistanceInMile 25.
            if(zipCode != null) {
                msgItems.put("ZipCode", zipCode);
                msgItems.put("DistanceInMile", distanceInMiles);
            }

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void send(String zipCode, int distanceInMiles) {
        JSONObject msg = create(zipCode, distanceInMiles);
        new SendMessageTask(Globals.currentActivity, 11,  msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
