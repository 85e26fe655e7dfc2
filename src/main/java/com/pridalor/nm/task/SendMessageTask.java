/*
 * Sends one JSON message to a server picked by its message type, retries while the send throws,
 * and applies the server settings found in a successful reply. Each constructor first runs init,
 * which copies the message. In async mode, execute runs doInBackgroundHelper on a worker thread
 * and then onPostExecuteHelper on the UI thread. In synchronous mode, the constructor runs both
 * helpers on the calling thread, and the AsyncTask callbacks do nothing. The fields msg, jsonObj
 * and status carry data from the send step to the reply step. Progress, errors and replies reach
 * listeners as local broadcasts tagged with "msgType".
 */
package com.pridalor.nm.task;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MessageWrapper;
import com.pridalor.nm.util.HttpUtil;
import com.pridalor.nm.util.Lib;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMessageTask extends AsyncTask<Object, Void, Void> {
    /**
     * Private copy of the caller's message, made in init by reparsing its text, so later edits to
     * the caller's object do not change what is sent.
     */
    JSONObject msg;
    /**
     * Raw server reply, set by doInBackgroundHelper and read by onPostExecuteHelper after the
     * thread switch.
     */
    JSONObject jsonObj;
    int msgType;
    /**
     * Final outcome of the send loop; onPostExecuteHelper does its work only when this is SUCCESS.
     */
    Types.SuccessStatus status;
    Context context;
    /**
     * When true, the work has already run inside the constructor, so doInBackground and
     * onPostExecute skip it even if execute is called later.
     */
    boolean synchronous = false;

    /**
     * Only prepares the task; the caller must call execute for anything to be sent.
     */
    public SendMessageTask(Context contextArg, int msgTypeArg, JSONObject msgArg, Types.SuccessStatus statusArg) {
        init(contextArg, msgTypeArg, msgArg, statusArg);
    }
    /**
     * With synchronousArg true, the network loop and reply handling block inside this constructor,
     * so it must not run on the UI thread.
     */
    public SendMessageTask(Context contextArg, int msgTypeArg, JSONObject msgArg, Types.SuccessStatus statusArg, boolean synchronousArg) {
        synchronous = synchronousArg;
        if (synchronous) {
            doItSynchronous(contextArg, msgTypeArg, msgArg, statusArg);
        }
        else {
            init(contextArg, msgTypeArg, msgArg, statusArg);
        }
    }
    // sends the message and handles the response on the calling thread
    public void doItSynchronous(Context contextArg, int msgTypeArg, JSONObject msgArg, Types.SuccessStatus statusArg) {
        init(contextArg, msgTypeArg, msgArg, statusArg);
        // Order matters: init fills msg and msgType before the send, and the send sets jsonObj and
        // status before the reply handler reads them.
        doInBackgroundHelper((Object[]) null);
        onPostExecuteHelper(null);
    }



    public void init(Context contextArg, int msgTypeArg, JSONObject msgArg, Types.SuccessStatus statusArg) {
        status = Types.SuccessStatus.SUCCESS;
        context = contextArg;
        try {
            // A null msgArg throws NullPointerException here, which is not caught and leaves the
            // constructor.
            msg = new JSONObject(msgArg.toString());
        }
        catch (JSONException ex) {
            // On a parse failure msg stays null and msgType keeps its default of 0.
            return;
        }
        msgType = msgTypeArg;
    }


    @Override
    protected Void doInBackground(Object... params) {
        if (synchronous) return null;
        return doInBackgroundHelper(params);
    }


    /**
     * Returns false for a fixed set of eleven message types and true for all others. For example,
     * type 30 gives false and type 5 gives true.
     */
    public static boolean showProgressForMessage(int msgType) {
        if (msgType == 4 || msgType == 8 || msgType == 30 ||
                msgType == 18 || msgType == 16 ||
                msgType == 17 || msgType == 15 ||
                msgType == 20 || msgType == 6 ||
                msgType == 44 || msgType == 57) {
            return false;
        }
        else {
            return true;
        }
    }



    /**
     * Loops while httpUtil.sucessStatus is PROGRESS. A send that does not throw sets SUCCESS and
     * ends the loop. Any exception sets PROGRESS. The loop then ends only if HttpUtil code changes
     * that status. The params argument is not read.
     */
    public Void doInBackgroundHelper(Object... params)  {


        HttpUtil httpUtil = new HttpUtil();
        do {

            try {
                // Called before every attempt, including the first.
                httpUtil.waitForConnectRetry();
                // try to send message
                String hostStr = Lib.getHostStrsForMsg(msgType);
                String hostUrlStr = Lib.getHostUrlStrForMsg(msgType);
                jsonObj = HttpUtil.sendMsgJson(msg, hostStr, hostUrlStr);
                httpUtil.sucessStatus = Types.SuccessStatus.SUCCESS;
            } catch (Exception e) {
                httpUtil.sucessStatus = Types.SuccessStatus.PROGRESS; // still in hopeful progressing state
            }
            // After a retryable failure, handleConnectIssue runs and a progress broadcast tells
            // listeners which retry view to show.
            if (httpUtil.sucessStatus == Types.SuccessStatus.PROGRESS) {
                if (httpUtil.shouldRetryConnect(msgType)) {
                    httpUtil.handleConnectIssue(msgType);

                    Intent in = new Intent("messageProgressIntent");
                    in.putExtra("msgType", msgType);
                    // errorRetryCnt is static, so the count is shared by all tasks. For example,
                    // with a limit of 3, a count of 2 sends PROGRESS_RETRY1 and a count of 3 sends
                    // PROGRESS_RETRY2.
                    if (HttpUtil.errorRetryCnt >= Globals.maxConnectAllowRetryWithoutCancelCnt) {
                        in.putExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue());
                    } else {
                        in.putExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY1.getValue());
                    }
                    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                }
                else {
                    // Retrying is no longer allowed, so listeners get an error broadcast and the
                    // shared pendingCancel flag is cleared.
                    Intent in = new Intent("messageErrorIntent");
                    in.putExtra("msgType", msgType);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    HttpUtil.pendingCancel = false;
                }
            }
            else if (httpUtil.sucessStatus == Types.SuccessStatus.FAIL) {
                Intent in = new Intent("messageErrorIntent");
                in.putExtra("msgType", msgType);
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                HttpUtil.pendingCancel = false;
            }
        }
        while (httpUtil.sucessStatus == Types.SuccessStatus.PROGRESS);
        // Stores the final outcome for onPostExecuteHelper.
        status = httpUtil.sucessStatus;
        return null;
    }



    @Override
    protected void onPostExecute(Void Result){
        if (!synchronous) {
            onPostExecuteHelper(Result);
        }
    }

    /**
     * Does nothing unless the send succeeded. Each server setting is read in its own try block:
     * org.json getInt and getString throw when a key is missing, so only that setting is skipped.
     * Changed values go into Globals and the editor, and one commit at the end writes them all.
     */
    public void onPostExecuteHelper(Void Result){
        if (status == Types.SuccessStatus.SUCCESS) {

            JSONObject responseObj =  MessageWrapper.getResponseObj(jsonObj);
            Context context = this.context;
            SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            // bring over globals that might change when sent from server and save them to local storage

            try {
                // Checks with has, so a missing key causes no exception; the value is saved
                // whether or not it changed.
                if (responseObj.has("MaxDurationSinceLastLocationSec")) {
                    Globals.maxDurationSinceLastLocationSec = responseObj.getInt("MaxDurationSinceLastLocationSec");
                    editor.putInt("GetLocationDurationDefaultInSecStr", Globals.maxDurationSinceLastLocationSec);
                }
            } catch (JSONException ex) {
                // do nothing
            }

            try {
                // Written to Globals and preferences only when it differs from the current value;
                // the next two settings follow the same rule.
                int maxConnectAllowRetryWithoutCancelCnt = responseObj.getInt("MaxConnectAllowRetryWithoutCancelCnt");

                if (maxConnectAllowRetryWithoutCancelCnt != Globals.maxConnectAllowRetryWithoutCancelCnt) {
                    Globals.maxConnectAllowRetryWithoutCancelCnt = maxConnectAllowRetryWithoutCancelCnt;
                    editor.putInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", Globals.maxConnectAllowRetryWithoutCancelCnt);
                }
            } catch (Exception ex) {}


            try {
                int maxConnectTotalRetryCnt = responseObj.getInt("MaxConnectTotalRetryCnt");

                if (maxConnectTotalRetryCnt != Globals.maxConnectTotalRetryCnt) {
                    Globals.maxConnectTotalRetryCnt = maxConnectTotalRetryCnt;
                    editor.putInt("SharedPreferencesMaxConnectTotalRetryCnt", Globals.maxConnectTotalRetryCnt);
                }
            } catch (Exception ex ) {}

            try {
                int connectRetryWaitSec = responseObj.getInt("ConnectRetryWaitSec");

                if (connectRetryWaitSec != Globals.connectRetryWaitSec) {
                    Globals.connectRetryWaitSec = connectRetryWaitSec;
                    editor.putInt("SharedPreferencesConnectRetryWaitSec", Globals.connectRetryWaitSec);
                }
            } catch (Exception ex) {}

            try {
                // Unlike the settings above, this is stored every time it is present, even if
                // unchanged.
                Globals.maxTimeWaitForlocationServicesSec = responseObj.getInt("MaxTimeWaitForLocationServicesSec");
                editor.putInt("MaxTimeWaitForLocationServicesSec", Globals.maxTimeWaitForlocationServicesSec);
            }
            catch (Exception ex) {}


            try {
                    String appStoreUrl = responseObj.getString("GoogleAppStoreUrl");
                    Globals.setAppStoreUrl(context, appStoreUrl);
            } catch (Exception ex) {}

            try {
                // The int is boxed into a Number to match what Lib.upgradeApp takes.
                Number upgradeNeeded = responseObj.getInt("UpgradeNeeded");
                Lib.upgradeApp(context, upgradeNeeded);
            } catch (Exception ex) {}




            try {
                int tempAlertPollingTimeOutInMs = responseObj.getInt("AlertPollingTimeOutInMs");
                if (tempAlertPollingTimeOutInMs != Globals.alertPollingTimeOutInMs) {
                    Globals.alertPollingTimeOutInMs = tempAlertPollingTimeOutInMs;
                    // The int from the server is stored under a long preference.
                    editor.putLong("SharedPreferencesAlertPollingTimeOut", Globals.alertPollingTimeOutInMs);
                    if (Globals.activationComplete) {
                    }
                }
            }
            catch (Exception e) {
            }


            try {
                String tempHelpBitArray = responseObj.getString("HelpBitmap");
                // A changed help string replaces the stored one; an unchanged one writes nothing.
                if (!tempHelpBitArray.equals(Globals.helpBitArray)) {
                    Globals.helpBitArray = tempHelpBitArray;
                    editor.putString("SharedPreferenceHelpBitArrayStr", Globals.helpBitArray);
                }
            } catch(Exception ex) {
            }

            try {
                if (responseObj.has("Banners")) {
                    String bannersArrayStr = responseObj.getString("Banners");
                    // Listeners get MSG_NEW_BANNER_INTENT only when the banner string actually
                    // changed.
                    if (!Globals.bannersArrayStr.equals(bannersArrayStr)) {
                        Globals.bannersArrayStr = bannersArrayStr;
                        editor.putString("SharedPreferenceBannerArrayStr", Globals.bannersArrayStr);
                        // send intent
                        Intent in = new Intent("MSG_NEW_BANNER_INTENT");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                    }
                }
            } catch(JSONException ex) {
                // do nothing
            }

            try {
                // The key name is used exactly as the server sends it. Zero maps to false and any
                // other value to true, so 2 gives true. The value is saved even if unchanged.
                int enrollByServer = responseObj.getInt("EnrolLByServer");
                Log.i("enrollByServer", responseObj.toString());
                Log.i("enrollByServer", enrollByServer + "");
                if (enrollByServer == 0) {
                    Globals.enrollByServerB = false;
                }
                else {
                    Globals.enrollByServerB = true;
                }
                editor.putBoolean("SharedPreferenceEnrollByServer", Globals.enrollByServerB);
            }
            catch(Exception ex) {

            }

            try {
                // isNull is true both for a missing key and for a JSON null, so either case skips
                // the mode logic.
                if (!responseObj.isNull("AppMode")) {
                    Types.RoleType appMode = Types.RoleType.of(responseObj.getInt("AppMode"));
                    if (appMode != Globals.appMode) {
                        Types.RoleType prevAppMode = Globals.appMode;
                        Globals.appMode  = Types.RoleType.of(responseObj.getInt("AppMode"));
                        editor.putInt("AppMode", Globals.appMode.getValue());

                        // A change away from NONE ends the process so the app starts again in the
                        // new mode; a change from NONE only saves it. With AppModeMsg, the process
                        // ends only after the user taps OK, and meanwhile this method goes on to
                        // commit and broadcast.
                        if (prevAppMode != Types.RoleType.NONE) {
                            // restart the app
                            if (!responseObj.isNull("AppModeMsg")) {
                                String msg = responseObj.getString("AppModeMsg");
                                Lib.ShowAlertDialog(context, "", msg, context.getString(R.string.OK_LBL), new OnOneClickListener() {
                                    @Override
                                    public void onOneClick(View v) {
                                        Dialog d = (Dialog) v.getTag();
                                        d.cancel();
                                        android.os.Process.killProcess(android.os.Process.myPid());
                                        System.exit(1);
                                    }
                                });
                            }
                            else {
                                android.os.Process.killProcess(android.os.Process.myPid());
                                System.exit(1);
                            }
                        }
                    }
                }
            }
            catch(Exception ex) {

            }

            try {
                // Both video keys must be present and non-null before either is saved.
                if (!responseObj.isNull("QuickVideoId") && !responseObj.isNull("QuickVideoVideoId")) {
                    Globals.quickVideoId = responseObj.getString("QuickVideoId");
                    Globals.quickVideoVideoId = responseObj.getInt("QuickVideoVideoId");
                    editor.putString("QuickVideoId", Globals.quickVideoId);
                    editor.putInt("QuickVideoVideoId", Globals.quickVideoVideoId);
                }
            }
            catch(Exception ex) {

            }


            // commit writes all staged edits at once and blocks until they are stored.
            editor.commit();

            // Async sends always broadcast the full reply. Synchronous sends broadcast it only for
            // message type 30.
            if (!synchronous) { // if message is not synchronous then send intent
                // All other cases
                Intent in = new Intent("messageReceiveIntent");
                in.putExtra("msgType", msgType);
                in.putExtra("msgMsg", responseObj.toString());
                LocalBroadcastManager.getInstance(context).sendBroadcast(in);
            }
            else {
                if (msgType == 30) {
                    Intent in = new Intent("messageReceiveIntent");
                    in.putExtra("msgType", msgType);
                    in.putExtra("msgMsg", responseObj.toString());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(in);
                }
            }
        }
    }
}
