/*
 * Sends a batch of SMS texts on a background thread; each array entry gives a text ("SmsText") and
 * numbers ("SmsPhoneNumbers"). If the first-time flag is set and the device can send SMS,
 * onPreExecute cancels this task and shows a Yes/No dialog instead. Yes clears the flag in memory
 * and in preferences, then starts a new task with the same arguments, and that task skips the
 * prompt. No only closes the dialog.
 */
package com.pridalor.nm.task;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.SmsUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SendSmsTask extends AsyncTask<Object, Void, Void> {

	JSONArray array = null;
	Context context = null;
    String firstTimeMsg = null;
    String doneMsg = null;


	public SendSmsTask(Context contextArg, JSONArray arrayArg, String firstTimeMsgArg, String doneMsgArg) {
		array = arrayArg;
		context = contextArg;
        firstTimeMsg = firstTimeMsgArg;
        doneMsg = doneMsgArg;

	}

    @Override
    protected void onPreExecute() {
        if (Globals.firstTimeSendSms && SmsUtil.smsCapable(context)) {
            // Cancelling here makes the isCancelled check at the start of doInBackground return
            // before any SMS is sent.
            cancel(true);

            // A missing prompt text is shown as an empty message.
            if (firstTimeMsg == null) {
                firstTimeMsg = "";
            }

            Lib.ShowAlertDialog(context, "", firstTimeMsg, context.getString(R.string.YES_LBL), context.getString(R.string.NO_LBL),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // remember the confirmation and send the messages in a new task
                            SharedPreferences settings = context.getSharedPreferences ("Preferences", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("SharedPreferencesFirstTimeSendSmsStr", false);
                            Globals.firstTimeSendSms = false;
                            editor.commit();
                            // Starts a new task because an AsyncTask instance can run only once
                            // and this one is already cancelled.
                            new SendSmsTask(context, array, firstTimeMsg, doneMsg).execute();
                            Dialog d = (Dialog) v.getTag();
                            d.cancel();
                        }
                    },
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            Dialog d = (Dialog) v.getTag();
                            d.cancel();
                        }
                    });
        }
    }



	@Override
    protected Void doInBackground(Object... params) {
        if (isCancelled()) return null;
            if (array != null) {
                for (int i=0; i<array.length(); i++) {
                    try {
                        JSONObject smsObj = (JSONObject) array.getJSONObject(i);
                        String smsText = smsObj.getString("SmsText");
                        String phoneNumber = smsObj.getString("SmsPhoneNumbers");
                        // isCancelled is checked again for each entry, so cancelling stops the
                        // remaining sends. Entries with empty text, empty numbers, or the literal
                        // "null" (what org.json getString returns for a JSON null) are skipped. A
                        // JSONException skips only its own entry.
                        if (!isCancelled() && smsText.length() > 0 && phoneNumber.length()>0 && !smsText.equals("null") && !phoneNumber.equals("null")) {
                            SmsUtil.sendSmsMsg(context, phoneNumber, smsText);
                        }
                    }
                    catch(JSONException ex) {}
                }
            }
        return null;
    }
}
