/*
 * Holds the app's process-wide state in static fields: session and user identity, per-view
 * first-time flags, network and location limits, the EULA data and the menu configuration.
 * setFromSharedPreferences fills almost all of them from the private "Preferences" file and string
 * resources, so it must run before helpExistsForView, checkForUpdate or the icon loader are used.
 * Each setter updates a field and writes the matching preference key with commit, so a value
 * survives the next load. Menu icons given as URLs are first counted, then downloaded by
 * DownloadBitmapTask instances, which decrement a shared counter under a semaphore.
 */
package com.pridalor.nm.model;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.Types.InvitationMethodType;
import com.pridalor.nm.model.Types.RoleType;
import com.pridalor.nm.model.Types.UpgradeType;
import com.pridalor.nm.model.Types.ViewType;
import com.pridalor.nm.model.message.UpgradeMessage;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.view.StartupScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Globals {
	/**
	 * Read from the app_package string resource on each load, not from preferences.
	 */
	public static String appPackage = "";
	
	public static String hostStr = "";
    public static String sessionId = "";
    /**
     * Stays -1 only until setFromSharedPreferences runs, which falls back to 0 when no "UserId" is
     * stored.
     */
    public static int userId = -1;
    public static String userSignature = "";
    /**
     * Restored from the stored int through RoleType.of, so the stored form is the enum's getValue
     * number.
     */
    public static RoleType appMode = RoleType.NONE;
    public static String userName = "";
    public static String loginId = "";
    public static String deviceId = "";
    public static String appType = "";
    public static String appVersion;
    public static String sTrackingLanguage;
	/**
	 * Each first-time flag defaults to true and is reloaded from its own key during
	 * setFromSharedPreferences; nothing in this class writes them back.
	 */
	public static boolean firstTimeSendAlertView = true;
	public static boolean firstTimeSendInvitationView = true;
	public static boolean firstTimeViewInvitationView = true;
	public static boolean firstTimeViewAlertView = true;
	public static boolean firstTimeAlertListView = true;
	public static boolean firstTimeEventListView = true;
	public static boolean firstTimeMemberListView = true;
	public static boolean firstTimeProfileView = true;
	public static boolean firstTimeQuickVideoView = true;
	public static boolean firstTimeReportView = true;
	public static boolean firstTimeSocialMediaView = true;
	public static boolean firstTimeThreeWayCallListView = true;
	public static boolean firstTimeVideoListView = true;
    public static boolean firstTimeEnrollView = true;
    public static boolean firstTimeShopView = true;
    public static boolean firstTimeNewsFeedView = true;
    public static boolean firstTimeSendSms = true;
    public static boolean firstTimeYouTubeUpdateAlert = true;
    public static boolean enrollByServerB = true;
    /**
     * These three flags are only changed together by setInvitationSendByMethod, which also
     * persists them.
     */
    public static boolean isInvitationSendByMethodText;
    public static boolean isInvitationSendByMethodEmail;
    public static boolean isInvitationSendByMethodWhatsapp;
    
    public static StartupScreen currentActivity = null;

    public static boolean activationComplete = false;

    /**
     * Overwritten on load from "GetLocationDurationDefaultInSecStr", also defaulting to 600
     * seconds.
     */
    public static int maxDurationSinceLastLocationSec = 600; // in seconds; defaults to 10 minutes
    public static int maxTimeWaitForlocationServicesSec = 60;
    public static int maxPhotoSize = 720; // in pixels
    public static String appStoreUrl;

    /**
     * The three retry settings are loaded with defaults of 3 seconds wait, 10 total retries and 3
     * retries allowed without cancel.
     */
    public static int connectRetryWaitSec;
    public static int helperCallStatusDelay = 10;
    public static int maxConnectTotalRetryCnt;
    public static int maxConnectAllowRetryWithoutCancelCnt;

    public static Bitmap sGallaryBitmap = null;

    /**
     * Cache for getStatusBarHeight; 0 means not yet measured.
     */
    private static int statusBarHeight = 0;

    public static GeoLocation currentLocation = new GeoLocation();

    public static ViewType eventListViewType = ViewType.VIEW_MONTH;

    public static boolean hideInfoPage = false;
    /**
     * 60000 ms is 60 seconds, the same default used when loading the stored value.
     */
    public static long alertPollingTimeOutInMs = 60000;
    public static boolean alertUseServerPush = true;
    public static String quickVideoId = "";
    public static int quickVideoVideoId = 0;

    public static Dialog notificationDialog = null;

	/**
	 * reminderButtonToDays, reminderButtonDefaults and reminderButtonChoices are parallel by
	 * index: index 1 means 3 days and is on by default, while index 0 means 1 day and is off.
	 */
	public static List<Integer> reminderButtonToDays = new ArrayList<Integer>(Arrays.asList(1, 3, 7, 0));
	public static List<Boolean> reminderButtonDefaults = new ArrayList<Boolean>(Arrays.asList(false, true, false, false));
	/**
	 * Null until setFromSharedPreferences fills it with four labels from string resources.
	 */
	public static List<String> reminderButtonChoices = null;

    public static boolean sFirstTimeEnrollType = true;
    public static String sEnrollTypeCountry;
    public static String sCustomMsgTitle = "";
	public static List<Banner> sBanners = new ArrayList<Banner>();
    /**
     * Kept as a string and clamped to the range 0 to 99 by setUnreadAlertCount.
     */
    public static String sUnreadAlerts = "0";

    /**
     * A string of '0' and '1' characters indexed by view tag; read by helpExistsForView.
     */
    public static String helpBitArray;
	public static String bannersArrayStr;

    public static boolean resultTrackingIsSetup = false;
    public static TextView progressTrackerTV = null;

    public static String initialAction = null;
    
    public static boolean chatSoundNo = false;
	
	/**
	 * Null when no accepted EULA version is stored; otherwise holds the five AcceptEULA values
	 * keyed by their preference names.
	 */
	public static Map<String, Object> eulaDict = null;
	
    // autologin start
	
    public static Calendar autoLoginDate;
    
    // autologin end
    
    public static final int REQUEST_SHARE_FACEBOOK = 2;
	public static final int REQUEST_SELECT_PICTURE = 3;
	public static final int REQUEST_TAKE_PHOTO = 1;

    public static String sWeightCurrentPhotoPath;
    public static String sCurrentPhotoPath = "";
	public static boolean sFlipPhoto = false;

    public static int mediaGridCellCacheSize;

    /**
     * Parsed from the raw app_menu resource; its "main" array holds rows of items and its "menu"
     * array holds items directly.
     */
    public static JSONObject appMenus = null;
    
    /**
     * Number of menu icons still to download; incremented by the counting pass and decremented by
     * each finished DownloadBitmapTask.
     */
    private static int loadUrlIconsCnt;
    /**
     * One fair permit, so decrements from concurrent background tasks happen one at a time.
     */
    private static Semaphore loadUrlIconsS;

	public static void setFromSharedPreferences(Context context) {
        Globals.appPackage = context.getString(R.string.app_package);
        // ANDROID_ID can be null, so it is replaced by an empty string to keep later string use
        // from failing.
        Globals.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (Globals.deviceId == null) {
            Globals.deviceId = "";
        }
        Globals.appType = context.getString(R.string.app_type);
		// A failed package lookup is swallowed, leaving appVersion as it was, which is null on the
		// first call.
		try {
	         PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
	         Globals.appVersion = info.versionName;
	        } catch (Exception e) {}

    	SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	 
    	Globals.sTrackingLanguage = settings.getString("SharedPreferenceWeightTrackLanguage", null);

        Globals.sessionId = settings.getString("SessionId", "");
        Globals.userName = settings.getString("UserName", "");
        Globals.loginId = settings.getString("LoginId", "");
        Globals.appMode = RoleType.of(settings.getInt("AppMode", RoleType.NONE.getValue()));
        Globals.userSignature = settings.getString("UserSignature", "");
        Globals.userId = settings.getInt("UserId", 0);
        Globals.activationComplete = settings.getBoolean("ActivationComplete", false);
        
        Globals.firstTimeSendAlertView = settings.getBoolean("SharedPreferencesFirstTimeSendAlertView", true);
        Globals.firstTimeSendInvitationView = settings.getBoolean("SharedPreferencesFirstTimeSendInvitationView", true);
        Globals.firstTimeViewInvitationView = settings.getBoolean("SharedPreferencesFirstTimeViewInvitationView", true);
        Globals.firstTimeViewAlertView = settings.getBoolean("SharedPreferencesFirstTimeViewAlertView", true);
        Globals.firstTimeAlertListView = settings.getBoolean("SharedPreferencesFirstTimeAlertListView", true);
        Globals.firstTimeEventListView = settings.getBoolean("SharedPreferencesFirstTimeEventListView", true);
        Globals.firstTimeMemberListView = settings.getBoolean("SharedPreferencesFirstTimeMemberListView", true);
        Globals.firstTimeProfileView = settings.getBoolean("SharedPreferencesFirstTimeProfileView", true);
        Globals.firstTimeQuickVideoView = settings.getBoolean("SharedPreferencesFirstTimeQuickVideoView", true);
        Globals.firstTimeReportView = settings.getBoolean("SharedPreferencesFirstTimeReportView", true);
        Globals.firstTimeSocialMediaView = settings.getBoolean("SharedPreferencesFirstTimeSocialMediaView", true);
        Globals.firstTimeThreeWayCallListView = settings.getBoolean("SharedPreferencesFirstTimeThreeWayCallListView", true);
        Globals.firstTimeVideoListView = settings.getBoolean("SharedPreferencesFirstTimeVideoListView", true);
        Globals.firstTimeEnrollView = settings.getBoolean("SharedPreferencesFirstTimeEnrollView", true);
        Globals.firstTimeShopView = settings.getBoolean("SharedPreferencesFirstTimeShopView", true);
        Globals.firstTimeNewsFeedView = settings.getBoolean("SharedPreferencesFirstTimeNewsFeedView", true);
        Globals.firstTimeSendSms= settings.getBoolean("SharedPreferencesFirstTimeSendSmsStr", true);
        Globals.firstTimeYouTubeUpdateAlert = settings.getBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", true);
        Globals.sFlipPhoto = settings.getBoolean("SharedPreferenceFlipPhoto", false);
        // The default is all zeros, so helpExistsForView returns false for every tag until a
        // string is stored.
        Globals.helpBitArray = settings.getString("SharedPreferenceHelpBitArrayStr", "00000000000000000000000000000000000000000000000000000000000000000000");
      Globals.bannersArrayStr = settings.getString("SharedPreferenceBannerArrayStr", "");
        Globals.enrollByServerB = settings.getBoolean("SharedPreferenceEnrollByServer", true);
        Globals.appStoreUrl = settings.getString("SharedPreferenceAppStoreUrlStr", "");
        Globals.chatSoundNo = settings.getBoolean("SharedPreferenceChatSoundNo", false);
        Globals.isInvitationSendByMethodText = settings.getBoolean("SharedPreferenceInvitationSendByText", false);
        Globals.isInvitationSendByMethodEmail = settings.getBoolean("SharedPreferenceInvitationSendByEmail", false);
        Globals.isInvitationSendByMethodWhatsapp = settings.getBoolean("SharedPreferenceInvitationSendByWhatsapp", false);
        Globals.mediaGridCellCacheSize = settings.getInt("SharedPreferenceMediaGridCellCacheSize", 0);

        // Going through setUnreadAlertCount clamps the stored value, rewrites it, refreshes the
        // launcher badge and broadcasts with alert id 0; a non-numeric stored string throws and is
        // ignored, leaving sUnreadAlerts unchanged.
        try {
            String unreadAlerts = settings.getString("SharedPreferenceUnreadAlertCount", "0");
            setUnreadAlertCount(context, unreadAlerts, 0);
        } catch (Exception ex) {}

        // app menu

        String appMenusStr = Lib.readTextFile(context, R.raw.app_menu);
        // If the menu JSON fails to parse, appMenus is set to null and every later loadUrlIcons
        // call returns at once.
        try {
            appMenus = new JSONObject(appMenusStr);
            // First pass only counts icons missing from internal storage; the second pass starts
            // downloads only when that count is above zero.
            Globals.loadUrlIcons(context, true);
            if (!Globals.loadUrlIconsDone()) {
                Globals.loadUrlIcons(context, false);
            }
        } catch (Exception ex) {
            appMenus = null;
        }
        // The counter is zeroed and a fresh semaphore created after the icon passes above.
        loadUrlIconsCnt = 0;
        loadUrlIconsS = new Semaphore(1,true);

		// check for EULA
		
		int acceptEULAVersion = settings.getInt("AcceptEULAVersion", -1);
		// -1 marks that no EULA has been accepted; otherwise the map is rebuilt from the stored
		// keys, with -1 as the top offset when that key is missing.
		if (acceptEULAVersion != -1) {
			String acceptEULAText = settings.getString("AcceptEULAText", "");
			String acceptEULALabel = settings.getString("AcceptEULALabel", "");
			int acceptEULALabelTopOffset = settings.getInt("AcceptEULALabelTopOffset", -1);
			String acceptEULAButtonLabel = settings.getString("AcceptEULAButtonLabel", "");
			
			Globals.eulaDict = new HashMap<String, Object>();
			Globals.eulaDict.put("AcceptEULAVersion", new Integer(acceptEULAVersion));
			Globals.eulaDict.put("AcceptEULAText", acceptEULAText);
			Globals.eulaDict.put("AcceptEULALabel", acceptEULALabel);
			Globals.eulaDict.put("AcceptEULALabelTopOffset", new Integer(acceptEULALabelTopOffset));
			Globals.eulaDict.put("AcceptEULAButtonLabel", acceptEULAButtonLabel);
		} else {
			Globals.eulaDict = null;
		}
		
        Globals.maxDurationSinceLastLocationSec = settings.getInt("GetLocationDurationDefaultInSecStr", 600);
        Globals.maxConnectAllowRetryWithoutCancelCnt = settings.getInt("SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt", 3);
        Globals.maxConnectTotalRetryCnt = settings.getInt("SharedPreferencesMaxConnectTotalRetryCnt", 10);
        Globals.connectRetryWaitSec = settings.getInt("SharedPreferencesConnectRetryWaitSec", 3);
        // A stored index of 1 is the default, converted through ViewType.of.
        Globals.eventListViewType = ViewType.of(settings.getInt("SharedPreferencesEventListViewIndex", 1));
        Globals.hideInfoPage = settings.getBoolean("HideInfoPage", false);
        Globals.maxTimeWaitForlocationServicesSec = settings.getInt("MaxTimeWaitForLocationServicesSec", 60);
        Globals.alertPollingTimeOutInMs = settings. getLong("SharedPreferencesAlertPollingTimeOut", 60000);
        Globals.alertUseServerPush = settings.getBoolean("SharedPreferencesAlertUseServerPush", true);
        Globals.quickVideoId = settings.getString("QuickVideoId", "");
        Globals.quickVideoVideoId = settings.getInt("QuickVideoVideoId", 0);
        // When no "ServerUrl" is stored, the host is the release and distro string resources
        // joined together.
        Globals.hostStr = settings.getString("ServerUrl", context.getString(R.string.host_str_release)+context.getString(R.string.host_str_distro));
        Globals.resultTrackingIsSetup = settings.getBoolean("SharedPreferencesResultTrackingIsSetupStr", false);
        // Cleared on every load so no TextView from an earlier activity is kept.
        Globals.progressTrackerTV = null;
        Globals.initialAction = settings.getString("InitialAction", null);
        Globals.reminderButtonChoices = new ArrayList<String>(Arrays.asList(
                context.getString(R.string.REMINDER_CHOICE1),
                context.getString(R.string.REMINDER_CHOICE2),
                context.getString(R.string.REMINDER_CHOICE3),
                context.getString(R.string.REMINDER_CHOICE4)
        ));

    	// autologin start
        
        long dateMS = System.currentTimeMillis()+24*3600*1000; // tomorrow: 1 day from now
        long autoLoginDateMS = settings.getLong("SharedPreferencesAutoLoginDate", dateMS);
        Globals.autoLoginDate = Calendar.getInstance();
        Globals.autoLoginDate.setTimeInMillis(autoLoginDateMS);	
        
        // Writing the date back fixes the one-day-ahead fallback on the first load; later loads
        // read this stored value instead of moving it forward again.
        SharedPreferences.Editor editor = settings.edit();
    	editor.putLong("SharedPreferencesAutoLoginDate", Globals.autoLoginDate.getTimeInMillis());
    	editor.commit();
    	
    	// autologin end
    }

    /**
     * Maps the chosen method onto the three send flags, e.g. BOTH sets text and email and
     * WHATSAPPBOTH sets email and WhatsApp; any other value leaves the flags as they are but still
     * writes them to preferences.
     */
    public static void setInvitationSendByMethod(Context context, InvitationMethodType invitationMethod) {
    	SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();

        if (invitationMethod == InvitationMethodType.BOTH) {
            Globals.isInvitationSendByMethodText = true;
            Globals.isInvitationSendByMethodEmail = true;
            Globals.isInvitationSendByMethodWhatsapp = false;
        } else if (invitationMethod == InvitationMethodType.WHATSAPPBOTH) {
            Globals.isInvitationSendByMethodText = false;
            Globals.isInvitationSendByMethodEmail = true;
            Globals.isInvitationSendByMethodWhatsapp = true;
        } else if (invitationMethod == InvitationMethodType.EMAIL) {
            Globals.isInvitationSendByMethodText = false;
            Globals.isInvitationSendByMethodEmail = true;
            Globals.isInvitationSendByMethodWhatsapp = false;
        } else if (invitationMethod == InvitationMethodType.TEXT) {
            Globals.isInvitationSendByMethodText = true;
            Globals.isInvitationSendByMethodEmail = false;
            Globals.isInvitationSendByMethodWhatsapp = false;
        } else if (invitationMethod == InvitationMethodType.WHATSAPP) {
            Globals.isInvitationSendByMethodText = false;
            Globals.isInvitationSendByMethodEmail = false;
            Globals.isInvitationSendByMethodWhatsapp = true;
		}
		
    	editor.putBoolean("SharedPreferenceInvitationSendByText", Globals.isInvitationSendByMethodText);
    	editor.putBoolean("SharedPreferenceInvitationSendByEmail", Globals.isInvitationSendByMethodEmail);
        editor.putBoolean("SharedPreferenceInvitationSendByWhatsapp", Globals.isInvitationSendByMethodWhatsapp);
    
        editor.commit();
    }
    
    /**
     * Measures once through Lib and caches the result; if the measurement returns 0 it is taken
     * again on the next call.
     */
    public static int getStatusBarHeight(Activity activity) {
    	if (Globals.statusBarHeight == 0) {
    		Globals.statusBarHeight = Lib.getStatusBarHeight(activity);
    	}
    	return Globals.statusBarHeight;
    }
    
    /**
     * Persists the view type's int value, which setFromSharedPreferences turns back into a
     * ViewType on the next start.
     */
    public static void setEventListView(Context context, ViewType viewType) {
    	SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putInt("SharedPreferencesEventListViewIndex", viewType.getValue());
    	editor.commit();
        Globals.eventListViewType = viewType;
    }

    // autologin start
    
    public static void setAutoLoginDate(Context context, Calendar cal) {
    	SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
    	SharedPreferences.Editor editor = settings.edit();
    	editor.putLong("SharedPreferencesAutoLoginDate", cal.getTimeInMillis());
    	editor.commit();
        Globals.autoLoginDate = cal;
    }

	/**
	 * Writes only preferences; Globals.eulaDict is not changed here and picks up these values on
	 * the next setFromSharedPreferences. A missing Integer entry fails on unboxing with
	 * NullPointerException and an entry of another type fails with ClassCastException.
	 */
	public static void setAcceptEula(Context context, Map<String, Object> eulaDict) {
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putInt("AcceptEULAVersion", (Integer) eulaDict.get("AcceptEULAVersion"));
		editor.putString("AcceptEULAText", (String) eulaDict.get("AcceptEULAText"));
		editor.putString("AcceptEULALabel", (String) eulaDict.get("AcceptEULALabel"));
		editor.putInt("AcceptEULALabelTopOffset", (Integer) eulaDict.get("AcceptEULALabelTopOffset"));
		editor.putString("AcceptEULAButtonLabel", (String) eulaDict.get("AcceptEULAButtonLabel"));

		editor.commit();
	}

    public static void setAppStoreUrl(Context context, String appStoreUrl) {
        Globals.appStoreUrl = appStoreUrl;
        SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SharedPreferenceAppStoreUrlStr", appStoreUrl);
        editor.commit();
    }

    /**
     * Removing all five keys makes the next load see AcceptEULAVersion as -1 and leave eulaDict
     * null.
     */
    public static void clearAcceptEula(Context context) {
		SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.remove("AcceptEULAVersion");
		editor.remove("AcceptEULAText");
		editor.remove("AcceptEULALabel");
		editor.remove("AcceptEULALabelTopOffset");
		editor.remove("AcceptEULAButtonLabel");

		editor.commit();
		Globals.eulaDict = null;
	}

    public static void setMediaGridCellCacheSize(Context context, int mediaGridCellCacheSize) {
        Globals.mediaGridCellCacheSize = mediaGridCellCacheSize;
        SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("SharedPreferenceMediaGridCellCacheSize", mediaGridCellCacheSize);
        editor.commit();
    }

    /**
     * Parses and clamps the count: "150" becomes "99" and "-3" becomes "0", while an in-range
     * value keeps its original text, so "007" is stored as "007" but the badge gets 7. Then it
     * persists the string, sets the launcher badge and broadcasts MSG_ALERT_BADGE_CHANGE locally
     * with the AlertId extra. Non-numeric input throws NumberFormatException before any state
     * changes.
     */
    public static void setUnreadAlertCount(Context context, String unreadAlertCount, int alertId) {
        int badgeCountInt = Integer.valueOf(unreadAlertCount);
        if (badgeCountInt > 99) {
            badgeCountInt = 99;
            unreadAlertCount = String.valueOf(badgeCountInt);
        } else if (badgeCountInt < 0) {
            badgeCountInt = 0;
            unreadAlertCount = String.valueOf(badgeCountInt);
        }
        Globals.sUnreadAlerts = unreadAlertCount;
        SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SharedPreferenceUnreadAlertCount", unreadAlertCount);
        editor.commit();
        ShortcutBadger.with(context).count(Integer.valueOf(unreadAlertCount));

        Intent in = new Intent("MSG_ALERT_BADGE_CHANGE");
        in.putExtra("AlertId", new Integer(alertId));
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }

    /**
     * True only when the tag is inside the string and its character is '1': with "0010", tag 2
     * gives true and tag 4 gives false because the length is 4. A null tag fails on unboxing.
     */
    public static Boolean helpExistsForView(Integer viewTag) {
        return (Globals.helpBitArray.length() > viewTag && Globals.helpBitArray.charAt(viewTag) == '1') ? true : false;
    }

    /**
     * On the first run (no stored version) an install message is sent; when the stored version
     * differs an upgrade message is sent; an equal version sends nothing. The new version is
     * stored before the message goes out.
     */
    public static void checkForUpdate(Context context) {
        // compare shared preferences version with installed app version
        // if different, send upgrade message;
        SharedPreferences settings = context.getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        String prevVersion = settings.getString("SharedPreferenceVersion", null);
        String newVersion = Globals.appVersion;
        if (prevVersion == null) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("SharedPreferenceVersion", newVersion);
            editor.commit();
            UpgradeMessage.send(newVersion, UpgradeType.UPGRADE_TYPE_INSTALL);
        } else if (!newVersion.equals(prevVersion)) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("SharedPreferenceVersion", newVersion);
            editor.commit();
            UpgradeMessage.send(newVersion, UpgradeType.UPGRADE_TYPE_UPGRADE);
        }
    }

    /**
     * A count at or below zero counts as done, so extra decrements do not make it report pending
     * work.
     */
    public static boolean loadUrlIconsDone() {
        return ((loadUrlIconsCnt <= 0) ? true : false);
    }
    /**
     * Walks the rows of "main" and then the flat "menu" list in separate try blocks, so a missing
     * or malformed "main" does not stop the "menu" items, though an error inside one section ends
     * that section.
     */
    public static void loadUrlIcons(Context context, boolean countOnly) {
        if (appMenus == null) {
            return;
        }
        try {
            JSONObject item;

            JSONArray main = appMenus.getJSONArray("main");
            for (int i = 0; i < main.length(); i++) {
                JSONArray row = main.getJSONArray(i);
                for (int j=0; j < row.length(); j++) {
                    item = row.getJSONObject(j);
                    loadUrlIcon(context, item, countOnly);
                }
            }
        } catch (JSONException ex) {}
        try {
            JSONObject item;
            JSONArray menus = appMenus.getJSONArray("menu");
            for (int i = 0; i < menus.length(); i++) {
                item = menus.getJSONObject(i);
                loadUrlIcon(context, item, countOnly);
            }
        } catch (JSONException ex) {}
    }

    /**
     * Skips a null item, a non-URL icon or an icon whose guessed file name already exists
     * internally; otherwise it either counts the icon or starts its download. A missing "icon" key
     * throws JSONException, which is swallowed.
     */
    public static void loadUrlIcon(Context context, JSONObject item, boolean countOnly) {
        try {
            if (item == null) {
                return;
            }
            String icon = item.getString("icon");
            if (!Lib.isStringUrl(icon)) {
                return;
            }
            String fileNameStr = Lib.guessFileName(icon, null, null);
            if (!Globals.fileExistsInInternal(context, fileNameStr)) {
                if (countOnly) {
                    loadUrlIconsCnt++;
                } else {
                    Globals.DownloadBitmapFromUrl(context, icon, fileNameStr, 25);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * getFileStreamPath resolves the name inside the app's private files directory, the same place
     * openFileOutput writes downloaded icons.
     */
    public static boolean fileExistsInInternal(Context context, String fname){
        File file = context.getFileStreamPath(fname);
        return file.exists();
    }

    /**
     * Starts one asynchronous task per icon and returns at once, before the file is written.
     */
    public static void DownloadBitmapFromUrl(Context context, String DownloadUrl, String fileNameStr, int length) {
        DownloadBitmapTask downloadTask = new DownloadBitmapTask(context, DownloadUrl, fileNameStr, length);
        downloadTask.execute();
    }

    /**
     * Fetches the URL, decodes it as a bitmap and writes it as a PNG at quality 100 to the private
     * file named fileNameStr, the name loadUrlIcon checks next time. The counter is decremented
     * only on success; if decoding yields null or any step throws, the error is printed and
     * loadUrlIconsDone stays false.
     */
    public static class DownloadBitmapTask extends AsyncTask<String, Void, String> {

        Context context;
        int length;
        String urlStr;
        String fileNameStr;

        public DownloadBitmapTask(Context context, String urlStr, String fileNameStr, int length) {
            this.context = context;
            this.urlStr = urlStr;
            this.fileNameStr = fileNameStr;
            this.length = length;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            try {
                URL url = new URL(urlStr);
                Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                FileOutputStream fos = context.openFileOutput(fileNameStr, Context.MODE_PRIVATE);
                bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // Acquire blocks until the single permit is free, so two tasks finishing together
                // cannot lose a decrement.
                Globals.loadUrlIconsS.acquire();
                Globals.loadUrlIconsCnt--;
                Globals.loadUrlIconsS.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fileNameStr;
        }

        @Override
        protected void onPostExecute(String path) {
        }
    }

}
