// Stand-in for the GCM client library (com.google.android.gcm), which no registry serves. The
// push service is a host that is not rebuilt: register() keeps a locally generated registration
// id and reports it to the app's GCMBaseIntentService, as the service's reply would.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.UUID;

public final class GCMRegistrar {
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    // Every device runs the stand-in, so there is nothing to check.
    public static void checkDevice(Context context) {
    }

    // Throws when the manifest declares no service that extends GCMBaseIntentService.
    public static void checkManifest(Context context) {
        if (findIntentService(context) == null) {
            throw new IllegalStateException("No GCMBaseIntentService declared in the manifest of " + context.getPackageName());
        }
    }

    public static String getRegistrationId(Context context) {
        // The stored id is kept across app updates here; the GCM library drops it once the app's
        // version code has changed.
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.length() == 0) {
            regId = UUID.randomUUID().toString();
            prefs(context).edit().putString(PROPERTY_REG_ID, regId).commit();
        }
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setClassName(context, findIntentService(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static String findIntentService(Context context) {
        try {
            ServiceInfo[] services = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
            if (services != null) {
                for (ServiceInfo service : services) {
                    try {
                        if (GCMBaseIntentService.class.isAssignableFrom(Class.forName(service.name))) {
                            return service.name;
                        }
                    } catch (ClassNotFoundException ex) {
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException ex) {
        }
        return null;
    }
}
