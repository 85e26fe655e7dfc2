/*
 * Shows the user's list of helpers, keeps it in sync with the server through local broadcasts, and
 * lets the user search, filter, add and delete helpers. The first onResume after a view is created
 * sends ThreeWayCallMessage, in some cases only after an info page is dismissed. Replies reach
 * onMsgReceive, which parses the JSON and passes it to handleMsg. handleMsg changes
 * threeWayCallList, re-sorts it and calls applyFilter, which rebuilds filteredThreeWayCallList
 * from the search text and filterByType. Adding a helper is a chain: the overlay form sends
 * IdToNameMessage, its reply asks for confirmation, HelperAddMessage follows, and the add reply
 * inserts the item and closes the overlay. Request-status replies schedule delayed
 * HelperRequestStatusMessage polls until a non-zero status arrives.
 */
package com.pridalor.nm.view;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.ThreeWayCallItem;
import com.pridalor.nm.model.ThreeWayCallItemComparator;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.HelperAddMessage;
import com.pridalor.nm.model.message.HelperDeleteMessage;
import com.pridalor.nm.model.message.HelperRequestStatusMessage;
import com.pridalor.nm.model.message.IdToNameMessage;
import com.pridalor.nm.model.message.ThreeWayCallMessage;
import com.pridalor.nm.util.Lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * parentView, handleBackBtn and pendingPop are not declared here, so they are inherited fields;
 * the receivers fields at the bottom of the class are registered per created view and carry all
 * server traffic into handleMsg.
 */
public class ThreeWayCallListView extends ExtListFragment {
    /**
     * Master list of helpers. A list reply replaces it, an add reply appends to it, and delete
     * replies and long-press deletes shrink it. It is re-sorted with ThreeWayCallItemComparator
     * after each server-driven change.
     */
    public ArrayList<ThreeWayCallItem> threeWayCallList = new ArrayList<ThreeWayCallItem>();
    /**
     * Subset of threeWayCallList that passes the current search and filter. It holds the same item
     * objects as the master list, so removing one object from both lists keeps them consistent.
     */
    public ArrayList<ThreeWayCallItem> filteredThreeWayCallList = new ArrayList<ThreeWayCallItem>();
    /**
     * Set true in onCreateView and cleared on the first onResume, so the list is fetched once per
     * created view rather than on every resume.
     */
    boolean firstOnResume;
    /**
     * Ordered entry fields used by the keyboard toolbar's Next button. It is built only when
     * sendHelper inflates the add form, so it is null until the overlay has been opened once.
     */
    List<EditText> fields;
    Typeface font;
    /**
     * Last EditText that gained focus, recorded by the focus listener set up in sendHelper; the
     * keyboard toolbar's close and next callbacks act on it.
     */
    EditText fieldInFocus;
    /**
     * Helper built from the name-lookup reply (type 36) and held here so the confirm button's
     * listener can send it later with HelperAddMessage.
     */
    ThreeWayCallItem helperToSend;
    /**
     * Labels of the open filter dialog; position in this list equals the Integer tag given to each
     * row's views, which the touch listener uses as an index.
     */
    List<TextView> filterLbls;
    /**
     * Root of the add-helper overlay while it is shown; onBackPressed closes the overlay when this
     * is non-null and otherwise leaves the screen.
     */
    RelativeLayout addHelperView;
    /**
     * Keyboard state tracked by the global layout listener; the previous height lets a size change
     * of an open keyboard be handled again.
     */
    boolean keyboardIsOpen = false;
    int prevKeyboardHeight = 0;
    /**
     * Status filter chosen in the filter dialog; ALL skips the status pass in applyFilter
     * entirely.
     */
    Types.ThreeWayCallFilterType filterByType = Types.ThreeWayCallFilterType.ALL;
    /**
     * Label for the helper's identifier, taken from the list reply's DISTRIBUTOR_LBL; it stays an
     * empty string until the first list reply arrives, and it is used in the add form and in the
     * validation message.
     */
    String distributorLbl = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field reset below matters because the fragment instance can outlive its view, and
        // each new view must start with no overlay, no pending helper and a pending first-resume
        // fetch.
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout is inflated without attaching to container; the returned view is attached by
        // the fragment machinery.
        parentView = inflater.inflate(R.layout.listviewthreewaycall, container, false);

        firstOnResume = true;
        helperToSend = null;
        handleBackBtn = false;
        addHelperView = null;
        Globals.currentActivity.analyticLog("3WAY start");
        View header1 = parentView.findViewById(R.id.threeWayCallheader);
        RelativeLayout header2 = (RelativeLayout)parentView.findViewById(R.id.threeWayCallsubMainListView2FooterRL);
        RelativeLayout header3 = (RelativeLayout)parentView.findViewById(R.id.threeWayCallsubmain2RL);
        // When the UseImageForToolbar resource is true, all three bars get the toolbar drawable
        // instead of their layout backgrounds.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
            header3.setBackgroundResource(R.drawable.toolbar);
        }
        TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
        emptyText.setTypeface(font, Typeface.NORMAL);
        emptyText.setTextSize(18);

        /*
         * Attached click event to back btn
         */
        final Button backBtn = (Button) parentView.findViewById(R.id.threeWayCallButtonMainMenuSubMainList2);
        // Touch-down swaps to the pressed drawable, and touch-up restores the normal drawable and
        // runs the inherited backBtnCB. Both handlers return true, consuming the touch.
        backBtn.setOnTouchListener(
            new OnOneTouchListener() {
                @Override
                public boolean onOneTouchDown(View view, MotionEvent event) {
                    backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                    return true;
                }

                @Override
                public boolean onOneTouchUp(View view, MotionEvent event) {
                    backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                    backBtnCB();
                    return true;
                }
            }
        );

        filterLbls = new ArrayList<TextView>();
        /*
         * Set lbl text and fonts for views
         */
        TextView tv = (TextView)parentView.findViewById(R.id.threeWayCallnameSubMainList2TV);
        tv.setText(getString(R.string.VIEW_3WAYCALL_LBL));
        // The font field is loaded here from the asset named by DefaultFont, and the first-run
        // info label in onResume reuses it.
        font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
        tv.setTypeface(font);

        // The filter icon starts with the person icon, which matches the default ALL filter;
        // performFilter later swaps it to match the chosen filter.
        ImageView iv = (ImageView)parentView.findViewById(R.id.threeWayCallfilterListIV);
        iv.setImageResource(R.drawable.listiconperson);

        iv = (ImageView)parentView.findViewById(R.id.threeWayCallfilterListIV);
        // The icon and the button beside it both open the filter dialog.
        iv.setOnClickListener(
            new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    performFilter();
                }
            }
        );

        Button b = (Button)parentView.findViewById(R.id.threeWayCallfilterListB);
        b.setOnClickListener(
            new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    performFilter();
                }
            }
        );

        // Keyboard toolbar for the search field: the left button clears the search and the right
        // button runs it.
        b = (Button)parentView.findViewById(R.id.threeWayCallkeyboardToolbarLeftEntryB);
        b.setOnClickListener(
            new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    keyboardToolbarSearchCloseCB(v);
                }
            }
        );
        b = (Button)parentView.findViewById(R.id.threeWayCallkeyboardToolbarRightEntryB);
        b.setOnClickListener(
            new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    keyboardToolbarSearchSearchCB(v);
                }
            }
        );

        /*
         * Handle pressing search button on keyboard
         */
        EditText et = (EditText)parentView.findViewById(R.id.threeWayCallsearchListET);
        // Only IME_ACTION_SEARCH is consumed; any other action returns false so the EditText's
        // default handling still runs.
        et.setOnEditorActionListener(
            new EditText.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        performSearch();
                        handled = true;
                    }
                    return handled;
                }
            }
        );

        /*
         * Listen for keyboard show/hide
         */
        final View activityRootView = parentView.findViewById(R.id.threeWayCallViewSubMainList2RL);
        // Detects the soft keyboard by comparing the visible window frame with the root view
        // height on every layout pass, then shows or hides a keyboard toolbar and adjusts the list
        // margins.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Rect visibleView = new Rect();
                    activityRootView.getWindowVisibleDisplayFrame(visibleView);
                    int heightOrig = activityRootView.getRootView().getHeight();
                    // Example: a root height of 1920 px and a visible frame bottom of 1200 px give
                    // 720, which is over 50 and is treated as open. A gap of 20 px is treated as
                    // closed.
                    int keyboardHeight = heightOrig - visibleView.bottom;
                    if ((keyboardHeight > 50) && (keyboardHeight < heightOrig)) {
                        // onGlobalLayout fires on every layout, and setLayoutParams below triggers
                        // another one. This guard acts only on an open transition or a height
                        // change, which stops repeated relayouts.
                        if (!keyboardIsOpen || (prevKeyboardHeight != keyboardHeight)) {
                            // The add-helper overlay's entry toolbar exists only while that
                            // overlay is shown. In that case the search toolbar stays hidden,
                            // because the overlay's own toolbar serves the keyboard.
                            RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.threewaycallitemkeyboardToolbarEntryRL);
                            if (rl == null) {
                                /*
                                 * Show keyboard toolbar
                                 */
                                rl = (RelativeLayout)parentView.findViewById(R.id.threeWayCallkeyboardToolbarSearchRL);
                                if (rl != null)
                                    rl.setVisibility(View.VISIBLE);
                            }
                            /*
                             * Shift list up which will cause footer to be hidded
                             */
                            try {
                                ListView lv = getListView();
                                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
                                // While the keyboard is open the list keeps its 85 dp top margin
                                // and loses its bottom margin.
                                params.setMargins(0, Lib.converDpToPixel(getActivity(), 85), 0, 0);
                                lv.setLayoutParams(params);
                            } catch (Exception ex) {
                            }
                            keyboardIsOpen = true;
                            prevKeyboardHeight = keyboardHeight;
                        }
                    } else if (keyboardIsOpen) {
                        /*
                         * Hide keyboard toolbar
                         */
                        RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.threewaycallitemkeyboardToolbarEntryRL);
                        // The search toolbar is hidden whenever the keyboard closes, whether or
                        // not the overlay is showing.
                        rl = (RelativeLayout)parentView.findViewById(R.id.threeWayCallkeyboardToolbarSearchRL);
                        if (rl != null)
                            rl.setVisibility(View.INVISIBLE);
                        /*
                         * Shift list down
                         */
                        try {
                            ListView lv = getListView();
                            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)lv.getLayoutParams();
                            // With the keyboard closed, the list gets back its 20 dp bottom
                            // margin, which leaves room below it.
                            params.setMargins(0, Lib.converDpToPixel(getActivity(), 85), 0, Lib.converDpToPixel(getActivity(), 20));
                            lv.setLayoutParams(params);
                        } catch (Exception ex) {
                        }

                        keyboardIsOpen = false;
                    }
                }
            }
        );

        /*
         * Add footer button for adding a helper
         */
        final Button footerB = (Button)parentView.findViewById(R.id.threeWayCallButtonFooterRight);
        // The footer button is sized from its own text: text width plus 20 dp, by 25 dp high,
        // pinned bottom-right with 5 dp right and 4 dp bottom margins. Example: text 100 px wide
        // at 2 px per dp gives 140 px by 50 px.
        footerB.setVisibility(View.VISIBLE);
        footerB.setText(R.string.THREEWAYCALL_ADD_HELPER_LBL);
        int btnWidth = Lib.getTextWidth(footerB);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Lib.converDpToPixel(getActivity(), 20) + btnWidth, Lib.converDpToPixel(getActivity(), 25));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, Lib.converDpToPixel(getActivity(), 5), Lib.converDpToPixel(getActivity(), 4));
        footerB.setLayoutParams(params);
        footerB.setOnTouchListener(
            new OnOneTouchListener() {
                @Override
                public boolean onOneTouchDown(View view, MotionEvent event) {
                    footerB.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                    return true;
                }
                @Override
                public boolean onOneTouchUp(View view, MotionEvent event) {
                    footerB.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                    // Touch-up opens the add-helper overlay; sendHelper itself refuses to open a
                    // second copy.
                    sendHelper();
                    return true;
                }
            }
        );

        /*
         * Register for push message receiver
         */
        IntentFilter iff= new IntentFilter("messageReceiveIntent");
        // Receive, progress and error broadcasts are each registered per created view and must
        // stay paired with the three unregister calls in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, iff);

        /*
         * Register for push message progress
         */
        iff= new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, iff);

        /*
         * Register for push message error
         */
        iff= new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, iff);

        return parentView;
    }

    /*
     * Clean up
     */
    public void onDestroyView() {
        // Unregistering here stops broadcasts from reaching handleMsg after this view is gone, and
        // stops a recreated view from registering the receivers a second time.
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
    }
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A long press asks for confirmation and then deletes a helper.
        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                 * Get member
                 */
                final ArrayAdapter<ThreeWayCallItem> adapter
                    = (ArrayAdapter<ThreeWayCallItem>)parent.getAdapter();
                final ThreeWayCallItem threeWayCallItem
                    = adapter.getItem(position);

                OnOneClickListener positiveClickListener
                    = new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            // The item is removed locally from both lists before the server
                            // answers. The later delete reply removes matching IDs from the master
                            // list again, which does nothing if they are already gone.
                            filteredThreeWayCallList.remove(threeWayCallItem);
                            threeWayCallList.remove(threeWayCallItem);
                            adapter.notifyDataSetChanged();
                            List<String> distributorIds = new ArrayList<String>();
                            distributorIds.add(threeWayCallItem.distributorId);
                            // The server delete takes a list of IDs; here it always holds exactly
                            // one.
                            HelperDeleteMessage.send(distributorIds);
                            // The dialog is read from the clicked view's tag, which relies on
                            // Lib.ShowAlertDialog storing the Dialog there.
                            Dialog dialog = (Dialog)v.getTag();
                            dialog.cancel();
                        }
                    };

                // Example: a first name of "Ann" and a last name of "Lee" give the prefix text, a
                // space, then "Ann Lee" in quotes and a question mark.
                String msg = ThreeWayCallListView.this.getString(R.string.DELETE_EVENT_CONFIRM_PREFIX_MSG) + " " + "\"" + threeWayCallItem.firstName + " " + threeWayCallItem.lastName + "\"?";
                Lib.ShowAlertDialog(ThreeWayCallListView.this.getActivity(),
                    ThreeWayCallListView.this.getString(R.string.DELETE_LBL),
                    msg,
                    ThreeWayCallListView.this.getString(R.string.YES_LBL),
                    ThreeWayCallListView.this.getString(R.string.NO_LBL),
                    positiveClickListener,
                    null
                );
                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });
    }

    public void onResume() {
        super.onResume();
        /*
         * Check if first time in
         */
        if (firstOnResume) {
            firstOnResume = false;
            // When the first-run flag is set and info pages are not hidden, an info overlay is
            // shown and the data request waits until Continue is tapped. Otherwise the request
            // goes out at once.
            if (Globals.firstTimeThreeWayCallListView && !Globals.hideInfoPage) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.threeWayCallViewSubMainList2RL);
                final View view = inflater.inflate(R.layout.viewinfo, null);
                TextView tv = (TextView)view.findViewById(R.id.infoLblId);
                tv.setTypeface(font, Typeface.BOLD);
                tv.setTextSize(18);
                tv.setText(getString(R.string.INFO_VIEW_THREEWAYCALL_MSG));
                rl.addView(view);
                Button btn = (Button)view.findViewById(R.id.continueId);
                btn.setOnClickListener(
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            /*
                             * Don't show this screen again
                             */
                            SharedPreferences settings = getActivity().getSharedPreferences("Preferences",0);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("SharedPreferencesFirstTimeThreeWayCallListView", false);
                            Globals.firstTimeThreeWayCallListView = false;
                            editor.commit();
                            rl.removeView(view);

                            // The progress view shown here is removed by onMsgReceive when a reply
                            // of a handled type arrives.
                            Lib.ShowProgress(getActivity());
                            /*
                             * Send out msg to retrieve data
                             */
                            ThreeWayCallMessage.send();
                        }
                    }
                );
            } else {
                // Same fetch as after the info page: the progress view first, then the list
                // request whose reply is handled as type 13.
                Lib.ShowProgress(getActivity());
                /*
                 * Send out msg to retrieve data
                 */
                ThreeWayCallMessage.send();
            }
        }
    }

    /**
     * The back key first closes the add-helper overlay when addHelperView is set, and only leaves
     * the screen when no overlay is tracked.
     */
    public void onBackPressed() {
        /*
         * If send view is active, then close it
         */
        if (addHelperView != null) {
            // The overlay's children are removed, then the overlay itself is detached from the
            // list container, and the field is cleared so the next back press leaves the screen.
            addHelperView.removeAllViews();
            RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.threeWayCallViewSubMainList2RL);
            if (rl != null)
                rl.removeView(addHelperView);
            addHelperView = null;
        } else
            backBtnCB();
    }

    /**
     * applyFilter reads the search EditText directly, so hiding the keyboard is the only extra
     * step a search needs.
     */
    void performSearch() {
        EditText et = (EditText)parentView.findViewById(R.id.threeWayCallsearchListET);
        Lib.hideSoftKeyboard(getActivity(), et);
        applyFilter();
    }

    /**
     * Clearing the text makes applyFilter keep every helper, although the status filter still
     * applies.
     */
    void cancelSearch() {
        EditText et = (EditText)parentView.findViewById(R.id.threeWayCallsearchListET);
        Lib.hideSoftKeyboard(getActivity(), et);
        et.setText("");
        applyFilter();
    }

    /**
     * Builds a three-row dialog with All, Active and Pending. Row index 0, 1 and 2 maps to ALL,
     * ACTIVE and PENDING in onOneTouchUp, so itemLbls and itemDrawables must keep that same order
     * and length.
     */
    void performFilter() {
        // Labels from any earlier dialog are dropped so that the indices of this dialog's rows
        // start again at 0.
        filterLbls.clear();
        /*
         * Setup texts for filter options
         */
        String[] itemLbls = {
            getActivity().getString(R.string.ALL_LBL),
            getActivity().getString(R.string.ACTIVE_LBL),
            getActivity().getString(R.string.PENDING_LBL)
        };

        int[] itemDrawables = {
            R.drawable.listiconperson,
            R.drawable.listicongreen,
            R.drawable.listiconpending
        };

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.listsearchbydialog);
        dialog.setCanceledOnTouchOutside(true);
        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
        TextView tv = (TextView)dialog.findViewById(R.id.listSearchByTitle);
        tv.setTypeface(font, Typeface.NORMAL);
        tv.setTextSize(16);

        View.OnTouchListener onTouchListener
                = new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                // The size check ignores a tag beyond the labels built for this dialog.
                int index = (Integer)view.getTag();
                if (filterLbls.size() > index) {
                    TextView tv = filterLbls.get(index);
                    // Touch-down only highlights the label in btnColor; the choice is made on
                    // touch-up.
                    tv.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
                }
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                int index = (Integer)view.getTag();
                if (filterLbls.size() > index) {
                    TextView tv = filterLbls.get(index);
                    tv.setTextColor(Color.WHITE);

                    // The toolbar icon is switched to the chosen row's drawable so that the active
                    // filter stays visible after the dialog closes.
                    ImageView iv = (ImageView)parentView.findViewById(R.id.threeWayCallfilterListIV);
                    if (index == 0) {
                        iv.setImageResource(R.drawable.listiconperson);
                        filterByType = Types.ThreeWayCallFilterType.ALL;
                    } else if (index == 1) {
                        iv.setImageResource(R.drawable.listicongreen);
                        filterByType = Types.ThreeWayCallFilterType.ACTIVE;
                    } else if (index == 2) {
                        iv.setImageResource(R.drawable.listiconpending);
                        filterByType = Types.ThreeWayCallFilterType.PENDING;
                    }
                    // The dialog is dismissed before filtering, and applyFilter then rebuilds the
                    // list with the new filterByType.
                    dialog.dismiss();
                    applyFilter();
                }
                return true;
            }
        };

        LinearLayout ll = (LinearLayout)dialog.findViewById(R.id.listSearchByLL);
        /*
         * Create labels for search options
         */
        for (int index = 0; index < itemLbls.length; index++) {
            LinearLayout rowLl = new LinearLayout(getActivity());
            rowLl.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Rows are indented 10 dp with 10 dp below each; labels get a further 10 dp left of
            // the icon.
            paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, Lib.convertDpToPixel(getActivity(), 10));

            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(itemDrawables[index]);
            iv.setTag(index);
            iv.setOnTouchListener(onTouchListener);
            rowLl.addView(iv);

            TextView tv2 = new TextView(getActivity());
            filterLbls.add(tv2);
            LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, 0);
            tv2.setTypeface(font, Typeface.NORMAL);
            tv2.setTextSize(16);
            tv2.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));
            tv2.setText(itemLbls[index]);
            tv2.setTag(index);
            tv2.setClickable(true);
            tv2.setOnTouchListener(onTouchListener);
            rowLl.addView(tv2, paramsLL);

            ll.addView(rowLl, paramsRowLL);
        }
        // Nothing is applied until an option is tapped; touching outside cancels the dialog
        // because of setCanceledOnTouchOutside(true).
        dialog.show();
    }

    /**
     * Opens the add-helper overlay only when its scroll view is absent or empty, so repeated taps
     * on the footer never stack a second form.
     */
    void sendHelper() {
        ScrollView sv = (ScrollView)parentView.findViewById(R.id.threewaycallitemsubmainSV);
        if ((sv == null) || (sv.getChildCount() <= 0)) {
            LayoutInflater inflater = getActivity().getLayoutInflater();
            RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.threeWayCallViewSubMainList2RL);
            View view = inflater.inflate(R.layout.viewthreewaycall, null);
            rl.addView(view);

            // setHelpButton is inherited and is applied to the newly added overlay root.
            setHelpButton(view);

            // The overlay root is looked up after being added to the view tree, and its presence
            // is what onBackPressed checks.
            addHelperView = (RelativeLayout) parentView.findViewById(R.id.threewaycallitemViewSubMainRL);

            View header1 = parentView.findViewById(R.id.threewaycallitemheader);
            RelativeLayout header2 = (RelativeLayout) parentView.findViewById(R.id.threewaycallitemsubMainViewFooterRL);

            // The overlay's bars follow the same UseImageForToolbar rule as the list screen's
            // bars.
            if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
                header1.setBackgroundResource(R.drawable.toolbar);
                header2.setBackgroundResource(R.drawable.toolbar);
            }

            TextView tv = (TextView) parentView.findViewById(R.id.threewaycallitemnameSubMainTV);
            tv.setText(getString(R.string.THREEWAYCALL_ADD_HELPER_LBL));
            Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
            tv.setTypeface(font);

            // The send form is placed inside the scroll view, and that child is what makes the
            // guard at the top of sendHelper skip on later calls.
            sv = (ScrollView)parentView.findViewById(R.id.threewaycallitemsubmainSV);
            view = inflater.inflate(R.layout.threewaycallsendview, null);
            sv.addView(view);

            /*
             * Clicking keyboard toolbar done button will close keyboard
             */
            Button b = (Button) parentView.findViewById(R.id.threewaycallitemkeyboardToolbarLeftEntryB);
            // Done hides the keyboard for the focused field, and Next moves focus through fields.
            b.setOnClickListener(
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        keyboardToolbarEntryCloseCB(v);
                    }
                }
            );
            b = (Button) parentView.findViewById(R.id.threewaycallitemkeyboardtoolbarRightEntryB);
            b.setOnClickListener(
                new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        keyboardToolbarEntryNextCB(v);
                    }
                }
            );

            /*
             * Attach touch events to send and back buttons
             */
            final Button sendBtn = (Button) parentView.findViewById(R.id.threewaycallitemButtonSubMainViewFooterRight);
            sendBtn.setVisibility(View.VISIBLE);
            sendBtn.setOnTouchListener(
                new OnOneTouchListener() {
                    @Override
                    public boolean onOneTouchDown(View view, MotionEvent event) {
                        sendBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                        return true;
                    }

                    @Override
                    public boolean onOneTouchUp(View view, MotionEvent event) {
                        sendBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                        // A failure reading the field leaves an empty string, which errorsExist
                        // reports as a required-field error.
                        EditText et = (EditText) parentView.findViewById(R.id.distributorIdTEId);
                        String distributorId = "";
                        try {
                            distributorId = et.getText().toString();
                        } catch (Exception ex) {}
                        /*
                         * Make sure information is vaild
                         */
                        if (!errorsExist(distributorId)) {
                            IdToNameMessage.send(distributorId);
                            try {
                                Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                            } catch (Exception ex) {}
                        }
                        return true;
                    }
                }
            );

            // The overlay's own back button removes the overlay root directly and sets the soft
            // input mode to ALWAYS_HIDDEN.
            final Button backBtn = (Button) parentView.findViewById(R.id.threewaycallitemButtonMainMenuSubMain);
            backBtn.setOnTouchListener(
                new OnOneTouchListener() {
                    @Override
                    public boolean onOneTouchDown(View view, MotionEvent event) {
                        backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                        return true;
                    }

                    @Override
                    public boolean onOneTouchUp(View view, MotionEvent event) {
                        backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                        try {
                            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
                        } catch (Exception ex) {
                        }
                        RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.threeWayCallViewSubMainList2RL);
                        RelativeLayout rl2 = (RelativeLayout)parentView.findViewById(R.id.threewaycallitemViewSubMainRL);
                        rl.removeView(rl2);
                        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                        return true;
                    }
                }
            );

            /*
             * Set lbl text and fonts for views
             */
            TextView tv1 = (TextView)parentView.findViewById(R.id.sendThreeWayTVId);
            // Replaces the @DISTRIBUTOR placeholder with the label from the list reply. It is an
            // empty string if no list reply has arrived yet.
            String str = getString(R.string.THREEWAYCALL_ADD_HELPER_MSG);
            str = str.replace("@DISTRIBUTOR", distributorLbl);
            tv1.setTypeface(Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont)), Typeface.NORMAL);
            tv1.setTextSize(16);
            tv1.setText(str);

            tv1 = (TextView)parentView.findViewById(R.id.distIdTRTV);
            tv1.setText(distributorLbl);
            tv1.setTypeface(Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont)), Typeface.NORMAL);

            /*
             * Set up fields that will use for handling navigation
             */
            fields = new ArrayList<EditText>();
            fields.add((EditText)parentView.findViewById(R.id.distributorIdTEId));
            for (EditText et: fields) {
                et.setOnFocusChangeListener(
                    new View.OnFocusChangeListener() {
                        @Override
                        public void onFocusChange(View v, boolean hasFocus) {
                            if (hasFocus)
                                fieldInFocus = (EditText)v;
                        }
                    }
                );
            }
        }
    }

    /**
     * Tags the first helper whose distributorId matches with the server's requestId, then after
     * helperCallStatusDelay seconds asks for that request's status. Example: a delay of 5 posts
     * the poll 5000 ms later. A null ID returns early with no poll; when no item matches, the poll
     * is still scheduled.
     */
    public void initRequestCall(String distributorId, int requestId) {
        if (distributorId == null)
            return;
        for (ThreeWayCallItem threeWayCallItem: threeWayCallList) {
            if (threeWayCallItem.distributorId.equals(distributorId)) {
                threeWayCallItem.requestId = requestId;
                break;
            }
        }

        /*
         * Wait for bit
         */
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                HelperRequestStatusMessage.send(requestId);
            }
        }, Globals.helperCallStatusDelay * 1000);
    }

    /**
     * Marks the helper tagged with this requestId as done (requestStatus 1), stores the server
     * text, and refreshes the list. Only the first match is changed.
     */
    public void successRequestCall(int requestId, String text) {
        for (ThreeWayCallItem threeWayCallItem: threeWayCallList) {
            if (threeWayCallItem.requestId != requestId)
                continue;
            threeWayCallItem.requestStatus = 1;
            threeWayCallItem.requestStatusStr = text;
            ArrayAdapter<InvitationItem> adapter = (ArrayAdapter<InvitationItem>) this.getListAdapter();
            adapter.notifyDataSetChanged();
            break;
        }
    }
    /*
     * Check for valid fields
     */
    Boolean errorsExist(String distributorId) {
        Boolean retValue = false;
        String errorStr = "";
        if (distributorId.equals("")) {
            errorStr += distributorLbl + " " + getString(R.string.ACTIVATE_IS_REQUIRED_LBL) + " ";
            retValue = true;
        }
        if (retValue)
            Lib.ShowSimpleAlertDialog(getActivity(), null, errorStr, getString(R.string.OK_LBL));
        return retValue;
    }

    /*
     * Apply filter
     */
    public void applyFilter() {
        filteredThreeWayCallList.clear();

        TextView emptyText = (TextView)parentView.findViewById(R.id.emptyListTV);
        emptyText.setVisibility(View.INVISIBLE);

        EditText et = (EditText)parentView.findViewById(R.id.threeWayCallsearchListET);
        // Trimmed and uppercased, so matching ignores case and outer spaces. Example: " an "
        // becomes "AN", which matches both "Ann" and "Dan".
        String searchText = et.getText().toString().trim().toUpperCase();
        if (searchText.length() > 0) {
            /*
             * Search by name
             */
            for (ThreeWayCallItem member: threeWayCallList) {
                // The continue after a first-name match stops a helper whose first and last names
                // both match from being added twice.
                if ((member.firstName != null) && member.firstName.toUpperCase().contains(searchText)) {
                    filteredThreeWayCallList.add(member);
                    continue;
                }
                if ((member.lastName != null) && member.lastName.toUpperCase().contains(searchText)) {
                    filteredThreeWayCallList.add(member);
                    continue;
                }
            }
        } else
            filteredThreeWayCallList.addAll(threeWayCallList);

        /*
         * Get items to remove from list based on filter type
         */
        if (filterByType != Types.ThreeWayCallFilterType.ALL) {
            // Removals are collected first and applied after the loop, because removing from the
            // list while the for-each loop iterates it would throw
            // ConcurrentModificationException.
            ArrayList<ThreeWayCallItem> removeList = new ArrayList<ThreeWayCallItem>();
            for (ThreeWayCallItem threeWayCallItem : filteredThreeWayCallList) {
                // ALL never reaches this switch, because of the check above; ACTIVE keeps only
                // ACCEPTED helpers and PENDING keeps only PENDING ones.
                switch (filterByType) {
                    case ACTIVE:
                        if (threeWayCallItem.status != Types.HelperStatusType.ACCEPTED)
                            removeList.add(threeWayCallItem);
                        break;
                    case PENDING:
                        if (threeWayCallItem.status != Types.HelperStatusType.PENDING)
                            removeList.add(threeWayCallItem);
                        break;
                }
            }
            filteredThreeWayCallList.removeAll(removeList);
        }

        // The first call creates ThreeWayCallListAdapter and installs it, and later calls only
        // notify it of changes.
        ArrayAdapter<ThreeWayCallItem> adapter = (ArrayAdapter<ThreeWayCallItem>)this.getListAdapter();
        if (adapter == null) {
            adapter = new ThreeWayCallListAdapter(ThreeWayCallListView.this);
            this.setListAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();

        // The empty label was hidden at the start, so it is shown only when both passes leave
        // nothing.
        if (filteredThreeWayCallList.size() == 0)
            emptyText.setVisibility(View.VISIBLE);
    }

    /*
     * Handle keyboard toolbar close button
     */
    public void keyboardToolbarEntryCloseCB(View view) {
        // Does nothing when no overlay field has gained focus yet.
        if (fieldInFocus != null)
            Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
    }

    /*
     * Handle keyboard toolbar next button
     */
    public void keyboardToolbarEntryNextCB(View view) {
        // index counts the fields up to and including the focused one. Example: with one field
        // focused at position 0, index becomes 1, which is not below size 1, so the keyboard
        // closes. If fieldInFocus is not in the list, nothing happens.
        int index = 0;
        for (EditText et : fields) {
            if (et == fieldInFocus) {
                /*
                 * Shift to next field or close keyboard if no more fields
                 */
                index += 1;
                if (index < fields.size()) {
                    EditText newEt = fields.get(index);
                    newEt.requestFocus();
                } else
                    keyboardToolbarEntryCloseCB(null);
                break;
            } else
                index += 1;
        }
    }

    /*
     * Handle keyboard toolbar search button
     */
    public void keyboardToolbarSearchSearchCB(View v) {
        performSearch();
    }
    /*
     * Handle keyboard toolbar cancel search button
     */
    public void keyboardToolbarSearchCloseCB(View v) {
        cancelSearch();
    }

    /**
     * Common reply handling: a missing Status shows a network error and stops, Text is optional,
     * and any status other than 1 shows an error. Only status 1 reaches the per-type switch below.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {
        if (responseObj == null)
            return;
        /*
         * Get status and any text
         */
        int status;
        String text;
        try {
            status = responseObj.getInt("Status");
        } catch (JSONException e) {
            Lib.ShowSimpleAlertDialog(getActivity(),
                getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
                getActivity().getString(R.string.NETWORK_ERROR_MSG),
                getActivity().getString(R.string.OK_LBL)
            );
            return;
        }
            
        /*
         * Get any text sent with the response
         */
        text = null;
        try {
            // getString throws when Text is absent; the exception is swallowed and text stays
            // null.
            text = responseObj.getString("Text");
        } catch (JSONException e) {
        }
            
        /*
         * If status returned is not good, then report error 
         * and return
         */
        if (status != 1) {
            /*
             * Use returned text for error msg or
             * default to Network content
             */
            String msgStr;
            // The server's text is preferred for error alerts; when there is none, the generic
            // network error message is used.
            if (text != null)
                msgStr = text;
            else
                msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
            /*
             * Determine type of error to report based on receive msg type
             * 
             */
            if (msgType == 36) {
                Lib.ShowSimpleAlertDialog(getActivity(),
                    getActivity().getString(R.string.THREEWAYCALL_ADD_HELPER_LBL),
                    msgStr,
                    getActivity().getString(R.string.OK_LBL)
                );
            } else {
                /*
                 * Generic error
                 */
                Lib.ShowSimpleAlertDialog(getActivity(),
                    getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
                    msgStr,
                    getActivity().getString(R.string.OK_LBL)
                );
            }
        } else {
            /*
             * Handle msg based on type
             */
            switch (msgType) {
                // Replaces the master list with the received helpers.
                case 13: /* process list */
                    // DISTRIBUTOR_LBL and Helpers are read before the list is cleared, so a reply
                    // missing either returns with the old list untouched.
                    try {
                        distributorLbl = responseObj.getString("DISTRIBUTOR_LBL");
                        JSONArray array = responseObj.getJSONArray("Helpers");
                        threeWayCallList.clear();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            ThreeWayCallItem threeWayCallItem = new ThreeWayCallItem();
                            // Each item is appended before its fields are read. A JSONException on
                            // a later row returns early, skipping the sort and applyFilter, and
                            // other exceptions propagate to onMsgReceive's catch.
                            threeWayCallList.add(threeWayCallItem);
                            if (!row.isNull("FirstName"))
                                threeWayCallItem.firstName = row.getString("FirstName");
                            if (!row.isNull("LastName"))
                                threeWayCallItem.lastName = row.getString("LastName");
                            if (!row.isNull("DistributorId"))
                                threeWayCallItem.distributorId = row.getString("DistributorId");
                            if (!row.isNull("Status"))
                                threeWayCallItem.status = Types.HelperStatusType.values()[Integer.parseInt(row.getString("Status"))];
                            if (!row.isNull("DateTime"))
                                threeWayCallItem.statusDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
                            // Local-only state starts cleared for every helper, so request
                            // tracking begins at status 0.
                            threeWayCallItem.deleteMe = false;
                            threeWayCallItem.waitingForCallResponse = false;
                            threeWayCallItem.requestStatus = 0;
                        }

                        /*
                         * Sort members
                         */
                        Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());

                        applyFilter();
                    } catch (JSONException e) {
                        return;
                    }
                    break;
                case 14: /* add member */
                    // Builds one helper from the Helper object with the same field rules as the
                    // list reply, then re-sorts and re-filters.
                    try {
                        JSONObject row = responseObj.getJSONObject("Helper");
                        ThreeWayCallItem threeWayCallItem = new ThreeWayCallItem();
                        threeWayCallList.add(threeWayCallItem);
                        if (!row.isNull("FirstName"))
                            threeWayCallItem.firstName = row.getString("FirstName");
                        if (!row.isNull("LastName"))
                            threeWayCallItem.lastName = row.getString("LastName");
                        if (!row.isNull("DistributorId"))
                            threeWayCallItem.distributorId = row.getString("DistributorId");
                        if (!row.isNull("Status"))
                            threeWayCallItem.status = Types.HelperStatusType.values()[Integer.parseInt(row.getString("Status"))];
                        if (!row.isNull("DateTime"))
                            threeWayCallItem.statusDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("DateTime")));
                        threeWayCallItem.deleteMe = false;
                        threeWayCallItem.waitingForCallResponse = false;
                        threeWayCallItem.requestStatus = 0;

                        /*
                         * Resort list
                         */
                        Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());

                        applyFilter();

                        /*
                         * Close send view
                         */
                         RelativeLayout rl = (RelativeLayout) getActivity().findViewById(R.id.threeWayCallViewSubMainList2RL);
                         RelativeLayout rl2 = (RelativeLayout) getActivity().findViewById(R.id.threewaycallitemViewSubMainRL);
                         rl.removeView(rl2);

                        /*
                         * Display any message
                         */
                        if (text != null)
                            Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text, getActivity().getString(R.string.OK_LBL));
                    } catch (JSONException e) {
                    }
                    break;
                case 15: /* delete member */
                    try {
                        // Each HelperId in the reply is matched against every master item, so all
                        // items sharing that ID are collected and removed together.
                        ArrayList<ThreeWayCallItem> delArray = new ArrayList<ThreeWayCallItem>();
                        JSONArray array = responseObj.getJSONArray("Helpers");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject row = array.getJSONObject(i);
                            String distributorId = row.getString("HelperId");
                            for (ThreeWayCallItem threeWayCallItem: threeWayCallList)
                                if (distributorId.equals(threeWayCallItem.distributorId))
                                    delArray.add(threeWayCallItem);
                        }
                        /*
                         * Delete members
                         */
                        threeWayCallList.removeAll(delArray);

                        /*
                         * Sort members
                         */
                        Collections.sort(threeWayCallList, new ThreeWayCallItemComparator());

                        applyFilter();

                        // Notifies the adapter once more, after applyFilter has already refreshed
                        // it.
                        ArrayAdapter<ThreeWayCallItem> adapter = (ArrayAdapter<ThreeWayCallItem>)this.getListAdapter();
                        adapter.notifyDataSetChanged();
                    } catch (JSONException e) {
                    }
                    break;
                case 16: { /* request status call */
                    // Missing fields keep their defaults: a null ID, which makes initRequestCall
                    // return without polling, and a requestId of -1.
                    String distributorId = null;
                    if (!responseObj.isNull("DistributorId"))
                        try {
                            distributorId = responseObj.getString("DistributorId");
                        } catch (JSONException ex) {}

                    int requestId = -1;
                    if (!responseObj.isNull("RequestId"))
                        try {
                            requestId = responseObj.getInt("RequestId");
                        } catch (JSONException ex) {}

                    // A StatusRequestDelay in the reply updates the global poll delay before
                    // initRequestCall runs, so that new delay already applies to this poll.
                    if (!responseObj.isNull("StatusRequestDelay"))
                        try {
                            Globals.helperCallStatusDelay = responseObj.getInt("StatusRequestDelay");
                        } catch (JSONException ex) {}

                    initRequestCall(distributorId, requestId);
                    break;
                }
                case 18: { /* call status call */
                    String distributorId = null;
                    int requestId = -1;
                    if (!responseObj.isNull("RequestId"))
                        try {
                            requestId = responseObj.getInt("RequestId");
                        } catch (JSONException ex) {}

                    if (!responseObj.isNull("DistributorId"))
                        try {
                            distributorId = responseObj.getString("DistributorId");
                        } catch (JSONException ex) {}

                    int requestStatus = -1;
                    if (!responseObj.isNull("RequestStatus"))
                        try {
                            requestStatus = responseObj.getInt("RequestStatus");
                        } catch (JSONException ex) {}

                    // RequestStatus 0 means the request is still open, so it is tagged and polled
                    // again. Any other value, including -1 when the field is missing, marks the
                    // request done with the reply text.
                    if (requestStatus == 0)
                        initRequestCall(distributorId, requestId);
                    else
                        successRequestCall(requestId, text);
                    break;
                }
                case 36: { /* get orig name */
                    // A fresh item is built on each lookup reply, replacing any earlier one; a
                    // later reply before the user answers changes what Yes sends.
                    helperToSend = new ThreeWayCallItem();
                    if (!responseObj.isNull("FirstName"))
                        try {
                            helperToSend.firstName = responseObj.getString("FirstName");
                        } catch (JSONException e) {}
                    if (!responseObj.isNull("LastName"))
                        try {
                            helperToSend.lastName = responseObj.getString("LastName");
                        } catch (JSONException e) {}
                    if (!responseObj.isNull("Id"))
                        try {
                            helperToSend.distributorId = responseObj.getString("Id");
                        } catch (JSONException e) {}

                    // Missing names are left unset on the item and appear in the question through
                    // plain string concatenation.
                    String msg = getActivity().getString(R.string.MSG_HELPER_REQUEST_ID_CONFIRM_PREFIX) + " " + helperToSend.firstName + " " + helperToSend.lastName + "?";
                    Lib.ShowAlertDialog(getActivity(), "", msg,
                        getActivity().getString(R.string.YES_LBL),
                        getActivity().getString(R.string.NO_LBL),
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                // Yes closes the dialog, shows progress, and sends the add
                                // request; its reply arrives as type 14.
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                                /*
                                 * Send request
                                 */
                                Lib.ShowProgress(getActivity());
                                HelperAddMessage.send(helperToSend);
                            }
                        },
                        new OnOneClickListener() {
                            @Override
                            public void onOneClick(View v) {
                                Dialog dialog = (Dialog) v.getTag();
                                dialog.cancel();
                            }
                        }
                    );
                    break;
                }
            }
        }
    }
    
    /*
     * Define receiver to handle messages
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * Get the type of message
             */
            int msgType = intent.getIntExtra("msgType", -1);
            switch (msgType) {
                case 13: /* process list */
                case 14: /* add member */
                case 15: /* delete member */
                case 16: /* request status code */
                case 17: /* call request */
                case 18: /* call request status */
                case 36: /* Get original name for distributor id */
                    try {
                        // Progress is removed before parsing, so the spinner clears even when the
                        // JSON is bad; every exception from parsing or handling is swallowed.
                        Lib.RemoveProgress();
                        /*
                         * Get JSON parameters sent with the message
                         */
                        String jsonStr = intent.getStringExtra("msgMsg");
                        // A reply with no msgMsg extra only removes the progress view.
                        if (jsonStr != null) {
                            JSONObject jsonObj = new JSONObject(jsonStr);
                            handleMsg(msgType, jsonObj);
                        }                            
                    } catch (Exception ex) { }
                    break;
            }
        }
    };
   
    /*
     * Define receiver to handle progress messages
     */
    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * Get the type of message
             */
            int msgType = intent.getIntExtra("msgType", -1); 
            switch (msgType) {
                case 13: /* process list */
                case 14: /* add member */
                case 15: /* delete member */
                case 16: /* request status code */
                case 17: /* call request */
                case 18: /* call request status */
                case 36: /* Get original name for distributor id */
                    try {
                        /*
                         * Update progress view 
                         */
                        Types.ProgressViewType progressType
                            = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));
                        if (progressType == Types.ProgressViewType.PROGRESS_RETRY1)
                            Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                        else
                            Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    } catch (Exception ex) { }
                    break;
            }
        }
    };
   
    /*
     * Define receiver to handle error messages
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            /*
             * Get the type of message
             */
            int msgType = intent.getIntExtra("msgType", -1); 
            switch (msgType) {
                case 13: /* process list */
                case 14: /* add member */
                case 15: /* delete member */
                case 16: /* request status code */
                case 17: /* call request */
                case 18: /* call request status */
                case 36: /* Get original name for distributor id */
                    try {
                        if (NmApplication.isActivityVisible()) {
                            Lib.RemoveProgress();
                            Lib.ShowErrorAlertDialog(null, false);
                        } else
                            pendingPop = true;
                    } catch (Exception ex) { }
                    break;
            }
        }
    };
   
}
