/*
 * Binds the media items of one grid row, taken from mediaGridView.filteredMediaList at rowNum,
 * into cells that show a type label, title, duration and either a type icon or a thumbnail. Video
 * and funnel thumbnails come from the grid's memory cache, or are loaded on a background thread
 * from a local PNG or the network and handed back through UIThreadRunnable. Tapping a cell plays
 * audio with a MediaPlayer held on mediaGridView, downloads a PDF or starts a video. Playback
 * state (player, playing id, playing flag) lives on mediaGridView, where every holder reads and
 * writes it. Animated level bars mark the playing audio cell, and helper methods scan every
 * RecyclerView in recyclerVM to find that cell by id and start or stop its bars.
 */
package com.pridalor.nm.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.MediaItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class MediaGridRowAdapter extends RecyclerView.Adapter<MediaGridRowAdapter.CustomViewHolder> {
    /**
     * Source of the row data, cell sizes, thumbnail caches and audio playback state that this
     * adapter and its holders read and change.
     */
    MediaGridView mediaGridView;
    /**
     * RecyclerViews that the audio bar helpers scan, entry by entry, for the visible cell whose
     * idStr equals the playing id.
     */
    HashMap<Integer, RecyclerView> recyclerVM;
    /**
     * Index into filteredMediaList that selects the row whose mediasArray this adapter shows; both
     * onBindViewHolder and getItemCount read it.
     */
    int rowNum;

    /**
     * Every bar animation started is appended here, and the list only empties when
     * stopAudioBarAnimation(holder) clears it.
     */
    ArrayList<BarTranslateAnimation> audioBarAList;
    /**
     * Single spinner animator for the adapter; each audio or PDF tap replaces it, and onPrepared
     * cancels whichever one is current at that moment.
     */
    ObjectAnimator audioPdfLoadingA;


    public MediaGridRowAdapter(MediaGridView mediaGridViewArg, HashMap<Integer, RecyclerView> recyclerVMArg, int rowNumArg) {
        this.mediaGridView = mediaGridViewArg;
        this.recyclerVM = recyclerVMArg;
        this.rowNum = rowNumArg;
        this.audioBarAList = new ArrayList<>();
    }

    public void cleanup() {

    }

    @Override
    public CustomViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflates with attachToRoot false, because RecyclerView attaches the cell itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.medialistcolumn, viewGroup, false);
        CustomViewHolder viewHolder = new CustomViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final CustomViewHolder customViewHolder, int i) {

        // Position i indexes the item within this adapter's row.
        MediaItem mediaItem = this.mediaGridView.filteredMediaList.get(this.rowNum).mediasArray.get(i);

        // Holders are recycled, so per-item view state is reset here before the type-specific
        // branch below sets what it needs.
        customViewHolder.itemView.setBackgroundColor(this.mediaGridView.getActivity().getResources().getColor(R.color.mediaSectionHeaderBgColor));
        customViewHolder.mediaTypeStr = mediaItem.mediaType;
        customViewHolder.templateId = mediaItem.templateId;
        customViewHolder.idStr = mediaItem.id;
        customViewHolder.audioPdfLoadingIV.setVisibility(View.INVISIBLE);
        customViewHolder.AudioPlayBarsLL.setVisibility(View.INVISIBLE);
        customViewHolder.textEmailIV.setVisibility(View.INVISIBLE);
        // Kept on the holder so that setImage and the share layout below read the current item's
        // value.
        customViewHolder.shareDisabled = mediaItem.shareDisabled;

        // An unknown type code leaves the label empty.
        String typeStr = "";
        if (mediaItem.mediaType.equals("A")) {
            typeStr = this.mediaGridView.getString(R.string.MEDIA_GRID_AUDIO_LBL);
        } else if (mediaItem.mediaType.equals("P")) {
            typeStr = this.mediaGridView.getString(R.string.MEDIA_GRID_PDF_LBL);
        } else if (mediaItem.mediaType.equals("V")) {
            typeStr = this.mediaGridView.getString(R.string.MEDIA_GRID_VIDEO_LBL);
        } else if (mediaItem.mediaType.equals("F")) {
            typeStr = this.mediaGridView.getString(R.string.MEDIA_GRID_FUNNEL_LBL);
        } else if (mediaItem.mediaType.equals("T")) {
            typeStr = this.mediaGridView.getString(R.string.MEDIA_GRID_EMAIL_TEXT_LBL);
        }


        customViewHolder.mediaListTypeLbl.setText(typeStr);
        if (mediaItem.mediaType.equals("A")) {
            customViewHolder.playB.setVisibility(View.INVISIBLE);
            customViewHolder.audioPdfIV.setVisibility(View.VISIBLE);
            customViewHolder.audioPdfIV.setImageResource(R.drawable.audio_icon);

            // Splits the seconds into minutes and zero-padded seconds: 125 seconds gives min 2,
            // sec 5 and "2:05", and 59 seconds gives "0:59".
            int min = (int)((double)mediaItem.lengthInSec / 60.0);
            int sec = mediaItem.lengthInSec - (min * 60);
            String timeStr = String.valueOf(min) + ":" + String.format("%02d", sec);
            customViewHolder.mediaListLengthLbl.setText(timeStr);

            // Rebinding the item that is currently playing restarts its bars, so a recycled cell
            // scrolled back into view still shows playback.
            if (this.mediaGridView.audioPlayingIdStr != null && this.mediaGridView.audioPlayingIdStr.equals(customViewHolder.idStr)) {
                customViewHolder.doAudioBarAnimation(customViewHolder);
            }
        } else if (mediaItem.mediaType.equals("P")) {
            customViewHolder.playB.setVisibility(View.INVISIBLE);
            customViewHolder.audioPdfIV.setVisibility(View.VISIBLE);
            customViewHolder.audioPdfIV.setImageResource(R.drawable.pdf_icon);
        } else if (mediaItem.mediaType.equals("T")) {
            customViewHolder.playB.setVisibility(View.INVISIBLE);
            customViewHolder.textEmailIV.setVisibility(View.VISIBLE);
            customViewHolder.textEmailIV.setImageResource(R.drawable.text_email_icon);

        } else if (mediaItem.mediaType.equals("V") || mediaItem.mediaType.equals("F")) {
            customViewHolder.audioPdfIV.setVisibility(View.INVISIBLE);

            int min = (int)((double)mediaItem.lengthInSec / 60.0);
            int sec = mediaItem.lengthInSec - (min * 60);
            String timeStr = String.valueOf(min) + ":" + String.format("%02d", sec);
            customViewHolder.mediaListLengthLbl.setText(timeStr);

            // Only the video and funnel branch sets mediaId on the holder.
            customViewHolder.mediaId = mediaItem.mediaId;

            customViewHolder.playB.setVisibility(View.VISIBLE);

            //Skip items whose thumbnail is already pending
            if (!this.mediaGridView.isInPendingCache(mediaItem.id)) {
                // A memory cache hit is shown at once; a miss starts a new thread for this bind
                // that tries the local file and then the network.
                Bitmap mediaGridB = this.mediaGridView.getFromCache(mediaItem.id);
                if (mediaGridB == null) {

                    // Runs off the UI thread, looks for "<id>.png" in local storage first and goes
                    // to the network only when that file is missing.
                    class LoadFileRunnable implements Runnable {

                        String id;
                        ImageView _view;
                        CustomViewHolder _customViewHolder;
                        Bitmap _bitmap;

                        public LoadFileRunnable(String idArg, ImageView viewArg, CustomViewHolder customViewHolderArg) {
                            this.id = idArg;
                            this._view = viewArg;
                            this._customViewHolder = customViewHolderArg;
                        }

                        @Override
                        public void run() {
                            this._bitmap = Lib.readFileIntoBitmap(Globals.currentActivity, this.id + ".png");
                            if (this._bitmap == null) {
                                try {
                                    // A network result is written to "<id>.png" for later reads;
                                    // only the disk branch below adds the bitmap to the memory
                                    // cache.
                                    this._bitmap = mediaGridView.loadImageFromUrl(mediaGridView.getContext(), this.id);
                                    if (this._bitmap != null) {
                                        Lib.saveBitmapFile(Globals.currentActivity, this._bitmap, this.id + ".png");
                                    }
                                }
                                catch (Exception e) {
                                    // Any failure while loading or saving counts as no bitmap, so
                                    // nothing is posted to the UI.
                                    this._bitmap = null;
                                }
                            } else {
                                mediaGridView.putIntoCache(this.id, this._bitmap);
                            }
                            if (this._bitmap != null) {
                                // The fragment may be detached by the time loading ends, and a
                                // null activity drops the result.
                                Activity activity = mediaGridView.getActivity();
                                if (activity != null) {
                                    // The UI update goes through UIThreadRunnable, which calls
                                    // setImage on the holder captured at bind time.
                                    activity.runOnUiThread(new UIThreadRunnable(MediaGridRowAdapter.this, this._view, this._customViewHolder, this._bitmap));
                                }
                            }
                        }
                    }
                    Runnable r = new LoadFileRunnable(mediaItem.id, customViewHolder.thumbIV , customViewHolder);

                    new Thread(r).start();
                } else {
                    this.setImage(customViewHolder, mediaGridB);
                }
            }
        }
        //Type label leaves room for the share button only when sharing is allowed
        if (customViewHolder.shareDisabled == 0) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.LEFT_OF, R.id.mediaListShareImageRL);
            customViewHolder.mediaListTypeLbl.setLayoutParams(params);
            // The constructor disables shareTouchB; only this branch enables it, and the else
            // branch disables it again for recycled holders.
            customViewHolder.shareTouchB.setEnabled(true);
        } else {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            customViewHolder.mediaListTypeLbl.setLayoutParams(params);
            customViewHolder.shareTouchB.setEnabled(false);
        }
        customViewHolder.title.setText(mediaItem.title);
    }

    public void setImage(CustomViewHolder customViewHolder, Bitmap bitmap) {
        // Switches the play icon to its normal drawable once a thumbnail is present.
        customViewHolder.thumbIV.setImageBitmap(bitmap);
        customViewHolder.playB.setImageResource(R.drawable.youtube_play);
        if (customViewHolder.shareDisabled == 0) {

        }
        // Asks the runtime for a garbage collection after each bitmap is set.
        System.gc();
    }

    @Override
    public void onViewAttachedToWindow(CustomViewHolder customViewHolder) {
        super.onViewAttachedToWindow(customViewHolder);
        // The no-argument overload scans every RecyclerView in recyclerVM for the holder that
        // matches audioPlayingIdStr, so any attach during playback re-applies bars to the playing
        // cell wherever it is visible.
        if (mediaGridView.mediaIsPlaying) {
            customViewHolder.doAudioBarAnimation();
        }
    }

    @Override
    public int getItemCount() {
        int count = 0;

        // A null mediasArray counts as an empty row.
        if (this.mediaGridView.filteredMediaList.get(this.rowNum).mediasArray != null) {
            count = this.mediaGridView.filteredMediaList.get(this.rowNum).mediasArray.size();
        }

        return count;
    }

    public static String getPdfFilenameFromUrl(Context context, String urlstr) {
        // Keeps the text after the last "/", so "x/docs/report.pdf" gives "report.pdf"; with no
        // "/" lastIndexOf returns -1 and the whole string is kept.
        String filename = urlstr.substring(urlstr.lastIndexOf("/") + 1);
        String dir = context.getString(R.string.app_package) + "/pdfs";
        filename = dir + "/" + filename;

        // The path is rooted at external storage when Lib reports an SD card and at the app's
        // private files directory otherwise; in both cases it continues with the app_package
        // string, "/pdfs/" and the file name.
        if (Lib.isSDCardPresent()) {
            return Environment.getExternalStorageDirectory() + "/" + filename;
        } else {
            return context.getFilesDir() + "/" + filename;
        }
    }

    /**
     * Holds one cell's views plus the bound item's id, type, mediaId, templateId and
     * shareDisabled, and handles taps on the whole cell; as an inner class it reaches
     * mediaGridView, recyclerVM and the adapter's animation fields.
     */
    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected TextView title;
        protected ImageView thumbIV;
        protected RelativeLayout lblRL;
        protected Button shareB;
        protected Button shareTouchB;
        protected ImageView playB;
        protected RelativeLayout shareRL;
        protected ImageView audioPdfIV;
        protected ImageView audioPdfLoadingIV;
        protected LinearLayout AudioPlayBarsLL;
        protected RelativeLayout videoListColumnRL;
        protected RelativeLayout mediaGridRL;
        protected TextView mediaListLbl;
        protected TextView mediaListLengthLbl;
        protected TextView mediaListTypeLbl;
        protected Button b;
        protected ImageView iv;
        protected ImageView textEmailIV;

        /**
         * Used as the audio data source, the PDF URL and the video id in onClick, and as the key
         * matched against audioPlayingIdStr.
         */
        protected String idStr;
        protected String mediaTypeStr;
        protected int mediaId;
        protected int templateId;
        protected int shareDisabled;


        public CustomViewHolder(View view) {

            super(view);
            // title and mediaListLbl look up the same view id, and so do shareB and b.
            this.title = (TextView) view.findViewById(R.id.mediaListLbl);
            this.thumbIV = (ImageView) view.findViewById(R.id.mediaGridIV);
            this.lblRL = (RelativeLayout) view.findViewById(R.id.mediaListlblRL);
            this.shareB = (Button) view.findViewById(R.id.mediaListShareBtn);
            this.shareTouchB = (Button) view.findViewById(R.id.mediaListShareTouchBtn);
            this.playB = (ImageView) view.findViewById(R.id.MediaListPlayIV);
            this.shareRL = (RelativeLayout) view.findViewById(R.id.mediaListShareImageRL);
            this.audioPdfIV = (ImageView) view.findViewById(R.id.MediaListAudioPdfIV);
            this.audioPdfLoadingIV = (ImageView) view.findViewById(R.id.MediaListAudioPdfLoadingIV);
            this.AudioPlayBarsLL = (LinearLayout) view.findViewById(R.id.AudioPlayBarsLL);
            this.videoListColumnRL = (RelativeLayout) view.findViewById(R.id.videoListColumnRL);
            this.mediaGridRL = (RelativeLayout) view.findViewById(R.id.mediaGridRL);
            this.mediaListLbl = (TextView) view.findViewById(R.id.mediaListLbl);
            this.mediaListLengthLbl = (TextView) view.findViewById(R.id.mediaListLengthLbl);
            this.mediaListTypeLbl = (TextView) view.findViewById(R.id.mediaListTypeLbl);
            this.b = (Button) view.findViewById(R.id.mediaListShareBtn);
            this.iv = (ImageView) view.findViewById(R.id.mediaGridShareIV);
            this.textEmailIV = (ImageView) view.findViewById(R.id.MediaListTextEmailIV);

            // Child views start disabled; onBindViewHolder later enables shareTouchB only for
            // shareable items.
            this.title.setEnabled(false);
            this.lblRL.setEnabled(false);
            this.shareB.setEnabled(false);
            this.shareTouchB.setEnabled(false);
            this.playB.setEnabled(false);
            this.audioPdfIV.setEnabled(false);
            this.audioPdfLoadingIV.setEnabled(false);
            // Cell and thumbnail sizes come from mediaGridView, and the title label is 5 dp
            // narrower than the cell.
            this.itemView.setMinimumWidth(mediaGridView.cellWidth);
            this.itemView.setMinimumHeight(mediaGridView.cellHeight);
            mediaListLbl.getLayoutParams().width = mediaGridView.cellWidth - Lib.convertDpToPixel(mediaGridView.getActivity(), 5.0F);
            thumbIV.getLayoutParams().height = mediaGridView.cellHeight;
            thumbIV.getLayoutParams().width = mediaGridView.cellWidth;
            // One-column layouts get a fixed play icon 50 dp high and 35 units wide.
            if (mediaGridView.oneColumnGrid) {
                playB.getLayoutParams().height = Lib.convertDpToPixel(mediaGridView.getActivity(), 50.0F);
                playB.getLayoutParams().width = Lib.converDpToPixel(mediaGridView.getActivity(), 35);
            }
            // Taps anywhere on the cell go to onClick below.
            this.itemView.setOnClickListener(this);

            // Share listeners are attached only when the grid shows share buttons, and both share
            // buttons use the same listener.
            if (mediaGridView.displayShareButton) {
                //Setting button click event listener
                OnOneClickListener shareClickListener = new OnOneClickListener() {
                    @Override
                    public void onOneClick(final View v) {
                        // A prospect without a profile, when a resource flag forbids such sharing,
                        // gets an alert instead; OK closes the grid through backBtnCB and adds a
                        // ProfileView fragment.
                        if (mediaGridView.getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) && (Globals.appMode == Types.RoleType.PROSPECT) && ! mediaGridView.profileExists) {
                            Lib.ShowAlertDialog(mediaGridView.getActivity(), "", mediaGridView.getString(R.string.PROSPECT_CANT_SHARE_MSG), mediaGridView.getString(R.string.OK_LBL) , mediaGridView.getString(R.string.CANCEL_LBL), new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    mediaGridView.backBtnCB();
                                    Fragment newFragment = new ProfileView();
                                    FragmentUtil.add(newFragment);
                                    // Both alert callbacks expect the dialog in the clicked view's
                                    // tag.
                                    Dialog dialog = (Dialog) v.getTag();
                                    dialog.cancel();
                                }
                            }, new OnOneClickListener() {
                                @Override
                                public void onOneClick(View v) {
                                    Dialog dialog = (Dialog)v.getTag();
                                    dialog.cancel();
                                }
                            });
                        } else {
                            String selectedCountry = null;
                            String selectedLanguage = null;

                            // Country and language are read only when the grid has a default
                            // country and the country spinner has a selection; otherwise both are
                            // passed on as null.
                            if (mediaGridView.mediasDefaultCountry != null) {
                                Spinner s = (Spinner) mediaGridView.parentView.findViewById(R.id.mediaListCountrySpinner);
                                if (s.getSelectedItem() != null) {
                                    selectedCountry = s.getSelectedItem().toString();
                                    s = (Spinner) mediaGridView.parentView.findViewById(R.id.mediaListLanguageSpinner);
                                    selectedLanguage = s.getSelectedItem().toString();
                                }
                            }


                            // templateId is read at tap time, so it reflects the item the holder
                            // is currently bound to.
                            Lib.showSendViewToShareMedia(mediaGridView.remindersEnabled, templateId, mediaGridView.languages, mediaGridView.defaultLanguage, mediaGridView.getIsPresentation(), selectedCountry, selectedLanguage);
                        }
                    }
                };


                this.shareTouchB.setOnClickListener(shareClickListener);
                this.shareB.setOnClickListener(shareClickListener);
            }

        }

        /**
         * Uses the source's item view and copies only idStr; the view fields and the other data
         * stay unset.
         */
        public CustomViewHolder(CustomViewHolder source) {
            super(source.itemView);
            this.idStr = new String(source.idStr);
        }

        @Override
        public void onClick(View v) {
            // Any active playback is stopped first, whichever cell was tapped.
            if (mediaGridView.audioPlayingIdStr != null && mediaGridView.audioPlayer != null) {
                mediaGridView.audioPlayer.stop();
                mediaGridView.audioPlayer = null;
                mediaGridView.mediaIsPlaying = false;
                stopAudioBarAnimation(this);

                // Tapping the cell that is already playing works as a stop toggle and returns
                // without starting anything.
                if (mediaGridView.audioPlayingIdStr.equals(this.idStr)) {
                    stopAudioBarAnimation(this);
                    mediaGridView.audioPlayingIdStr = null;
                    return;
                } else {
                    // Otherwise the bars on the previously playing cell are found by the old id,
                    // so this call has to run before audioPlayingIdStr is cleared.
                    stopAudioBarAnimation();
                    mediaGridView.audioPlayingIdStr = null;
                }
            }
            if (this.mediaTypeStr.equals("A")) {
                try {
                    // The playing id is set before preparation, so a rebind or attach during
                    // loading already treats this cell as playing.
                    mediaGridView.audioPlayingIdStr = new String(this.idStr);
                    this.audioPdfIV.setImageResource(R.drawable.audio_icon_loading);
                    this.audioPdfLoadingIV.setVisibility(View.VISIBLE);

                    // The spinner makes one full turn every 4000 ms and repeats until it is
                    // cancelled.
                    audioPdfLoadingA = ObjectAnimator.ofFloat(this.audioPdfLoadingIV, "rotation", 0f, 360f);
                    audioPdfLoadingA.setInterpolator(new LinearInterpolator());
                    audioPdfLoadingA.setDuration(4000);
                    audioPdfLoadingA.setRepeatCount(ObjectAnimator.INFINITE);
                    audioPdfLoadingA.setRepeatMode(ObjectAnimator.RESTART);
                    audioPdfLoadingA.start();

                    mediaGridView.audioPlayer = new MediaPlayer();
                    mediaGridView.audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    // idStr is passed directly as the player's data source.
                    mediaGridView.audioPlayer.setDataSource(this.idStr);
                    mediaGridView.audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // Playback, the bars and the mediaIsPlaying flag all start only once
                            // the asynchronous prepare finishes.
                            mediaGridView.mediaIsPlaying = true;
                            audioPdfLoadingA.cancel();
                            audioPdfLoadingIV.setVisibility(View.INVISIBLE);
                            mediaGridView.audioPlayer.start();
                            doAudioBarAnimation(CustomViewHolder.this);
                        }
                    });
                    mediaGridView.audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Completion clears the bars and playing id only while mediaIsPlaying
                            // is still true.
                            if (mediaGridView.mediaIsPlaying) {
                                stopAudioBarAnimation(CustomViewHolder.this);
                                mediaGridView.mediaIsPlaying = false;
                                mediaGridView.audioPlayingIdStr = null;
                            }
                        }
                    });
                    mediaGridView.audioPlayer.prepareAsync();
                    // Any exception from the player setup is swallowed and leaves
                    // audioPlayingIdStr set.
                } catch (Exception e) {
                }
            } else if (this.mediaTypeStr.equals("P")) {
                // The local target path is built from the PDF's URL by getPdfFilenameFromUrl
                // before the download starts.
                String pdfFileName = MediaGridRowAdapter.getPdfFilenameFromUrl(mediaGridView.getContext(), this.idStr);
                this.audioPdfLoadingIV.setVisibility(View.VISIBLE);

                audioPdfLoadingA = ObjectAnimator.ofFloat(this.audioPdfLoadingIV, "rotation", 0f, 360f);
                audioPdfLoadingA.setInterpolator(new LinearInterpolator());
                audioPdfLoadingA.setDuration(4000);
                audioPdfLoadingA.setRepeatCount(ObjectAnimator.INFINITE);
                audioPdfLoadingA.setRepeatMode(ObjectAnimator.RESTART);
                audioPdfLoadingA.start();

                Lib.DownloadPdfFromUrl(mediaGridView.getContext(), this.idStr, pdfFileName);
            } else if (this.mediaTypeStr.equals("V")) {
                // Funnel ("F") and text email ("T") items take no action on tap.
                mediaGridView.startVideo(this.idStr, Types.YouTubePlayerType.YOUTUBE_PLAYER_API, Types.YouTubePlayerType.YOUTUBE_PLAYER_INT_HTML);
            }
        }

        public void doAudioBarAnimation() {
            // Scans the visible children of each RecyclerView; a match stops the search in that
            // RecyclerView, and the scan moves on to the next one.
            Iterator entries = recyclerVM.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, RecyclerView> entry = (Map.Entry) entries.next();
                RecyclerView rv = (RecyclerView) entry.getValue();
                int childCount = rv.getChildCount();

                for (int i = 0; i < childCount; i++) {

                    // The cast assumes that every child of every registered RecyclerView has a
                    // holder of this type.
                    CustomViewHolder view = (CustomViewHolder) rv.getChildViewHolder(rv.getChildAt(i));
                    if (view == null)
                        continue;
                    if (view.idStr.equals(mediaGridView.audioPlayingIdStr)) {
                        doAudioBarAnimation(view);
                        break;
                    }
                }
            }
        }

        public void doAudioBarAnimation(final CustomViewHolder customViewHolder) {
            // Stopping first resets the bars, restores the audio icon and empties audioBarAList
            // before new animations start.
            stopAudioBarAnimation(customViewHolder);
            mediaGridView.mediaIsPlaying = true;

            customViewHolder.AudioPlayBarsLL.setVisibility(View.VISIBLE);
            int numberOfChild = customViewHolder.AudioPlayBarsLL.getChildCount();
            for (int i = 0; i < numberOfChild; i++) {
                View v = customViewHolder.AudioPlayBarsLL.getChildAt(i);
                String idStr = (String) v.getTag();
                // Only children tagged "barView" are animated, and other children of the bar
                // layout are left alone.
                if (idStr != null && idStr.equals("barView")) {
                    doAudioBarAnimation(v);
                }
            }
        }

        /**
         * Each bar runs a chain: an animation slides it down by a random amount, and its end
         * handler moves the bar to that offset and starts the next animation.
         */
        void doAudioBarAnimation(final View v) {

            Random random = new Random();
            int newRandom = random.nextInt(8);

            // nextInt(8) returns 0 to 7, so the offset is 0 to 35 dp in steps of 5; a draw of 3
            // gives 15 dp.
            int val = 5 * newRandom;
            int translateYInPixels = Lib.convertDpToPixel(mediaGridView.getActivity(), val);
            final BarTranslateAnimation anim = new BarTranslateAnimation(0, 0, 0, translateYInPixels);
            audioBarAList.add(anim);
            anim.setDuration(500);
            anim.setInterpolator(new LinearInterpolator());
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) v.getLayoutParams();
                    // Setting the top margin to the animation's target keeps the bar where it
                    // ended after the transform is dropped, so the next slide starts from there.
                    params.topMargin = (int) anim.toYDeltaVar;
                    v.setLayoutParams(params);
                    doAudioBarAnimation(v);
                }
            });
            v.startAnimation(anim);
        }

        void stopAudioBarAnimation() {
            // Finds the cell by the current audioPlayingIdStr, so it matches nothing once that id
            // is null.
            Iterator entries = recyclerVM.entrySet().iterator();
            while (entries.hasNext()) {
                Map.Entry<Integer, RecyclerView> entry = (Map.Entry) entries.next();
                RecyclerView rv = (RecyclerView) entry.getValue();
                int childCount = rv.getChildCount();

                for (int i = 0; i < childCount; i++) {

                    CustomViewHolder view = (CustomViewHolder) rv.getChildViewHolder(rv.getChildAt(i));
                    if (view == null)
                        continue;
                    if (view.idStr.equals(mediaGridView.audioPlayingIdStr)) {
                        stopAudioBarAnimation(view);
                        break;
                    }
                }
            }
        }

        void stopAudioBarAnimation(final CustomViewHolder customViewHolder) {
            // Clears the whole adapter-wide list, not just this holder's animations.
            audioBarAList.clear();
            customViewHolder.audioPdfIV.setImageResource(R.drawable.audio_icon);
            customViewHolder.AudioPlayBarsLL.setVisibility(View.INVISIBLE);
            int numberOfChild = customViewHolder.AudioPlayBarsLL.getChildCount();
            for (int i = 0; i < numberOfChild; i++) {
                View v = customViewHolder.AudioPlayBarsLL.getChildAt(i);
                String idStr = (String) v.getTag();
                if (idStr != null && idStr.equals("barView")) {
                    v.clearAnimation();
                }
            }
        }
    }


    class BarTranslateAnimation extends TranslateAnimation {
        /**
         * Keeps the target Y offset so the end listener can copy it into the bar's top margin.
         */
        public float toYDeltaVar;

        public BarTranslateAnimation(float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
            super(fromXDelta, toXDelta, fromYDelta, toYDelta);
            toYDeltaVar = toYDelta;
        }
    }
}
