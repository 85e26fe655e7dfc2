/*
 * Receives GCM callbacks, tracks registration in a static flag, and forwards registration ids and
 * error text to the server through PushDataMessage. Incoming alerts are filtered against a static
 * list of recent alert ids. They are then shown either as an in-app dialog plus a local refresh
 * broadcast when the app is in the foreground, or as a system notification otherwise.
 * registerDevice starts the flow, and processMessage is static, so it can be called without a
 * service instance.
 */
package com.pridalor.nm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.pridalor.nm.model.CircularArray;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.message.PushDataMessage;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Set true on successful registration or when registration is skipped in non-push mode;
     * cleared on either error callback, on unregistration, and whenever a service instance is
     * constructed.
     */
    public static boolean isRegistered = false;
    /**
     * Shared across instances and created lazily; every entry point that uses it calls
     * initCircularArray first.
     */
    private static CircularArray<String> alertIds = null;


    public GCMIntentService(String senderId) {
        super(senderId);
        init();
    }

    public GCMIntentService() {
        super(Globals.appPackage);
        init();
    }

    public void init() {
        Log.d("GCMIntentService", "in init");
        // Every new service instance resets the flag, even if an earlier registration succeeded.
        isRegistered = false;
        initCircularArray();
    }

    public static void initCircularArray() {
        if (alertIds == null) {
            alertIds = new CircularArray<>(100);
        }
    }

    @Override
    protected void onError(Context context, String errorId) {
        Log.d("GCMIntentService", "in onError");
        isRegistered = false;
        PushDataMessage.sendFromThread(context, null, "onError " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Log.d("GCMIntentService", "in onRecoverableError");
        isRegistered = false;
        PushDataMessage.sendFromThread(context, null, "onRecoverableError " + errorId);
        // Returning false tells the GCM library not to retry.
        return false;
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        String alertId = intent.getStringExtra("AlertId");
        int unreadCount = 0;
        // A missing or non-numeric UnreadCount makes Integer.valueOf throw, which is swallowed,
        // leaving the count at 0 and so adding no unread note to the text.
        try {
            unreadCount = Integer.valueOf(intent.getStringExtra("UnreadCount"));
        } catch (Exception e) {
        }
        String msg = intent.getStringExtra("Text");
        Log.d("GCMIntentService", "onMessage " + alertId + " " + unreadCount + " " + msg);

        processMessage(context, alertId, unreadCount, msg);
    }

    @Override
    protected void onRegistered(Context context, String regId) {
        Log.d("GCMIntentService", "in onRegistered " + regId);
        isRegistered = true;
        PushDataMessage.sendFromThread(context, regId, null);
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
        Log.d("GCMIntentService", "in onUnregistered " + regId);
        isRegistered = false;
    }

    public static void unregisterDevice(Context context) {
        isRegistered = false;
    }

    public static void registerDevice(Context context) {
        // Any failure, including checkDevice or checkManifest throwing on an unsupported device or
        // manifest, is swallowed, so callers get no signal.
        try {
            initCircularArray();
            GCMRegistrar.checkDevice(context);
            GCMRegistrar.checkManifest(context);

            if (Globals.alertUseServerPush) {

                final String regId = GCMRegistrar.getRegistrationId(context);
                if (regId.equals("")) {
                    //
                    // Not registered yet, register with GCM.
                    //
                    GCMRegistrar.register(context, "YOUR_GCM_SENDER_ID");

                } else {
                    //
                    // Device is already registered on GCM, send the id to the server.
                    //
                    Log.i("GCMIntentService", "in registerDevice already registered");
                    isRegistered = true;
                    PushDataMessage.sendFromThread(context, regId, null);
                }
            }
            else {
                //
                // Just get values from server
                //
                isRegistered = true;
                PushDataMessage.sendFromThread(context, "", null);
            }
        } catch (Throwable e) {
        }
    }

    public static void processMessage(final Context context, final String alertId, final int unreadCount, String msg) {
        Log.i("GCMIntentService", "processMessage " + alertId + " " + unreadCount + " " + msg);
        initCircularArray();
        // A null id or one already recorded is ignored, so a repeated delivery of the same alert
        // is shown once.
        if (alertId != null && !alertIds.find(alertId)) {
            alertIds.add(alertId);

            Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(context);
            if ( appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_FOREGROUND) {
                // Foreground text counts the other unread alerts: UnreadCount 3 appends "(You have
                // 2 additional unread alerts)", and 1 appends "(You have 0 additional unread
                // alert)".
                if (unreadCount > 0) {
                    if (unreadCount == 1) {
                        msg += "\n\n(You have " + (unreadCount - 1) + " additional unread alert)";
                    } else {
                        msg += "\n\n(You have " + (unreadCount - 1) + " additional unread alerts)";
                    }
                }
                final String msgFinal = msg;

                // Dialogs must be created on the UI thread, so the work is posted to the main
                // looper rather than run on the calling thread.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {

                        Lib.ShowNotificationAlertDialog(Globals.currentActivity, context.getString(R.string.app_name),
                                msgFinal, Globals.currentActivity.getString(R.string.CLOSE2_LBL), Globals.currentActivity.getString(R.string.VIEW_LBL),
                                new OnOneClickListener() {
                                    public void onOneClick(View view) {
                                        // Relies on the button's tag holding its Dialog; after
                                        // cancelling, the shared Globals.notificationDialog
                                        // reference is reset.
                                        Dialog dialog = (Dialog) view.getTag();
                                        dialog.cancel();
                                        Globals.notificationDialog = null;
                                    }
                                },
                                new OnOneClickListener() {
                                    public void onOneClick(View view) {
                                        // alertId must be numeric here, or Integer.valueOf throws.
                                        RetrieveAlertMessage.send(context, Integer.valueOf(alertId), true, false);
                                        Dialog dialog = (Dialog) view.getTag();
                                        dialog.cancel();
                                        Globals.notificationDialog = null;
                                    }
                                });
                        // After the dialog is shown, local receivers of "messageReceiveIntent" get
                        // a JSON payload with Status, RefreshAlerts and UnreadCount set.
                        Intent in = new Intent("messageReceiveIntent");
                        in.putExtra("msgType", 30);
                        JSONObject jsonObject = new MessageWrapper().create();
                        try {
                            jsonObject.put("Status",1);
                            jsonObject.put("RefreshAlerts",1);
                            jsonObject.put("UnreadCount",unreadCount);
                        } catch (JSONException e) {
                        }
                        in.putExtra("msgMsg",jsonObject.toString());
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    }
                });
            } else if ( appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_BACKGROUND || appRunningStatus == Lib.AppRunningStatus.APP_NOT_RUNNING) {
                // Background text uses the full count: UnreadCount 3 appends " (You have 3
                // additional unread alerts)".
                if (unreadCount > 0) {
                    if (unreadCount == 1) {
                        msg += " (You have " + unreadCount + " additional unread alert)";
                    } else {
                        msg += " (You have " + unreadCount + " additional unread alerts)";
                    }
                }
                final String msgFinal = msg;
                // The numeric alert id is also passed to sendNotification; a non-numeric id makes
                // Integer.valueOf throw here.
                ReceiverUtil.sendNotification(context, context.getString(R.string.NOTIFY_ALERT_LBL), msgFinal, Integer.valueOf(alertId), null);
            }
        }
    }
}
