package com.pridalor.nm.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pridalor.nm.model.Globals;

import java.io.File;

/**
 * Shares a progress photo through the system share sheet, straight to the Facebook app when it is
 * installed.
 */
public class ShareUtil {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    /**
     * Sends the local photo file when one is given, otherwise the photo's URL as text.
     */
    public static void shareToFacebook(Activity activity, String photoUrl, String localPhotoPath) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        if (localPhotoPath != null && new File(localPhotoPath).exists()) {
            intent.setType("image/jpeg");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(localPhotoPath)));
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, photoUrl);
        }
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            intent.setPackage(FACEBOOK_PACKAGE);
        } catch (PackageManager.NameNotFoundException ex) {
            intent = Intent.createChooser(intent, null);
        }
        activity.startActivityForResult(intent, Globals.REQUEST_SHARE_FACEBOOK);
    }
}
