/*
 * A list fragment that shows a media catalogue as sections of media items and lets the user narrow
 * it by country, language and a title search. onCreateView inflates the layout and registers four
 * local broadcast receivers. The first onResume sends the media request, and the reply reaches
 * handleMsg, which parses the JSON through populateMedias into filteredMediaList (what the adapter
 * shows) and mediaList (the unfiltered set that searches start from). The spinners and the search
 * box rebuild these lists and install a new MediaGridAdapter, which is handed this fragment. A
 * lock-guarded bitmap cache of thumbnails serves loadImageFromUrl and is dropped in onDestroyView
 * together with the receivers.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.google.gson.Gson;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediaCategoryItem;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.MediasItem;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.VideoListItem;
import com.pridalor.nm.model.message.MediasMessage;
import com.pridalor.nm.util.Lib;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaGridView extends ExtListFragment {

    /**
     * Creates the fragment and stores its settings in the arguments Bundle through init, which is
     * where getType, getTitle and getViewers read them back.
     */
    public static MediaGridView newInstance(String type, ArrayList<String> viewers, String title) {
        MediaGridView mediaGridView = new MediaGridView();
        mediaGridView.init(type, viewers, title);
        return mediaGridView;
    }

    /**
     * Resets every list to null, so the grid stays unbuilt until the media message handled in
     * handleMsg() arrives. The image caches and their lock are created here, and onCreateView()
     * creates any that are missing, since onDestroyView() sets the caches to null.
     */
    public void init(String type, ArrayList<String> viewers, String title) {
        // The arguments keep type, viewers and title. init always stores false for isPresentation,
        // so the presentation help tag in onCreateView is used only if the arguments are changed
        // elsewhere.
        Bundle args = new Bundle();
        args.putString("type", type);
        args.putStringArrayList("viewers", viewers);
        args.putString("title", title);
        args.putBoolean("isPresentation", false);
        this.setArguments(args);

        this.imageCacheHM = new HashMap<String, Bitmap>();
        this.imageCacheTimeHM = new HashMap<String, GregorianCalendar>();
        this.imageCachePendingA = new ArrayList<String>();
        this.imageCacheLock = new Object();

        this.mediaList = null;
        this.filteredMediaList = null;
        this.mediasCountries = null;
        this.mediasLanguages = null;
        this.mediasDefaultCountry = null;
        this.mediasDefaultLanguage = null;
        // Starts as a one-column grid. populateMedias sets it to false as soon as any category is
        // parsed.
        this.oneColumnGrid = true;
    }

    public String getType() {
        // Falls back to an empty string when no type was stored, and that value is what
        // MediasMessage.send receives in onResume.
        return this.getArguments().getString("type", "");
    }

    public Boolean getIsPresentation() { return this.getArguments().getBoolean("isPresentation", false); }

    public String getTitle() {
        return this.getArguments().getString("title", "");
    }

    /**
     * Can return null when no viewer list was stored, which is why onSaveInstanceState checks
     * before iterating.
     */
    public List<String> getViewers() {
        return this.getArguments().getStringArrayList("viewers");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The state goes to the "Preferences" shared preferences rather than into outState. The
        // title is kept under VideoListType and each viewer under an indexed key, so two viewers
        // become VideoListViewers0 and VideoListViewers1.
        SharedPreferences settings = this.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int i = 0;
        editor.putString("VideoListType", this.getTitle());
        editor.putBoolean("IsPresentation", this.getIsPresentation());
        if (this.getViewers() != null) {
            for (String viewer : this.getViewers()) {
                editor.putString("VideoListViewers"+Integer.toString(i), viewer);
                i++;
            }
        }

        // commit writes synchronously, so the values are on disk before the fragment goes on to be
        // stopped.
        editor.commit();
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resets every per-view flag, because a fragment instance can get a new view after
        // onDestroyView without init running again.
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.listviewmedia, container, false);
        // Makes the next onResume send the media request exactly once for this view.
        this.firstOnResume = true;
        this.remindersEnabled = false;
        this.profileExists = true;
        this.displayShareButton = true;
        this.languages = null;
        this.defaultLanguage = null;
        this.filteredMediaList = null;
        // Stays null until a successful media reply in handleMsg creates the map.
        this.recycleViewMap = null;
        // onDestroyView sets the three caches to null, so they are recreated here. The lock is
        // only created when missing, which means a lock that already exists is kept across views.
        if (this.imageCacheHM == null) {
            this.imageCacheHM = new HashMap<String, Bitmap>();
            this.imageCacheTimeHM = new HashMap<String, GregorianCalendar>();
            this.imageCachePendingA = new ArrayList<String>();
        }
        if (this.imageCacheLock == null) {
            this.imageCacheLock = new Object();
        }

        this.mediaIsPlaying = false;

        this.font=  Typeface.createFromAsset(this.getActivity().getAssets(), this.getActivity().getString(R.string.DefaultFont));

        // Analytics
        Globals.currentActivity.analyticLog("VID start");

        View header = parentView.findViewById(R.id.videoheader);
        if (this.getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header.setBackgroundResource(R.drawable.toolbar);
        }

        // Both help controls carry the same help-page id in their tag. The tag is set only when
        // the layout has both of them.
        ImageView buttonHelp = (ImageView)parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button)parentView.findViewById(R.id.ButtonTouchHelp);
        if (buttonHelp != null && buttonTouchHelp != null) {
            if (this.getIsPresentation()) {
                buttonHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
                buttonTouchHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_PRESENTATION_VIEW));
            } else {
                buttonHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
                buttonTouchHelp.setTag(this.getActivity().getResources().getInteger(R.integer.HELP_VIDEO_LIST));
            }
        }

        TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
        emptyText.setTypeface(this.font, Typeface.NORMAL);
        emptyText.setTextSize(18);

        TextView tv = (TextView)parentView.findViewById(R.id.videonameSubMainList2TV);
        tv.setText(this.getTitle());
        this.font=  Typeface.createFromAsset(this.getActivity().getAssets(), this.getActivity().getString(R.string.DefaultFont));
        tv.setTypeface(this.font);

        // These two buttons sit in the toolbar that the layout listener below shows above the
        // keyboard. The left one clears the search and the right one runs it.
        Button leftButton = (Button) parentView.findViewById(R.id.videokeyboardToolbarLeftEntryTouchB);
        leftButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB(v);
            }
        });

        Button rightButton = (Button) parentView.findViewById(R.id.videokeyboardToolbarRightEntryTouchB);
        rightButton.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB(v);
            }
        });

        EditText et = (EditText) parentView.findViewById(R.id.videosearchListET);
        // Only the IME search action is consumed: it returns true after filtering, and returning
        // false for any other action leaves the default handling in place.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    res = true;
                }
                return res;
            }
        });

        // handle keyboard showing/hiding here.
        // getting root view
        final View activityRootView = parentView.findViewById(R.id.videoViewSubMainList2RL);
        // Detects the soft keyboard by comparing the root view height with the bottom of the
        // visible window frame. For example, a root height of 1920 with a visible bottom of 1100
        // gives a difference of 820, which is above 50, so the keyboard counts as open and the
        // search toolbar is shown. A difference of 0 hides it again.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                //r will be populated with the coordinates of your view that area still visible.
                activityRootView.getWindowVisibleDisplayFrame(r);
                int heightOrig = activityRootView.getRootView().getHeight();
                int heightDiff = heightOrig - r.bottom;
                // The upper bound leaves out a frame whose bottom is zero or negative, where the
                // whole root height would otherwise count as keyboard.
                if (heightDiff > 50 && heightDiff < heightOrig) { // if more than 50 pixels, its probably a keyboard...
                    // The toolbar is shown again when the keyboard height changes while it is
                    // open. prevKeyboardHeight records the last height so that layouts with no
                    // change do nothing.
                    if (!keyboardIsOpen || prevKeyboardHeight != heightDiff) {
                        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.videokeyboardToolbarSearchRL);
                        if (rl != null) {
                            rl.setVisibility(View.VISIBLE);
                        }
                        keyboardIsOpen = true;
                        prevKeyboardHeight = heightDiff;
                    }
                } else {
                    if (keyboardIsOpen) {
                        RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.videokeyboardToolbarSearchRL);
                        if (rl != null) {
                            // INVISIBLE hides the toolbar but keeps its space in the layout, so
                            // the list does not move when the keyboard closes.
                            rl.setVisibility(View.INVISIBLE);
                        }
                        keyboardIsOpen = false;
                    }
                }
           }
        });

        // The media reply, progress notices, errors and ready PDFs all arrive as local broadcasts.
        // onDestroyView unregisters the same four receiver objects, so they only run while this
        // view exists.
        IntentFilter filter = new IntentFilter("messageReceiveIntent");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.onMsgReceive, filter);
        IntentFilter filter2 = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.onMsgProgress, filter2);
        IntentFilter filter3 = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.onMsgError, filter3);
        IntentFilter filter4 = new IntentFilter("msgPdfFileReady");
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(this.onMsgPdfReady, filter4);

        return parentView;
	}

    /**
     * Cleans the adapter up before dropping it and stops the broadcast receivers. It then empties
     * the image caches and sets them to null, so no cache call may follow until onCreateView() runs again.
     */
    @Override
    public void onDestroyView() {
        // The adapter is cleaned up before the reference is dropped and the list adapter cleared,
        // so the adapter can release what it holds while the list still points at it.
        super.onDestroyView();

        if (this.mediaGridAdapter != null) {
            this.mediaGridAdapter.cleanup();
        }
        this.mediaGridAdapter = null;
        this.setListAdapter(null);

        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgReceive);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgProgress);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgError);
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(this.onMsgPdfReady);

        this.filteredMediaList = null;
        this.recycleViewMap = null;

        // clearCache calls clear on all three collections, so it has to run before they are set to
        // null.
        this.clearCache();
        this.imageCacheHM = null;
        this.imageCacheTimeHM = null;
        this.imageCachePendingA = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume after onCreateView fetches media. Returning from the player or the
        // PDF viewer resumes the fragment without a new request.
        if (this.firstOnResume) {
            this.firstOnResume = false;
            // The first time, an info page covers the view and the request waits for its Continue
            // button. Otherwise progress is shown and the request is sent at once.
            if (Globals.firstTimeVideoListView && !Globals.hideInfoPage) {
                final LayoutInflater inflater = this.getActivity().getLayoutInflater();
                final RelativeLayout firstTimeRL = (RelativeLayout) this.parentView.findViewById(R.id.videoViewSubMainListRL);
                final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
                final TextView tv = (TextView) firstTimeV.findViewById(R.id.infoLblId);
                tv.setTypeface(this.font, Typeface.BOLD);
                tv.setTextSize(18);
                tv.setText(this.getString(R.string.INFO_VIEW_VIDEOS_MSG));

                firstTimeRL.addView(firstTimeV);

                Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
                btn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        // Clearing the stored flag and the Globals copy together keeps the info
                        // page from showing again, both in this process and after a restart.
                        SharedPreferences settings = MediaGridView.this.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("SharedPreferencesFirstTimeVideoListView", false);
                        Globals.firstTimeVideoListView = false;
                        editor.commit();
                        firstTimeRL.removeView(firstTimeV);
                        // The progress indicator shown here is removed by onMsgReceive or
                        // onMsgError when the reply or an error for the same message type arrives.
                        Lib.ShowProgress(MediaGridView.this.getActivity());
                        MediasMessage.send(MediaGridView.this.getType());
                    }
                });
            } else {
                Lib.ShowProgress(this.getActivity());
                MediasMessage.send(this.getType());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the one startInYouTubeAPI uses. An "onError" extra in a successful
        // result means the embedded player failed. The method it names is then passed as both the
        // method and the fallback, so it is tried in place of the player.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data.hasExtra("onError")) {
            String thumbnailId = data.getStringExtra("YOUTUBE_VIDEO_ID");
            Types.YouTubePlayerType playerMethod = Types.YouTubePlayerType.of(data.getStringExtra("YOUTUBE_ERROR_METHOD"));
            startVideo(thumbnailId, playerMethod, playerMethod);
        }
    }

    /**
     * Chooses how a video id is played. The external-app type opens a watch URL, the external-HTML
     * type opens the vnd.youtube scheme, the internal-HTML type goes to startInIntHtml, and any
     * other value falls to the embedded player, which keeps methodOnError for the error path.
     */
    public void startVideo(String thumbnailId, Types.YouTubePlayerType method, Types.YouTubePlayerType methodOnError) {
        switch (method) {
            case YOUTUBE_PLAYER_EXT_APP:
            {
                String url = "http://www.youtube.com/watch?v="+thumbnailId;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                this.startActivity(intent);
                break;
            }
            case YOUTUBE_PLAYER_EXT_HTML:
            {
                startInExtHtml(thumbnailId);
                break;
            }
            case YOUTUBE_PLAYER_INT_HTML:
            {
                startInIntHtml(thumbnailId);
                break;
            }
            default:
            {
                startInYouTubeAPI(thumbnailId, methodOnError);
                break;
            }
        }
    }

    private void startInYouTubeAPI(final String thumbnailId, final Types.YouTubePlayerType methodOnError) {
        // The embedded player activity is used only when YouTube is installed and its version code
        // is at least 4216. Otherwise playback falls back to startInExtHtml.
        int versionCode = YouTubeIntents.getInstalledYouTubeVersionCode(this.getActivity());
        if (YouTubeIntents.isYouTubeInstalled(this.getActivity()) && versionCode >= 4216) {
            Intent intent = new Intent(this.getActivity(), VideoViewActivity.class);
            intent.putExtra("YOUTUBE_VIDEO_ID", thumbnailId);
            intent.putExtra("YOUTUBE_ERROR_METHOD", methodOnError.getString());
            // The fallback method travels as a string extra and is read back in onActivityResult
            // through YouTubePlayerType.of.
            startActivityForResult(intent, 1);
        } else {
            startInExtHtml(thumbnailId);
        }
    }

    private void startInExtHtml(String thumbnailId) {
        // The vnd.youtube URI is handed to whatever activity resolves it. The extra is taken from
        // Globals.quickVideoId, not from thumbnailId.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + thumbnailId));
        intent.putExtra("VIDEO_ID", Globals.quickVideoId);
        if (this.isCallable(intent)) {
            // Show the update alert only until the user has confirmed it once
            if (Globals.firstTimeYouTubeUpdateAlert) {
                // The confirm listener casts the clicked view's tag to a Dialog to cancel it, so
                // the button that Lib.ShowAlertDialog creates has to carry its dialog as the tag.
                // Saving the flag first keeps the alert from appearing again.
                Lib.ShowAlertDialog(this.getActivity(), null, this.getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE), this.getString(R.string.OK_LBL), new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        SharedPreferences.Editor editor = MediaGridView.this.getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                        editor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                        Globals.firstTimeYouTubeUpdateAlert = false;
                        editor.commit();

                        Dialog dialog = (Dialog)v.getTag();
                        dialog.cancel();
                        MediaGridView.this.startActivity(intent);
                    }
                });
            } else {
                this.startActivity(intent);
            }
        } else {
            // Shown when isCallable finds no activity for the intent, so startActivity is never
            // called with an intent that cannot be resolved.
            Lib.ShowSimpleAlertDialog(this.getActivity(), this.getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE));
        }
    }

    private void startInIntHtml(String thumbnailId) {
    }

    private Boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY limits the query to activities that accept CATEGORY_DEFAULT, which
        // are the ones an implicit startActivity can reach.
        List<ResolveInfo> list = this.getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public void keyboardToolbarSearchSearchCB(View v) {
        // Update list
        this.performSearch();
    }

    public void keyboardToolbarSearchCloseCB(View v) {
        // Clear search
        this.cancelSearch();
    }

    /**
     * Hides the keyboard first, so the layout listener hides the search toolbar, and then filters
     * on whatever text the box holds.
     */
    void performSearch() {
        EditText et = (EditText) parentView.findViewById(R.id.videosearchListET);

        // Hide keyboard
        Lib.hideSoftKeyboard(this.getActivity(), et);

        // Apply
        this.applyFilter();
    }

    /**
     * Clearing the text before applyFilter sends it down the empty-query branch, which restores
     * the full list.
     */
    void cancelSearch() {
        EditText et = (EditText) parentView.findViewById(R.id.videosearchListET);

        // Hide keyboard
        Lib.hideSoftKeyboard(this.getActivity(), et);

        // Clear et
        et.setText("");

        // Apply
        this.applyFilter();
    }

    /**
     * Does nothing until handleMsg has built both lists. A non-empty query keeps an item when its
     * upper-cased title contains any one of the query's words. For example, "cat dog" keeps "Dog
     * Show" and "Catalog" but drops "Birds". Sections left without items are then removed, and a
     * new adapter is installed.
     */
    public void applyFilter() {
        if (this.mediaList == null || this.filteredMediaList == null) {
            return;
        }
        EditText et = (EditText) parentView.findViewById(R.id.videosearchListET);

        String searchText = et.getText().toString().trim().toUpperCase();
        String[] words = searchText.split("\\s+");

        if (searchText.length() > 0) {
            // Clear list and replace with new search results
            this.filteredMediaList = new ArrayList<MediasItem>();
            for (MediasItem mediasItem : this.mediaList) {
                this.filteredMediaList.add(new MediasItem(mediasItem));
            }

            // Remove all items not matched from each medias list
            for (MediasItem mediasItem : this.filteredMediaList) {
                ArrayList<MediaItem> newMediaItems = new ArrayList<MediaItem>();
                for (MediaItem mediaItem : mediasItem.mediasArray) {
                    // The break stops at the first matching word, so an item whose title matches
                    // several words is still added only once.
                    for (String word : words) {
                        if (mediaItem.title.toUpperCase().contains(word)) {
                            newMediaItems.add(new MediaItem(mediaItem));
                            break;
                        }
                    }
                }
                // A section is rewritten only when the search removed some of its items. Sections
                // where everything matched stay as they were.
                if (newMediaItems.size() != mediasItem.mediasArray.size()) {
                    mediasItem.mediasArray.clear();
                    for (MediaItem mediaItem : newMediaItems) {
                        mediasItem.mediasArray.add(new MediaItem(mediaItem));
                    }
                }
            }

            // Clear the categories of medias sections that have no medias
            for (MediasItem mediasItem : this.filteredMediaList) {
                // Dropping the categories of an empty section means the next loop sees it as fully
                // empty. A section with a category header but no matching items therefore
                // disappears as well.
                if (mediasItem.mediasArray.size() == 0) {
                    mediasItem.mediaCategories.clear();
                }
            }

            // Now remove medias sections that are totally empty
            ArrayList<MediasItem> mediasItemsToDelete = new ArrayList<MediasItem>();
            for (MediasItem mediasItem : this.filteredMediaList) {
                if (mediasItem.mediaCategories.size() == 0 && mediasItem.mediasArray.size() == 0) {
                    mediasItemsToDelete.add(mediasItem);
                }
            }
            // Removal is done after the loop with removeAll, because removing while iterating with
            // for-each would throw ConcurrentModificationException.
            this.filteredMediaList.removeAll(mediasItemsToDelete);

            this.initMediaGridAdapter();
        } else {
            // Put back cloned entries
            this.filteredMediaList.clear();
            this.filteredMediaList.addAll(this.mediaList);
        }

        // The search branch has just installed a new adapter, while the empty-query branch reuses
        // the existing one. Both end with this notification.
        this.mediaGridAdapter.notifyDataSetChanged();
    }

    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only message type 72 is handled, the same value handleMsg tests. Progress is removed
            // before parsing, a missing body leaves the grid unbuilt, and any exception during
            // parsing or handling is swallowed.
            int msgType = intent.getIntExtra("msgType", -1);
            if (msgType == 72) {
                try {
                    Lib.RemoveProgress();
                    String jsonStr = intent.getStringExtra("msgMsg");
                    if (jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                } catch (Exception exp) {
                }
            }
        }
    };

    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int intExtra = intent.getIntExtra("msgType", -1);
            try {
                if (intExtra == 72) {
                    // A missing progress type defaults to PROGRESS_RETRY2, and every type other
                    // than PROGRESS_RETRY1 shows the second retry view.
                    Types.ProgressViewType progressType = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
                    if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    } else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
            } catch (Exception exp) {
            }
        }
    };

    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int intExtra = intent.getIntExtra("msgType", -1);
            try {
                if (intExtra == 72) {
                    // When the activity is not visible, no dialog is shown. Instead the fragment
                    // records pendingPop, a field inherited from the superclass, for later use.
                    if (NmApplication.isActivityVisible()) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    } else {
                        MediaGridView.this.pendingPop = true;
                    }
                }
            } catch (Exception exp) {
            }
        }
    };

    private BroadcastReceiver onMsgPdfReady = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Opens the ready file first. It then cancels the PDF-loading indicator of each row
            // adapter and hides the loading image in every holder currently attached to each row's
            // RecyclerView.
            String fileName = intent.getCharSequenceExtra("MSG_PDF_READY_FILENAME_ARG").toString();
            showPdfViaIntent(MediaGridView.this.getContext(), fileName);

            for (Map.Entry<Integer, MediaGridRowAdapter> e : MediaGridView.this.mediaGridAdapter.mediaGridRowAdapterM.entrySet()) {
                MediaGridRowAdapter mediaGridRowAdapter = e.getValue();
                if (mediaGridRowAdapter.audioPdfLoadingA != null) {
                    mediaGridRowAdapter.audioPdfLoadingA.cancel();
                }
            }
            for (Map.Entry<Integer, RecyclerView> e : MediaGridView.this.mediaGridAdapter.recyclerVM.entrySet()) {
                RecyclerView gridView = e.getValue();
                int size = gridView.getChildCount();
                // getChildCount covers only the children currently attached, so holders that are
                // not attached at that moment are not touched here.
                for (int i = 0; i < size; i++) {
                    MediaGridRowAdapter.CustomViewHolder holder = ((MediaGridRowAdapter.CustomViewHolder) gridView.getChildViewHolder(gridView.getChildAt(i)));
                    if (holder != null) {
                        holder.audioPdfLoadingIV.setVisibility(View.INVISIBLE);
                    }
                }
            }
        }
    };

    Typeface font;
    /**
     * The language-level object that populateMedias picked for the selected country and language.
     * Its keys are the groups that become sections.
     */
    JSONObject mediasObj;
    boolean firstOnResume;
    boolean keyboardIsOpen = false;
    public boolean remindersEnabled;
    public boolean displayShareButton;
    boolean profileExists;
    public ArrayList<VideoListItem> videoList = new ArrayList<VideoListItem>();
    /**
     * Built from the top-level Languages array of the reply. This is separate from
     * mediasLanguages, which comes from the Medias block and feeds the spinner.
     */
    ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
    String defaultLanguage;
    /**
     * The unfiltered sections in sorted order. Searches start from this list, while the adapter is
     * given filteredMediaList through the fragment.
     */
    public ArrayList<MediasItem> mediaList;
    public ArrayList<MediasItem> filteredMediaList;
    public HashMap<Integer, RecyclerView> recycleViewMap;

    /**
     * Both stay at -1 until getCellDimension runs at the end of populateMedias.
     */
    public int cellHeight = -1;
    public int cellWidth = -1;

    Boolean oneColumnGrid;
    /**
     * Becomes false in populateMedias once any section holds two or more categories.
     */
    Boolean oneCategoryGrid;

    protected boolean mediaIsPlaying;
    String audioPlayingIdStr;
    MediaPlayer audioPlayer;

    // Data model for communications
    JSONObject medias;
    /**
     * The country abbreviation to display name map from the reply. The country spinner converts in
     * both directions through it.
     */
    JSONObject mediasCountries;
    /**
     * An array of language rows, each with a "language" abbreviation and a "Local" and/or
     * "English" name.
     */
    JSONArray mediasLanguages;
    String mediasDefaultCountry;
    String mediasDefaultLanguage;

    // Cache management
    HashMap<String, Bitmap> imageCacheHM;
    HashMap<String, GregorianCalendar> imageCacheTimeHM; // used to know which is oldest
    /**
     * URLs whose download has started but not yet finished. loadImageFromUrl uses it to skip a
     * second download of the same image.
     */
    ArrayList<String> imageCachePendingA;
    /**
     * Guards the cache collections for the methods that synchronize on it, because thumbnails can
     * be loaded from threads other than the main one.
     */
    Object imageCacheLock;

    int prevKeyboardHeight = 0;
    MediaGridAdapter mediaGridAdapter;

    /**
     * Handles the media reply. A Status that is missing or not an integer gives the network error
     * alert. A Status other than 1 shows the reply's Text, or the default network message. Status
     * 1 with type 72 rebuilds the lists, parses the medias, sets up the spinners and installs the
     * adapter.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {
        if (responseObj != null) {
            int status;
            String text = null;
            try {
                status = responseObj.getInt("Status");
            } catch (JSONException e) {
                Lib.ShowSimpleAlertDialog(this.getActivity(), this.getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), this.getActivity().getString(R.string.NETWORK_ERROR_MSG), this.getActivity().getString(R.string.OK_LBL));
                return;
            }
            try {
                text = responseObj.getString("Text");
            } catch (JSONException ignored) {
            }

            if (status != 1) {
                if (text == null) {
                    text = this.getActivity().getString(R.string.NETWORK_ERROR_MSG);
                }
                Lib.ShowSimpleAlertDialog(this.getActivity(), text);
            } else {
                if (msgType == 72) {
                    // Media
                    try {
                        // The lists must exist before populateMedias runs, because it clears and
                        // fills filteredMediaList in place.
                        this.filteredMediaList = new ArrayList<MediasItem>();
                        this.mediaList = new ArrayList<MediasItem>();
                        this.recycleViewMap = new HashMap<Integer, RecyclerView>();

                        JSONObject mediasJOMain = responseObj.getJSONObject("Medias");
                        try {
                            // A missing inner Medias object leaves medias null, and populateMedias
                            // then skips parsing. Countries, Languages, DefaultCountry and
                            // DefaultLanguage are required: if any is missing, the JSONException
                            // is caught below and filteredMediaList ends up null.
                            this.medias = mediasJOMain.getJSONObject("Medias");
                        } catch (JSONException e) {
                            // no medias
                            this.medias = null;
                        }
                        this.mediasCountries = mediasJOMain.getJSONObject("Countries");
                        this.mediasLanguages = mediasJOMain.getJSONArray("Languages");
                        this.mediasDefaultCountry = mediasJOMain.getString("DefaultCountry");
                        this.mediasDefaultLanguage = mediasJOMain.getString("DefaultLanguage");
                        populateMedias(this.medias);

                        this.profileExists = true;
                        try {
                            // ProfileExists only clears the flag when it is exactly 0. Any other
                            // number, or a missing field, keeps it true.
                            int profileExistsInt = responseObj.getInt("ProfileExists");
                            if (profileExistsInt == 0) {
                                this.profileExists = false;
                            }
                        } catch (JSONException e) {
                            // assume exists
                            this.profileExists = true;
                        }
                        try {
                            JSONArray jsonArray = responseObj.getJSONArray("Languages");
                            this.languages = new ArrayList<HashMap<StringSerializable, StringSerializable>>();
                            // Each array entry becomes a map from every key of that entry to its
                            // string value. A key whose get throws JSONException keeps an empty
                            // value.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObj = jsonArray.getJSONObject(i);

                                HashMap<StringSerializable, StringSerializable> hm = new HashMap<StringSerializable, StringSerializable>();
                                this.languages.add(hm);

                                Iterator<String> iter = jsonObj.keys();
                                while (iter.hasNext()) {
                                    StringSerializable key = new StringSerializable(iter.next());
                                    StringSerializable value = new StringSerializable("");
                                    try {
                                        value = new StringSerializable((String) jsonObj.get(key.str));
                                    } catch (JSONException ignored) {
                                    }
                                    hm.put(key, value);
                                }
                            }
                        } catch (JSONException e) {
                            this.languages = null;
                        }
                        try {
                            this.defaultLanguage = responseObj.getString("DefaultLanguage");
                        } catch (JSONException e) {
                            this.defaultLanguage = null;
                        }

                        try {
                            // The optional CellCache size is passed to
                            // Globals.setMediaGridCellCacheSize. Because any exception is ignored,
                            // a missing field leaves the current setting unchanged. putIntoCache
                            // compares the cache size against Globals.mediaGridCellCacheSize.
                            int cellCache = mediasJOMain.getInt("CellCache");
                            Globals.setMediaGridCellCacheSize(this.getContext(), cellCache);
                        } catch (Exception ignored) {
                        }

                        // Setup spinners
                        ArrayList<String> countries = getCountryNameList();
                        // The spinners are filled and set to the reply's defaults before the
                        // listener is attached below.
                        initSpinner(this.parentView, R.id.mediaListCountrySpinner, countries, this.mediasDefaultCountry, this.mediasCountries);
                        ArrayList<String> languages = getLanguageNameList(this.mediasDefaultCountry);
                        initSpinner(this.parentView, R.id.mediaListLanguageSpinner, languages, this.mediasDefaultLanguage, this.mediasLanguages);
                        this.showOrHideSpinner(this.parentView);
                        // One listener serves both spinners. It maps the selected display names
                        // back to abbreviations through the reply's tables, stores them as the new
                        // defaults, then re-parses medias and installs a new adapter. With no
                        // table, the stored default stays.
                        AdapterView.OnItemSelectedListener countryLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> viewArg, View selectedItemView, int position, long id) {
                                String countryAbbr, languageAbbr;
                                Spinner countrySpinner = (Spinner) MediaGridView.this.parentView.findViewById(R.id.mediaListCountrySpinner);
                                Spinner languageSpinner = (Spinner) MediaGridView.this.parentView.findViewById(R.id.mediaListLanguageSpinner);

                                if (MediaGridView.this.mediasCountries != null) {
                                    String countryName = countrySpinner.getSelectedItem().toString();
                                    countryAbbr = MediaGridView.this.messageTemplateValueToKey(MediaGridView.this.mediasCountries, countryName);
                                } else {
                                    countryAbbr = MediaGridView.this.mediasDefaultCountry;
                                }
                                MediaGridView.this.mediasDefaultCountry = countryAbbr;

                                // Adjust Language for selected country
                                if (viewArg == countrySpinner && MediaGridView.this.mediasLanguages != null) {
                                    ArrayList<String> languages = MediaGridView.this.getLanguageNameList(countryAbbr);
                                    String currentLanguage = languageSpinner.getSelectedItem().toString();
                                    String newLanguage;
                                    if (languages.contains(currentLanguage)) {
                                        newLanguage = currentLanguage;
                                    } else {
                                        String defaultLanguageName = MediaGridView.this.languageTemplateKeyToValue(MediaGridView.this.mediasLanguages, currentLanguage);
                                        if (languages.contains(defaultLanguageName)) {
                                            newLanguage = defaultLanguageName;
                                        } else if (languages.size() > 0) {
                                            newLanguage = languages.get(0);
                                        } else {
                                            newLanguage = "";
                                        }
                                    }
                                    String newLanguageAbbr = MediaGridView.this.languageTemplateValueToKey(MediaGridView.this.mediasLanguages, newLanguage);
                                    // The language spinner is rebuilt before its selection is read
                                    // below, so languageAbbr comes from the adjusted list and not
                                    // from the old one.
                                    MediaGridView.this.initSpinner(MediaGridView.this.parentView, R.id.mediaListLanguageSpinner, languages, newLanguageAbbr, MediaGridView.this.mediasLanguages);
                                }

                                if (MediaGridView.this.mediasLanguages != null) {
                                    String languageName = languageSpinner.getSelectedItem().toString();
                                    languageAbbr = MediaGridView.this.languageTemplateValueToKey(MediaGridView.this.mediasLanguages, languageName);
                                } else {
                                    languageAbbr = MediaGridView.this.mediasDefaultLanguage;
                                }
                                MediaGridView.this.mediasDefaultLanguage = languageAbbr;

                                MediaGridView.this.populateMedias(MediaGridView.this.medias);
                                MediaGridView.this.initMediaGridAdapter();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> viewArg) {
                            }
                        };
                        Spinner countrySpinnerView = (Spinner) this.parentView.findViewById(R.id.mediaListCountrySpinner);
                        countrySpinnerView.setOnItemSelectedListener(countryLanguageSelectedListener);
                        Spinner languageSpinnerView = (Spinner) this.parentView.findViewById(R.id.mediaListLanguageSpinner);
                        languageSpinnerView.setOnItemSelectedListener(countryLanguageSelectedListener);

                        // The adapter is installed only after parsing and spinner setup succeeded.
                        // If anything throws first, the list keeps its previous adapter.
                        this.initMediaGridAdapter();
                        this.getListView().setVerticalScrollBarEnabled(false);
                        this.getListView().setHorizontalScrollBarEnabled(false);
                        this.getListView().setDivider(null);
                    } catch (JSONException e) {
                        // A null filteredMediaList makes applyFilter return early, so search does
                        // nothing after a failed parse.
                        this.filteredMediaList = null;
                    } catch (Exception e) {
                        this.filteredMediaList = null;
                    }
                }
            }
        }
    }

    void initMediaGridAdapter() {
        // Every rebuild constructs a fresh adapter around this fragment and replaces the previous
        // list adapter.
        this.mediaGridAdapter = new MediaGridAdapter(MediaGridView.this);
        this.setListAdapter(this.mediaGridAdapter);
    }

    /**
     * Walks medias by country, then language, then group. A missing country or language key falls
     * back to the entry stored under the empty-string key. Within a group, a child holding its own
     * Medias array becomes its own section. Plain item children are collected into the current
     * section, and a new one is opened when the group's first child is a plain item. A
     * JSONException stops the walk but keeps the sections built so far.
     */
    void populateMedias(JSONObject mediasArg) {
        if (mediasArg != null) {
            Gson gson = new Gson();

            // The existing list object is cleared and refilled, so handleMsg must have created it
            // first.
            this.filteredMediaList.clear();
            // Both flags start true and are lowered as categories are found. getCellDimension at
            // the end reads oneColumnGrid.
            this.oneColumnGrid = true;
            this.oneCategoryGrid = true;

            MediasItem mediasItem;
            try {
                JSONObject countryJO;
                if (mediasArg.has(this.mediasDefaultCountry)) {
                    countryJO = mediasArg.getJSONObject(this.mediasDefaultCountry);
                } else {
                    countryJO = mediasArg.getJSONObject("");
                }
                if (countryJO.has(this.mediasDefaultLanguage)) {
                    this.mediasObj = countryJO.getJSONObject(this.mediasDefaultLanguage);
                } else {
                    this.mediasObj = countryJO.getJSONObject("");
                }
                Iterator<String> iter = this.mediasObj.keys();
                while (iter.hasNext()) {
                    String key = iter.next();

                    JSONObject mediaJO = this.mediasObj.getJSONObject(key);
                    mediasItem = null;

                    // horizontal
                    MediaCategoryItem topMediaCategoryItem = null;
                    try {
                        JSONObject categoryJO = mediaJO.getJSONObject("Category");
                        if (categoryJO != null) {
                            // A group-level Category becomes the top category, and Gson maps its
                            // JSON onto MediaCategoryItem.
                            topMediaCategoryItem = gson.fromJson(categoryJO.toString(), MediaCategoryItem.class);
                            this.oneColumnGrid = false;
                        }
                    } catch (JSONException ignored) {
                    }

                    int index = 0;
                    JSONObject medias2Obj = mediaJO.getJSONObject("Medias");
                    Iterator<String> iter2 = medias2Obj.keys();
                    while (iter2.hasNext()) {
                        String key2 = iter2.next();

                        JSONObject mediaObj = medias2Obj.getJSONObject(key2);
                        // vertical
                        if (mediaObj.has("Medias")) {

                            // Each child with a Medias array opens a new section, which is added
                            // to the list before being filled.
                            mediasItem = new MediasItem();
                            this.filteredMediaList.add(mediasItem);

                            try {
                                JSONObject categoryJO = mediaObj.getJSONObject("Category");
                                if (categoryJO != null) {
                                    MediaCategoryItem mediaCategoryItem = gson.fromJson(categoryJO.toString(), MediaCategoryItem.class);
                                    if (mediasItem.mediaCategories == null) {
                                        mediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
                                        if (topMediaCategoryItem != null) {
                                            mediasItem.mediaCategories.add(topMediaCategoryItem);
                                        }
                                        // Clearing the top category here attaches it only to the
                                        // group's first vertical section. Later sections in the
                                        // same group get only their own category.
                                        topMediaCategoryItem = null; // only the first one
                                    }
                                    mediasItem.mediaCategories.add(mediaCategoryItem);
                                    this.oneColumnGrid = false;
                                    // A section with both a top and its own category holds two,
                                    // which marks the grid as not single-category. This ordering
                                    // is also why the comparator reads index 1 for such sections.
                                    if (mediasItem.mediaCategories.size() > 1) {
                                        this.oneCategoryGrid = false;
                                    }
                                }
                            } catch (JSONException ignored) {
                                // A vertical child without a Category still gets a category list.
                                // The list holds the top category when this is the group's first
                                // section, and is empty otherwise.
                                if (mediasItem.mediaCategories == null) {
                                    mediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
                                    if (topMediaCategoryItem != null) {
                                        mediasItem.mediaCategories.add(topMediaCategoryItem);
                                    }
                                    topMediaCategoryItem = null; // only the first one
                                }
                            }

                            JSONArray medias3JA = mediaObj.getJSONArray("Medias");
                            for (int k = 0; k < medias3JA.length(); k++) {
                                JSONObject mediaJson = medias3JA.getJSONObject(k);
                                MediaItem mediaItem = gson.fromJson(mediaJson.toString(), MediaItem.class);
                                if (mediasItem.mediasArray == null) {
                                    mediasItem.mediasArray = new ArrayList<MediaItem>();
                                }
                                mediasItem.mediasArray.add(mediaItem);
                            }
                        // just horizontal
                        } else {
                            // Handle top category for first horizontal item only
                            if (index == 0) {
                                mediasItem = new MediasItem();
                                this.filteredMediaList.add(mediasItem);
                                if (topMediaCategoryItem != null) {
                                    mediasItem.mediaCategories = new ArrayList<MediaCategoryItem>();
                                    mediasItem.mediaCategories.add(topMediaCategoryItem);
                                }
                            }

                            MediaItem mediaItem = gson.fromJson(mediaObj.toString(), MediaItem.class);
                            if (mediasItem.mediasArray == null) {
                                mediasItem.mediasArray = new ArrayList<MediaItem>();
                            }
                            mediasItem.mediasArray.add(mediaItem);
                        }
                        // The index counts every child of the group, so a horizontal section is
                        // only opened when the first child is a plain item.
                        index++;
                    }
                }
            } catch (JSONException ignored) {
            }

            // Sorting comes before the copy into mediaList, so searches and spinner changes start
            // from the same order the grid shows.
            this.sortMediaList();

            // Clone for searching
            this.mediaList = new ArrayList<MediasItem>();
            for (Iterator<MediasItem> iterator = this.filteredMediaList.iterator(); iterator.hasNext(); ) {
                mediasItem = iterator.next();
                this.mediaList.add(new MediasItem(mediasItem));
            }

            // Cell sizes are computed only after parsing, because they depend on oneColumnGrid.
            getCellDimension(this.getActivity());
        }
    }

    /**
     * Sections are ordered by masterCategoryId. A list with two or more categories is ordered by
     * its second category, the group's own. Ties are broken by the first category's sequence.
     * Sections without a category come first.
     */
    public class MediasItemCategoryComparator implements Comparator<MediasItem> {
        @Override
        public int compare(MediasItem lhs, MediasItem rhs) {
            int res;
            MediaCategoryItem lhsItem;
            MediaCategoryItem rhsItem;
            if (lhs.mediaCategories == null || lhs.mediaCategories.size() == 0) {
                lhsItem = null;
            } else if (lhs.mediaCategories.size() == 1) {
                lhsItem = lhs.mediaCategories.get(0);
            } else {
                lhsItem = lhs.mediaCategories.get(1);
            }
            if (rhs.mediaCategories == null || rhs.mediaCategories.size() == 0) {
                rhsItem = null;
            } else if (rhs.mediaCategories.size() == 1) {
                rhsItem = rhs.mediaCategories.get(0);
            } else {
                rhsItem = rhs.mediaCategories.get(1);
            }
            if (lhsItem == null || rhsItem == null) {
                // With a missing category on either side, each side counts 0 when null and 1
                // otherwise. For example, null against a category gives 0 - 1 = -1, so the section
                // without a category sorts first, and two nulls are equal.
                res = (lhsItem == null ? 0 : 1) - (rhsItem == null ? 0 : 1);
            } else if (lhsItem.masterCategoryId < rhsItem.masterCategoryId) {
                res = -1;
            } else if (lhsItem.masterCategoryId > rhsItem.masterCategoryId) {
                res = 1;
            } else {
                // Equal master categories are ordered by the sequence of each side's first
                // category, so a lower sequence comes first.
                res = lhs.mediaCategories.get(0).sequence - rhs.mediaCategories.get(0).sequence;
            }
            return res;
        }
    }

    /**
     * Orders items within a section by ascending sequence.
     */
    public class MediaItemMediaComparator implements Comparator<MediaItem> {
        @Override
        public int compare(MediaItem lhs, MediaItem rhs) {
            return lhs.sequence - rhs.sequence;
        }
    }

    public void sortMediaList() {
        // Orders the sections first, then the items inside each section.
        Collections.sort(this.filteredMediaList, new MediasItemCategoryComparator());
        for (MediasItem mediaItem: this.filteredMediaList) {
            Collections.sort(mediaItem.mediasArray, new MediaItemMediaComparator());
        }
    }

    /**
     * value is a country abbreviation. It is turned into a display name through the country map,
     * and the spinner is set to the position of that name. If no item matches, the first item is
     * selected. The false argument sets the position without an animation.
     */
    void initSpinner(View parent, int id, ArrayList<String> list, String value, JSONObject defaultValues) {
        String name = messageTemplateKeyToValue(defaultValues, value);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(list);
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            String itemText = (String) adapter.getItem(i);
            if (itemText.equals(name)) {
                position = i;
            }
        }
        Spinner spinner = (Spinner) parent.findViewById(id);
        spinner.setAdapter(adapter);
        spinner.setSelection(position, false);
    }

    void initSpinner(View parent, int id, ArrayList<String> list, String value, JSONArray defaultValues) {
        // The language variant does the same, but resolves the abbreviation through the rows of
        // the languages array, taking the Local name and otherwise the English one.
        String name = languageTemplateKeyToValue(defaultValues, value);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        adapter.addAll(list);
        int position = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            String itemText = (String) adapter.getItem(i);
            if (itemText.equals(name)) {
                position = i;
            }
        }
        Spinner spinner = (Spinner) parent.findViewById(id);
        spinner.setAdapter(adapter);
        spinner.setSelection(position, false);
    }

    /**
     * The country spinner is used when medias has any country key that is not empty. The language
     * spinner is used when any listed country, or the empty-string fallback entry, offers a named
     * language. With neither, the row is gone. With only one, the row stays and the other spinner
     * is made invisible. In every visible case the list is placed below the row.
     */
    void showOrHideSpinner(View templateListView) {
        Boolean useCountry = true;
        Boolean useLanguage = false;

        ArrayList<String> countries = this.getCountryNameList();
        if (countries != null && countries.size() != 0) {
            useCountry = true;
        } else {
            useCountry = false;
        }

        useLanguage = false;
        // Country names are mapped back to abbreviations so getLanguageNameList can look up each
        // country's language keys.
        for (String countryName: countries) {
            String countryAbbr = this.messageTemplateValueToKey(this.mediasCountries, countryName);
            ArrayList<String> languages = this.getLanguageNameList(countryAbbr);
            if (languages.size() > 0) {
                useLanguage = true;
                break;
            }
        }

        if (!useLanguage) {
            ArrayList<String> languages = this.getLanguageNameList("");
            if (languages.size() > 0) {
                useLanguage = true;
            }
        }

        LinearLayout ll = (LinearLayout) templateListView.findViewById(R.id.mediaListCountryLanguageLL);
        if (!useCountry && !useLanguage) {
            ll.setVisibility(View.GONE);
        } else if (!useLanguage) {
            ll.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getListView().getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.mediaListCountryLanguageLL);
            this.getListView().setLayoutParams(params);

            Spinner spinner;
            spinner = (Spinner) templateListView.findViewById(R.id.mediaListLanguageSpinner);
            spinner.setVisibility(View.INVISIBLE);
        } else if (!useCountry) {
            ll.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getListView().getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.mediaListCountryLanguageLL);
            this.getListView().setLayoutParams(params);

            Spinner spinner = (Spinner) templateListView.findViewById(R.id.mediaListCountrySpinner);
            spinner.setVisibility(View.INVISIBLE);
        } else {
            ll.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.getListView().getLayoutParams();
            params.addRule(RelativeLayout.BELOW, R.id.mediaListCountryLanguageLL);
            this.getListView().setLayoutParams(params);
        }
    }

    /**
     * Empties all three collections. onDestroyView relies on this before it sets them to null.
     */
    public void clearCache() {
        this.imageCacheHM.clear();
        this.imageCacheTimeHM.clear();
        this.imageCachePendingA.clear();
    }

    /**
     * Marks an image as being downloaded, so loadImageFromUrl skips a second request for the same
     * image while the first one runs.
     */
    public void putIntoPendingCache(String imageUrl) {
        synchronized(this.imageCacheLock) {
            this.imageCachePendingA.add(imageUrl);
        }
    }

    /**
     * When the cache is already at the size in Globals, one entry, the oldest, is evicted before
     * the new one is added. Each entry is stamped with the current time, and its URL leaves the
     * pending list. A null bitmap from a failed download is stored too, so isInCache then reports
     * true and getFromCache returns null.
     */
    public void putIntoCache(String imageUrl, Bitmap bitmap) {
        synchronized(this.imageCacheLock) {
            if (this.imageCacheHM.size() >=  Globals.mediaGridCellCacheSize) {
                this.removeOldestCache();
            }
            this.imageCacheHM.put(imageUrl, bitmap);
            this.imageCacheTimeHM.put(imageUrl, new GregorianCalendar());
            this.imageCachePendingA.remove(imageUrl);
        }
    }

    /**
     * Picks the entry with the earliest timestamp, starting from the current time. For example,
     * with entries stamped at seconds 5 and 9 and a current time of 12, the entry from second 5 is
     * removed. With no entries, the key stays null, and removing null from these collections
     * changes nothing.
     */
    public void removeOldestCache() {
        String oldestKey = null;
        GregorianCalendar cal = new GregorianCalendar();
        for (Map.Entry<String, GregorianCalendar> entry : this.imageCacheTimeHM.entrySet()) {
            GregorianCalendar value = entry.getValue(); // Get the value.
            if (value.before(cal)) {
                oldestKey = entry.getKey();
                cal = value;
            }
        }
        this.imageCacheHM.remove(oldestKey);
        this.imageCacheTimeHM.remove(oldestKey);
        this.imageCachePendingA.remove(oldestKey);
    }

    public boolean isInPendingCache(String imageUrl) {
        synchronized(this.imageCacheLock) {
            // Read under the lock, so the check sees a consistent pending list while other threads
            // add or remove URLs.
            boolean res = this.imageCachePendingA.contains(imageUrl);
            return res;
        }
    }

    public boolean isInCache(String imageUrl) {
        synchronized(this.imageCacheLock) {
            // Checks only for the key, so an entry stored with a null bitmap still counts as
            // cached.
            boolean res = this.imageCacheHM.containsKey(imageUrl);
            return res;
        }
    }

    public Bitmap getFromCache(String imageUrl) {
        synchronized(this.imageCacheLock) {
            // Returns null both for a URL that is not cached and for one cached after a failed
            // download.
            Bitmap bitmap = this.imageCacheHM.get(imageUrl);
            return bitmap;
        }
    }

    /**
     * imageUrl is a video id, not a full URL: it is inserted into the thumbnail address. While
     * that id is pending, the method returns null at once without downloading. Otherwise it marks
     * the id as pending, downloads and decodes the image, and stores the result, which may be null
     * on an IOException. The download blocks the calling thread.
     */
    public Bitmap loadImageFromUrl(Context context, String imageUrl) {
        Bitmap bitmap = null;
        if (this.imageCachePendingA.contains(imageUrl)) {
            // Already busy, ignore request
        } else {
            this.putIntoPendingCache(imageUrl);

            // Retrieve image
            String realUrl = "http://img.youtube.com/vi/"+imageUrl+"/0.jpg";
            Log.d("MediaGrid", "loading: "+ realUrl);
            bitmap = null;
            try {
                bitmap = BitmapFactory.decodeStream((InputStream) new URL(realUrl).getContent());
            } catch (IOException e) {
            }

            // Add to cache, which also removes it from the pending cache
            this.putIntoCache(imageUrl, bitmap);
        }
        return bitmap;
    }

    static void showPdfViaIntent(Context context, String fileName) {
        // A viewer registered for application/pdf is preferred. Otherwise a plain view intent on
        // the file URI lets any matching app open it. In both cases ActivityNotFoundException is
        // caught, so a missing viewer does not crash.
        if (Lib.isIntentAvailable(context, "application/pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file:///" + fileName), "application/pdf");
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // the pdf reader may have been removed after the check
            }
        } else {
            Uri uri = Uri.parse("file:///" + fileName);
            // Fallback to any viewer
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                context.startActivity(browserIntent);
            } catch (ActivityNotFoundException e) {
                // no app can open the file
            }
        }
    }

    /**
     * Sizes are in whatever unit Lib.getWidth returns, with the height always 0.75 of the width.
     * In a one-column grid the cell is as wide as the screen, so a width of 1080 gives 1080 by
     * 810. Otherwise the width is 0.75 times 3/4 of the screen, so 1080 gives 607 by 455.
     */
    void getCellDimension(Activity activity) {
        int cellDpWidth;
        int cellDpHeight;

        int screenWidth = Lib.getWidth(activity.getWindowManager().getDefaultDisplay());
        if (this.oneColumnGrid ) {
            cellDpWidth = screenWidth;
            cellDpHeight =(int) (cellDpWidth * 0.75);
        } else {
            cellDpWidth =(int) (screenWidth * 0.75f * 3f/4f);
            cellDpHeight = (int) (cellDpWidth * 0.75);
        }

        this.cellHeight = cellDpHeight;
        this.cellWidth = cellDpWidth;
    }

    /**
     * Finds the row whose "language" equals key and returns its Local name, or its English name
     * when there is no Local one. A null array, no match, or an unreadable row gives an empty
     * string.
     */
    String languageTemplateKeyToValue(JSONArray jsonArray, String key) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject row = jsonArray.getJSONObject(i);
                    if (row.has("language")) {
                        String abbr = row.getString("language");
                        if (abbr.equals(key)) {
                            if (row.has("Local")) {
                                return row.getString("Local");
                            } else {
                                return row.getString("English");
                            }
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return "";
    }

    /**
     * Returns the string stored under key, or an empty string when the object is null or the key
     * is missing.
     */
    String messageTemplateKeyToValue(JSONObject jsonObject, String key) {
        if (jsonObject != null) {
            try {
                String string = jsonObject.getString(key);
                if (string != null) {
                    return string;
                }
            } catch (JSONException e) {
            }
        }
        return "";
    }

    /**
     * The reverse lookup compares against Local when a row has it and against English only when it
     * does not. A row that has a Local name therefore never matches its English name. No match
     * gives an empty string.
     */
    String languageTemplateValueToKey(JSONArray jsonArray, String valueArg) {
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject row = jsonArray.getJSONObject(i);
                    if (row.has("Local")) {
                        String value = row.getString("Local");
                        if (value.equals(valueArg)) {
                            return row.getString("language");
                        }
                    } else if (row.has("English")) {
                        String value = row.getString("English");
                        if (value.equals(valueArg)) {
                            return row.getString("language");
                        }
                    }
                } catch (JSONException e) {
                }
            }
        }
        return "";
    }

    /**
     * Returns the first key, in the object's iteration order, whose value equals valueArg, or an
     * empty string when there is none. If two countries share a name, the first key wins.
     */
    String messageTemplateValueToKey(JSONObject jsonObject, String valueArg) {
        if (jsonObject != null) {
            Iterator<String> iter = jsonObject.keys();
            while (iter.hasNext()) {
                String key = iter.next();
                try {
                    String value = (String) jsonObject.get(key);
                    if (value.equals(valueArg)) {
                        return key;
                    }
                } catch (JSONException e) {
                }
            }
        }
        return "";
    }

    /**
     * Lists the display names of every country key in medias except the empty one, sorted
     * alphabetically by name. A country that has no entry in mediasCountries adds an empty name.
     */
    ArrayList<String> getCountryNameList() {
        ArrayList<String> list = new ArrayList<String>();
        Iterator<String> countryKeys = this.medias.keys();
        while (countryKeys.hasNext()) {
            String countryAbbr = countryKeys.next();
            if (!countryAbbr.equals("")) {
                String countryName = messageTemplateKeyToValue(this.mediasCountries, countryAbbr);
                list.add(countryName);
            }
        }
        Collections.sort(list);
        return list;
    }

    ArrayList<String> getCountryAbbrList() {
        ArrayList<String> list = new ArrayList<String>();
        Collections.sort(list);
        return list;
    }

    /**
     * Uses the country's object, or the one under the empty-string key when the country is absent.
     * It collects the names of its non-empty language keys, sorted alphabetically. Languages with
     * no name in mediasLanguages are left out, and an empty list is returned when no country
     * object is found.
     */
    ArrayList<String> getLanguageNameList(String countryAbbr) {
        ArrayList<String> list = new ArrayList<String>();
        JSONObject countryObj = null;
        try {
            if (this.medias.has(countryAbbr)) {
                countryObj = this.medias.getJSONObject(countryAbbr);
            } else {
                countryObj = this.medias.getJSONObject("");
            }
        } catch (JSONException ignored) {
        }
        if (countryObj != null) {
            Iterator<String> countryKeys = countryObj.keys();
            while (countryKeys.hasNext()) {
                String languageAbbr = countryKeys.next();
                if (!languageAbbr.equals("")) {
                    String languageName = languageTemplateKeyToValue(this.mediasLanguages, languageAbbr);
                    if (!languageName.equals("")) {
                        list.add(languageName);
                    }
                }
            }
            Collections.sort(list);
        }
        return list;
    }

    ArrayList<String> getLanguageAbbrList(String countryAbbr) {
        ArrayList<String> list = new ArrayList<String>();
        Collections.sort(list);
        return list;
    }
}
