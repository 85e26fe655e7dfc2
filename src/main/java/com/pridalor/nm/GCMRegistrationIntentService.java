/*
 * Fetches the device's push token and reports the result to the server through
 * PushDataMessage.sendFromThread, setting GCMIntentService.isRegistered to match the outcome.
 * IntentService runs onHandleIntent on a worker thread, so the blocking token call is allowed
 * here.
 */
package com.pridalor.nm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.PushDataMessage;

/**
 * Gets the device's push token and sends it to the server (type 6), as
 * GCMIntentService.registerDevice does on the older path. Started by ServiceUtil.
 */
public class GCMRegistrationIntentService extends IntentService {
    private static final String TAG = "GCMRegIntentService";

    public GCMRegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // With server push off, no token is requested; the device is still marked registered
            // and an empty token is sent.
            if (Globals.alertUseServerPush) {
                String token = InstanceID.getInstance(this).getToken(Constants.GCM_APP_ID, "GCM");
                Log.i(TAG, "push token " + token);
                GCMIntentService.isRegistered = true;
                PushDataMessage.sendFromThread(this, token, null);
            } else {
                GCMIntentService.isRegistered = true;
                PushDataMessage.sendFromThread(this, "", null);
            }
        } catch (Exception e) {
            // Any failure, including from getToken, marks the device unregistered and sends a null
            // token with the error text.
            GCMIntentService.isRegistered = false;
            PushDataMessage.sendFromThread(this, null, "error " + e.getMessage());
        }
    }
}
