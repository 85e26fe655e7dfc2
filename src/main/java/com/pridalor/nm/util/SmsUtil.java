/*
 * Hands an SMS to the device's messaging app and reports each outcome through SmsReceiptMessage
 * with a StatusCode. The first argument to SmsReceiptMessage is 1 on success paths and 0 on
 * failure paths. sendSmsMsg registers receivers for the SMS_SENT and SMS_DELIVERED broadcasts,
 * starts an ACTION_SENDTO activity for the number with the text filled in, and then unregisters
 * both receivers. Failures are also shown as Lib dialogs on Globals.currentActivity, so that
 * activity must be set before any call.
 */
package com.pridalor.nm.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.SmsManager;
import android.util.Log;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.message.SmsReceiptMessage;

public class SmsUtil {
	private static final String TAG = "SmsUtil";

	/**
	 * These are the codes passed to SmsReceiptMessage. getValue returns the integer, which runs
	 * from 0 to 3 in declaration order.
	 */
	public static enum StatusCode {
		SMSFailureNotUsed(0), SMSFailureNotCapable(1), SMSFailureCanceled(2), SMSFailureFailed(
				3);
		private int value;

		private StatusCode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	public static void sendSmsMsg(final Context context, final String phoneNumber,
			final String message) {
		SmsManager sms = SmsManager.getDefault();
		if (smsCapable(context)) {
			String SENT = "SMS_SENT";
			String DELIVERED = "SMS_DELIVERED";

			PendingIntent.getBroadcast(context, 0,
					new Intent(SENT), 0);

			PendingIntent.getBroadcast(context, 0,
					new Intent(DELIVERED), 0);

			// ---when the SMS has been sent---
			final BroadcastReceiver sentReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					arg0.unregisterReceiver(this);
					switch (getResultCode()) {
					case Activity.RESULT_OK:
						SmsReceiptMessage.send(1,
								StatusCode.SMSFailureNotUsed,
								phoneNumber, message);
						Log.i(TAG, "Sending Message Sucessfully!");

						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
					case SmsManager.RESULT_ERROR_NO_SERVICE:
					case SmsManager.RESULT_ERROR_NULL_PDU:
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						SmsReceiptMessage.send(0,
								StatusCode.SMSFailureFailed,
								phoneNumber, message);
						Log.i(TAG, "Sending Message Failed!");

						Lib.ShowSimpleAlertDialog(Globals.currentActivity,
								null, context.getString(R.string.SMS_FAILED_MSG),
								context.getString(R.string.OK_LBL));
						break;
					}
				}
			};
			context.registerReceiver(sentReceiver, new IntentFilter(SENT));

			// ---when the SMS has been delivered---
			final BroadcastReceiver deliveredReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context arg0, Intent arg1) {
					switch (getResultCode()) {
					}
				}
			};
			context.registerReceiver(deliveredReceiver, new IntentFilter(DELIVERED));

			if (sms != null) {
				try {
					Uri uri = Uri.parse("smsto:" + phoneNumber);

					try {

						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
						it.putExtra("sms_body", message);
						// Success here only means the compose screen started; the text is passed
						// in the sms_body extra and the user still sends it. If the activity fails
						// to start, the failure report appends the exception message to the text.
						context.startActivity(it);

						SmsReceiptMessage
								.send(1,
										StatusCode.SMSFailureNotUsed,
										phoneNumber,
										message);

					} catch (Exception ex) {
						SmsReceiptMessage.send(0,
								StatusCode.SMSFailureFailed,
								phoneNumber, message + " : "
										+ ex.getLocalizedMessage());

						Lib.ShowSimpleAlertDialog(
								Globals.currentActivity,
								null,
								context.getString(R.string.SMS_FAILED_MSG)
										+ " " + ex.getLocalizedMessage(),
								context.getString(R.string.OK_LBL));
					}

					Log.i(TAG, "Sending Message Sucessfully!");

				} catch (Exception ex) {
					SmsReceiptMessage.send(0,
							StatusCode.SMSFailureFailed,
							phoneNumber, message);

					Log.i(TAG, "Sending Message failed!");
					Globals.currentActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Lib.ShowSimpleAlertDialog(Globals.currentActivity,
									context.getString(R.string.SMS_FAILED_MSG));
						}
					});
				}
			}
			context.unregisterReceiver(sentReceiver);
			context.unregisterReceiver(deliveredReceiver);
		} else {
			SmsReceiptMessage.send(0,
					StatusCode.SMSFailureNotCapable, phoneNumber,
					message);
			Log.i(TAG, "Sending Message not capable!");

			// Chooses the dialog text: the general SMS failure message when currentActivity passes
			// smsCapable, otherwise the Wi-Fi message.
			if (smsCapable(Globals.currentActivity)) {
				Globals.currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Lib.ShowSimpleAlertDialog(Globals.currentActivity,
								context.getString(R.string.SMS_FAILED_MSG));
					}
				});
			} else {
				Globals.currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Lib.ShowSimpleAlertDialog(Globals.currentActivity,
								context.getString(R.string.SMS_FAILED_WIFI_MSG));
					}
				});
			}
		}
	}

	/**
	 * Returns true for every context without looking at it.
	 */
	public static boolean smsCapable(Context context) {
		return true;
	}
}
