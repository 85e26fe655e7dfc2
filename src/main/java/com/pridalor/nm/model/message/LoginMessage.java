/*
 * Builds the type-26 login message from a distributor id, password and session id, and sends it.
 * create fills Message with those three strings plus the AppMode value of Globals.appMode; send
 * passes the result with the number 26 to a SendMessageTask bound to the current activity.
 * Globals.appMode must be set before create runs, since getValue() is called on it.
 */
package com.pridalor.nm.model.message;

import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.task.SendMessageTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginMessage {
    public static JSONObject create(String distId, String password, String sessionId) {
        JSONObject activateMsg = new JSONObject();
        try {
            JSONObject msgWrapper = new JSONObject();
            JSONObject idMsg = new MessageWrapper().create();

            msgWrapper.put("Id", idMsg);

            JSONObject msgItems = new JSONObject();
            msgItems.put("Type", 26);

            // Nulls become empty strings so all three keys are always present; org.json would drop
            // a key whose value is null.
            if(password == null)  password= "";
            if(sessionId == null) sessionId= "";
            if(distId == null) distId = "";

            msgItems.put("DistributorId", distId);
            msgItems.put("Password", password);
            msgItems.put("SessionId", sessionId);
            msgItems.put("AppMode", Globals.appMode.getValue());

            msgWrapper.put("Message", msgItems);
            activateMsg.put("pridaLorApi", msgWrapper);

        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return activateMsg;
    }

    public static void send(String distId, String password, String sessionId) {
        JSONObject msg = create(distId, password, sessionId);
        new SendMessageTask(Globals.currentActivity, 26, msg, Types.SuccessStatus.SUCCESS).execute();
    }
}
