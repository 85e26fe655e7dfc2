package com.pridalor.nm.util;

import android.app.Activity;
import android.util.Log;

/**
 * Usage events of one session. No analytics service is named, so events go to the log, tagged
 * with the user id.
 */
public class AnalyticsUtil {
    private static final String TAG = "Analytics";

    /**
     * Stays -1 until start, so events sent before it are logged for user -1.
     */
    private int userId = -1;

    public void start(Activity activity, int userIdArg) {
        userId = userIdArg;
        Log.i(TAG, "user " + userId + ": session start " + activity.getClass().getSimpleName());
    }

    public void send(String event) {
        Log.i(TAG, "user " + userId + ": " + event);
    }

    public void stop(Activity activity) {
        Log.i(TAG, "user " + userId + ": session stop " + activity.getClass().getSimpleName());
    }
}
