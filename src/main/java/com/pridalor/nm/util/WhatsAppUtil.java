package com.pridalor.nm.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Sends an invitation text through the WhatsApp app, the way SmsUtil hands one to the messaging
 * app.
 */
public class WhatsAppUtil {
    private static final String WHATSAPP_PACKAGE = "com.whatsapp";

    public static boolean exists(Context context) {
        try {
            context.getPackageManager().getPackageInfo(WHATSAPP_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }

    /**
     * Opens WhatsApp with the text, addressed to the first of the given numbers.
     */
    public static void sendMessage(Activity activity, String text, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(WHATSAPP_PACKAGE);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        String number = phoneNumber.split("[,;]")[0].replaceAll("[^0-9]", "");
        if (number.length() > 0) {
            intent.putExtra("jid", number + "@s.whatsapp.net");
        }
        activity.startActivity(intent);
    }
}
