package com.pridalor.nm;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.google.android.gms.gcm.GcmListenerService;
import com.pridalor.nm.model.CircularArray;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.model.message.RetrieveAlertMessage;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.ReceiverUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives GCM messages: "Text" means an alert, otherwise "message" means a chat message.
 */
public class GCMListenerService extends GcmListenerService {

    private static final String TAG = "GCMListenerService";

    private static CircularArray<String> alertIds = null;

    public GCMListenerService() {
        super();
        init();
    }

    public void init() {
        Log.i(TAG, "in init");
        initCircularArray();
    }

    public static void initCircularArray() {
        if (alertIds == null) {
            alertIds = new CircularArray<>(100);
        }
    }

    @Override
    public void onMessageReceived(String from, Bundle data) {
        String msg = data.getString("Text");
        // No "Text" and no "message" means the payload is ignored.
        if (msg == null) {
            msg = data.getString("message");
            if (msg != null) {
                Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(this);
                if (appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_FOREGROUND) {
                    //No notification while the app is in the foreground.
                }
                else {
                    //Send notification of new chat message.
                    final String msgFinal = msg;
                    String dialogId = data.getString("dialog_id");
                    // Chat notifications always use id 0 and carry the dialog id.
                    ReceiverUtil.sendNotification(this, getString(R.string.NOTIFY_CHAT_LBL), msgFinal, Integer.valueOf("0"), dialogId);
                }

            }

        }
        else {
            Log.d(TAG, "From: " + from);
            Log.d(TAG, "Message: " + msg);
            final String alertId = data.getString("AlertId");
            int unreadCount = 0;
            try {
                // The alert count comes from "badge"; a missing or bad value gives 0.
                unreadCount = Integer.valueOf(data.getString("badge"));
            } catch (Exception e) {
            }

            final int unreadCountFinal = unreadCount;
            if (unreadCount > 0) {
                if (unreadCount == 1) {
                    // The count includes this alert, so one less is reported: a badge of 3 gives
                    // "2 additional unread alerts."
                    msg += "\n\n(You have " + (unreadCount - 1) + " additional unread alert)";
                } else {
                    msg += "\n\n(You have " + (unreadCount - 1) + " additional unread alerts.)";
                }
            }

            final String msgFinal = msg;
            Log.d(TAG, "processMessage " + alertId + " " + unreadCount + " " + msg);

            // Broadcast in every app state so listeners can update the badge.
            Intent in = new Intent("MSG_NEW_GCM");
            in.putExtra("UnreadCount", new Integer(unreadCount));
            LocalBroadcastManager.getInstance(this).sendBroadcast(in);

            int alertIdInt = 0;
            try {
                // A missing or non-numeric id leaves 0 for the stored count.
                alertIdInt = Integer.parseInt(alertId);
            } catch (NumberFormatException x) {
            }

            Globals.setUnreadAlertCount(this, String.valueOf(unreadCount), alertIdInt);

            Lib.AppRunningStatus appRunningStatus = Lib.getAppRunningStatus(this);
            if (appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_FOREGROUND) {

                // UI work is posted to the main looper because this callback does not run on it.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new Runnable() {
                    public void run() {

                        Lib.ShowNotificationAlertDialog(Globals.currentActivity, GCMListenerService.this.getString(R.string.app_name),
                                msgFinal, Globals.currentActivity.getString(R.string.CLOSE2_LBL), Globals.currentActivity.getString(R.string.VIEW_LBL),
                                new OnOneClickListener() {
                                    public void onOneClick(View view) {
                                        Dialog dialog = (Dialog) view.getTag();
                                        dialog.cancel();
                                        Globals.notificationDialog = null;
                                    }
                                },
                                new OnOneClickListener() {
                                    public void onOneClick(View view) {
                                        // Integer.valueOf throws here if alertId is not numeric.
                                        RetrieveAlertMessage.send(GCMListenerService.this, Integer.valueOf(alertId), true, false);
                                        Dialog dialog = (Dialog) view.getTag();
                                        dialog.cancel();
                                        Globals.notificationDialog = null;
                                    }
                                });
                        Intent in = new Intent("messageReceiveIntent");
                        in.putExtra("msgType", 30);
                        JSONObject jsonObject = new MessageWrapper().create();
                        try {
                            jsonObject.put("Status", 1);
                            jsonObject.put("RefreshAlerts", 1);
                            jsonObject.put("UnreadCount", unreadCountFinal);
                        } catch (JSONException e) {
                        }
                        in.putExtra("msgMsg", jsonObject.toString());
                        LocalBroadcastManager.getInstance(GCMListenerService.this).sendBroadcast(in);
                    }
                });
            } else if (appRunningStatus == Lib.AppRunningStatus.APP_RUNNING_BACKGROUND) {
                // Here, unlike alertIdInt, a non-numeric or null alertId throws
                // NumberFormatException.
                ReceiverUtil.sendNotification(this, getString(R.string.NOTIFY_ALERT_LBL), msgFinal, Integer.valueOf(alertId), "");
            } else if (appRunningStatus == Lib.AppRunningStatus.APP_NOT_RUNNING) {
                ReceiverUtil.sendNotification(this, getString(R.string.NOTIFY_ALERT_LBL), msgFinal, Integer.valueOf(alertId), "");
            }
        }
    }
}
