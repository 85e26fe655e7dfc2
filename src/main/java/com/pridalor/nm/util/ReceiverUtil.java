/*
 * Posts one notification that plays the default sound, clears itself when tapped, and opens a
 * launcher activity carrying the alert id and, when one is given, a chat dialog id. Both overloads
 * run the same steps in order: build the notification, find a launch intent from the first
 * installed of two package names, attach the extras, wrap the intent in a PendingIntent and post
 * it. Java picks the Service overload whenever the caller's static type is Service. Every call
 * uses notification id 1 and request code 0, so a new alert replaces the one already shown.
 */
package com.pridalor.nm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pridalor.nm.R;

public class ReceiverUtil {

	/**
	 * Works with any Context. The ticker and the expanded title are both the app name, a space,
	 * then messageTitle, so an empty messageTitle leaves a trailing space.
	 */
	public static void sendNotification(Context context, String messageTitle,
			String messageText, int alertId, String chatDialogId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Instantiate the Notification

		Notification myNotification = new Notification(R.drawable.icon,
				context.getString(R.string.app_name) + " " + messageTitle,
				System.currentTimeMillis());
		// OR-ing keeps any bits already set while adding the sound default, and auto-cancel
		// removes the notification once the user taps it.
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		String notificationTitle = context.getString(R.string.app_name) + " "
				+ messageTitle;
		String notificationText = messageText;
		Intent newIntent;
		String packageName = "com.radien.app";
		PackageManager pm = context.getPackageManager();
		// Tries the "com.radien.app" launcher first and falls back to "com.pridalor.nm"; if
		// neither resolves, nothing is posted.
		newIntent = pm.getLaunchIntentForPackage(packageName);

		// if it is customize version, get normal one.
		if (newIntent == null) {
			newIntent = pm.getLaunchIntentForPackage("com.pridalor.nm");
		}
		if (newIntent != null) {
			newIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle b = new Bundle();
			if (b != null) {
				b.putInt("AlertId", alertId);
				if (chatDialogId != null)
					b.putString("ChatDialogId", chatDialogId);
				newIntent.putExtras(b);
			}
			// Because the request code is always 0 and FLAG_UPDATE_CURRENT is used, an existing
			// matching PendingIntent takes these new extras, so a tap opens with the latest
			// AlertId.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			myNotification.setLatestEventInfo(context, notificationTitle,
					notificationText, pendingIntent);
			notificationManager.notify(1, myNotification);
		}
	}

	/**
	 * Runs the same steps as the Context overload, using the service for resources, the package
	 * lookup and the PendingIntent.
	 */
	public static void sendNotification(Service service, String messageTitle,
			String messageText, int alertId, String chatDialogId) {
		NotificationManager notificationManager = (NotificationManager) service
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Instantiate the Notification

		Notification myNotification = new Notification(R.drawable.icon,
				service.getString(R.string.app_name) + " " + messageTitle,
				System.currentTimeMillis());
		myNotification.defaults |= Notification.DEFAULT_SOUND;
		myNotification.flags |= Notification.FLAG_AUTO_CANCEL;

		String notificationTitle = service.getString(R.string.app_name) + " "
				+ messageTitle;
		String notificationText = messageText;
		Intent newIntent;
		String packageName = "com.radien.app";
		PackageManager pm = service.getPackageManager();
		newIntent = pm.getLaunchIntentForPackage(packageName);

		// if it is customize version, get normal one.
		if (newIntent == null) {
			newIntent = pm.getLaunchIntentForPackage("com.pridalor.nm");
		}
		if (newIntent != null) {
			newIntent
					.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Bundle b = new Bundle();
			if (b != null) {
				b.putInt("AlertId", alertId);
				if (chatDialogId != null)
					b.putString("ChatDialogId", chatDialogId);
				newIntent.putExtras(b);
			}
			PendingIntent pendingIntent = PendingIntent.getActivity(service, 0,
					newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			myNotification.setLatestEventInfo(service, notificationTitle,
					notificationText, pendingIntent);
			notificationManager.notify(1, myNotification);
		}
	}
}
