/*
 * Holds the program's shared constant values: numeric message-type codes, SharedPreferences key
 * strings with their default values, intent extra keys and action names, web page names,
 * help-screen indices, unit conversion factors and the fragments used to build service addresses.
 * Every member is static and is read directly by name, and all of them except pearlHostStr are
 * final. String keys work only when the writer and the reader use the same text, so changing a
 * value cuts off anything stored or sent under the old text, while renaming a field is harmless.
 * Numeric codes are grouped by purpose, and each value appears only once within its group, but
 * different groups reuse the same small numbers, so a code means something only together with the
 * group it came from.
 */
package com.pridalor.nm.model;

/**
 * The class has no instance state and only static members, so it serves as a namespace. The int
 * fields with constant initialisers are constant variables under Java rules, which is what lets
 * the MsgType and HELP codes appear in switch case labels.
 */
public class Constants
{
    /**
     * Mobile shield codes run from 501 to 508 with no gaps. No MsgType code further down comes
     * near 501, so codes from both sets can share one switch without clashing.
     * MobileShieldMsgLogin (501) and MsgTypeLogin (26) are different values.
     */
    public static final int MobileShieldMsgLogin                = 501;
    public static final int MobileShieldMsgForgotPassword       = 502;
    public static final int MobileShieldMsgTypeProfileFields    = 503;
    public static final int MobileShieldMsgTypeProfileModify    = 504;
    public static final int MobileShieldMsgTypeHelperList       = 505;
    public static final int MobileShieldMsgTypeHelper           = 506;
    public static final int MobileShieldMsgTypeHelperDelete     = 507;
    public static final int MobileShieldMsgTypeTestApp          = 508;

    /**
     * Metres per statute mile. Dividing a distance in metres by this gives miles, for example
     * 3218.68 m / 1609.34 = 2 miles. Together with METERS_IN_KM it gives 1.60934 km per mile.
     */
    public static final float METERS_IN_MILE = 1609.34f;
    public static final float METERS_IN_KM = 1000.0f;
    /**
     * This is declared as float although the literal is an int, so 60000 is widened. The two lines
     * below then multiply in float and give 3,600,000 for an hour and 86,400,000 for a day, and
     * both products are exact in float.
     */
    public static final float MILLISECONDS_IN_MINUTE = 60000;
    public static final float MILLISECONDS_IN_HOUR = MILLISECONDS_IN_MINUTE * 60;
    public static final float MILLISECONDS_IN_DAY = MILLISECONDS_IN_HOUR * 24;
    /**
     * A fixed 365-day year with no leap day. Multiplied by MILLISECONDS_IN_DAY it gives
     * 31,536,000,000, which is above the int maximum of 2,147,483,647. Float arithmetic does not
     * wrap the way int would, but it keeps only about seven significant digits.
     */
    public static final float DAYS_IN_YEAR = 365.0f;
    /**
     * The value is miles per kilometre, whatever the name suggests: 10 km × 0.621371 = 6.21371
     * miles. It is close to 1 / 1.60934, the reciprocal of the km-per-mile ratio that the two
     * constants above give.
     */
    public static final float KILOMETERS_IN_MILES = .621371f;

    /**
     * This view id comes from the top of the int range, the same span that menuBtnIds and
     * footerBtnId use further down. Any new id taken from that span has to be checked against all
     * three.
     */
    public final static int eventViewMonthViewId = Integer.MAX_VALUE - 6;

    /**
     * Key for the total connection retry limit, whose default of 10 is on the next line. The three
     * retry settings here each pair a key string with a like-named default int: 10 total, 3
     * without cancel, and 3 seconds of wait.
     */
    public final static String SharedPreferencesMaxConnectTotalRetryCnt = "SharedPreferencesMaxConnectTotalRetryCnt";
    public final static int defaultMaxConnectTotalRetryCnt = 10;

    public final static String SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt = "SharedPreferencesMaxConnectAllowRetryWithoutCancelCnt";
    public final static int defaultMaxConnectAllowRetryWithoutCancelCnt = 3;

    public final static String SharedPreferencesConnectRetryWaitSec = "SharedPreferencesConnectRetryWaitSec";
    public final static int defaultConnectRetryWaitSec = 3;

    /**
     * Package names of four related applications, paired by app line as a Dist id and a Pros id.
     * The first one is the same string as this file's own Java package.
     */
    public final static String NaturespearlDistAppPackage              = "com.pridalor.nm";
    public final static String NaturespearlProsAppPackage              = "com.pridalor.nmprospect";

    public final static String UniveraDistAppPackage                   = "com.pridalor.univerabusiness";
    public final static String UniveraProsAppPackage                   = "com.pridalor.univeraproducts";

    /**
     * These intent and broadcast strings are plain text matched by value, so a sender and its
     * receiver must both use the constant. Every value in this block is distinct, which keeps one
     * extra from being read as another.
     */
    public final static String MSG_PHOTO_INTENT         = "messagePhotoIntent";
    public final static String MSG_GALLARY_INTENT       = "messageGallaryIntent";
    public final static String MSG_BACK_INTENT          = "messageBackIntent";
    public final static String MSG_RECEIVE_INTENT       = "messageReceiveIntent";
    public final static String MSG_PROGRESS_INTENT      = "messageProgressIntent";
    public final static String MSG_PROGRESS_TYPE        = "msgProgressType";

    public final static String MSG_PDF_FILE_READY       = "msgPdfFileReady";

    public final static String MSG_ERROR_INTENT         = "messageErrorIntent";
    public final static String MSG_MSG                  = "msgMsg";
    public final static String MSG_PHOTO_URI            = "msgPhotoUri";

    public final static String MSG_NEW_GCM              = "MSG_NEW_GCM";

    public final static String MSG_NEW_BANNER_INTENT    = "MSG_NEW_BANNER_INTENT";

    public final static String MSG_PHOTO_ADD_INTENT     = "MSG_PHOTO_ADD_INTENT";
    public final static String MSG_PHOTO_REMOVE_INTENT  = "MSG_PHOTO_REMOVE_INTENT";
    public final static String MSG_PDF_READY_FILENAME_ARG = "MSG_PDF_READY_FILENAME_ARG";

    public final static String PHOTO_GALLERY_CANCEL     = "PHOTO_GALLERY_CANCEL";

    public final static String MSG_ALERT_DELETE         = "MSG_ALERT_DELETE";
    public final static String MSG_ALERT_DELETE_ALERT_ID = "MSG_ALERT_DELETE_ALERT_ID";
    public final static String MSG_ALERT_BADGE_CHANGE   = "MSG_ALERT_BADGE_CHANGE";

    public final static String MSG_TYPE                 = "msgType";

    public final static String NAME_CHANGE_INTENT       = "nameChangeIntent";
    public final static String BACK_KEY_INTENT          = "backKeyIntent";

    /**
     * The key text is not identical to the field name. Only the text matters at run time, so any
     * change to it has to be made at every sender and receiver together.
     */
    public final static String MEMBER_SEND_INVITATION_INTENT = "MEMEBER_SEND_INVITATION_INTENT";

    public final static int MEDIA_IMAGE_REQUEST_CODE    = 203955;

    public final static String GCM_APP_ID               = "YOUR_GCM_SENDER_ID";


    /**
     * Message-type codes. MsgTypeUnknown, -1, is outside every real code, and the real codes start
     * at 1. The values are not in source order (MsgTypeReport, 3, is declared after
     * MsgTypeSpecialOffer, 4), and some numbers such as 21, 56 and 61 are unused. Before adding a
     * code, search the whole list for the value, not just the neighbouring lines.
     */
    public final static int MsgTypeUnknown           = -1;
    public final static int MsgTypeActivate           = 1;
    public final static int MsgTypeVideos             = 2;

    public final static int MsgTypeSpecialOffer       = 4;
    public final static int MsgTypeReport             = 3;
    public final static int MsgTypeInvite             = 5;
    public final static int MsgTypePushData           = 6;
    public final static int MsgTypeSendAlert          = 7;
    public final static int MsgTypeRetrieveAlert      = 8;
    public final static int MsgTypeMemberList         = 9;
    public final static int MsgTypeNewMember          = 10;
    public final static int MsgTypeEventList          = 11;
    public final static int MsgTypeNewEvent           = 12;
    public final static int MsgTypeHelperList         = 13;
    public final static int MsgTypeHelper             = 14;
    public final static int MsgTypeHelperDelete       = 15;

    public final static int MsgTypeHelperCallRequest         = 16;
    public final static int MsgTypeHelperCallRequestCancel   = 17;
    public final static int MsgTypeHelperRequestStatus       = 18;

    public final static int MsgTypeAlertList          = 19;
    public final static int MsgTypeAlertDelete        = 20;
    public final static int MsgTypeEventAttend        = 22;
    public final static int MsgTypeEventModify        = 23;
    public final static int MsgTypeProfileFields      = 24;
    public final static int MsgTypeProfileModify      = 25;
    public final static int MsgTypeLogin              = 26;
    public final static int MsgTypeInterest           = 27;
    public final static int MsgTypeInvitations        = 28;
    public final static int MsgTypePostToFacebook     = 29;
    public final static int MsgTypeRetrieveAlertBackground = 30;
    public final static int MsgTypeEventDelete        = 31;
    public final static int MsgTypeEventInvite        = 32;
    public final static int MsgTypeEventInvitees      = 33;
    public final static int MsgTypeContacts           = 34;
    public final static int MsgTypeRetrieveAlertReceipt = 35;
    public final static int MsgTypeIdToName           = 36;
    public final static int MsgTypeVideoRecipients    = 37;
    public final static int MsgTypeVideoShare         = 38;
    public final static int MsgTypeMemberNote         = 39;
    public final static int MsgTypeNewsFeedMessage    = 40;
    public final static int MsgTypeWebPage            = 41;
    public final static int MsgTypeMemberModify       = 42;
    public final static int MsgTypeForgotPassword     = 43;
    public final static int MsgTypeTemplates          = 44;
    public final static int MsgTypeTemplatePreview    = 45;
    public final static int MsgTypeNewUser            = 46;

    /**
     * Result-tracking codes take 47 to 51, and the enrolment codes follow. MsgTypeEnrollType (58)
     * and MsgTypeEnrollLicenseAgreement (59) are declared before MsgTypeMemberHistory (57), so
     * here too the value order differs from the source order.
     */
    public final static int MsgTypeResultTrackingList = 47;
    public final static int MsgTypeResultTrackingGoal = 48;
    public final static int MsgTypeRESULTTRACKING_ADD = 49;
    public final static int MsgTypeResultTrackingDel  = 50;
    public final static int MsgTypeResultTrackingStartOver = 51;
    public final static int MsgTypeEnroll             = 52;
    public final static int MsgTypeEnrollDetail       = 53;
    public final static int MsgTypeEnrollValidate     = 54;
    public final static int MsgTypeEnrollAdd          = 55;
    public final static int MsgTypeEnrollType         = 58;
    public final static int MsgTypeEnrollLicenseAgreement = 59;
    public final static int MsgTypeMemberHistory      = 57;

    // Message
    public final static int MsgTypeSmsReceipt         = 60;
    public final static int MsgTypeEULAUpdateAccept   = 62;
    public final static int MsgTypeMemberDelete       = 63;
    public final static int MsgTypeContactsToDistributors = 64;
    public final static int MsgTypeMemberChatId       = 65;
    public final static int MsgTypeMemberInfo         = 66;

    /**
     * MsgTypeMedias (72) and MsgTypeCountry (73) are the highest message codes. The chat receipt
     * and upgrade codes declared after them take the lower values 69 and 70.
     */
    public final static int MsgTypeMedias             = 72;
    public final static int MsgTypeCountry            = 73;


    // Chat
    public final static int MsgTypeChatReceipt       = 69;

    public final static int MsgTypeUpgrade           = 70;


    /**
     * This button code is 1, which is also the value of MsgTypeActivate and of
     * InvitationUndeliverable. Compare it only against values from its own group.
     */
    public final static int MapViewActivtyHomeBtn = 1;

    /**
     * Invitation states are 0, 1 and 2, with activation at 2 and the undeliverable state at 1 in
     * between. A test such as status > 0 would therefore count undeliverable invitations as well
     * as activated ones.
     */
    public final static int InvitationNotActivated = 0;
    public final static int InvitationUndeliverable = 1;
    public final static int InvitationActivated = 2;

    /**
     * This is the name of a preferences store rather than a key. Several of the key texts that
     * follow are shorter than their field names, such as UserName, LoginId, Email and SessionId,
     * so trace saved data by the text, not by the field name.
     */
    public final static String SharedPreferencesName                          = "Preferences";
    public final static String SharedPreferencesActivationComplete            = "ActivationComplete";
    public final static String SharedPreferencesAppMode                       = "AppMode";
    public final static String SharedPreferencesAlertPollingTimeOut           = "SharedPreferencesAlertPollingTimeOut";
    public final static String SharedPreferencesAlertUseServerPush            = "SharedPreferencesAlertUseServerPush";
    public final static String SharedPreferencesUserName                      = "UserName";
    public final static String SharedPreferencesLoginId                       = "LoginId";
    public final static String SharedPreferencesUserId                        = "UserId";
    public final static String SharedPreferencesUserSignature                 = "UserSignature";
    public final static String SharedPreferencesEmail                         = "Email";
    public final static String SharedPreferencesSessionId                     = "SessionId";
    public final static String SharedPreferencesAutoLoginDate                 = "SharedPreferencesAutoLoginDate";


    /**
     * First-time flags for each screen. From here down to the shop view, each key text equals its
     * field name, so a new screen can follow the same pattern as long as its text is new.
     */
    public final static String SharedPreferencesFirstTimeSendInvitationView   = "SharedPreferencesFirstTimeSendInvitationView";
    public final static String SharedPreferencesFirstTimeViewInvitationView   = "SharedPreferencesFirstTimeViewInvitationView";
    public final static String SharedPreferencesFirstTimeSendAlertView        = "SharedPreferencesFirstTimeSendAlertView";
    public final static String SharedPreferencesFirstTimeViewAlertView        = "SharedPreferencesFirstTimeViewAlertView";
    public final static String SharedPreferencesFirstTimeEnrollView           = "SharedPreferencesFirstTimeEnrollView";

    public final static String SharedPreferencesFirstTimeMemberListView       = "SharedPreferencesFirstTimeMemberListView";
    public final static String SharedPreferencesFirstTimeEventListView        = "SharedPreferencesFirstTimeEventListView";
    public final static String SharedPreferencesFirstTimeThreeWayCallListView = "SharedPreferencesFirstTimeThreeWayCallListView";
    public final static String SharedPreferencesFirstTimeShopView             = "SharedPreferencesFirstTimeShopView";

    public final static String SharedPreferencesFirstTimeSocialMediaView      = "SharedPreferencesFirstTimeSocialMediaView";
    public final static String SharedPreferencesHideInfoPage                  = "HideInfoPage";
    public final static String SharedPreferencesEventListViewIndex            = "SharedPreferencesEventListViewIndex";
    /**
     * The key text ends in Str but the field name does not. Saved values are looked up by the
     * text.
     */
    public final static String SharedPreferencesFirstTimeSendSms              = "SharedPreferencesFirstTimeSendSmsStr";

    public final static String SharedPreferenceChatSoundNo                    = "SharedPreferenceChatSoundNo";

    public final static String SharedPreferenceUnreadAlertCount               = "SharedPreferenceUnreadAlertCount";

    public final static String SharedPreferenceVersion                        = "SharedPreferenceVersion";


    /**
     * Defaults for the two alert keys SharedPreferencesAlertUseServerPush and
     * SharedPreferencesAlertPollingTimeOut. The polling default is 1 × 60 × 1000 = 60,000, which
     * is one minute if read as milliseconds.
     */
    public final static boolean defaultAlertUseServerPush     = true;
    public final static int defaultAlertPollingTimeOut        = 1 * 60 * 1000;

    /**
     * A relative page path rather than a full address, like hostUrlStr and the *_part1 strings
     * further down. It has to be joined to a base address before it can be requested.
     */
    public final static String crashReportUrlStr    = "crash-report.php";

    public final static String SharedPreferencesFirstTimeVideoListView        = "SharedPreferencesFirstTimeVideoListView";
    public final static String SharedQuickVideoId                             = "QuickVideoId";
    public final static String SharedQuickVideoVideoId                        = "QuickVideoVideoId";

    public final static String SharedPreferencesFirstTimeReportView           = "SharedPreferencesFirstTimeReportView";
    public final static String SharedPreferencesFirstTimeQuickVideoView       = "SharedPreferencesFirstTimeQuickVideoView";
    public final static String SharedPreferencesFirstTimeProfileView          = "SharedPreferencesFirstTimeProfileView";
    public final static String SharedPreferencesFirstTimeNewsFeedView         = "SharedPreferencesFirstTimeNewsFeedView";
    public final static String SharedPreferencesFirstTimeAlertListView        = "SharedPreferencesFirstTimeAlertListView";

    public final static String SharedPreferenceInvitationSendByText          = "SharedPreferenceInvitationSendByText";
    public final static String SharedPreferenceInvitationSendByEmail         = "SharedPreferenceInvitationSendByEmail";
    public final static String SharedPreferenceInvitationSendByWhatsapp      = "SharedPreferenceInvitationSendByWhatsapp";

    public final static String menuViewIntentInvitationList  = "menuViewIntentInvitationList";
    public final static String menuViewIntentNoAlertDialog   = "menuViewIntentNoAlertDialog";

    public final static String msgJsonStr = "msgJsonStr";

    /**
     * This action string starts with the app's package name, which separates it from actions of
     * other apps that follow the same package-prefix convention.
     */
    public final static String NotificationIntentAction = "com.pridalor.nm.poll";
    public final static String NotificationMessagArg    = "message";


    public final static String webViewLoadUrl         = "webScreenLoadUrl";
    public final static String webViewType            = "webScreenType";
    public final static String webViewPageName        = "webViewPageName";
    public final static String webViewHelpPageName    = "webViewHelpPageName";
    public final static String webViewFooter          = "webViewFooter";

    /**
     * These page-name values are not extra keys. They are uppercase, some contain spaces (ABOUT
     * US, DAILY MEAL PLANNER) and one contains an underscore (MEET_COACHES). Each is distinct, so
     * matching must keep case, spacing and punctuation exactly.
     */
    public final static String webViewPageNameTestimonials            = "TESTIMONIALS";
    public final static String webViewPageNameAboutUs                 = "ABOUT US";
    public final static String webViewPageNameMeetCoaches             = "MEET_COACHES";
    public final static String webViewPageNameWebVideos               = "VIDEOS";
    public final static String webViewPageNameContact                 = "CONTACT US";
    public final static String webViewPageNameHelp                    = "VIEWHELP";

    public final static String webViewPageNameRecipes                 = "SHAKE RECIPES";
    public final static String webViewPageNameMealPlan                = "MEALPLAN";

    public final static String webViewPageNameShop                    = "PRODUCTS";
    public final static String webViewPageNameMemberBenefit           = "MEMBER BENEFITS";
    /**
     * RECIPES and the earlier SHAKE RECIPES are separate values, so an exact match on one never
     * selects the other.
     */
    public final static String webViewPageNameRecipes2                = "RECIPES";
    public final static String webViewPageNameEnroll                  = "ENROLL";
    public final static String webViewPageNameReport                  = "REPORTS";

    public final static String webViewPageNameChallenge                  = "CHALLENGE";
    public final static String webViewPageNameWorkout                    = "WORKOUT";
    public final static String webViewPageNameDailyMealPlanner           = "DAILY MEAL PLANNER";
    public final static String webViewPageNameFoodChart                  = "FOOD CHART";




    public final static String webViewHtml1           = "HTML1";
    public final static String webViewExHtml1         = "EXTERNAL_HTML1";

    public final static String webViewHtml2           = "HTML2";
    public final static String webViewFragmentDetach  = "webViewFragmentDetach";

    public final static String webPageViewHtmlStr   = "webPageViewHtmlStr";
    public final static String webPageAnimateRightToLeft   = "webPageAnimateRightToLeft";

    public final static String alertsTitleFilter   = "alertsTitleFilter";

    public final static String welcomeViewMsgType       = "welcomeViewMsgType";
    public final static String welcomeViewMsgFirstName  = "welcomeViewMsgFirstName";
    public final static String welcomeViewMsgLastName   = "welcomeViewMsgLastName";
    public final static String welcomeViewMsgEMail      = "welcomeViewMsgEMail";
    public final static String welcomeViewMsgTelephone  = "welcomeViewMsgTelephone";

    public final static String infoViewMsgStr           = "infoViewMsgStr";

    public final static String memberSendMembers            = "memberSendMembers";

    /**
     * Extra keys for the member template screen. Each key text equals its field name, and the list
     * and id-list keys are separate strings.
     */
    public final static String memberTemplateVideoId                  = "memberTemplateVideoId";
    public final static String memberTemplateMemberListArray          = "memberTemplateMemberListArray";
    public final static String memberTemplateMemberIdListArray        = "memberTemplateMemberIdListArray";
    public final static String memberTemplateEventId                  = "memberTemplateEventId";
    public final static String memberTemplateTemplateId               = "memberTemplateTemplateId";
    public final static String memberTemplateViewType                 = "memberTemplateViewType";
    public final static String memberTemplateViewTemplateId           = "memberTemplateViewTemplateId";
    public final static String memberTemplateViewRemindersEnabled     = "memberTemplateViewRemindersEnabled";
    public final static String memberTemplateViewInvitationItem       = "memberTemplateViewInvitationItem";
    public final static String memberTemplateExtraCloseView           = "memberTemplateExtraCloseView";

    public final static String videoListShowShare            = "videoListShowShare";

    public final static String invitationDefaultFirstName       = "invitationDefaultFirstName";
    public final static String invitationDefaultLastName        = "invitationDefaultLastName";
    public final static String invitationDefaultEmail           = "invitationDefaultEmail";
    public final static String invitationDefaultTelephone       = "invitationDefaultTelephone";

    public final static String twitterMsgStr                    = "twitterMsgStr";
    public final static String twitterImageUriStr               = "twitterImageUriStr";

    /**
     * Keys for the special-offer settings: the text, the check interval, the pending text and how
     * long the pending text is shown. Their fallback values are the four *Default constants below.
     * The key texts drop the Str suffix that the field names carry.
     */
    public final static String specialOfferTextStr              = "specialOfferText";
    public final static String specialOfferCheckDurationStr     = "specialOfferCheckDuration";
    public final static String specialOfferPendingTextStr       = "specialOfferPendingText";
    public final static String specialOfferPendingDisplayDurationStr = "specialOfferPendingDisplayDuration";

    public final static String specialOfferStr                   = "specialOfferStr";

    public final static String specialOfferTextDefault              = "SPECIAL OFFER - CLICK HERE!";
    /**
     * 1800 seconds is 30 minutes between checks, the same span as autoLoginDefaultInSec further
     * down.
     */
    public final static int    specialOfferCheckDurationDefault     = 1800; // Sec
    public final static String specialOfferPendingTextDefault       = "Checking for special offer...";
    public final static int    specialOfferPendingDisplayDurationDefault = 2; // Sec

    public final static String SharedPreferencesResultTrackingIsSetupStr  = "SharedPreferencesResultTrackingIsSetupStr";

    // One character per HELP_* index
    public final static String helpBitArrayDefault = "00000000000000000000000000000000000000000000000000000000000000000000";
    public final static String SharedPreferenceHelpBitArrayStr            = "SharedPreferenceHelpBitArrayStr";


    /**
     * Help-screen indices, numbered 0 to 67 with each value used once. HELP_ENROLL_LICENSE_VIEW
     * (32) is declared before HELP_ENROLL_PACKAGE_OPTION_VIEW (31). For example, HELP_ALERT_VIEW
     * is 2, so its flag is the third character, at charAt(2). The default string needs at least 68
     * characters so that HELP_NO_HELP, 67, has a position.
     */
    public final static int HELP_MAIN_VIEW = 0;
    public final static int HELP_ALERT_LIST = 1;
    public final static int HELP_ALERT_VIEW = 2;

    public final static int HELP_MEMBER_LIST = 3;
    public final static int HELP_MEMBER_VIEW = 4;
    public final static int HELP_MEMBER_EDIT = 5;
    public final static int HELP_MEMBER_NOTE_EDIT = 6;
    public final static int HELP_INVITATION_RECIPIENT_INFO   = 7;
    public final static int HELP_INVITATION_PREVIEW_LIST     = 8;
    public final static int HELP_INVITATION_PREVIEW          = 9;

    public final static int HELP_INVITATION_METHOD          = 10;
    public final static int HELP_INVITATION_REMINDER        = 11;
    public final static int HELP_INVITATION_EDIT_TEMPLATE    = 12;

    public final static int HELP_HELPER_LIST                = 13;
    public final static int HELP_HELPER_ADD                 = 14;

    public final static int HELP_EVENT_LIST                 = 15;
    public final static int HELP_EVENT_VIEW                 = 16;
    public final static int HELP_EVENT_EDIT                 = 17;
    public final static int HELP_EVENT_SHARE_RECIPIENT_INFO = 18;
    public final static int HELP_EVENT_SHARE_PREVIEW_LIST   = 19;
    public final static int HELP_EVENT_SHARE_PREVIEW        = 20;
    public final static int HELP_EVENT_SHARE_METHOD         = 21;
    public final static int HELP_EVENT_SHARE_REMINDER       = 22;
    public final static int HELP_EVENT_SHARE_EDIT_TEMPLATE  = 23;
    public final static int HELP_EVENT_TITLE_EDIT           = 24;
    public final static int HELP_EVENT_DESCRIPTION_EDIT     = 25;

    public final static int HELP_REPORT_VIEW                = 26;
    public final static int HELP_ENROLL_WEB_VIEW            = 27;
    public final static int HELP_ENROLL_TYPE_LIST           = 28;

    public final static int HELP_ENROLL_PACKAGE_LIST        = 29;
    public final static int HELP_ENROLL_PACKAGE_VIEW        = 30;
    public final static int HELP_ENROLL_LICENSE_VIEW        = 32;
    public final static int HELP_ENROLL_PACKAGE_OPTION_VIEW = 31;
    public final static int HELP_ENROLL_SPONSOR_EDIT        = 33;

    public final static int HELP_ENROLL_NAME_EDIT           = 34;
    public final static int HELP_ENROLL_ADDRESS_EDIT        = 35;
    public final static int HELP_ENROLL_TAXID_EDIT          = 36;
    public final static int HELP_ENROLL_CC_EDIT             = 37;

    public final static int HELP_ENROLL_SIGNATURE_EDIT      = 38;
    public final static int HELP_VIDEO_LIST                  = 39;
    public final static int HELP_VIDEO_VIEW                  = 40;

    public final static int HELP_VIDEO_SHARE_RECIPIENT_INFO = 41;
    public final static int HELP_VIDEO_SHARE_PREVIEW_LIST   = 42;
    public final static int HELP_VIDEO_SHARE_PREVIEW        = 43;
    public final static int HELP_VIDEO_SHARE_METHOD         = 44;
    public final static int HELP_VIDEO_SHARE_REMINDER       = 45;

    public final static int HELP_VIDEO_SHARE_EDIT_TEMPLATE  = 46;
    public final static int HELP_QUICK_VIDEO_VIEW           = 47;

    public final static int HELP_PRODUCT_VIEW               = 48;
    public final static int HELP_CONTACT_VIEW               = 49;
    public final static int HELP_PROFILE_EDIT               = 50;
    public final static int HELP_LOGOUT_VIEW                = 51;

    public final static int HELP_WEIGHT_PROGRESS_MAIN       = 52;
    public final static int HELP_WEIGHT_PROGRESS_LIST       = 53;
    public final static int HELP_WEIGHT_PROGRESS_VIEW       = 54;
    public final static int HELP_WEIGHT_PROGRESS_EDIT       = 55;
    public final static int HELP_WEIGHT_SHAKE_RECIPE_LIST   = 56;

    public final static int HELP_WEIGHT_FOOD_CHART_VIEW     = 57;
    public final static int HELP_WEIGHT_MEAL_PLANNER_VIEW   = 58;
    public final static int HELP_NEWS_FEED_VIEW            = 59;
    public final static int HELP_BENEFIT_VIEW               = 60;
    public final static int HELP_ABOUT_US_VIEW              = 61;

    public final static int HELP_TESTIMONIAL_VIEW           = 62;
    public final static int HELP_PRESENTATION_VIEW          = 63;
    public final static int HELP_MEMBER_SHARE           = 64;
    public final static int HELP_PRODUCT_BROCHURE           = 65;
    public final static int HELP_SUBMAIN_VIEW               = 66;

    /**
     * This is the highest index. A help screen numbered above 67 would also need the default
     * string to be long enough to reach that position.
     */
    public final static int HELP_NO_HELP                = 67;

    public final static int HELPER_CALL_STATUS_DEFAULT_DELAY  = 10;


    public final static int defaultMaxPhotoSize        = 720;
    public final static String DeviceType            = "Android";

    // Video
    public final static String youTubeUrl              = "http://youtu.be/";
    /**
     * Prefix and suffix placed around a video id: joined as prefix + id + suffix, they give an
     * image path ending in 0.jpg. youTubeUrl above is a separate short-link prefix that takes the
     * same id.
     */
    public final static String youTubeThumbnailURL_1              = "http://img.youtube.com/vi/";
    public final static String youTubeThumbnailURL_2              = "/0.jpg";

    //-----------------
    // Business Logic constants
    public final static String BroadcastTypeAlertMsg     = "BroadcastTypeAlertMsg";
    public final static String BroadcastTypePendingAlerts = "BroadcastTypePendingAlerts";

    public final static String GetLocationDurationDefaultInSecStr   = "GetLocationDurationDefaultInSecStr";
    /**
     * 600 seconds is 10 minutes. The key string for it is on the line above, and the wait default
     * below, 60 seconds, is one minute.
     */
    public final static int    getLocationDurationDefaultInSec      = 600;

    public final static String MaxTimeWaitForLocationServicesSecStr = "MaxTimeWaitForLocationServicesSec";
    public final static int    DefaultMaxTimeWaitForlocationServicesSec = 60;



    public final static int HttpTimeout = 30000;

    /**
     * Its text, PendingAlerts, is not the same as the text of BroadcastTypePendingAlerts. The two
     * are separate values even though their names look alike.
     */
    public final static String BroadcastType          = "PendingAlerts";

    /**
     * Two distinct endpoint page names rather than full addresses. Which one a request uses
     * decides the page it reaches on the host.
     */
    public final static String hostUrlStr = "api.php";
    public final static String pearlHostUrlStr = "api-v1.0.php";

    public final static String autoLoginDefaultInSecStr  = "AutoLoginDefaultInSec";

    /**
     * Each part1/part2 pair splits a query string. Part1 ends in Signature=, so the signature
     * value goes right after it, then part2 and the user id, giving
     * page?Signature=<sig>&UserId=<id>. The free-sample and products pairs below follow the same
     * layout.
     */
    public final static String helpUrlStr_part1 = "contact.php?Signature=";
    public final static String helpUrlStr_part2 = "&UserId=";

    public final static String freeSampleUrlStr_part1 = "free-sample.php?Signature=";
    public final static String freeSampleUrlStr_part2 = "&UserId=";


    public final static String productsUrlStr_part1 = "products.php?Signature=";
    public final static String productsUrlStr_part2 = "&UserId=";

    public final static int autoLoginDefaultInSec = 30 * 60; // 30 minutes


    public final static String SharedPreferenceMediaGridCellCacheSize = "SharedPreferenceMediaGridCellCacheSize";

    // Service
    public static String pearlHostStr = "https://api.appvendor.example/apps/mobileapp/";


    /**
     * Full service addresses that end in SessionId=, so the session id is appended directly to
     * them. They spell out the same host text as pearlHostStr instead of referring to it, and
     * pearlHostStr is the only field here that is not final, so reassigning it at run time leaves
     * these three unchanged.
     */
    public final static String enrollServiceName        = "https://api.appvendor.example/apps/mobileapp/enroll-v1.0?SessionId=";
    public final static String shopServiceName          = "https://api.appvendor.example/apps/mobileapp/shop-v1.0?SessionId=";
    public final static String specialOfferServiceName  = "https://api.appvendor.example/apps/mobileapp/specialoffer-v1.0?SessionId=";

    public final static String SharedPreferenceAppStoreUrlStr             = "SharedPreferenceAppStoreUrlStr";
    public final static String SharedPreferenceBannerArrayStr             = "SharedPreferenceBannerArrayStr";
    public final static String SharedPreferenceEnrollByServer             = "SharedPreferenceEnrollByServer";

    public final static String SharedPreferenceFirstTimeYouTubeUpdateAlert   = "SharedPreferenceFirstTimeYouTubeUpdateAlert";
    public final static String SharedPreferenceFlipPhoto                     = "SharedPreferenceFlipPhoto";

    /**
     * The key text spells Track while the field name spells Trasck. Saved values are found by the
     * text.
     */
    public final static String SharedPreferenceWeightTrasckLanguage     = "SharedPreferenceWeightTrackLanguage";

    public final static int splashViewDelay                     = 3 * 1000; // In milliseconds

    public final static int[] menuBtnIds = new int[]{
            Integer.MAX_VALUE - 1,Integer.MAX_VALUE - 2,Integer.MAX_VALUE - 3,Integer.MAX_VALUE - 4,Integer.MAX_VALUE - 5,
            Integer.MAX_VALUE - 6,Integer.MAX_VALUE - 7,Integer.MAX_VALUE - 8,Integer.MAX_VALUE - 9,Integer.MAX_VALUE -10,
            Integer.MAX_VALUE -11,Integer.MAX_VALUE -12,Integer.MAX_VALUE -13,Integer.MAX_VALUE -14,Integer.MAX_VALUE -15};

    /**
     * This is Integer.MAX_VALUE itself, one above the first menu id, MAX_VALUE - 1. The fifteen
     * menuBtnIds run down to MAX_VALUE - 15, and none of them equals this id.
     */
    public final static int footerBtnId                     = Integer.MAX_VALUE;

    /**
     * A sentinel of -1, the same value as MsgTypeUnknown. It lies outside the positive message
     * codes, so it cannot be mistaken for one of them.
     */
    public final static int EVENTLIST_MSG_NOT_SET = -1;

    public final static String awsCognitoKey = "YOUR_AWS_COGNITO_IDENTITY_POOL_ID";

}
