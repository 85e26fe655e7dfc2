package com.pridalor.nm;

import android.app.Application;

import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;

import org.acra.ACRA;
import org.acra.ACRAConfiguration;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

/**
 * Tracks whether the activity is on screen and sends crash reports (ACRA) to the server's
 * crash-report page, tagged with the user's and app's fields.
 */
@ReportsCrashes(formUri = "", httpMethod = HttpSender.Method.POST, reportType = HttpSender.Type.JSON)
public class NmApplication extends Application {

    /**
     * Static, so code without a context can read it; only activityResumed and activityPaused
     * change it.
     */
    private static boolean activityVisible = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // The report address is known only once Globals.hostStr is read (addCustomVariablesToACRA),
        // so no sender is set here and no old reports are sent at start.
        ACRA.init(this, ACRA.getNewDefaultConfig(this), false);
    }

    public static boolean isActivityVisible() {
        return activityVisible;
    }

    public static void activityResumed() {
        activityVisible = true;
    }

    public static void activityPaused() {
        activityVisible = false;
    }

    // Called once Globals are read from the preferences.
    public static void addCustomVariablesToACRA() {
        ACRAConfiguration config = ACRA.getConfig();
        ErrorReporter reporter = ACRA.getErrorReporter();
        // Method and report type come from the @ReportsCrashes annotation through the config; only
        // the address is supplied here.
        reporter.setReportSender(new HttpSender(config.httpMethod(), config.reportType(),
                Globals.hostStr + Constants.crashReportUrlStr, null));
        // The values are read when this runs, so later changes to Globals are not reported until
        // it runs again. Numbers are passed as strings.
        reporter.putCustomData("UserId", String.valueOf(Globals.userId));
        reporter.putCustomData("LoginId", Globals.loginId);
        reporter.putCustomData("UserName", Globals.userName);
        reporter.putCustomData("AppMode", String.valueOf(Globals.appMode));
        reporter.putCustomData("AppType", Globals.appType);
        reporter.putCustomData("AppVersion", Globals.appVersion);
        reporter.putCustomData("AppPackage", Globals.appPackage);
        reporter.putCustomData("DeviceId", Globals.deviceId);
    }
}
