package com.pridalor.nm.service;

import android.content.Context;
import android.content.Intent;

import com.pridalor.nm.GCMRegistrationIntentService;
import com.pridalor.nm.util.Lib;

public class ServiceUtil {
    // start the services
    public static void startServices(Context mContext) {
        //first check if google play service
        if (Lib.checkPlayServices(mContext)) {
            //start Google Cloud Service
            Intent gcmIntent = new Intent(mContext, GCMRegistrationIntentService.class);
            // The registration service is started only when the Play Services check passes, so
            // devices without it never register.
            mContext.startService(gcmIntent);
        }
    }
}
