/*
 * Shows a list of videos of one content type in a list fragment and plays the video the user taps.
 * The type, viewer list and title are kept in the fragment arguments. On the first resume after
 * each view creation, the fragment sends a VideosMessage request, sometimes after a one-time info
 * panel. Replies arrive as local broadcasts on three actions, which are registered in onCreateView
 * and unregistered in onDestroyView; successful type 2 replies are parsed by handleMsg into
 * videoList and a new adapter. A tap hands the row's player methods to startVideo, and
 * onActivityResult replays a failed API play with the fallback method.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.VideoListItem;
import com.pridalor.nm.model.message.VideosMessage;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * State lives in two places: the argument bundle written by init, and the fields below, which
 * onCreateView resets and handleMsg refills from each type 2 reply.
 */
public class VideoListView extends ExtListFragment {

    /**
     * onListItemClick looks up the tapped position directly in this list, so its order is the
     * order the rows are clicked in.
     */
    public ArrayList<VideoListItem> videoList = new ArrayList<>();
    /**
     * True only when a type 2 reply has RemindersEnabled equal to 1; a missing field or any other
     * value gives false.
     */
    public boolean remindersEnabled;
    public boolean displayShareButton;
    /**
     * Set in onCreateView and cleared by the first onResume, so the list request goes out once per
     * created view, not on every return to the fragment.
     */
    boolean firstOnResume;
    Typeface font;
    /**
     * Stays true unless a reply carries ProfileExists equal to 0.
     */
    boolean profileExists;
    /**
     * Null means the last reply had no usable Languages array, which is kept apart from an empty
     * list.
     */
    ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    HashMap<StringSerializable, StringSerializable> defaultLanguage;
    final List<Boolean> reminderScheduleDateTimesExists = new ArrayList<>();
    final List<Boolean> reminderScheduleDateTimesExistsSelected = new ArrayList<>();
    final List<String> recipientsFullName = new ArrayList<>();
    final List<String> recipientsFullNameSelected = new ArrayList<>();
    static List<Integer> recipients = new ArrayList<>();
    Integer reminderScheduleDateTimeIndex = 0;

    /**
     * Builds the fragment and fills its arguments through init before it is attached, because
     * setArguments is not allowed once the fragment's state has been saved.
     */
    public static VideoListView newInstance(String typeArg, ArrayList<String> viewersArg, String titleArg) {
        VideoListView v = new VideoListView();
        v.init(typeArg, viewersArg, titleArg);
        return v;
    }

    /**
     * Packs the type, viewers and title into a new Bundle, and always sets isPresentation to false
     * here.
     */
    public void init(String typeArg, ArrayList<String> viewersArg, String titleArg){
        Bundle args = new Bundle();
        args.putString("type", typeArg);
        args.putStringArrayList("viewers", viewersArg);
        args.putString("title", titleArg);
        args.putBoolean("isPresentation",false);
        setArguments(args);
    }

    public String getType(){
        // Falls back to an empty string when no type was stored, so the equals checks in
        // onCreateView never see null and an unknown type ends up using the title.
        return getArguments().getString("type", "");
    }

    public Boolean getIsPresentation(){
        return getArguments().getBoolean("isPresentation", false);
    }

    public String getTitle(){
        return getArguments().getString("title", "");
    }

    public List<String> getViewers(){
        // Returns null when no viewer list was stored, which is why onSaveInstanceState checks
        // before looping.
        return getArguments().getStringArrayList("viewers");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes into the shared "Preferences" file rather than outState. Viewers are stored under
        // numbered keys; for example ["a","b"] becomes VideoListViewers0="a" and
        // VideoListViewers1="b".
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The value stored under VideoListType is the title argument, not the type argument.
        editor.putString("VideoListType", getTitle());
        editor.putBoolean("IsPresentation", getIsPresentation());

        int index = 0;
        if(getViewers() != null) {
            for (String s : getViewers()) {
                editor.putString("VideoListViewers" + Integer.toString(index), s);
                index++;
            }
        }

        // commit writes to disk synchronously before the state save returns.
        editor.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The inflated layout is kept in parentView, because onResume and handleMsg later look up
        // the info container and the empty-list text in it.
        this.parentView = inflater.inflate(R.layout.listviewvideo, container, false);

        // Send the list request only on the first resume after the view is created
        firstOnResume = true;

        // Init member variables
        remindersEnabled = false;
        // These defaults hold until a type 2 reply is parsed, so a recreated view does not keep
        // values from the earlier one.
        profileExists = true;
        displayShareButton = true;
        languages = null;
        defaultLanguage = null;

        // Get font
        font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

        // Start log
        Globals.currentActivity.analyticLog("VID start");

        // Get content type
        Bundle bundle = getArguments();

        // Set up color bar
        View header1 = parentView.findViewById(R.id.videoheader);
        // The toolbar drawable is used only when the UseImageForToolbar resource flag is on;
        // otherwise the header keeps its background from the layout.
        if(getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
        }

        // Set up help button tag
        ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
        // The help tag is a help-page id taken from an integer resource, and it differs between
        // presentation and video-list mode; both views must exist before they are tagged.
        if(buttonHelp != null && buttonTouchHelp != null) {
            if(getIsPresentation()) {
                buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
                buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
            } else {
                buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
                buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
            }
        }

        // Set up no videos message
        TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
        emptyText.setTypeface(font, 0);
        emptyText.setTextSize(18);

        // Set up video back button
        final Button backBtn = (Button) parentView.findViewById(R.id.videoButtonMainMenuSubMainList);
        // Touch down only swaps in the pressed drawable; the normal drawable comes back and
        // backBtnCB runs on touch up.
        backBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View v, MotionEvent event) {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View v, MotionEvent event) {
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                backBtnCB();
                return true;
            }
        });

        // Set up title
        TextView tv = (TextView) parentView.findViewById(R.id.videonameSubMainListTV);
        // The codes "p", "t" and "v" map to fixed titles; any other type, including the empty
        // default, shows the title argument.
        if(getType().equals("p")) {
            tv.setText(getString(R.string.PRESENTATIONS));
        } else if(getType().equals("t")) {
            tv.setText(getString(R.string.TRAINING));
        } else if(getType().equals("v")) {
            tv.setText(getString(R.string.VIDEOS));
        } else if(getTitle() != null) {
            tv.setText(getTitle());
        }
        tv.setTypeface(font);

        // Set up broadcast receiver
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        // Each receiver object registered here is unregistered in onDestroyView, so every created
        // view holds exactly one registration per action.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

        // Set up progress broadcast receiver
        IntentFilter iff1 = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);

        // Set up error broadcast receiver
        IntentFilter iff2 = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The check runs only once per created view.
        if(firstOnResume) {
            firstOnResume = false;

            // Handle first time if first time and info page not disabled
            if(Globals.firstTimeVideoListView && !Globals.hideInfoPage) {
                // Create view
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final RelativeLayout firstTimeRL = (RelativeLayout)parentView.findViewById(R.id.videoViewSubMainListRL);
                final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
                TextView tv = (TextView)firstTimeV.findViewById(R.id.infoLblId);
                tv.setTypeface(font, Typeface.BOLD);
                tv.setTextSize(18);
                tv.setText(getString(R.string.INFO_VIEW_VIDEOS_MSG));
                firstTimeRL.addView(firstTimeV);

                // Manage first time continue
                final Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
                // Continue saves the flag as false in both preferences and Globals, so later views
                // skip the panel. It then removes the panel and sends the same request the else
                // branch sends.
                btn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Disable first time
                        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("SharedPreferencesFirstTimeVideoListView", false);
                        Globals.firstTimeVideoListView = false;
                        editor.commit();

                        // Hide view
                        firstTimeRL.removeView(firstTimeV);

                        // Send video list message
                        VideosMessage.send(getType(), getViewers());
                    }
                });
            } else {
                // Send video list message
                VideosMessage.send(getType(), getViewers());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // Request code 1 matches startInYouTubeAPI. A play counts as failed only when the player
        // activity returns RESULT_OK with an onError extra.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK && i.hasExtra("onError")){
            // Handle failed YouTube Android API playing
            String thumbnailId = i.getStringExtra("YOUTUBE_VIDEO_ID");
            Types.YouTubePlayerType androidMethodOnError = Types.YouTubePlayerType.of(i.getStringExtra("YOUTUBE_ERROR_METHOD"));

            // The fallback method is passed as both the primary and the fallback method. For
            // example, a fallback of YOUTUBE_PLAYER_EXT_HTML goes straight to startInExtHtml.
            startVideo(thumbnailId, androidMethodOnError, androidMethodOnError);
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Get video list item
        VideoListItem videoListItem = videoList.get(position);

        // Start video by method
        startVideo(videoListItem.thumbnailId, videoListItem.androidMethod, videoListItem.androidMethodOnError);
    }

    /**
     * Any method without a case of its own, including YOUTUBE_PLAYER_API, which rows get by
     * default, takes the default branch into startInYouTubeAPI.
     */
    private void startVideo(String thumbnailId, Types.YouTubePlayerType method, Types.YouTubePlayerType methodOnError) {
        // Play video by method
        switch(method) {
            case YOUTUBE_PLAYER_EXT_APP:
                // Opens the watch URL with a plain ACTION_VIEW, so Android picks whichever app
                // handles it.
                String url = "http://www.youtube.com/watch?v=" + thumbnailId;
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;
            case YOUTUBE_PLAYER_EXT_HTML:
                startInExtHtml(thumbnailId);
                break;
            case YOUTUBE_PLAYER_INT_HTML:
                startInIntHtml(thumbnailId);
                break;
            default:
                startInYouTubeAPI(thumbnailId, methodOnError);
                break;
        }
    }

    private void startInYouTubeAPI(final String thumbnailId, final Types.YouTubePlayerType methodOnError) {
        int versionCode = YouTubeIntents.getInstalledYouTubeVersionCode(getActivity());

        // The player activity is used only when the YouTube app is installed with a version code
        // of at least 4216; otherwise the video opens through the vnd.youtube intent instead.
        if(YouTubeIntents.isYouTubeInstalled(getActivity()) && versionCode >= 4216) {
            Intent intent = new Intent(getActivity(), VideoViewActivity.class);
            intent.putExtra("YOUTUBE_VIDEO_ID", thumbnailId);
            // The fallback method goes out as a string so that onActivityResult can rebuild it
            // with YouTubePlayerType.of when the player reports an error.
            intent.putExtra("YOUTUBE_ERROR_METHOD", methodOnError.getString());
            startActivityForResult(intent, 1);
        } else {
            startInExtHtml(thumbnailId);
        }
    }

    private void startInExtHtml(final String thumbnailId) {
        // The vnd.youtube scheme targets an app that handles it; the extra carries
        // Globals.quickVideoId, not the id being played.
        final Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + thumbnailId));
        intent.putExtra("VIDEO_ID", Globals.quickVideoId);

        // Without a resolving activity, startActivity would throw, so the install message is shown
        // instead.
        if (isCallable(intent)) {
            // The first time, the update message is shown and the video starts only after OK is
            // tapped. The choice is saved so later plays start at once.
            if (Globals.firstTimeYouTubeUpdateAlert) {
                Lib.ShowAlertDialog(getActivity(), null,
                        getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE), getString(R.string.OK_LBL),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View alertDialog) {
                                // Disable displaying YouTube alert
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                editor.commit();

                                // Dismiss dialog
                                Dialog dialog = (Dialog)alertDialog.getTag();
                                dialog.cancel();

                                // Start video
                                startActivity(intent);
                            }
                        }
                );
            } else {
                startActivity(intent);
            }
        } else {
            // Show install youtube error message
            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE));
        }
    }

    private void startInIntHtml(final String thumbnailId) {
        // Internal playing does nothing
    }

    private Boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities that accept the default category, which is what
        // an implicit startActivity needs.
        List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    private BroadcastReceiver onMsgReceive=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Only message types 2 and 38 are handled; a missing type reads as -1 and is ignored.
            int msgType = intent.getIntExtra("msgType", -1);
            if(msgType == 2 || msgType == 38) {
                try {
                    // The progress indicator is removed before parsing, so it goes away even if
                    // the payload is missing or is not valid JSON.
                    Lib.RemoveProgress();

                    String jsonStr = intent.getStringExtra("msgMsg");
                    if(jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                } catch (Exception e) {}
            }
        }
    };

    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int msgType = intent.getIntExtra("msgType", -1);
            try {
                if(msgType == 2 || msgType == 38) {
                    // When no progress type is sent, PROGRESS_RETRY2 is used; every value other
                    // than PROGRESS_RETRY1 also shows the second retry view.
                    Types.ProgressViewType progressType =
                            Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));

                    if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    } else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
            } catch (Exception e) {}
        }
    };

    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            int msgType = intent.getIntExtra("msgType", -1);
            try {
                // Uses the same type filter as the other receivers, so errors for other requests
                // leave this screen alone.
                if(msgType == 2 || msgType == 38) {

                    // Show the error only while the activity is visible, otherwise defer it
                    if(NmApplication.isActivityVisible()) {

                        // Remove progress dialog
                        Lib.RemoveProgress();

                        // Show error
                        Lib.ShowErrorAlertDialog(null, false);
                    } else {
                        pendingPop = true;
                    }
                }
            } catch (Exception e) {}
        }
    };

    /**
     * Status is required. Text is optional: it stays null when absent and is only used when Status
     * is not 1.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {
        if(responseObj != null) {
            try {
                int status = responseObj.getInt("Status");

                String text = null;
                try {
                    text = responseObj.getString("Text");
                } catch (JSONException e) {}

                // Any status other than 1 shows the Text message, or the standard network error
                // when Text is missing.
                if (status == 1) {
                    // A successful type 38 reply is accepted with nothing else done here; only
                    // type 2 carries the video list.
                    if (msgType == 2) {
                        try {
                            remindersEnabled = false;
                            try {
                                int reminderEnabledInt = responseObj.getInt("RemindersEnabled");
                                if (reminderEnabledInt == 1) {
                                    remindersEnabled = true;
                                }
                            } catch (JSONException e) {
                                remindersEnabled = false;
                            }

                            // Get videos
                            JSONArray array = responseObj.getJSONArray("Videos");
                            videoList.clear();
                            for (int i = 0; i < array.length(); i++) {

                                JSONObject row = array.getJSONObject(i);

                                VideoListItem videoListItem = new VideoListItem();
                                videoList.add(videoListItem);

                                videoListItem.title = row.getString("Title");
                                videoListItem.length = row.getString("Length");
                                videoListItem.thumbnailId = row.getString("Id");
                                videoListItem.videoId = row.getInt("VideoId");
                                videoListItem.shareDisabled = false;
                                // ShareDisabled 0 gives false and 1 gives true; any other number
                                // keeps the false set just above.
                                if (row.getInt("ShareDisabled") == 0) {
                                    videoListItem.shareDisabled = false;
                                } else if (row.getInt("ShareDisabled") == 1) {
                                    videoListItem.shareDisabled = true;
                                }

                                videoListItem.androidMethod = Types.YouTubePlayerType.YOUTUBE_PLAYER_API;
                                // isNull is true both when the key is missing and when it holds
                                // JSON null, so either case keeps the YOUTUBE_PLAYER_API default;
                                // the fallback below likewise defaults to YOUTUBE_PLAYER_INT_HTML.
                                if (!row.isNull("AndroidMethod")) {
                                    videoListItem.androidMethod = Types.YouTubePlayerType.of(row.getString("AndroidMethod"));
                                }

                                videoListItem.androidMethodOnError = Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML;
                                if (!row.isNull("AndroidMethodOnError")) {
                                    videoListItem.androidMethodOnError = Types.YouTubePlayerType.of(row.getString("AndroidMethodOnError"));
                                }
                            }
                            // Videos are cleared before the rows are read, so a second type 2
                            // response replaces the first ones.
                            setListAdapter(new VideosListAdapter(VideoListView.this));

                            // The empty-list text is turned visible here only when the reply has
                            // zero videos.
                            if (videoList.size() == 0) {
                                TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
                                emptyText.setVisibility(View.VISIBLE);
                            }

                            // Get if profile exists
                            profileExists = true;
                            try {
                                if (responseObj.getInt("ProfileExists") == 0) {
                                    profileExists = false;
                                }
                            } catch (JSONException e) {
                                profileExists = true;
                            }

                            // Get languages
                            try {
                                // Each language object becomes a map of key to string value; for
                                // example [{"Code":"en","Name":"English"}] gives one map, Code to
                                // en and Name to English.
                                JSONArray jsonArray = responseObj.getJSONArray("Languages");
                                languages = new ArrayList<>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);

                                    HashMap<StringSerializable, StringSerializable> hm = new HashMap<>();
                                    languages.add(hm);

                                    Iterator<String> iter = jsonObj.keys();
                                    while (iter.hasNext()) {
                                        StringSerializable key = new StringSerializable(iter.next());
                                        StringSerializable value = new StringSerializable("");
                                        try {
                                            value = new StringSerializable((String) jsonObj.get(key.str));
                                        } catch (JSONException e) {
                                        }
                                        hm.put(key, value);
                                    }
                                }
                            } catch (JSONException e) {
                                // A missing or malformed Languages array sets the field back to
                                // null, so an earlier reply's list is not kept.
                                languages = null;
                            }

                            // Get default language
                            try {
                                // Built the same way as one language entry; without
                                // DefaultLanguage the field becomes null.
                                JSONObject jsonObj = responseObj.getJSONObject("DefaultLanguage");
                                defaultLanguage = new HashMap<>();
                                Iterator<String> iter = jsonObj.keys();
                                while (iter.hasNext()) {
                                    StringSerializable key = new StringSerializable(iter.next());
                                    StringSerializable value = new StringSerializable("");
                                    try {
                                        value = new StringSerializable((String) jsonObj.get(key.str));
                                    } catch (JSONException e) {
                                    }
                                    defaultLanguage.put(key, value);
                                }
                            } catch (JSONException e) {
                                defaultLanguage = null;
                            }

                        } catch (JSONException e) {
                        }
                    }
                } else {
                    String msg = text;
                    if (text == null) {
                        // Standard network error
                        msg = getActivity().getString(R.string.NETWORK_ERROR_MSG);
                    }
                    Lib.ShowSimpleAlertDialog(getActivity(), msg);
                }
            } catch (JSONException e) {
                // Reached when Status is missing or not an integer. It shows the titled network
                // error dialog instead of the single-message alert that the else branch uses.
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
                        getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
            }
        }
    }


}
