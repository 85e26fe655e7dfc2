// Stand-in for the YouTube Android Player API's YouTubeIntents
// (com.google.android.youtube.player), which no registry serves. It answers from the package
// manager whether the YouTube app is installed.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.pm.PackageManager;

public final class YouTubeIntents {
    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeIntents() {
    }

    public static boolean isYouTubeInstalled(Context context) {
        return getInstalledYouTubeVersionCode(context) != -1;
    }

    // -1 when the YouTube app is not installed.
    public static int getInstalledYouTubeVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0).versionCode;
        } catch (PackageManager.NameNotFoundException ex) {
            return -1;
        }
    }
}
