/*
 * Shows the thumbnail of the server's quick video and starts it when tapped. The thumbnail comes
 * from a cached PNG named after Globals.quickVideoId, or is downloaded on a background thread,
 * saved to that file and posted back to the UI thread. Playing goes through startVideo. Its
 * default case opens VideoViewActivity for a result, and onActivityResult replays with whatever
 * method that activity hands back on error. Its other cases open the YouTube app or a browser,
 * either directly or through startInExtHtml. The info overlay and the YouTube update alert each
 * clear a flag in both the "Preferences" file and Globals, so they appear only until dismissed.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeIntents;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Constants;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.io.InputStream;
import java.net.URL;

/**
 * The one quick video the server names (Globals.quickVideoId): its thumbnail plays it, and the
 * share button opens SendView for Globals.quickVideoVideoId.
 */
public class QuickVideoView extends ExtFragment {

    /**
     * Loaded in onCreateView from the asset named by the DefaultFont string, and shared by the
     * title, the share button and the info overlay's label.
     */
    Typeface font;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // parentView is inherited from ExtFragment and is what onCreateView returns.
        parentView = inflater.inflate(R.layout.viewquickvideo, container, false);

        font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

        Globals.currentActivity.analyticLog("QVID start");

        View header = parentView.findViewById(R.id.quickvideoheader);
        // The UseImageForToolbar boolean resource switches the header from its layout background
        // to the toolbar drawable.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header.setBackgroundResource(R.drawable.toolbar);
        }

        final Button backBtn = (Button) parentView.findViewById(R.id.quickVideoButtonMainMenuSubMain);
        // Touch down only swaps in the pressed drawable. Touch up restores the normal drawable and
        // then leaves through backBtnCB, so a press shows feedback before navigating.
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

        TextView tv = (TextView) parentView.findViewById(R.id.quickVideoNameSubMainTV);
        tv.setTypeface(font);

        // The thumbnail is read from the cache file, or fetched and cached off the UI thread.
        final ImageView thumbnailIV = (ImageView) parentView.findViewById(R.id.quickVideoIV);
        // The cache file is the video id plus ".png": for id "abc" it is "abc.png". An empty id
        // still reads a file named ".png" but never starts a download.
        Bitmap bitmap = Lib.readFileIntoBitmap(getActivity(), Globals.quickVideoId + ".png");
        if (bitmap != null) {
            thumbnailIV.setImageBitmap(bitmap);
        } else if (Globals.quickVideoId.length() > 0) {
            // The worker thread uses this captured Activity for saving and for posting back,
            // rather than calling getActivity() after the fragment may have been detached.
            final Activity activity = getActivity();
            new Thread() {
                public void run() {
                    try {
                        // The thumbnail URL wraps the id between the two constant parts.
                        String imageUrl = Constants.youTubeThumbnailURL_1 + Globals.quickVideoId + Constants.youTubeThumbnailURL_2;
                        // decodeStream yields null for data it cannot decode; then nothing is
                        // saved or shown, and the next visit tries the download again.
                        final Bitmap b = BitmapFactory.decodeStream((InputStream) new URL(imageUrl).getContent());
                        if (b != null) {
                            Lib.saveBitmapFile(activity, b, Globals.quickVideoId + ".png");
                            // The ImageView may only be changed on the UI thread, so the decoded
                            // bitmap is handed over through runOnUiThread.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    thumbnailIV.setImageBitmap(b);
                                }
                            });
                        }
                    } catch (Exception e) {}
                }
            }.start();
        }
        // A tap asks for the player API first. External app is the fallback that VideoViewActivity
        // returns if playing fails.
        thumbnailIV.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // Globals.quickVideoId is read when tapped, not when the view was built.
                startVideo(Globals.quickVideoId, Types.YouTubePlayerType.YOUTUBE_PLAYER_API, Types.YouTubePlayerType.YOUTUBE_PLAYER_EXT_APP);
            }
        });

        Button shareBtn = (Button) parentView.findViewById(R.id.quickVideoShareBtn);
        shareBtn.setTypeface(font);
        shareBtn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                // SendView gets a video send with reminders off. The numeric quickVideoVideoId is
                // a different value from the string id used for the thumbnail.
                Bundle args = new Bundle();
                args.putBoolean("memberTemplateViewRemindersEnabled", false);
                args.putInt("memberTemplateViewType", Types.SendType.VIDEO.getValue());
                args.putInt("memberTemplateVideoId", Globals.quickVideoVideoId);
                Fragment newFragment = new SendView();
                newFragment.setArguments(args);
                FragmentUtil.add(newFragment);
            }
        });

        // The first visit shows the info overlay over the screen until Continue.
        if (Globals.firstTimeQuickVideoView && !Globals.hideInfoPage) {
            // The overlay is inflated without a parent and then added into the screen's
            // RelativeLayout, so it covers the content until removed.
            final RelativeLayout firstTimeRL = (RelativeLayout) parentView.findViewById(R.id.quickVideoViewSubMainRL);
            final View firstTimeV = inflater.inflate(R.layout.viewinfo, null);
            TextView tv1 = (TextView) firstTimeV.findViewById(R.id.infoLblId);
            tv1.setTypeface(font, Typeface.BOLD);
            tv1.setTextSize(18);
            tv1.setText(getString(R.string.INFO_VIEW_QUICKVIDEO_MSG));
            firstTimeRL.addView(firstTimeV);

            Button btn = (Button) firstTimeV.findViewById(R.id.continueId);
            btn.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    // The flag is cleared in the preferences, which lasts past restarts, and in
                    // Globals, which covers this run. Then the overlay is taken out of the layout.
                    SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("SharedPreferencesFirstTimeQuickVideoView", false);
                    Globals.firstTimeQuickVideoView = false;
                    editor.commit();
                    firstTimeRL.removeView(firstTimeV);
                }
            });
        }

        return parentView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent i) {
        // VideoViewActivity returns "onError" with the method to retry with.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && i.hasExtra("onError")) {
            // The method name VideoViewActivity echoed back is turned into the enum. It is passed
            // as both the method to use and its own fallback.
            Types.YouTubePlayerType methodOnError = Types.YouTubePlayerType.of(i.getStringExtra("YOUTUBE_ERROR_METHOD"));
            startVideo(i.getStringExtra("YOUTUBE_VIDEO_ID"), methodOnError, methodOnError);
        }
    }

    private void startVideo(String thumbnailId, Types.YouTubePlayerType method, Types.YouTubePlayerType methodOnError) {
        // EXT_APP opens the watch URL through ACTION_VIEW, and EXT_HTML goes through
        // startInExtHtml. INT_HTML does nothing. Any other method, such as YOUTUBE_PLAYER_API, is
        // handled by the default branch.
        switch (method) {
            case YOUTUBE_PLAYER_EXT_APP:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=" + thumbnailId)));
                break;
            case YOUTUBE_PLAYER_EXT_HTML:
                startInExtHtml(thumbnailId);
                break;
            case YOUTUBE_PLAYER_INT_HTML:
                // Internal playing does nothing, as in VideoListView
                break;
            default:
                int versionCode = YouTubeIntents.getInstalledYouTubeVersionCode(getActivity());
                // VideoViewActivity is used only when the YouTube app is installed with a version
                // code of at least 4216. Otherwise playing falls back to the vnd.youtube intent.
                if (YouTubeIntents.isYouTubeInstalled(getActivity()) && versionCode >= 4216) {
                    Intent intent = new Intent(getActivity(), VideoViewActivity.class);
                    intent.putExtra("YOUTUBE_VIDEO_ID", thumbnailId);
                    // The fallback travels as a string extra and returns in the result. Request
                    // code 1 is the one onActivityResult checks.
                    intent.putExtra("YOUTUBE_ERROR_METHOD", methodOnError.getString());
                    startActivityForResult(intent, 1);
                } else {
                    startInExtHtml(thumbnailId);
                }
                break;
        }
    }

    private void startInExtHtml(String thumbnailId) {
        // The intent is final because the alert's click listener starts it later.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + thumbnailId));
        intent.putExtra("VIDEO_ID", thumbnailId);

        // Starting is attempted only when some activity resolves the vnd.youtube intent; otherwise
        // the user gets the install message instead.
        if (getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            // The update alert is shown once, before the first video that goes out this way.
            if (Globals.firstTimeYouTubeUpdateAlert) {
                Lib.ShowAlertDialog(getActivity(), null, getString(R.string.YOUTUBE_NEED_UPDATE_MESSAGE), getString(R.string.OK_LBL),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View alertDialog) {
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE).edit();
                                editor.putBoolean("SharedPreferenceFirstTimeYouTubeUpdateAlert", false);
                                Globals.firstTimeYouTubeUpdateAlert = false;
                                editor.commit();

                                Dialog dialog = (Dialog) alertDialog.getTag();
                                dialog.cancel();

                                startActivity(intent);
                            }
                        });
            } else {
                startActivity(intent);
            }
        } else {
            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.YOUTUBE_NEED_INSTALL_MESSAGE));
        }
    }
}
