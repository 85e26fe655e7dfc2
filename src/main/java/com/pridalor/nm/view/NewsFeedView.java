/*
 * Runs the news screen as a list fragment. On view creation it registers three local broadcast
 * receivers and sends the feed request, either at once or after Continue is pressed on the
 * first-visit info overlay. A type-40 reply reaches handleMsg, which fills newsFeedList sorted by
 * Sequence and starts RssReaderTask. That task reads every feed's RSS off the UI thread and hands
 * one item list per feed to onNewFeed, which flattens them into header and article rows for
 * NewsFeedAdapter. A list tap indexes newsfeedArticleList by position, so the adapter's rows must
 * keep that list's order.
 */
package com.pridalor.nm.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.RSSListener;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.NewsFeedArticleItem;
import com.pridalor.nm.model.NewsFeedItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.NewsFeedMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import nl.matshofman.saxrssreader.RssItem;
import nl.matshofman.saxrssreader.RssReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * News screen: asks the server for its feeds (type 40), reads each RSS feed off the UI thread and
 * lists a header row per feed followed by its articles. Tapping a row opens its link.
 */
public class NewsFeedView extends ExtListFragment implements RSSListener {

    /**
     * The flat rows shown by the list: one header row per feed, followed by that feed's articles.
     * onNewFeed rebuilds it, and onListItemClick indexes it by list position.
     */
    List<NewsFeedArticleItem> newsfeedArticleList = new ArrayList<>();
    /**
     * The feeds from the last status-1 reply, sorted by Sequence. onNewFeed pairs entry i with the
     * task's item list i.
     */
    List<NewsFeedItem> newsFeedList = new ArrayList<>();
    Typeface font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentView is inherited from ExtListFragment. The layout is inflated without attaching,
        // because the fragment manager adds the returned view to the container.
        parentView = inflater.inflate(R.layout.listviewnewsfeed, container, false);

        font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

        Globals.currentActivity.analyticLog("NEWS start");

        View header = parentView.findViewById(R.id.newsfeedheader);
        // The header background is replaced with the toolbar image only when the
        // UseImageForToolbar resource is true.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header.setBackgroundResource(R.drawable.toolbar);
        }

        final Button backBtn = (Button) parentView.findViewById(R.id.newsFeedButtonMainMenuSubMainList);
        // The pressed and normal backgrounds are switched by hand. The back action runs only on
        // touch up.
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

        TextView tv = (TextView) parentView.findViewById(R.id.newsFeedNameSubMainListTV);
        tv.setTypeface(font);

        // Each view creation registers these three receivers once, and onDestroyView unregisters
        // the same three, so a recreated view does not register them twice.
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);
        IntentFilter iff1 = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff1);
        IntentFilter iff2 = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff2);

        // The first visit shows the info overlay and asks for the feeds after Continue.
        if (Globals.firstTimeNewsFeedView && !Globals.hideInfoPage) {
            final RelativeLayout firstTimeRL = (RelativeLayout) parentView.findViewById(R.id.newsFeedViewSubMainListRL);
            final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
            TextView tv1 = (TextView) firstTimeV.findViewById(R.id.infoLblId);
            tv1.setTypeface(font, Typeface.BOLD);
            tv1.setTextSize(18);
            tv1.setText(getString(R.string.INFO_VIEW_NEWSFEED_MSG));
            firstTimeRL.addView(firstTimeV);

            Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
            btn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The flag is saved so later visits skip the overlay. Globals is updated as
                    // well, because onCreateView checks the in-memory copy.
                    SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("SharedPreferencesFirstTimeNewsFeedView", false);
                    Globals.firstTimeNewsFeedView = false;
                    editor.commit();
                    firstTimeRL.removeView(firstTimeV);
                    // Progress is shown before the request is sent. onMsgReceive removes it when
                    // the type-40 reply arrives.
                    Lib.ShowProgress(getActivity());
                    NewsFeedMessage.send();
                }
            });
        } else {
            Lib.ShowProgress(getActivity());
            NewsFeedMessage.send();
        }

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
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        // Articles open their link; a feed header opens the feed's title link.
        NewsFeedArticleItem item = newsfeedArticleList.get(position);
        if (item.url != null && item.url.length() > 0) {
            Bundle b = new Bundle();
            b.putString("webScreenLoadUrl", item.url);
            // The web page is pushed onto the fragment stack. This screen is hidden with its list
            // intact and comes back on back.
            Fragment newFragment = new WebPageView();
            newFragment.setArguments(b);
            FragmentUtil.add(newFragment);
        }
    }

    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Replies of every other message type are ignored by this screen.
            int msgType = intent.getIntExtra("msgType", -1);
            if (msgType == 40) {
                try {
                    // Progress is removed even when the payload is missing or cannot be parsed.
                    // Such a reply is swallowed and leaves the list unchanged.
                    Lib.RemoveProgress();
                    String jsonStr = intent.getStringExtra("msgMsg");
                    if (jsonStr != null) {
                        handleMsg(new JSONObject(jsonStr));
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
                if (msgType == 40) {
                    // A missing progress type falls back to PROGRESS_RETRY2's value. Any type
                    // other than RETRY1 shows the RETRY2 view on the current activity.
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
                if (msgType == 40) {
                    // The error alert is shown only while the activity is on screen. Otherwise
                    // pendingPop is set and no alert appears.
                    if (NmApplication.isActivityVisible()) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    } else {
                        pendingPop = true;
                    }
                }
            } catch (Exception e) {}
        }
    };

    /**
     * Status 1 reads "NewsFeeds" into feed items, in "Sequence" order, and starts reading the
     * feeds; any other status shows the server Text, or the generic network message.
     */
    private void handleMsg(JSONObject responseObj) {
        try {
            // A missing Status throws JSONException, which shows the generic network error below.
            int status = responseObj.getInt("Status");
            if (status == 1) {
                newsFeedList.clear();
                JSONArray array = responseObj.getJSONArray("NewsFeeds");
                // Fields missing from a row take the optString or optInt defaults, an empty string
                // or 0.
                for (int i = 0; i < array.length(); i++) {
                    JSONObject row = array.getJSONObject(i);
                    NewsFeedItem feed = new NewsFeedItem();
                    feed.title = row.optString("Title");
                    feed.URL = row.optString("Url");
                    feed.titleURL = row.optString("TitleUrl");
                    feed.displayArticlesPerFeed = row.optInt("DisplayArticlesPerFeed");
                    feed.sequence = row.optInt("Sequence");
                    newsFeedList.add(feed);
                }
                Collections.sort(newsFeedList, new Comparator<NewsFeedItem>() {
                    @Override
                    public int compare(NewsFeedItem a, NewsFeedItem b) {
                        // Sorts ascending by Sequence. For example, sequences 3, 1, 2 become 1, 2,
                        // 3. Collections.sort is stable, so feeds with equal sequences keep the
                        // order of the reply.
                        return a.sequence - b.sequence;
                    }
                });

                // Progress is shown again while the RSS is read, and onNewFeed removes it. The
                // task gets an array copy of the feed list as it stands at this point.
                Lib.ShowProgress(getActivity());
                new RssReaderTask(this).execute(newsFeedList.toArray(new NewsFeedItem[newsFeedList.size()]));
            } else {
                // Uses the reply's Text when it is present, otherwise the generic network message.
                String msgStr = responseObj.optString("Text", getString(R.string.NETWORK_ERROR_MSG));
                Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getString(R.string.OK_LBL));
            }
        } catch (JSONException e) {
            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.NETWORK_ERROR_TITLE_MSG),
                    getString(R.string.NETWORK_ERROR_MSG), getString(R.string.OK_LBL));
        }
    }

    /**
     * Gets one item list per feed, in the order of newsFeedList. Each feed keeps at most
     * DisplayArticlesPerFeed articles (all when 0), then the list shows a header and its articles.
     */
    @Override
    public void onNewFeed(List<List<RssItem>> items) {
        Lib.RemoveProgress();
        // The task can finish after the fragment has lost its activity. Progress is still removed,
        // but no rows or adapter are built in that case.
        if (getActivity() == null) {
            return;
        }

        DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
        newsfeedArticleList.clear();
        // The loop stops at the shorter of the two lists, so a mismatch between feed count and
        // item-list count never reads past either list.
        for (int i = 0; i < newsFeedList.size() && i < items.size(); i++) {
            NewsFeedItem feed = newsFeedList.get(i);
            NewsFeedArticleItem headerItem = new NewsFeedArticleItem();
            headerItem.isHeader = true;
            headerItem.title = feed.title;
            headerItem.url = feed.titleURL;
            newsfeedArticleList.add(headerItem);

            List<RssItem> feedItems = items.get(i);
            // For example, with DisplayArticlesPerFeed at 5 and 12 items, items 0 to 4 are kept. A
            // value of 0, or one at or above the item count, keeps all items.
            if (feed.displayArticlesPerFeed > 0 && feedItems.size() > feed.displayArticlesPerFeed) {
                feedItems = feedItems.subList(0, feed.displayArticlesPerFeed);
            }
            for (RssItem rssItem : feedItems) {
                NewsFeedArticleItem articleItem = new NewsFeedArticleItem();
                articleItem.title = rssItem.getTitle();
                // An article without a publication date gets an empty date. Dates use a medium
                // date and a short time in the default locale.
                articleItem.date = rssItem.getPubDate() != null ? dateFormat.format(rssItem.getPubDate()) : "";
                articleItem.url = rssItem.getLink();
                newsfeedArticleList.add(articleItem);
            }
        }
        // A new adapter is set each time and is given this fragment.
        setListAdapter(new NewsFeedAdapter(this));
    }

    /**
     * Reads every feed's RSS URL off the UI thread. A feed that cannot be read gives an empty
     * list, so the lists stay in step with the feeds.
     */
    private static class RssReaderTask extends AsyncTask<NewsFeedItem, Void, List<List<RssItem>>> {
        /**
         * The results go back to this listener in onPostExecute, on the UI thread.
         */
        private final RSSListener listener;

        RssReaderTask(RSSListener listener) {
            this.listener = listener;
        }

        @Override
        protected List<List<RssItem>> doInBackground(NewsFeedItem... feeds) {
            List<List<RssItem>> items = new ArrayList<>();
            for (NewsFeedItem feed : feeds) {
                List<RssItem> feedItems = new ArrayList<>();
                try {
                    // Any failure, whether a bad URL, a network error or a parse error, is
                    // swallowed. This feed's list stays empty but is still added, so list i always
                    // matches feed i.
                    feedItems.addAll(RssReader.read(new URL(feed.URL)).getRssItems());
                } catch (Exception e) {}
                items.add(feedItems);
            }
            return items;
        }

        @Override
        protected void onPostExecute(List<List<RssItem>> items) {
            // onPostExecute runs on the UI thread, so onNewFeed can update the list views
            // directly.
            listener.onNewFeed(items);
        }
    }
}
