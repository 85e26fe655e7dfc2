/*
 * Runs the screen where a member logs body-progress entries. It asks the server for the entry
 * list, shows the entries in a list with a day bar and a weight bar, and lets the user add, edit,
 * delete or start over. Server replies arrive as local broadcasts: onMsgReceive decodes them and
 * hands them to handleMsg, which updates resultTrackingList, the adapter and
 * setGoalProgressPercent according to the message type. The edit panel, the single-field panel and
 * the read-only panel are inflated into one container and slid in or out by animating their x
 * property. A new photo is written to a temp file and decoded again by two chained background
 * tasks, one for the thumbnail and one that rewrites landscape shots rotated by their EXIF tag. It
 * is then uploaded to S3 once the add reply supplies the entry's external id. The photo path, the
 * flip choice and the tracking language live in Globals, which this class shares with the rest of
 * the app.
 */
package com.pridalor.nm.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.hardware.Camera.CameraInfo;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.event.ProgressEvent;
import com.amazonaws.event.ProgressListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnItemOneClickListener;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.ResultTrackingItem;
import com.pridalor.nm.model.ResultTrackingMemberItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.ResultTrackingAddMessage;
import com.pridalor.nm.model.message.ResultTrackingDelMessage;
import com.pridalor.nm.model.message.ResultTrackingListMessage;
import com.pridalor.nm.model.message.ResultTrackingStartOverMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.ShareUtil;
import com.novoda.imageloader.core.ImageManager;
import com.novoda.imageloader.core.LoaderSettings;
import com.novoda.imageloader.core.model.ImageTag;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uses parentView, handleBackBtn, pendingPop and backBtnCB inherited from ExtListFragment, along
 * with that class's list plumbing. All of this class's view state is rebuilt in onCreateView each
 * time the view is created.
 */
public class ResultTrackingListView extends ExtListFragment {

    /**
     * Entry being added or edited. viewDetailEdit sets it, using a fresh item for an add. saveCB
     * fills it and sends it, and processPhoto stores the temp photo path on it. Its
     * resultTrackExtId names the uploaded S3 object.
     */
    ResultTrackingItem currentResultTrackingItem;
    /**
     * The code treats index 0 as the newest entry and the last index as the oldest. Add replies
     * insert unknown entries at index 0 to keep that order, and setGoalProgressPercent depends on
     * it.
     */
    public ArrayList<ResultTrackingItem> resultTrackingList;
    /**
     * Goal length in days, taken from the list reply's NumDays. It stays 0 until that reply
     * arrives and feeds both the start-over prompt and the day progress bar.
     */
    private int goalDaysDuration = 0;
    /**
     * Member-level data from the list and add replies: the goal weight, the external id that goes
     * into the upload key, and the bucket that receives photos.
     */
    ResultTrackingMemberItem resultTrackingMemberItem;
    Typeface font;
    /**
     * Single-field overlay added by editField; editFieldCancel slides it away and removes it after
     * a delay.
     */
    RelativeLayout editFieldView;
    /**
     * Non-null only while the entry edit panel is attached. onBackPressed uses it to decide
     * whether back closes the panel or leaves the screen.
     */
    RelativeLayout detailEditView;
    /**
     * Read-only detail panel from the most recent viewDetailReadOnly call;
     * viewDetailReadOnlyCancel removes this one.
     */
    RelativeLayout detailViewView;
    public ImageManager imageManager;
    CognitoCachingCredentialsProvider credentialsProvider;
    /**
     * Built on the first upload in sendPhotoToSever and reused for later uploads. onCreateView
     * resets it to null, so each new view gets a fresh client.
     */
    AmazonS3 s3;
    /**
     * Save button of the current edit panel. processPhoto disables it, and BitmapWorkerTask
     * enables it again once the photo file has been rewritten.
     */
    Button saveBtn;
    TransferUtility transferUtility;
    /**
     * Both bounds for the full-size decode in BitmapWorkerTask. The value is -1 until the list
     * reply supplies PhotoLargestSize.
     */
    int photoLargestSize;
    /**
     * Set from the list reply's FlipImage, where any value above 0 means true.
     */
    boolean flipImage;
    private CheckBox mCheckFlip;
    /**
     * True when the open edit panel kept its goal-weight row, which happens only when the list was
     * empty as the panel opened. errorsExist demands a goal weight only in that case.
     */
    private boolean mIsGoalViewVisible = false;
    /**
     * Marks unsaved edits in the open panel. Text changes and a newly taken photo set it, and
     * onBackPressed asks whether to save only when it is true.
     */
    private boolean mDetailChanged = false;
    /**
     * String resource ids for the unit labels, chosen by setUpUnitLabelOptions from the tracking
     * language and read by every panel that prints a unit.
     */
    public int mWeightUnitStringId;
    public int mWeightAbbrUnitStringId;
    public int mMeasureUnitStringId;
    private TextView mTvFlipPhoto;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // parentView is the inherited root that every later findViewById in this class searches,
        // so it must be set before any button, label or panel is looked up.
        parentView = inflater.inflate(R.layout.listviewresulttracking, container, false);

        // Resetting these on each view creation keeps a re-created view from reusing an earlier
        // entry, upload size or back-button state.
        photoLargestSize = -1;
        currentResultTrackingItem = null;
        handleBackBtn = false;

        resultTrackingList = new ArrayList<>();
        resultTrackingMemberItem = new ResultTrackingMemberItem();

        // The condensed bold font is loaded from assets once and shared by every label styled in
        // this class and in the panels.
        font = Typeface.createFromAsset(getActivity().getAssets(), "HelveticaNeue-CondensedBold.otf");

        // by default there's no field view or detail view
        editFieldView = null;
        detailViewView = null;

        flipImage = false;

        // Must run before setUpUnitLabelOptions, which reads the language this stores on first
        // use.
        setupTrackingLanguage();
        s3 = null;
        // Image loader used for the edit thumbnail and the detail photo, configured to disconnect
        // on every call.
        LoaderSettings loaderSettings = new LoaderSettings.SettingsBuilder().withDisconnectOnEveryCall(true).build(getActivity());
        imageManager = new ImageManager(getActivity(), loaderSettings);

        setUpUnitLabelOptions();

        // get back button and set the click event
        Button backBtn = (Button) parentView.findViewById(R.id.resulttrackingButtonMainMenuSubMainList);
        // Each button acts on touch-up only. Returning true on touch-down claims the gesture, so
        // the matching up event reaches the same listener.
        backBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                backBtnCB();
                return true;
            }
        });

        Button updateBtn = (Button) parentView.findViewById(R.id.resulttrackingButtonAdd);

        updateBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                // A null entry opens the edit panel for a new entry with blank fields.
                viewDetailEdit(null);
                return true;
            }
        });

        // Widens the button to its text width plus 20 dp so a longer translated label still fits.
        // At density 2, a 100 px text gives a width of 100 + 40 = 140 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) updateBtn.getLayoutParams();
        params.width = Lib.getTextWidth(updateBtn) + Lib.converDpToPixel(getActivity(), 20);
        updateBtn.setLayoutParams(params);

        // start over button
        Button startOverBtn = (Button) parentView.findViewById(R.id.resultTrackingStartOverB);

        startOverBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                // Every %%d in the prompt becomes the goal length, so a 30-day goal turns each
                // placeholder into 30. Before the list reply arrives the value shown is 0.
                String confirmMsg = getString(R.string.STARTOVER_CONFIRM_MSG).replace("%%d", String.valueOf(goalDaysDuration));

                Lib.ShowAlertDialog(getActivity(), "", confirmMsg, getString(R.string.YES_LBL), getString(R.string.NO_LBL), new OnOneClickListener() {
                    public void onOneClick(View v) {
                        // The spinner stays up until a reply or an error for this message removes
                        // it. The type 51 reply then clears the list and opens a blank edit panel.
                        Lib.ShowProgress(getActivity());
                        ResultTrackingStartOverMessage.send(getActivity());
                        // The clicked button's tag holds its dialog, and that is how each handler
                        // here dismisses it.
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    }
                }, new OnOneClickListener() {
                    public void onOneClick(View v) {
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    }
                });


                return true;
            }
        });

        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) startOverBtn.getLayoutParams();
        params2.width = Lib.getTextWidth(startOverBtn) + Lib.converDpToPixel(getActivity(), 20);
        startOverBtn.setLayoutParams(params2);


        // set font for progress TVs
        TextView tv = (TextView) parentView.findViewById(R.id.goalDateProgressTV);
        // Progress captions use size 17 and the moving marker labels size 15, in the scaled units
        // setTextSize uses by default.
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalDateProgressTV1);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalDateProgressMinTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalDateProgressMaxTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalDateProgressCurrentTV);
        tv.setTypeface(font);
        tv.setTextSize(15);

        tv = (TextView) parentView.findViewById(R.id.goalWeightProgressTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalWeightProgressTV1);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalWeightProgressMinTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalWeightProgressMaxTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.goalWeightProgressCurrentTV);
        tv.setTypeface(font);
        tv.setTextSize(15);


        tv = (TextView) parentView.findViewById(R.id.tv_current_weight);
        tv.setTypeface(font);

        tv = (TextView) parentView.findViewById(R.id.tv_goal_weight);
        tv.setTypeface(font);

        tv = (TextView) parentView.findViewById(R.id.tv_last_update);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.tv_current_weight_text);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.tv_goal);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.tv_update_time);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) parentView.findViewById(R.id.tv_history);
        tv.setTypeface(font);
        tv.setTextSize(17);

        // Register web receiver
        IntentFilter iff = new IntentFilter("messageReceiveIntent");
        // Four local-broadcast receivers are registered each time the view is created, and
        // onDestroyView unregisters each one. A receiver added here needs a matching unregister
        // there.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

        // Register web progress
        iff = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff);

        // Register web error
        iff = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff);

        // Register photo receiver
        iff = new IntentFilter("messagePhotoIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onPhoto, iff);

        // The list request is sent only after the receivers are registered so its reply has
        // somewhere to go. The type 47 reply fills the list and the progress bars and removes this
        // spinner.
        Lib.ShowProgress(getActivity());
        ResultTrackingListMessage.send(getActivity());

        return parentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // These calls mirror the four registrations in onCreateView. Without them the receivers
        // would keep firing against a destroyed view.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onPhoto);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv = getListView();

        // Setup on click listener
        lv.setOnItemClickListener(new OnItemOneClickListener() {
            // Tapping a row opens the edit panel for that entry. The position indexes
            // resultTrackingList directly, so the list and the adapter must stay in the same
            // order.
            public void onOneItemClick(AdapterView<?> parent, View view, int position, long id) {
                ResultTrackingItem resultTrackingItem = resultTrackingList.get(position);
                viewDetailEdit(resultTrackingItem);
            }
        });

        lv.setLongClickable(true);
        lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

                // The entry is taken from the adapter at the pressed position and captured for the
                // confirm handler.
                ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
                final ResultTrackingItem resultTrackingItem = adapter.getItem(position);

                OnOneClickListener positiveClickListener = new OnOneClickListener() {
                    public void onOneClick(View v) {
                        // The delete request is sent and the entry is dropped from the local list
                        // at once. The type 50 reply is what calls notifyDataSetChanged and
                        // recomputes the progress bars.
                        ResultTrackingDelMessage.send(getActivity(), resultTrackingItem.resultTrackId);
                        resultTrackingList.remove(resultTrackingItem);
                        Dialog dialog = (Dialog) v.getTag();
                        dialog.cancel();
                    }
                };

                Lib.ShowAlertDialog(getActivity(),
                        getString(R.string.DELETE_LBL),
                        getString(R.string.areYouSureDeleteProgressTrackLbl),
                        getString(R.string.YES_LBL),
                        getString(R.string.NO_LBL),
                        positiveClickListener,
                        null);

                // Returning true consumes the long press so it does not also fire the row click.
                return true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Checks run in a fixed order: a web page on top of the fragment stack is handled first,
        // then an open edit panel, and otherwise back leaves the screen.
        Fragment fragment = FragmentUtil.getTop();
        if (fragment instanceof WebPageView) {
            backBtnCB();
        } else if (detailEditView != null) {
            // With unsaved changes the user chooses. Yes saves through saveCB, and No discards by
            // sliding the panel away and deleting any temp photo. With no changes the panel just
            // closes.
            if (mDetailChanged) {
                Lib.ShowAlertDialog(getActivity(), "", getString(R.string.SAVE_CONFIRM_MSG), getString(R.string.YES_LBL), getString(R.string.NO_LBL),
                        new OnOneClickListener() {
                            public void onOneClick(View v) {
                                saveCB();
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                            }
                        },
                        new OnOneClickListener() {
                            public void onOneClick(View v) {
                                viewDetailEditCancel();
                                // Cleared here because viewDetailEditCancel leaves the field set.
                                // If it stayed set, the next back press would try to close a panel
                                // that is already gone.
                                detailEditView = null;
                                deleteCurrentPhotoFile();

                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                            }
                        }
                );
            } else {
                viewDetailEditCancel();
                detailEditView = null;
                deleteCurrentPhotoFile();
            }
        } else {
            backBtnCB();
        }
    }

    private void deleteCurrentPhotoFile() {
        try {
            // A null path makes the File constructor throw. The empty catch absorbs that, so
            // calling this before any photo was taken does nothing and raises nothing.
            File fileToDelete = new File(Globals.sWeightCurrentPhotoPath);
            fileToDelete.delete();
            System.gc();
        } catch (Exception ee) {
        }
    }

    private void setupTrackingLanguage() {
        SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The device language is stored only when no language is set yet, so a language saved
        // earlier is kept. setUpUnitLabelOptions reads this global.
        if (Globals.sTrackingLanguage == null) {
            Globals.sTrackingLanguage = Locale.getDefault().getLanguage();

            editor.putString("SharedPreferenceWeightTrackLanguage", Globals.sTrackingLanguage);

            Log.i("Tracking", Locale.getDefault().getLanguage());
            editor.commit();
        }
    }

    private void setUpUnitLabelOptions() {
        // Only the exact code en selects the first set of unit labels. Every other language, for
        // example de or fr, gets the non-USA set.
        if (Globals.sTrackingLanguage != null && Globals.sTrackingLanguage.equals("en")) {
            mWeightUnitStringId = R.string.WEIGHT_UNIT_LBL;
            mWeightAbbrUnitStringId = R.string.WEIGHT_ABBR_UNIT_LABEL;
            mMeasureUnitStringId = R.string.MEASUREMENT_UNIT_LBL;
        } else {
            mWeightUnitStringId = R.string.WEIGHT_NON_USA_UNIT_LBL;
            mWeightAbbrUnitStringId = R.string.WEIGHT_ABBR_NON_USA_UNIT_LABEL;
            mMeasureUnitStringId = R.string.MEASUREMENT_NON_USA_UNIT_LBL;
        }

        Log.i("Tracking", Globals.sTrackingLanguage);
    }

    /**
     * processPhoto reads currentResultTrackingItem and saveBtn, and both are set only when an edit
     * panel has been opened.
     */
    private BroadcastReceiver onPhoto = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            processPhoto();
        }
    };

    public void viewDetailEdit(ResultTrackingItem resultTrackingItemArg) {
        // Each opening starts with no pending change. The watcher attached below sets the flag on
        // any later edit.
        mDetailChanged = false;

        // Add the edit view
        RelativeLayout detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        // Inflated without a parent and added to the container further down, after its fields are
        // filled.
        RelativeLayout detailEditViewRL = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking_edit, null);

        mTvFlipPhoto = (TextView) detailEditViewRL.findViewById(R.id.tv_flip_photo);
        mCheckFlip = (CheckBox) detailEditViewRL.findViewById(R.id.check_flip);
        final EditText et_goal = (EditText) detailEditViewRL.findViewById(R.id.goalWeightBId);
        final EditText et_weight = (EditText) detailEditViewRL.findViewById(R.id.weightBId);
        final EditText et_waist = (EditText) detailEditViewRL.findViewById(R.id.waistBId);


        // One watcher is shared by the three fields. It is attached only after the setText calls
        // below, so prefilling the values does not count as a change.
        TextWatcher detailChangedWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                mDetailChanged = true;
            }
        };

        // The checkbox mirrors the flip choice saved globally.
        if (Globals.sFlipPhoto) {
            mCheckFlip.setChecked(true);
        } else {
            mCheckFlip.setChecked(false);
        }

        // The click handler saves the choice and re-runs the thumbnail task.
        handleCheckFlip();

        // A null argument means a new entry with empty fields. Otherwise the fields show the
        // entry's weight and waist and the member's goal weight.
        if (resultTrackingItemArg == null) {
            currentResultTrackingItem = new ResultTrackingItem();
            et_goal.setText("");
            et_weight.setText("");
            et_waist.setText("");
        } else {
            currentResultTrackingItem = resultTrackingItemArg;
            et_goal.setText(Integer.toString(resultTrackingMemberItem.goalWeight));
            et_weight.setText(Integer.toString(currentResultTrackingItem.weight));
            et_waist.setText(Integer.toString(currentResultTrackingItem.waist));
        }

        et_goal.addTextChangedListener(detailChangedWatcher);
        et_weight.addTextChangedListener(detailChangedWatcher);
        et_waist.addTextChangedListener(detailChangedWatcher);

        // detailEditView is set only once the panel is attached, which is the state onBackPressed
        // checks.
        detailEditViewParentRL.addView(detailEditViewRL);
        detailEditView = detailEditViewRL;

        ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

        // The help controls may be missing from the layout. When both exist, their tags name the
        // help page for the edit panel.
        if (buttonHelp != null && buttonTouchHelp != null) {
            buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
            buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
        }

        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
        int displayWidth = Lib.getWidth(display);

        // Set font for all TVs
        TextView tv = (TextView) detailEditViewRL.findViewById(R.id.goalWeightTVId);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(16);
        tv.setText(tv.getText() + " (" + Globals.currentActivity.getString(mWeightUnitStringId) + ")");


        tv = (TextView) detailEditViewRL.findViewById(R.id.weightTVId);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(16);

        tv = (TextView) detailEditViewRL.findViewById(R.id.waistTVId);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(16);

        mTvFlipPhoto.setTypeface(font, Typeface.BOLD);
        mTvFlipPhoto.setTextSize(16);

        tv = (TextView) detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoTV);
        tv.setTypeface(font);
        tv.setTextSize(17);

        tv = (TextView) detailEditViewRL.findViewById(R.id.tv_stats);
        tv.setTypeface(font);

        // An empty list means this is the first entry, so the goal row stays and the labels read
        // as starting weight and waist. When entries exist, both goal rows are removed from the
        // table. Later lookups of the goal field then return null, which saveCB and errorsExist
        // handle.
        if (resultTrackingList.size() == 0) {
            mIsGoalViewVisible = true;
            // change the weight and waist labels to starting
            tv = (TextView) detailEditViewRL.findViewById(R.id.weightTVId);
            tv.setText(getActivity().getString(R.string.STARTING_LBL) + " " + getActivity().getString(R.string.WEIGHT_LBL));

            tv = (TextView) detailEditViewRL.findViewById(R.id.waistTVId);
            tv.setText(getActivity().getString(R.string.STARTING_LBL) + " " + getActivity().getString(R.string.WAIST_LBL));
        } else {
            mIsGoalViewVisible = false;
            TableLayout tl = (TableLayout) detailEditViewRL.findViewById(R.id.resultTrackingDetailEditViewTL);

            TableRow tr = (TableRow) detailEditViewRL.findViewById(R.id.goalWeightTR);
            tl.removeView(tr);

            tr = (TableRow) detailEditViewRL.findViewById(R.id.goalWeightBlankTR);
            tl.removeView(tr);
        }

        ImageView iv = (ImageView) detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoIV);
        // A stored thumbnail URL loads asynchronously at 75 by 100, with the tap placeholder shown
        // while loading and on failure. Without a URL the placeholder is shown straight away.
        if (currentResultTrackingItem.photoThumbnailUrl != null && currentResultTrackingItem.photoThumbnailUrl.length() != 0) {
            mTvFlipPhoto.setVisibility(View.INVISIBLE);
            mCheckFlip.setVisibility(View.INVISIBLE);
            ImageTag imageTag = new ImageTag(currentResultTrackingItem.photoThumbnailUrl, R.drawable.default_photo_tap, R.drawable.default_photo_tap, 75, 100);
            iv.setTag(imageTag);
            imageManager.getLoader().load(iv);
        } else {
            iv.setImageResource(R.drawable.default_photo_tap);

            mTvFlipPhoto.setVisibility(View.INVISIBLE);
            mCheckFlip.setVisibility(View.INVISIBLE);
        }

        iv.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                // On a device without the camera feature the user gets a message instead of the
                // capture intent.
                boolean hasCamera = getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                if (hasCamera) {
                    takePhoto();
                } else {
                    Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.RESULT_TRACK_NO_CAMERA_MSG));
                }
                return true;
            }
        });

        // animate
        if (Build.VERSION.SDK_INT >= 11) {
            // The slide-in takes two steps. A zero-length animator first parks the panel at the
            // screen width, off the right edge. Its end listener then slides x to 0 over 500 ms.
            // Below API 11 the panel simply appears in place.
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) detailEditViewRL, "x", new float[]{(float) displayWidth});
            animX.setDuration(0);
            animX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ObjectAnimator animX;
                    animX = ObjectAnimator.ofFloat((Object) detailEditViewRL, "x", new float[]{(float) 0});
                    animX.setDuration(500);
                    animX.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }


                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        }

        Button cancelBtn = (Button) detailEditViewRL.findViewById(R.id.resultTrackingDetailEditButtonMainMenuSubMainList2);

        cancelBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            // Cancel discards without asking: it slides the panel out, clears detailEditView and
            // deletes any temp photo.
            public boolean onOneTouchUp(View view, MotionEvent event) {
                viewDetailEditCancel();
                detailEditView = null;
                deleteCurrentPhotoFile();
                return true;
            }
        });

        saveBtn = (Button) detailEditViewRL.findViewById(R.id.resultTrackingDetailEditButtonFooterRight);

        // A disabled view does not pass touches to its OnTouchListener, so saving is blocked while
        // processPhoto has this button disabled.
        saveBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                saveCB();
                return true;
            }
        });
    }

    public void viewDetailEditCancel() {
        // Slides the edit panel found by id to the right edge over 500 ms and removes it when the
        // animation ends or is cancelled. The listener reads detailEditView at that moment, and
        // the callers null the field right after this call. The removal that takes effect is
        // therefore the one of the view looked up by id.
        RelativeLayout detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        RelativeLayout detailEditViewRL = (RelativeLayout) detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);
        if (Build.VERSION.SDK_INT >= 11) {
            Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
            int displayWidth = Lib.getWidth(display);
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) detailEditViewRL, "x", new float[]{(float) displayWidth});
            animX.setDuration(500);
            animX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    detailEditViewParentRL.removeView(detailEditView);
                    detailEditViewParentRL.removeView(detailEditViewRL);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    detailEditViewParentRL.removeView(detailEditView);
                    detailEditViewParentRL.removeView(detailEditViewRL);
                }


                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        } else {
            detailEditViewParentRL.removeView(detailEditView);
            detailEditViewParentRL.removeView(detailEditViewRL);
        }
    }

    private void takePhoto() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Goes on only if some app can handle the capture intent and the temp file was created.
        // Otherwise nothing happens beyond createImageFile's own alert.
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = createImageFile();

            // Continue only if the File was successfully created
            if (photoFile != null) {
                Lib.putPhotoOutput(getActivity(), takePictureIntent, photoFile);


                // Prefer back facing camera
                takePictureIntent.putExtra("android.intent.extras.CAMERA_FACING", CameraInfo.CAMERA_FACING_BACK);
                // Started from the activity with request code 1, so the result is delivered to the
                // activity. This fragment reacts to the new photo through the onPhoto receiver.
                getActivity().startActivityForResult(takePictureIntent, 1);
            }
        }
    }

    public void processPhoto() {

        // Hides the flip controls and marks the panel as changed. It records the temp path on the
        // current entry and disables Save until BitmapWorkerTask has rewritten the file, which is
        // the same file the upload later sends.
        if (mTvFlipPhoto != null) {
            mTvFlipPhoto.setVisibility(View.INVISIBLE);
        }

        if (mCheckFlip != null) {
            mCheckFlip.setVisibility(View.INVISIBLE);
        }

        mDetailChanged = true;

        // The path travels with the entry when saveCB sends it. The add reply's PhotoTempFileName
        // then decides whether the panel waits for the upload before closing.
        currentResultTrackingItem.photoTempFileName = Globals.sWeightCurrentPhotoPath;
        saveBtn.setBackgroundResource(R.drawable.result_track_button_disable);
        saveBtn.setClickable(false);
        saveBtn.setEnabled(false);

        // The work is chained: the thumbnail task runs first, and its onPostExecute starts the
        // full-size task.
        BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
        task.execute();
    }

    /* Checks if external storage is available for read and write */
    private boolean isExternalStorageMounted() {
        // Only MEDIA_MOUNTED counts, so storage mounted read-only returns false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    private File createImageFile() {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix is JPEG_, the local time as yyyyMMdd_HHmmss, and an underscore.
        // createTempFile appends its own unique digits and .jpg, so two shots in the same second
        // still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when storage is unavailable, and createTempFile then
        // falls back to the system temp directory.
        File storageDir = getActivity().getExternalFilesDir(null);
        File image = null;
        try {
            image = File.createTempFile(imageFileName, ".jpg", storageDir);
        } catch (IOException ex) {
            // The alert appends the not-mounted note only when external storage is not mounted,
            // followed by the exception text.
            String msg = " ";
            if (!isExternalStorageMounted()) {
                msg = " " + getString(R.string.EXT_STORAGE_NOT_MOUNTED_MSG);
            }

            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.CAMERA_WRITE_TO_STORAGE_ERROR_MSG) + msg + ex.getLocalizedMessage());
        }

        // Remember the photo path
        if (image != null) {
            // The global path is read by processPhoto, both bitmap tasks, the upload and
            // deleteCurrentPhotoFile. If creation fails, the previous path is kept.
            Globals.sWeightCurrentPhotoPath = image.getAbsolutePath();
        }
        return image;
    }

    public void editField(int lblId, final int btnId) {
        // Add the edit view
        final RelativeLayout detailEditFieldViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        // Opens an overlay for typing one value, labelled from lblId and prefilled from the button
        // btnId. Done writes the text back onto that button.
        final RelativeLayout detailEditFieldViewRL = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking_edit_field, null);

        detailEditFieldViewParentRL.addView(detailEditFieldViewRL);
        // Kept in a field so editFieldCancel can slide the overlay out and remove it.
        editFieldView = detailEditFieldViewRL;

        ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

        if (buttonHelp != null && buttonTouchHelp != null) {
            buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
            buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_EDIT));
        }

        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
        int displayWidth = Lib.getWidth(display);

        // Set font for all TVs
        TextView tv = (TextView) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldTV);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(16);

        final EditText focusET = (EditText) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);

        // The label is looked up in the container, so lblId must belong to a view that is already
        // inside it.
        TextView tvLbl = (TextView) detailEditFieldViewParentRL.findViewById(lblId);

        // Goal and weight labels get the weight unit and tag; any other label gets the measurement
        // unit. The tag later picks the validation pattern.
        switch (lblId) {
            case R.id.goalWeightTVId:
                // falls through to the weight label
            case R.id.weightTVId:
                tv.setText(tvLbl.getText().toString() + " " + Globals.currentActivity.getString(mWeightUnitStringId));
                focusET.setTag(mWeightUnitStringId);
                break;
            default:
                tv.setText(tvLbl.getText().toString() + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
                focusET.setTag(mMeasureUnitStringId);
        }


        Button b = (Button) detailEditFieldViewParentRL.findViewById(btnId);

        // A button showing 0 is treated as unset and leaves the field empty for typing; any other
        // text is copied in.
        if (!b.getText().toString().equals("0")) {
            focusET.setText(b.getText().toString());
            // Puts the cursor after the prefilled text.
            focusET.setSelection(focusET.getText().length());
        }

        focusET.addTextChangedListener(new TextWatcher() {

            // Validation works by rollback. beforeTextChanged saves the current text if it is
            // valid, or an empty string if not. afterTextChanged restores that saved text when the
            // edit produced an invalid value and moves the cursor to the end. The restoring
            // setText re-enters this watcher, and that nested pass sees valid text and changes
            // nothing.
            private String mText;
            // Weight pattern: empty, or 1 to 3 digits not starting with 0, optionally followed by
            // a dot and up to 2 decimals. 185.5 and 99. pass; 0.5 and 1000 fail.
            private final Pattern sPattern1 = Pattern.compile("^([1-9][0-9]{0,2}(\\.[0-9]{0,2}?)?)?$");
            // Measurement pattern: the same shape but with 1 or 2 leading digits, so 34.25 passes
            // and 100 fails.
            private final Pattern sPattern2 = Pattern.compile("^([1-9][0-9]{0,1}(\\.[0-9]{0,2}?)?)?$");

            private boolean isValid(CharSequence s) {
                // The tag holds a boxed resource id, and comparing the string forms tells weight
                // fields from measurement fields.
                if (focusET.getTag().toString().equals(Integer.valueOf(mWeightUnitStringId).toString())) {
                    return sPattern1.matcher(s).matches();
                } else {
                    return sPattern2.matcher(s).matches();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isValid(s)) {
                    focusET.setText(mText);
                    focusET.setSelection(focusET.getText().length());
                }
                mText = null;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mText = isValid(s) ? new String(s.toString()) : "";
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });


        Button cancelBtn = (Button) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldButtonMainMenuSubMainList2);

        cancelBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                editFieldCancel();
                return true;
            }
        });

        Button doneBtn = (Button) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldButtonFooterRight);

        doneBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                // Done copies the typed text onto the button, then slides the overlay off to the
                // right and hides the keyboard.
                Button b = (Button) detailEditFieldViewParentRL.findViewById(btnId);
                EditText et = (EditText) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
                b.setText(et.getText().toString());

                if (Build.VERSION.SDK_INT >= 11) {
                    Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
                    int displayWidth = Lib.getWidth(display);
                    ObjectAnimator animX;
                    animX = ObjectAnimator.ofFloat((Object) detailEditFieldViewRL, "x", new float[]{(float) displayWidth});
                    animX.setDuration(500);
                    animX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            // Looked up from parentView, which returns the first view with this id
                            // anywhere on the screen.
                            EditText et = (EditText) parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
                            Lib.hideSoftKeyboard(getActivity(), et);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }


                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animX.start();
                } else {
                    EditText et1 = (EditText) parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
                    Lib.hideSoftKeyboard(getActivity(), et1);
                }

                return true;
            }
        });

        // animate
        if (Build.VERSION.SDK_INT >= 11) {
            // Same two-step slide-in as the edit panel. When the slide ends, the field takes focus
            // and the soft keyboard opens. Below API 11, focus and keyboard come at once.
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) detailEditFieldViewRL, "x", new float[]{(float) displayWidth});
            animX.setDuration(0);
            animX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ObjectAnimator animX;
                    animX = ObjectAnimator.ofFloat((Object) detailEditFieldViewRL, "x", new float[]{(float) 0});
                    animX.setDuration(500);
                    animX.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            EditText et = (EditText) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
                            et.requestFocus();
                            Lib.showSoftKeyboard(getActivity(), et);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {
                        }
                    });
                    animX.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        } else {
            EditText focusET2 = (EditText) detailEditFieldViewRL.findViewById(R.id.resultTrackingDetailEditFieldET);
            focusET2.requestFocus();
            Lib.showSoftKeyboard(getActivity(), focusET2);
        }
    }

    public void editFieldCancel() {
        // Slides editFieldView to the right over 500 ms and hides the keyboard if the field is
        // still found. After a further 500 ms it removes the overlay. The delayed runnable reads
        // editFieldView when it runs, not when it is posted.
        final RelativeLayout detailEditFieldViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);

        if (Build.VERSION.SDK_INT >= 11) {
            Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
            int displayWidth = Lib.getWidth(display);
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) editFieldView, "x", new float[]{(float) displayWidth});
            animX.setDuration(500);
            animX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    EditText et = (EditText) parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
                    if (et != null) {
                        Lib.hideSoftKeyboard(getActivity(), et);
                    }

                    // Remove the field view after a short delay
                    Handler handler = new Handler();
                    // A Handler created without arguments binds to the calling thread's looper.
                    // Here that is the main thread, so the removal runs where views may be
                    // changed.
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            detailEditFieldViewParentRL.removeView(editFieldView);
                        }
                    }, 500);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }


                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        } else {
            EditText et = (EditText) parentView.findViewById(R.id.resultTrackingDetailEditFieldET);
            if (et != null) {
                Lib.hideSoftKeyboard(getActivity(), et);
            }

            // Remove the field view after a short delay
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    detailEditFieldViewParentRL.removeView(editFieldView);
                }
            }, 500);
        }


    }

    public void viewDetailReadOnly(final ResultTrackingItem resultTrackingItem, Boolean withAnim) {
        // Builds the read-only panel for one entry: the photo, six label and value rows placed
        // from measured text widths, and the Close, Cancel and Edit buttons. withAnim chooses
        // between a slide-in and an instant appearance.
        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
        int displayWidth = Lib.getWidth(display);
        int displayHeight = Lib.getHeight(display);
        RelativeLayout detailViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        final RelativeLayout detailViewRL = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking, null);
        // Stored so viewDetailReadOnlyCancel can remove this panel later.
        detailViewView = detailViewRL;

        ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);

        if (buttonHelp != null && buttonTouchHelp != null) {
            buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_VIEW));
            buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_WEIGHT_PROGRESS_VIEW));
        }

        // With a null entry only the bare panel and its buttons are set up.
        if (resultTrackingItem != null) {
            ImageView iv = (ImageView) detailViewRL.findViewById(R.id.resultTrackingDetailIV);

            if (resultTrackingItem.photoThumbnailUrl != null && resultTrackingItem.photoThumbnailUrl.length() != 0) {
                // The photo fills the display width and the display height minus 35 dp twice. A
                // 1920 px tall display at density 3 gives 1920 - 105 - 105 = 1710 px.
                int imageHeight = displayHeight - Lib.converDpToPixel(getActivity(), 35) - Lib.converDpToPixel(getActivity(), 35);
                ImageTag imageTag = new ImageTag(resultTrackingItem.photoThumbnailUrl, R.drawable.default_photo, R.drawable.default_photo, displayWidth, imageHeight);
                iv.setTag(imageTag);
                imageManager.getLoader().load(iv);
            } else {
                iv.setImageResource(R.drawable.default_photo);
            }

            // Each label and value is measured with its own paint, and the widest of each column,
            // cut to whole pixels, sizes the info box below.
            int longestLbl = 0;
            int longestValue = 0;

            TextView tv = (TextView) detailViewRL.findViewById(R.id.weightLblId);
            tv.setText(Globals.currentActivity.getString(R.string.WEIGHT_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.weightValueLblId);
            // Weight uses the weight unit; the five body measurements below use the measurement
            // unit.
            tv.setText(Integer.toString(resultTrackingItem.weight) + " " + Globals.currentActivity.getString(mWeightUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.waistLblId);
            tv.setText(Globals.currentActivity.getString(R.string.WAIST_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.waistValueLblId);
            tv.setText(Integer.toString(resultTrackingItem.waist) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.upperArmLblId);
            tv.setText(Globals.currentActivity.getString(R.string.UPPERARM_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.upperArmValueLblId);
            tv.setText(Integer.toString(resultTrackingItem.upperArm) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.chestLblId);
            tv.setText(Globals.currentActivity.getString(R.string.CHEST_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.chestValueLblId);
            tv.setText(Integer.toString(resultTrackingItem.chest) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.neckLblId);
            tv.setText(Globals.currentActivity.getString(R.string.NECK_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.neckValueLblId);
            tv.setText(Integer.toString(resultTrackingItem.neck) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.thighLblId);
            tv.setText(Globals.currentActivity.getString(R.string.THIGH_LBL));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestLbl) {
                longestLbl = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            tv = (TextView) detailViewRL.findViewById(R.id.thighValueLblId);
            tv.setText(Integer.toString(resultTrackingItem.thigh) + " " + Globals.currentActivity.getString(mMeasureUnitStringId));
            if (tv.getPaint().measureText(tv.getText().toString()) > longestValue) {
                longestValue = (int) tv.getPaint().measureText(tv.getText().toString());
            }

            RelativeLayout rl = (RelativeLayout) detailViewRL.findViewById(R.id.resultTrackingDetailViewInfoRL);

            // The box width is 20 dp of padding, the label column, a 20 dp gap, the value column
            // and 20 dp of padding. At density 2, with a 120 px longest label and a 150 px longest
            // value, that is 40 + 120 + 40 + 150 + 40 = 390 px, centred horizontally.
            int infoWidth = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20) + longestValue + Lib.converDpToPixel(getActivity(), 20);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(infoWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Every value starts at 20 dp + longest label + 20 dp, which is 200 px in the example
            // above, so the values line up after the widest label.
            int left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            // The first value sits 30 dp from the top, and each later one sits 3 dp below the
            // previous value through a BELOW rule.
            int top = Lib.converDpToPixel(getActivity(), 30);
            params.setMargins(left, top, 0, 0);

            TextView weightValueTV = (TextView) detailViewRL.findViewById(R.id.weightValueLblId);
            weightValueTV.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            top = Lib.converDpToPixel(getActivity(), 3);
            params.setMargins(left, top, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.weightValueLblId);

            TextView waistValueTV = (TextView) detailViewRL.findViewById(R.id.waistValueLblId);
            waistValueTV.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            top = Lib.converDpToPixel(getActivity(), 3);
            params.setMargins(left, top, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.waistValueLblId);

            TextView upperArmValueTV = (TextView) detailViewRL.findViewById(R.id.upperArmValueLblId);
            upperArmValueTV.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            top = Lib.converDpToPixel(getActivity(), 3);
            params.setMargins(left, top, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.upperArmValueLblId);

            TextView chestValueTV = (TextView) detailViewRL.findViewById(R.id.chestValueLblId);
            chestValueTV.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            top = Lib.converDpToPixel(getActivity(), 3);
            params.setMargins(left, top, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.chestValueLblId);

            TextView neckValueTV = (TextView) detailViewRL.findViewById(R.id.neckValueLblId);
            neckValueTV.setLayoutParams(params);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            left = Lib.converDpToPixel(getActivity(), 20) + longestLbl + Lib.converDpToPixel(getActivity(), 20);
            top = Lib.converDpToPixel(getActivity(), 3);
            params.setMargins(left, top, 0, 0);
            params.addRule(RelativeLayout.BELOW, R.id.neckValueLblId);

            TextView thighValueTV = (TextView) detailViewRL.findViewById(R.id.thighValueLblId);
            thighValueTV.setLayoutParams(params);
        }

        detailViewParentRL.addView(detailViewRL);

        // animate
        if (withAnim && Build.VERSION.SDK_INT >= 11) {
            // With withAnim false, or below API 11, the panel shows in place without sliding.
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) detailViewRL, "x", new float[]{(float) displayWidth});
            animX.setDuration(0);
            animX.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    ObjectAnimator animX;
                    animX = ObjectAnimator.ofFloat((Object) detailViewRL, "x", new float[]{(float) 0});
                    animX.setDuration(500);
                    animX.start();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }


                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        }

        Button infoCloseB = (Button) detailViewRL.findViewById(R.id.resultTrackingDetailCloseB);

        infoCloseB.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {

                // Close removes only the info overlay, leaving the photo panel open.
                RelativeLayout rl = (RelativeLayout) detailViewRL.findViewById(R.id.resultTrackingDetailViewInfoParentRL);
                detailViewRL.removeView(rl);

                return true;
            }
        });

        // Found through parentView, which works because the panel was added to the container
        // above.
        Button cancelBtn = (Button) parentView.findViewById(R.id.resultTrackingDetailButtonMainMenuSubMainList2);

        cancelBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                viewDetailReadOnlyCancel();
                return true;
            }
        });

        Button editBtn = (Button) parentView.findViewById(R.id.resultTrackingDetailButtonFooterRight);

        editBtn.setOnTouchListener(new OnOneTouchListener() {
            public boolean onOneTouchDown(View view, MotionEvent event) {
                return true;
            }

            public boolean onOneTouchUp(View view, MotionEvent event) {
                // Edit opens the edit panel on top of this one for the same entry.
                viewDetailEdit(resultTrackingItem);
                return true;
            }
        });
    }

    public void viewDetailReadOnlyCancel() {
        RelativeLayout detailViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        // Removes the panel stored by the most recent viewDetailReadOnly call, without animation.
        detailViewParentRL.removeView(detailViewView);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public void saveCB() {
        // Validation runs first, and nothing is sent while a required value is missing or not
        // positive.
        if (errorsExist()) {
            return;
        }

        // The goal field is null when viewDetailEdit removed its row, and the entry's goalWeight
        // is then left untouched.
        EditText et = (EditText) parentView.findViewById(R.id.goalWeightBId);
        if (et != null) {
            try {
                currentResultTrackingItem.goalWeight = Integer.parseInt(et.getText().toString());
            } catch (NumberFormatException ex) {
            }
        }

        // Text that is not a whole number, such as an empty field or 72.5, throws here and leaves
        // the entry's previous value in place.
        et = (EditText) parentView.findViewById(R.id.weightBId);
        try {
            et.getText().toString();
            currentResultTrackingItem.weight = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException ex) {
        }

        et = (EditText) parentView.findViewById(R.id.waistBId);
        try {
            currentResultTrackingItem.waist = Integer.parseInt(et.getText().toString());
        } catch (NumberFormatException ex) {
        }

        // The spinner shows until the type 49 reply or an error arrives. That reply updates the
        // list and starts the photo upload.
        Lib.ShowProgress(getActivity());
        ResultTrackingAddMessage.send(getActivity(), currentResultTrackingItem);
    }

    Boolean errorsExist() {
        // Returns true and shows one alert for the first problem found. The goal weight is checked
        // only while the goal row is showing, and the weight after it. An empty or unparsable
        // field stays at -1 and counts as missing; 0 fails too.
        Boolean retValue = false;

        int goalWeight = -1;
        int weight = -1;

        if (mIsGoalViewVisible) {
            EditText et = (EditText) parentView.findViewById(R.id.goalWeightBId);

            if (et != null) {
                try {
                    goalWeight = Integer.parseInt(et.getText().toString());
                } catch (NumberFormatException ex) {
                }
            } else {
                // 1 is a passing value, so the weight check still runs when no goal is required.
                goalWeight = 1;
            }
        } else {
            goalWeight = 1;
        }

        if (goalWeight <= 0) {
            retValue = true;
            String s = getString(R.string.GOAL_WEIGHT_LBL) + " is required.";
            Lib.ShowSimpleAlertDialog(getActivity(), "Error", s, getString(R.string.OK_LBL));
        } else {
            EditText et = (EditText) parentView.findViewById(R.id.weightBId);
            try {
                et.getText().toString();
                weight = Integer.parseInt(et.getText().toString());
            } catch (NumberFormatException ex) {
            }

            if (weight <= 0) {
                retValue = true;
                String s = getString(R.string.WEIGHT_LBL) + " is required.";
                Lib.ShowSimpleAlertDialog(getActivity(), "Error", s, getString(R.string.OK_LBL));
            }
        }

        return retValue;
    }

    // message types: 47 list, 49 add, 50 delete, 51 start over
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing msgType reads as -1 and is ignored. Only the four types this screen sends
            // are handled, and replies meant for other screens pass by.
            int msgType = intent.getIntExtra("msgType", -1);

            if (msgType == 47 ||
                    msgType == 49 ||
                    msgType == 50 ||
                    msgType == 51) {
                try {
                    // The spinner is removed before parsing, so even an unparsable reply dismisses
                    // it. Any exception from parsing or from handleMsg is swallowed.
                    Lib.RemoveProgress();
                    String jsonStr = intent.getStringExtra("msgMsg");

                    if (jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                } catch (Exception ee) {
                }
            }
        }
    };

    /**
     * Dispatches a decoded reply. A missing Status shows the network error and stops. A Status
     * other than 1 shows the server's Text, or the default message when Text is absent. Status 1
     * runs the branch for the message type.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {
        Log.i("TrackingList", responseObj.toString());

        int status;

        if (responseObj != null) {
            Log.i("TrackingList", "response message: " + responseObj.toString());

            // get status
            try {
                status = responseObj.getInt("Status");
            } catch (JSONException e) {
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
                return;
            }

            // get text
            String text = null;

            try {
                text = responseObj.getString("Text");
            } catch (JSONException e1) {

            }

            if (status != 1) {
                String msgStr;

                if (text != null) {
                    msgStr = text;
                } else {
                    msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
                }
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getActivity().getString(R.string.OK_LBL));
            } else {
                // List reply: member settings are read first, then each row is appended to
                // resultTrackingList, then the adapter and progress bars refresh.
                if (msgType == 47) {
                    JSONObject obj = null;

                    try {
                        if (!responseObj.isNull("ResultTrackMember")) {
                            obj = responseObj.getJSONObject("ResultTrackMember");

                            // Each key is read only when present and not JSON null, so an absent
                            // key keeps the earlier value. A type mismatch jumps to the catch and
                            // skips the remaining member keys, while the rows are still read.
                            if (!obj.isNull("ExternalId")) {
                                resultTrackingMemberItem.externalId = obj.getString("ExternalId");
                            }

                            if (!obj.isNull("PhotoLargestSize")) {
                                photoLargestSize = obj.getInt("PhotoLargestSize");
                            }

                            if (!obj.isNull("NumDays")) {
                                goalDaysDuration = obj.getInt("NumDays");
                            }

                            if (!obj.isNull("FlipImage")) {
                                int flipImageInt = obj.getInt("FlipImage");
                                // Any positive FlipImage, such as 1 or 2, means true; 0 or a
                                // negative value means false.
                                flipImage = (flipImageInt > 0);
                            }

                            if (!obj.isNull("GoalWeight")) {
                                resultTrackingMemberItem.goalWeight = obj.getInt("GoalWeight");

                                // The first goal weight ever received marks tracking as set up.
                                // The global flag flips, the shared tracker label changes text
                                // when it exists, and the flag is saved under
                                // SharedPreferencesResultTrackingIsSetupStr. Later replies skip
                                // this block.
                                if (!Globals.resultTrackingIsSetup) {
                                    Globals.resultTrackingIsSetup = true;
                                    if (Globals.progressTrackerTV != null) {
                                        Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING2));
                                    }
                                    SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("SharedPreferencesResultTrackingIsSetupStr", Globals.resultTrackingIsSetup);
                                    editor.commit();
                                }
                            }

                            if (!obj.isNull("BaseUrl")) {
                                resultTrackingMemberItem.baseUrl = obj.getString("BaseUrl");
                            }

                            // sendPhotoToSever puts photos into the bucket named here.
                            if (!obj.isNull("BaseUrlBucket")) {
                                resultTrackingMemberItem.baseUrlBucket = obj.getString("BaseUrlBucket");
                            }
                        }
                    } catch (JSONException e) {

                    }

                    JSONArray array = null;
                    try {
                        array = responseObj.getJSONArray("ResultTracks");
                    } catch (JSONException e) {
                    }

                    // Rows are appended without clearing the list first. The list starts empty
                    // only after onCreateView or a start-over reply.
                    if (array != null) {
                        for (int i = 0; i < array.length(); i++) {
                            try {
                                JSONObject row = array.getJSONObject(i);
                                ResultTrackingItem resultTrackingItem = new ResultTrackingItem();
                                // Each item joins the list before its fields are read. A JSON
                                // error mid-row leaves a partly filled entry in the list, and
                                // parsing moves on to the next row.
                                resultTrackingList.add(resultTrackingItem);

                                if (!row.isNull("ResultTrackId")) {
                                    resultTrackingItem.resultTrackId = row.getInt("ResultTrackId");
                                }

                                if (!row.isNull("TrackExternalId")) {
                                    resultTrackingItem.resultTrackExtId = row.getString("TrackExternalId");
                                }

                                if (!row.isNull("CreateDateTime")) {
                                    // The server timestamp passes through two Lib helpers to
                                    // become the entry's createDate Calendar.
                                    resultTrackingItem.createDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("CreateDateTime")));
                                }

                                if (!row.isNull("Weight")) {
                                    resultTrackingItem.weight = row.getInt("Weight");
                                }

                                if (!row.isNull("Waist")) {
                                    resultTrackingItem.waist = row.getInt("Waist");
                                }

                                if (!row.isNull("UpperArm")) {
                                    resultTrackingItem.upperArm = row.getInt("UpperArm");
                                }

                                if (!row.isNull("Chest")) {
                                    resultTrackingItem.chest = row.getInt("Chest");
                                }

                                if (!row.isNull("Neck")) {
                                    resultTrackingItem.neck = row.getInt("Neck");
                                }

                                if (!row.isNull("Thigh")) {
                                    resultTrackingItem.thigh = row.getInt("Thigh");
                                }

                                if (!row.isNull("PhotoThumbnailUrl")) {
                                    resultTrackingItem.photoThumbnailUrl = row.getString("PhotoThumbnailUrl");
                                }

                                if (!row.isNull("CombinePhotoUrl")) {
                                    resultTrackingItem.combinePhotoUrl = row.getString("CombinePhotoUrl");
                                }

                                if (!row.isNull("FacebookPhotoUrl")) {
                                    resultTrackingItem.facebookPhotoUrl = row.getString("FacebookPhotoUrl");
                                }

                                if (!row.isNull("FacebookCombinePhotoUrl")) {
                                    resultTrackingItem.facebookCombinePhotoUrl = row.getString("FacebookCombinePhotoUrl");
                                }
                            } catch (JSONException e) {
                            }
                        }

                        ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();

                        // The adapter is created once, bound to this fragment, on the first list
                        // reply that carries ResultTracks. Later replies only notify it.
                        if (adapter == null) {
                            adapter = new ResultTrackingListAdapter(this);
                            setListAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        setGoalProgressPercent();

                        // A member with no entries is sent straight to a blank edit panel, which
                        // keeps the goal row.
                        if (resultTrackingList.size() == 0) {
                            viewDetailEdit(null);
                        }
                    }
                } else if (msgType == 49) {
                    // Add reply: the entry with the returned ResultTrackId is updated in place, or
                    // a new entry is inserted at index 0 as the newest.
                    JSONObject resultTrack = null;
                    try {
                        // getJSONObject throws when the key is missing, and the catch then leaves
                        // resultTrack null, so nothing else happens.
                        if (responseObj.getJSONObject("ResultTrack") != null) {
                            resultTrack = responseObj.getJSONObject("ResultTrack");
                        }
                    } catch (JSONException e) {
                    }

                    if (resultTrack != null) {
                        ResultTrackingItem resultTrackingItem = null;
                        Boolean photoExists = false;
                        try {
                            if (!resultTrack.isNull("ResultTrackId")) {
                                int resultTrackId = resultTrack.getInt("ResultTrackId");
                                // see if we need to add or modify
                                Boolean found = false;

                                for (ResultTrackingItem r : resultTrackingList) {
                                    if (r.resultTrackId == resultTrackId) {
                                        resultTrackingItem = r;
                                        found = true;
                                        break;
                                    }
                                }

                                if (!found) {
                                    resultTrackingItem = new ResultTrackingItem();
                                    resultTrackingItem.resultTrackId = resultTrackId;
                                    resultTrackingList.add(0, resultTrackingItem);
                                }
                            }

                            if (!resultTrack.isNull("TrackExternalId")) {
                                resultTrackingItem.resultTrackExtId = resultTrack.getString("TrackExternalId");
                                // The external id is also copied onto the entry being edited,
                                // because the upload key is built from currentResultTrackingItem.
                                currentResultTrackingItem.resultTrackExtId = resultTrack.getString("TrackExternalId");
                            }

                            if (!resultTrack.isNull("CreateDateTime")) {
                                resultTrackingItem.createDate = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(resultTrack.getString("CreateDateTime")));
                            }

                            // A PhotoTempFileName in the reply means a photo is pending. Closing
                            // the panel then waits for the upload callback instead of happening
                            // here.
                            if (!resultTrack.isNull("PhotoTempFileName")) {
                                photoExists = true;
                            }

                            if (!resultTrack.isNull("Weight")) {
                                resultTrackingItem.weight = resultTrack.getInt("Weight");
                            }

                            if (!resultTrack.isNull("Waist")) {
                                resultTrackingItem.waist = resultTrack.getInt("Waist");
                            }

                            if (!resultTrack.isNull("UpperArm")) {
                                resultTrackingItem.upperArm = resultTrack.getInt("UpperArm");
                            }

                            if (!resultTrack.isNull("Chest")) {
                                resultTrackingItem.chest = resultTrack.getInt("Chest");
                            }

                            if (!resultTrack.isNull("Neck")) {
                                resultTrackingItem.neck = resultTrack.getInt("Neck");
                            }

                            if (!resultTrack.isNull("Thigh")) {
                                resultTrackingItem.thigh = resultTrack.getInt("Thigh");
                            }

                            if (!resultTrack.isNull("PhotoThumbnailUrl")) {
                                resultTrackingItem.photoThumbnailUrl = resultTrack.getString("PhotoThumbnailUrl");
                            }

                            if (!resultTrack.isNull("CombinePhotoUrl")) {
                                resultTrackingItem.combinePhotoUrl = resultTrack.getString("CombinePhotoUrl");
                            }

                            if (!resultTrack.isNull("FacebookPhotoUrl")) {
                                resultTrackingItem.facebookPhotoUrl = resultTrack.getString("FacebookPhotoUrl");
                            }

                            if (!resultTrack.isNull("FacebookCombinePhotoUrl")) {
                                resultTrackingItem.facebookCombinePhotoUrl = resultTrack.getString("FacebookCombinePhotoUrl");
                            }

                            // A goal weight in the add reply updates the member and may mark
                            // setup, the same way as in the list reply.
                            if (!resultTrack.isNull("GoalWeight")) {
                                resultTrackingMemberItem.goalWeight = resultTrack.getInt("GoalWeight");

                                if (!Globals.resultTrackingIsSetup) {
                                    Globals.resultTrackingIsSetup = true;
                                    if (Globals.progressTrackerTV != null) {
                                        Globals.progressTrackerTV.setText(getActivity().getString(R.string.RESULTTRACKING2));
                                    }
                                    SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putBoolean("SharedPreferencesResultTrackingIsSetupStr", Globals.resultTrackingIsSetup);
                                    editor.commit();
                                }
                            }
                        } catch (JSONException e) {
                        }

                        ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
                        adapter.notifyDataSetChanged();

                        setGoalProgressPercent();

                        // send photo to server
                        sendPhotoToSever(Globals.sWeightCurrentPhotoPath);


                        // The upload above is attempted on every add reply with the current global
                        // photo path. When no photo is pending, the panel closes right away;
                        // otherwise the upload thread closes it when it completes, fails or
                        // throws.
                        if (!photoExists) {
                            closeView();
                        }
                    }
                } else if (msgType == 50) {
                    // Delete reply: the entry was already removed locally when the delete was
                    // confirmed, so this only refreshes the adapter and the progress bars.
                    ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
                    adapter.notifyDataSetChanged();
                    setGoalProgressPercent();
                } else if (msgType == 51) {
                    // Start-over reply: it animates a freshly inflated copy of the edit layout off
                    // to the right and removes it from the container. Then it clears every entry,
                    // refreshes the list and bars, and opens a blank edit panel, which shows the
                    // goal row because the list is now empty.
                    RelativeLayout detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
                    final RelativeLayout detailEditViewRL = (RelativeLayout) getActivity().getLayoutInflater().inflate(R.layout.viewresulttracking_edit, null);

                    // animate
                    if (Build.VERSION.SDK_INT >= 11) {
                        Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
                        int displayWidth = Lib.getWidth(display);
                        ObjectAnimator animX;
                        animX = ObjectAnimator.ofFloat((Object) detailEditViewRL, "x", new float[]{(float) displayWidth});
                        animX.setDuration(500);
                        animX.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                detailEditViewParentRL.removeView(detailEditViewRL);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                                detailEditViewParentRL.removeView(detailEditViewRL);
                            }


                            @Override
                            public void onAnimationRepeat(Animator animator) {
                            }
                        });
                        animX.start();
                    } else {
                        detailEditViewParentRL.removeView(detailEditViewRL);
                    }

                    resultTrackingList.clear();
                    ArrayAdapter<ResultTrackingItem> adapter = (ArrayAdapter<ResultTrackingItem>) getListAdapter();
                    adapter.notifyDataSetChanged();
                    setGoalProgressPercent();

                    viewDetailEdit(null);
                }
            }
        }
    }

    public void closeView() {
        // Slides the edit panel to the right over 500 ms, then removes it and clears
        // detailEditView so back no longer targets it. Called from the add reply when no photo is
        // pending, and from each upload outcome.
        final RelativeLayout detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
        final RelativeLayout detailEditViewRL = (RelativeLayout) detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);

        // animate
        if (Build.VERSION.SDK_INT >= 11) {
            Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
            int displayWidth = Lib.getWidth(display);
            ObjectAnimator animX;
            animX = ObjectAnimator.ofFloat((Object) detailEditViewRL, "x", new float[]{(float) displayWidth});
            animX.setDuration(500);
            animX.addListener(new Animator.AnimatorListener() {
                Fragment newFragment = new ResultTrackingListView();

                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    detailEditViewParentRL.removeView(detailEditView);
                    detailEditView = null;
                    detailEditViewParentRL.removeView(detailEditViewRL);
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    detailEditViewParentRL.removeView(detailEditView);
                    detailEditView = null;
                    detailEditViewParentRL.removeView(detailEditViewRL);
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
            animX.start();
        } else {
            detailEditViewParentRL.removeView(detailEditView);
            detailEditView = null;
            detailEditViewParentRL.removeView(detailEditViewRL);
        }
    }

    public void setGoalProgressPercent() {
        // Recomputes both bars, their captions and marker labels, the current and goal weight, the
        // last update date and the share action. It uses the oldest entry (last in the list) and
        // the newest (first). With an empty list only the day bar's min, max and range are set,
        // and everything else keeps its previous text.
        TextView dateProgressTV = (TextView) parentView.findViewById(R.id.goalDateProgressTV);
        TextView dateProgressMinTV = (TextView) parentView.findViewById(R.id.goalDateProgressMinTV);
        TextView dateProgressMaxTV = (TextView) parentView.findViewById(R.id.goalDateProgressMaxTV);
        TextView dateProgressCurrentTV = (TextView) parentView.findViewById(R.id.goalDateProgressCurrentTV);
        TextView weightProgressTV = (TextView) parentView.findViewById(R.id.goalWeightProgressTV);
        TextView weightProgressMinTV = (TextView) parentView.findViewById(R.id.goalWeightProgressMinTV);
        TextView weightProgressMaxTV = (TextView) parentView.findViewById(R.id.goalWeightProgressMaxTV);
        TextView weightProgressCurrentTV = (TextView) parentView.findViewById(R.id.goalWeightProgressCurrentTV);
        ProgressBar dateProgressPB = (ProgressBar) parentView.findViewById(R.id.goalDatePB);
        ProgressBar weightProgressPB = (ProgressBar) parentView.findViewById(R.id.goalWeightPB);


        TextView tvCurrentWeight = (TextView) parentView.findViewById(R.id.tv_current_weight);
        TextView tvUpdateTime = (TextView) parentView.findViewById(R.id.tv_update_time);
        TextView tvGoalWeight = (TextView) parentView.findViewById(R.id.tv_goal_weight);
        final Button btnShare = (Button) parentView.findViewById(R.id.btn_share);

        dateProgressMinTV.setText("1");
        dateProgressMaxTV.setText(Integer.toString(goalDaysDuration));
        // The day bar runs from 0 to goalDaysDuration - 1, matching the days - 1 progress below; a
        // 30-day goal gives a max of 29.
        dateProgressPB.setMax(goalDaysDuration - 1);

        int width;
        int xPos;

        if (resultTrackingList.size() > 0) {
            final ResultTrackingItem oldestResultTrackingItem = resultTrackingList.get(resultTrackingList.size() - 1);
            if (oldestResultTrackingItem != null) {
                Calendar oldestDate = oldestResultTrackingItem.createDate;
                // Adding 1 makes the count inclusive: a first entry made today is day 1 when
                // daysBetween returns 0.
                int days = Lib.daysBetween(oldestDate.getTime(), Calendar.getInstance().getTime()) + 1;
                String s = getString(R.string.DAY_PROGRESS_FORMAT_STR);
                // The format's first %%d takes the elapsed days and the second takes the goal
                // length, for example 11 and 30.
                s = s.replaceFirst("%%d", String.valueOf(days));
                s = s.replaceFirst("%%d", String.valueOf(goalDaysDuration));
                dateProgressTV.setText(s);

                dateProgressPB.setProgress(days - 1);
                dateProgressCurrentTV.setText(Integer.toString(days));

                width = dateProgressPB.getWidth();
                // The marker's x is the day fraction of the bar width plus 10 dp. With day 11, a
                // 30-day goal and a 580 px bar at density 2: 11 / 29 * 580 = 220, plus 20 gives
                // 240 px.
                xPos = (int) (((float) (days + 0) / (goalDaysDuration - 1 + 0)) * width + Lib.converDpToPixel(getActivity(), 10));
                // Past three quarters of the goal length, the label moves left of the point by its
                // own width plus 5 dp so it stays over the bar; otherwise it sits 5 dp to the
                // right. For a 30-day goal the switch happens from day 23, the first day above
                // 22.5.
                if (days > (float) goalDaysDuration * 0.75) {
                    int textWidth = (int) dateProgressCurrentTV.getPaint().measureText(dateProgressCurrentTV.getText().toString());
                    xPos -= (Lib.converDpToPixel(getActivity(), 5) + textWidth);
                } else {
                    xPos += Lib.converDpToPixel(getActivity(), 5);
                }

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.setMargins(xPos, 0, 0, Lib.converDpToPixel(getActivity(), 84));
                dateProgressCurrentTV.setLayoutParams(params);


                weightProgressMinTV.setText(Integer.toString(oldestResultTrackingItem.weight));

                final ResultTrackingItem newestResultTrackingItem = resultTrackingList.get(0);
                if (newestResultTrackingItem != null) {
                    final int currentWeight = newestResultTrackingItem.weight;
                    final int firstWeight = oldestResultTrackingItem.weight;
                    // The delta is the newest weight minus the oldest, so a loss prints as
                    // negative: 185 after 200 gives -15. %%@ takes the abbreviated weight unit.
                    int weightDelta = currentWeight - firstWeight;
                    s = getString(R.string.WEIGHT_PROGRESS_FORMAT_STR);
                    s = s.replaceFirst("%%d", Integer.toString(weightDelta));
                    s = s.replaceFirst("%%@", getString(mWeightAbbrUnitStringId));
                    weightProgressTV.setText(s);

                    tvCurrentWeight.setText("" + currentWeight);
                    tvGoalWeight.setText(resultTrackingMemberItem.goalWeight + "");

                    // Date of the newest entry, formatted with US month names whatever the device
                    // language.
                    final SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
                    tvUpdateTime.setText(dateFormat.format(newestResultTrackingItem.createDate.getTime()));

                    // The share listener captures this call's newest entry and is replaced each
                    // time the bars refresh.
                    btnShare.setOnClickListener(new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {

                            final ResultTrackingItem firstResultTrackingItem = resultTrackingList.get(resultTrackingList.size()-1);

                            // The newest facebookPhotoUrl is shared directly in two cases: the
                            // oldest entry has no facebookPhotoUrl, or it holds the same string
                            // object as the newest, as when a single entry is both. Otherwise the
                            // user picks one of three choices: the newest URL with the local photo
                            // path, the newest combined URL, or nothing.
                            if (firstResultTrackingItem.facebookPhotoUrl == null || firstResultTrackingItem.facebookPhotoUrl == newestResultTrackingItem.facebookPhotoUrl) {
                                ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.facebookPhotoUrl, null);
                            } else {
                                Lib.ShowAlertDialog(getActivity(), "", getString(R.string.SHARE_COMBINE_PHOTO_MSG), getString(R.string.SHARE_COMBINE_CHOICE1),
                                        getString(R.string.SHARE_COMBINE_CHOICE2), getString(R.string.SHARE_COMBINE_CHOICE3), new OnOneClickListener() {
                                            @Override
                                            public void onOneClick(View v) {
                                                ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.facebookPhotoUrl, Globals.sWeightCurrentPhotoPath);
                                                Dialog dialog = (Dialog) v.getTag();
                                                dialog.cancel();
                                            }
                                        }, new OnOneClickListener() {
                                            @Override
                                            public void onOneClick(View v) {
                                                ShareUtil.shareToFacebook(getActivity(), newestResultTrackingItem.facebookCombinePhotoUrl, null);
                                                Dialog dialog = (Dialog) v.getTag();
                                                dialog.cancel();
                                            }
                                        }, new OnOneClickListener() {
                                            @Override
                                            public void onOneClick(View v) {
                                                Dialog dialog = (Dialog) v.getTag();
                                                dialog.cancel();
                                            }
                                        });
                            }
                        }
                    });

                    // The weight bar's max is the starting weight minus the goal, and its progress
                    // is the starting weight minus the current weight. Start 200, goal 170 and
                    // current 185 give a max of 30 and progress of 15.
                    int progressMax = firstWeight - resultTrackingMemberItem.goalWeight;
                    weightProgressPB.setMax(progressMax);

                    weightProgressMaxTV.setText(Integer.toString(resultTrackingMemberItem.goalWeight));

                    int currentProgress = firstWeight - currentWeight;

                    weightProgressPB.setProgress(currentProgress);
                    // firstWeight - currentProgress equals the current weight, 185 in that
                    // example.
                    weightProgressCurrentTV.setText(Integer.toString(firstWeight - currentProgress));

                    width = weightProgressPB.getWidth();
                    // The marker's x is progress over max, times the bar width, plus 10 dp: 15 /
                    // 30 * 580 + 20 = 310 px at density 2.
                    xPos = (int) (((float) (currentProgress + 0) / (progressMax + 0)) * width + Lib.converDpToPixel(getActivity(), 10));

                    // Above three quarters of the range, 22.5 of 30 in the example (reached at a
                    // current weight of 175), the label takes appDefaultColor and moves left of
                    // the point. Otherwise it takes btnColor and sits 5 dp to the right.
                    if (currentProgress > (float) progressMax * 0.75) {
                        weightProgressCurrentTV.setTextColor(getActivity().getResources().getColor(R.color.appDefaultColor));
                        int textWidth = (int) weightProgressCurrentTV.getPaint().measureText(weightProgressCurrentTV.getText().toString());
                        xPos -= (Lib.converDpToPixel(getActivity(), 5) + textWidth);
                    } else {
                        weightProgressCurrentTV.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
                        xPos += Lib.converDpToPixel(getActivity(), 5);
                    }

                    params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    params.setMargins(xPos, 0, 0, Lib.converDpToPixel(getActivity(), 14));
                    weightProgressCurrentTV.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * Decodes the current photo at a 75 by 100 sample off the UI thread and rotates landscape
     * results by their EXIF orientation. It then shows the result in the edit panel's photo view
     * and starts BitmapWorkerTask.
     */
    class BitmapThumbWorkerTask extends AsyncTask<Integer, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(Integer... params) {
            String path = Globals.sWeightCurrentPhotoPath;
            // The 75 by 100 request matches the thumbnail size used for stored photos in
            // viewDetailEdit.
            Bitmap bm = Lib.decodeSampledBitmapFromFile(getActivity(), Globals.sWeightCurrentPhotoPath, 75, 100);

            // when the width is greater than the height, rotate by the EXIF orientation
            if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();

                // Only bitmaps wider than they are tall are rotated; portrait ones are used as
                // decoded. A 100 by 75 decode tagged ROTATE_90 becomes 75 by 100.
                if (w > h) {
                    Matrix matrix;
                    matrix = new Matrix();
                    int orientation = 0;

                    try {
                        File imageFile = new File(Globals.sWeightCurrentPhotoPath);
                        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        // The EXIF tag is mapped to degrees. Normal or unknown tags, or a failed
                        // read, leave 0, and the image then stays unrotated.
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                orientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                orientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                orientation = 270;
                                break;
                            default:
                                orientation = 0;
                                break;

                        }
                    } catch (Exception ex) {
                    }

                    matrix.postRotate(orientation);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
                }
            }

            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap bm) {
            if (bm != null) {
                // The edit panel is looked up by id when the task completes, and the image view is
                // found inside it.
                RelativeLayout detailEditViewParentRL = (RelativeLayout) parentView.findViewById(R.id.resulttrackingsubmainRL);
                RelativeLayout detailEditViewRL = (RelativeLayout) detailEditViewParentRL.findViewById(R.id.resultTrackingDetailEditViewSubMainList2RL);
                ImageView iv = (ImageView) detailEditViewRL.findViewById(R.id.resultTrackingEditPhotoIV);

                iv.setImageBitmap(bm);

                System.gc();
            }

            // Start background task to re-save the full size photo
            BitmapWorkerTask task = new BitmapWorkerTask();
            // Runs even when decoding returned null, so BitmapWorkerTask still gets to turn the
            // Save button back on.
            task.execute();
        }
    }


    // re-saves the photo at the largest allowed size and re-enables the save button
    class BitmapWorkerTask extends AsyncTask<Integer, Void, Void> {

        public BitmapWorkerTask() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Decoded with both bounds set to photoLargestSize from the list reply.
            Bitmap bm = Lib.decodeSampledBitmapFromFile(getActivity(), Globals.sWeightCurrentPhotoPath, photoLargestSize, photoLargestSize);
            int orientation;
            String path = Globals.sWeightCurrentPhotoPath;

            // when the width is greater than the height, rotate by the EXIF orientation
            if (bm != null) {
                int w = bm.getWidth();
                int h = bm.getHeight();

                // The file is rewritten only for landscape decodes, as a rotated JPEG at quality
                // 100 over the original path. Portrait photos keep the camera's file untouched.
                if (w > h) {
                    Matrix matrix;
                    matrix = new Matrix();
                    orientation = 0;

                    try {
                        File imageFile = new File(Globals.sWeightCurrentPhotoPath);
                        ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
                        orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                orientation = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                orientation = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                orientation = 270;
                                break;
                            default:
                                orientation = 0;
                                break;

                        }
                    } catch (Exception ex) {
                    }

                    matrix.postRotate(orientation);
                    bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

                    try {
                        File file = new File(path);

                        // Writes in place at the global path, which is the file the upload later
                        // sends.
                        OutputStream os = new BufferedOutputStream(new FileOutputStream(file));
                        bm.compress(Bitmap.CompressFormat.JPEG, 100, os);
                        os.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Always reached, even when decoding or writing failed, so Save always comes back. The
            // change is posted to the UI thread because it touches views.
            Globals.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    saveBtn.setBackgroundResource(R.drawable.result_track_button);
                    saveBtn.setClickable(true);
                    saveBtn.setEnabled(true);
                }
            });

            return null;
        }
    }

    private void handleCheckFlip() {
        // Saves the flip choice under SharedPreferenceFlipPhoto and in the global, then re-runs
        // the thumbnail task, whose completion re-runs the full-size task.
        mCheckFlip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SharedPreferences settings = getActivity().getSharedPreferences("Preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();

                // Store the flip choice
                if (((CheckBox) v).isChecked()) {
                    editor.putBoolean("SharedPreferenceFlipPhoto", true);
                    Globals.sFlipPhoto = true;
                } else {
                    editor.putBoolean("SharedPreferenceFlipPhoto", false);
                    Globals.sFlipPhoto = false;
                }

                editor.commit();

                BitmapThumbWorkerTask task = new BitmapThumbWorkerTask();
                task.execute();

            }
        });
    }

    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // For this screen's four message types, shows the retry spinner style the sender asked
            // for. A missing extra defaults to PROGRESS_RETRY2, and anything other than RETRY1
            // also gets the second style.
            int msgType = intent.getIntExtra("msgType", -1);

            try {
                if (msgType == 47 ||
                        msgType == 49 ||
                        msgType == 50 ||
                        msgType == 51) {
                    int progressTypeInt = intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue());
                    Types.ProgressViewType progressType = Types.ProgressViewType.of(progressTypeInt);

                    if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    } else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
            } catch (Exception ee) {
            }
        }
    };

    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", -1);

            try {
                if (msgType == 47 ||
                        msgType == 49 ||
                        msgType == 50 ||
                        msgType == 51) {

                    // When the activity is visible, the spinner is cleared and an error alert
                    // shown; otherwise the inherited pendingPop flag is set instead.
                    if (NmApplication.isActivityVisible()) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    } else {
                        pendingPop = true;
                    }
                }
            } catch (Exception ee) {
            }
        }
    };

    void sendPhotoToSever(final String path) {
        try {
            // The S3 client and its caching credentials provider are built once per view, both for
            // the US East 1 region, and reused by later uploads.
            if (s3 == null) {
                credentialsProvider = new CognitoCachingCredentialsProvider(
                        getActivity().getApplicationContext(),
                        "YOUR_IDENTITY_POOL_ID", // Identity Pool ID
                        Regions.US_EAST_1
                );

                s3 = new AmazonS3Client(credentialsProvider);
                s3.setRegion(Region.getRegion(Regions.US_EAST_1));
            }

            // The upload runs on its own thread because putObject blocks until the transfer ends.
            // Any exception before or inside it is swallowed.
            Thread thread = new Thread() {
                @Override
                public void run() {

                    try {
                        // The object key is the app type, the member's external id and the entry's
                        // external id plus the file's extension. App type A, member m1, entry t9
                        // and a .jpg path give A/m1/t9.jpg.
                        final String key = getResources().getString(R.string.app_type) + "/" + resultTrackingMemberItem.externalId + "/" + currentResultTrackingItem.resultTrackExtId + "." + FilenameUtils.getExtension(path);

                        // The photo is uploaded into the bucket from the member reply with a
                        // public-read ACL, so the object can be fetched by URL without
                        // credentials.
                        PutObjectRequest putObjectRequest = new PutObjectRequest(resultTrackingMemberItem.baseUrlBucket, key,
                                new File(path)).withCannedAcl(CannedAccessControlList.PublicRead);

                        putObjectRequest.setGeneralProgressListener(new ProgressListener() {
                            @Override
                            public void progressChanged(ProgressEvent progressEvent) {
                                // Completion and failure are handled alike: the temp file is
                                // deleted and the panel is closed on the UI thread. Other progress
                                // events are ignored.
                                if (progressEvent.getEventCode() == ProgressEvent.COMPLETED_EVENT_CODE) {
                                    // delete temp picture
                                    deleteCurrentPhotoFile();

                                    Globals.currentActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeView();
                                        }
                                    });
                                } else if (progressEvent.getEventCode() == ProgressEvent.FAILED_EVENT_CODE) {
                                    // delete temp picture
                                    deleteCurrentPhotoFile();

                                    Globals.currentActivity.runOnUiThread(new Runnable() {
                                        public void run() {
                                            closeView();
                                        }
                                    });
                                }
                            }
                        });

                        try {
                            // A thrown exception takes the same cleanup path, calling closeView
                            // directly from this upload thread.
                            s3.putObject(putObjectRequest);
                        } catch (Exception ex1) {

                            // delete temp picture
                            deleteCurrentPhotoFile();

                            closeView();
                        }

                    } catch (Exception ee) {
                    }
                }
            };

            thread.start();

        } catch (Exception ee) {

        }
    }
}
