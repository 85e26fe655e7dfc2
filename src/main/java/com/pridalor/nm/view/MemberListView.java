/*
 * Shows a searchable, role-filtered list of member records and lets the user view, edit, annotate,
 * delete and share them. onResume sends MembersMessage once per new view, and the three local
 * broadcast receivers route replies into handleMsg, which rebuilds or extends memberList and then
 * calls applyFilter to refill filteredMemberList behind the list adapter. Opening a member adds a
 * detail layer on top of the list, and an Edit button adds an edit layer over it. memberDetailView
 * always points at the layer currently on top, so history rows, notes and the back button act on
 * that layer. Changes go out as MemberModifyMessage, MemberNoteMessage and MemberDeleteMessage,
 * and each detail view requests its history with MemberHistoryMessage.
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
import android.support.v4.content.LocalBroadcastManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DateTimeSlider;
import com.pridalor.nm.ExtListFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberItemComparator;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.MemberDeleteMessage;
import com.pridalor.nm.model.message.MemberHistoryMessage;
import com.pridalor.nm.model.message.MemberModifyMessage;
import com.pridalor.nm.model.message.MemberNoteMessage;
import com.pridalor.nm.model.message.MembersMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list fragment that owns both the data lists and the overlay layers for one member at a time.
 * Most callbacks look views up again by id through parentView instead of caching them, so they see
 * whichever layer is attached at that moment.
 */
public class MemberListView extends ExtListFragment {

    /**
     * Every member known to the screen. A type 9 reply clears and refills it, a type 5 reply
     * appends members whose id is new, and a long-press delete removes one entry. After each reply
     * it is sorted with MemberItemComparator.
     */
    public ArrayList<MemberItem> memberList = new ArrayList<MemberItem>();
    /**
     * The subset of memberList that passes the current search text and role filter. applyFilter
     * clears it and rebuilds it from scratch on every call. Deletes remove the item from both
     * lists so the two stay consistent until the next refilter.
     */
    public ArrayList<MemberItem> filteredMemberList = new ArrayList<MemberItem>();
    public static final int PICK_CONTACT = 0;
    static Typeface font;
    /**
     * The read-only detail layer. Its fields are rewritten after a successful save, and a later
     * notes edit also updates them, so it must stay attached while the edit layer sits above it.
     */
    View memberDetailViewView;
    /**
     * The edit layer. It is non-null only between pressing Edit and either saving successfully or
     * cancelling. The reminder picker callbacks read the reminder field through it.
     */
    View memberDetailViewEdit;
    /**
     * Whichever detail layer is on top: the edit layer while editing, otherwise the read-only
     * layer, or null when only the list is showing. Closing the edit layer resets it to
     * memberDetailViewView.
     */
    View memberDetailView;
    /**
     * The member whose detail is open. sendMemberModifyMsg writes the edited values straight into
     * this object, which is the same instance held in memberList, so the list shows the change
     * without a refetch.
     */
    MemberItem detailMember;
    View templatePreviewView;
    Animation templatePreviewViewAnimation;

    /**
     * Set true in onCreateView, so only the first onResume after a new view fetches the list.
     * Returning from a fragment pushed on top does not refetch.
     */
    boolean firstOnResume;
    /**
     * Taken from the RemindersEnabled value of each type 9 reply, where only 1 counts as enabled.
     * It decides whether the reminder row is shown and whether a typed reminder date is parsed on
     * save.
     */
    boolean remindersEnabled;
    /**
     * False only when a type 9 reply carries ProfileExists equal to 0. sendInvitation reads it to
     * decide whether a prospect must create a profile before sharing.
     */
    boolean profileExists;
    InvitationItem invitationItem;
    /**
     * One map per entry of the reply's Languages array, with keys such as name and abbr. It is
     * null when the reply has no such array, and null hides the language row in the detail view.
     */
    ArrayList<HashMap<StringSerializable, StringSerializable>> languages = null;
    /**
     * The reply's DefaultLanguage object as a map. It is used only when the language spinner has
     * no selection, and its name value falls back to "en" when it is absent.
     */
    HashMap<StringSerializable, StringSerializable> defaultLanguage = null;
    ArrayAdapter<String> mLanguageAdapter;
    /**
     * The list's adapter, captured in applyFilter. onBackPressed notifies it so that edits made in
     * a detail layer show up in the rows.
     */
    ArrayAdapter<MemberItem> mTypeAdapter;

    Button editNotesBtn;
    /**
     * Non-null while a notes editor is open. onBackPressed checks it first, so Back closes the
     * notes editor before any detail layer.
     */
    RelativeLayout editNotesView;
    /**
     * The last edit-layer field that gained focus. The keyboard toolbar's Next and Close actions
     * work from it.
     */
    EditText fieldInFocus;
    /**
     * The edit-layer fields in tab order: first name, last name, role, telephone, email.
     * keyboardToolbarEntryNextCB walks this order.
     */
    List<EditText> fields;

    /**
     * Tracks whether the global layout listener last judged the soft keyboard open, so the
     * toolbars are toggled only when that state or the keyboard height changes.
     */
    boolean keyboardIsOpen = false;
    int prevKeyboardHeight = 0;

    /**
     * The label views of the filter dialog currently shown. A label's position in this list equals
     * the index tag on its row, which is how a touch finds the label to recolour.
     */
    List<TextView> filterLbls;
    /**
     * The role filter applyFilter applies after the name search. It starts at ALL, which matches
     * the member_all icon set in onCreateView.
     */
    Types.MemberFilterType filterByType = Types.MemberFilterType.ALL;
    /**
     * Read from MemberAllowEditType on each reply that carries it. When it is 1, the role can be
     * changed through a spinner. Any other value shows the role as fixed text.
     */
    int memberAllowEditType = 0;
    /**
     * A copy of the reminder value as it was when the picker opened. It lets the picker reopen at
     * that value when the user picks a time in the past.
     */
    Calendar dateTimeSliderOrigDate = null;

    /**
     * Validates the picked reminder time against the current moment. For example, a time five
     * minutes ago reopens the picker at dateTimeSliderOrigDate and shows the must-be-future alert,
     * leaving the field unchanged. A future time is written into the edit layer's reminder field
     * in reminderFormat, so the save path can parse it back with the same pattern.
     */
    private DateSlider.OnDateSetListener mDateTimeSetListener = new DateSlider.OnDateSetListener () {
        @Override
        public void onDateSet (DateSlider view, Calendar selectedDate) {
            EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.reminderTEId);
            SimpleDateFormat sdf = reminderFormat();
            if (selectedDate.before(Calendar.getInstance()) ) {
                // if time is before now, pop up dialog
                showDateTimeSliderDialog(dateTimeSliderOrigDate);
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.EVENT_NEW_DATE_FUTURE_FAIL_MSG));
            }
            else
                et.setText(sdf.format(selectedDate.getTime()));
        }
    };

    /**
     * Kept as a field so the picker's extra button can dismiss the dialog that
     * showDateTimeSliderDialog created last.
     */
    Dialog dateTimeSliderDialog;
    /**
     * The picker's extra button clears the reminder field. On save an empty reminder text clears
     * reminderScheduleDateTime, so this is how a reminder is removed.
     */
    private View.OnClickListener mExtraButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.reminderTEId);
            et.setText("");
            dateTimeSliderDialog.dismiss();
        }
    };

    /**
     * Builds the list screen, resets the per-view state, wires the toolbar, search, share and
     * keyboard-detection listeners, and registers the three local broadcast receivers.
     * onDestroyView unregisters those receivers, so each registration here has a matching removal.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);

        parentView = inflater.inflate(R.layout.listviewmember, container, false);

        // The fragment object can outlive its view, so these fields are reset here. Without the
        // reset, a recreated view would skip the first fetch or point at detail layers from the
        // old view.
        firstOnResume = true;
        detailMember = null;
        remindersEnabled = false;
        profileExists = true;
        dateTimeSliderOrigDate = null;
        languages = null;
        defaultLanguage = null;
        handleBackBtn = false;

        memberDetailView = null;
        editNotesView = null;

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
        Globals.currentActivity.analyticLog("MEM start");

        View header1 = parentView.findViewById(R.id.memberheader);
        RelativeLayout header2 = (RelativeLayout)parentView.findViewById(R.id.membersubMainListView2FooterRL);
        RelativeLayout header3 = (RelativeLayout)parentView.findViewById(R.id.membermembersubmain2RL);

        // A resource flag swaps the three list headers to an image background. Other toolbars in
        // this screen follow the same flag.
        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
            header3.setBackgroundResource(R.drawable.toolbar);
        }

        TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
        emptyText.setTypeface(font, Typeface.NORMAL);
        emptyText.setTextSize(18);

        TextView tv = (TextView) parentView.findViewById(R.id.memberListInfoTV);
        tv.setTypeface(font, Typeface.BOLD);
        tv.setTextSize(16);

        // The back button swaps to the pressed drawable on touch down and back on touch up. The
        // screen is left only on touch up.
        final Button backBtn = (Button) parentView.findViewById(R.id.memberButtonMainMenuSubMainList2);
        backBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                // set the image you want for button down
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                // set the image you want for button up
                backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                backBtnCB();
                return true;
            }
        });

        filterLbls = new ArrayList<TextView>();

        tv = (TextView) parentView.findViewById(R.id.membernameSubMainList2TV);
        tv.setText(getString(R.string.VIEW_MEMBER_LBL));
        font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
        tv.setTypeface(font);

        // The filter icon starts as the all-members image because filterByType starts at ALL. Both
        // the icon and the button next to it open the same filter dialog.
        ImageView iv = (ImageView) parentView.findViewById(R.id.memberfilterListIV);
        iv.setImageResource(R.drawable.member_all);
        iv = (ImageView) parentView.findViewById(R.id.memberfilterListIV);
        iv.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                performFilter();
            }
        });

        Button btn = (Button) parentView.findViewById(R.id.memberfilterListB);
        btn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                performFilter();
            }
        });

        // These two buttons belong to the search keyboard toolbar. Left clears the search and
        // refilters, and right runs the search.
        btn = (Button) parentView.findViewById(R.id.memberkeyboardToolbarLeftEntryB);
        btn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchCloseCB(v);
            }
        });

        btn = (Button) parentView.findViewById(R.id.memberkeyboardToolbarRightEntryB);
        btn.setOnClickListener(new OnOneClickListener() {
            @Override
            public void onOneClick(View v) {
                keyboardToolbarSearchSearchCB(v);
            }
        });

        EditText et = (EditText) parentView.findViewById(R.id.membersearchListET);
        // Only the keyboard's search action is consumed, which runs the search. Returning false
        // for other actions leaves them to default handling.
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    handled = true;
                }
                return handled;
            }
        });

        // The footer button is relabelled as Share and opens MediaGridView with the share label as
        // its title.
        final Button footerRightBtn = (Button) parentView.findViewById(R.id.memberButtonFooterRight);
        footerRightBtn.setVisibility(Button.VISIBLE);
        footerRightBtn.setText(R.string.SHARE_LBL);

        // The button width in dp comes from a string resource parsed as an integer, so that
        // resource must hold plain digits or parseInt throws. The height is fixed at 25 dp.
        int btnWidth = Integer.parseInt(getActivity().getString(R.string.SEND_INVITATION_LBL_LENGTH));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Lib.converDpToPixel(getActivity(), btnWidth),
                Lib.converDpToPixel(getActivity(), 25));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.setMargins(0, 0, Lib.converDpToPixel(getActivity(), 5), Lib.converDpToPixel(getActivity(), 4));
        footerRightBtn.setLayoutParams(params);
        footerRightBtn.setOnTouchListener(new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View view, MotionEvent event) {
                // set the image you want for button down
                footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                return true;
            }

            @Override
            public boolean onOneTouchUp(View view, MotionEvent event) {
                // set the image you want for button up
                footerRightBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

                android.support.v4.app.Fragment newFragment =  MediaGridView.newInstance("1",null,getResources().getString(R.string.SHARE_LBL));
                FragmentUtil.add(newFragment);

                return true;
            }
        });

        final View activityRootView = parentView.findViewById(R.id.memberViewSubMainList2RL);
        // Detects the soft keyboard from layout changes. The keyboard height is the root view
        // height minus the bottom of the visible window frame. For example, a root of 1920 px with
        // a visible bottom of 1100 px gives 820, so the keyboard counts as open. A gap of 50 px or
        // less counts as closed.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect visibleView = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(visibleView);
                int heightOrig = activityRootView.getRootView().getHeight();
                int keyboardHeight = heightOrig - visibleView.bottom;

                if (keyboardHeight > 50 && keyboardHeight < heightOrig)
                {
                    // keyboard is open
                    if (!keyboardIsOpen || prevKeyboardHeight != keyboardHeight)
                    {
                        // The edit layer is searched before the read-only layer because it sits on
                        // top when both are attached. Its keyboard toolbar holds the Next and
                        // Close buttons wired in viewMemberDetail.
                        RelativeLayout parentRL =  (RelativeLayout)parentView.findViewById(R.id.memberViewEditRL);
                        if (parentRL == null)
                            parentRL =  (RelativeLayout)parentView.findViewById(R.id.memberViewViewRL);

                        RelativeLayout rl = null;
                        if (parentRL != null)
                            rl = (RelativeLayout)parentRL.findViewById(R.id.memberSendkeyboardToolbarEntryRL);
                        if (rl != null)
                            rl.setVisibility(Button.VISIBLE);

                        rl = (RelativeLayout)parentView.findViewById(R.id.memberkeyboardToolbarSearchRL);
                        if (rl != null)
                            rl.setVisibility(Button.VISIBLE);

                        keyboardIsOpen = true;
                        prevKeyboardHeight = keyboardHeight;
                    }
                }
                else
                {
                    // keyboard is closed
                    if (keyboardIsOpen)
                    {

                        RelativeLayout parentRL =  (RelativeLayout)parentView.findViewById(R.id.memberViewEditRL);
                        if (parentRL == null)
                            parentRL =  (RelativeLayout)parentView.findViewById(R.id.memberViewViewRL);

                        RelativeLayout rl = null;
                        if (parentRL != null)
                            rl = (RelativeLayout)parentRL.findViewById(R.id.memberSendkeyboardToolbarEntryRL);
                        if (rl != null)
                            rl.setVisibility(View.INVISIBLE);

                        rl = (RelativeLayout) parentView.findViewById(R.id.memberkeyboardToolbarSearchRL);
                        if (rl != null)
                            rl.setVisibility(View.INVISIBLE);

                        keyboardIsOpen = false;
                    }
                }
            }
        });

        // All three receivers listen on the local broadcast manager, each for one action name.
        // Each one filters by the msgType extra, so messages for other screens are ignored.
        IntentFilter intentFilter = new IntentFilter("messageReceiveIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgReceive, intentFilter);

        IntentFilter progressFilter = new IntentFilter("messageProgressIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgProgress, progressFilter);

        IntentFilter errorFilter = new IntentFilter("messageErrorIntent");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(onMsgError, errorFilter);

        return parentView;
    }

    /**
     * Adds long-press delete on list rows, behind a confirmation dialog.
     */
    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
             public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                  // The item is read from the adapter the list is actually showing, so the
                  // position matches the filtered rows rather than memberList.
                  final ArrayAdapter<MemberItem> adapter = (ArrayAdapter<MemberItem>)parent.getAdapter();
                 final MemberItem memberItem = (MemberItem)adapter.getItem(position);

                 OnOneClickListener positiveClickListener = new OnOneClickListener() {
                     @Override
                     public void onOneClick(View v) {
                         // The member is removed locally and the rows refreshed before the delete
                         // request goes out, so the row disappears without waiting for a reply.
                         // The request carries a one-element id list.
                         filteredMemberList.remove(memberItem);
                         memberList.remove(memberItem);
                         adapter.notifyDataSetChanged();
                         List<Integer> memberIds = new ArrayList<Integer>();
                         memberIds.add(memberItem.memberId);
                         MemberDeleteMessage.send(memberIds);

                         // The dialog is read from the clicked view's tag, so Lib.ShowAlertDialog
                         // is expected to store its dialog there for the button listeners.
                         final Dialog dialog = (Dialog) v.getTag();
                         dialog.cancel();
                     }
                 };

                 // For a member named Ann Lee, this builds the prefix string followed by " \"Ann
                 // Lee\"?". A null first or last name appears as the text null.
                 String msg = getString(R.string.DELETE_EVENT_CONFIRM_PREFIX_MSG) + " \"" + memberItem.firstName + " " + memberItem.lastName + "\"?";
                 Lib.ShowAlertDialog(getActivity(), getString(R.string.DELETE_LBL), msg, getString(R.string.YES_LBL), getString(R.string.NO_LBL), positiveClickListener, null);

                 return true;
             }
        });
    }

    /**
     * A tap opens the read-only detail for the row's item, taken from the list's own positions.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MemberItem member = (MemberItem) l.getItemAtPosition(position);
        viewMemberDetail(member, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // These must match the registrations in onCreateView, or the receivers would keep firing
        // for a view that is gone.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgReceive);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgProgress);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(onMsgError);
    }

    @Override
    public void onResume() {
        super.onResume();

        Log.e("speedtest","onResume");

        // only do this on first activity create
        if (firstOnResume) {
            firstOnResume = false;

            // if first time, display info page
            if (Globals.firstTimeMemberListView && !Globals.hideInfoPage) {
                LayoutInflater inflater = getActivity().getLayoutInflater();
                final RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);

                final View view = inflater.inflate(R.layout.viewinfo, null);

                TextView tv = (TextView) view.findViewById(R.id.infoLblId);
                // The info text uses the class-level font field, not the font created in
                // onCreateView.
                tv.setTypeface(font, Typeface.BOLD);
                tv.setTextSize(18);
                tv.setText(getString(R.string.INFO_VIEW_MEMBER_MSG));

                rl.addView(view);

                Button btn = (Button) view.findViewById(R.id.continueId);
                btn.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {
                        final SharedPreferences settings = getActivity().getSharedPreferences("Preferences", 0);
                        final SharedPreferences.Editor editor = settings.edit();
                        editor.putBoolean("SharedPreferencesFirstTimeMemberListView", false);
                        Globals.firstTimeMemberListView = false;
                        editor.commit();
                        rl.removeView(view);
                        Lib.ShowProgress(getActivity());
                        MembersMessage.send();
                    }
                });
            }
            else {
                Lib.ShowProgress(getActivity());
                MembersMessage.send();
            }
        }
    }

    /**
     * Back is handled only when this fragment is on top of the stack. It peels one level per
     * press: an open notes editor first, then the detail layers, and finally the screen itself
     * through backBtnCB. Notifying the adapter first refreshes rows for any member edited in a
     * detail layer.
     */
    @Override
    public void onBackPressed() {
        if (mTypeAdapter != null)
            mTypeAdapter.notifyDataSetChanged();
        if (FragmentUtil.amITop(this)) {
            if (editNotesView != null) {
                // Passing true for onBackBtn saves the notes without showing the progress view.
                editNotesDone(detailMember, true);
                editNotesView.removeAllViews();
                editNotesView = null;
            } else if (memberDetailView != null) {
                // Both the read-only and the edit layer are removed in the same press, each found
                // by its own root id. Each detach also clears memberDetailView.
                RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberViewViewRL);
                if (rl != null) {
                    rl.removeAllViews();
                    final RelativeLayout subMainRL = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);
                    if (subMainRL != null)
                        subMainRL.removeView(rl);

                    memberDetailView = null;
                }
                rl = (RelativeLayout) parentView.findViewById(R.id.memberViewEditRL);
                if (rl != null) {
                    rl.removeAllViews();
                    final RelativeLayout subMainRL = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);
                    if (subMainRL != null)
                        subMainRL.removeView(rl);
                    memberDetailView = null;
                }
            } else {
                backBtnCB();
            }
        }
    }

    /**
     * Handles replies for message types 9, 42, 57 and 5 by removing the progress view and passing
     * the JSON from the msgMsg extra to handleMsg. A missing payload only removes the progress
     * view. Any exception, including malformed JSON, is caught here, so the lists keep their
     * previous contents. Type 39 only removes the progress view.
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", -1);

            if (msgType == 9 ||
                    msgType == 42 ||
                    msgType == 57 ||
                    msgType == 5) {
                try {
                    Lib.RemoveProgress();

                    String jsonStr = intent.getStringExtra("msgMsg");

                    if (jsonStr != null) {
                        JSONObject jsonObj = new JSONObject(jsonStr);
                        handleMsg(msgType, jsonObj);
                    }
                } catch (Exception ex) {

                }
            } else if (msgType == 39) {
                Lib.RemoveProgress();
            }
        }
    };

    /**
     * Shows one of two retry progress views for this screen's message types. A missing
     * msgProgressType extra defaults to RETRY2, and any type other than RETRY1 also shows RETRY2.
     */
    private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", -1);

            try {
                if (msgType == 9 ||
                        msgType == 39 ||
                        msgType == 42 ||
                        msgType == 57 ||
                        msgType == 5) {

                    Types.ProgressViewType vt = Types.ProgressViewType.of(intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue()));

                    if (vt == Types.ProgressViewType.PROGRESS_RETRY1) {
                        Lib.ShowProgressRetry1(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY1);
                    } else {
                        Lib.ShowProgressRetry2(Globals.currentActivity, Types.ProgressViewType.PROGRESS_RETRY2);
                    }
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * On a failed request for this screen's types, shows the error dialog only when the activity
     * is visible. Otherwise it sets the inherited pendingPop flag instead.
     */
    private BroadcastReceiver onMsgError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int msgType = intent.getIntExtra("msgType", -1);

            try {

                if (msgType == 9 ||
                        msgType == 39 ||
                        msgType == 42 ||
                        msgType == 57 ||
                        msgType == 5) {
                    if (NmApplication.isActivityVisible() == true) {
                        Lib.RemoveProgress();
                        Lib.ShowErrorAlertDialog(null, false);
                    } else
                        pendingPop = true;
                }
            } catch (Exception ex) {

            }
        }
    };

    /**
     * Collects the value of every name key across the language maps, in list order. The result
     * feeds the language spinner adapter, so spinner positions follow the order of the reply's
     * Languages array. The only caller in this class runs it when languages is non-null.
     */
    public List<String> getLanguages() {
        List<String> languageNames = new ArrayList<String>();

        for (HashMap<StringSerializable, StringSerializable> hm : languages)
        {
            for (Iterator<StringSerializable> i = hm.keySet().iterator(); i.hasNext(); ) {
                StringSerializable key = i.next();
                if (key.str.equals("name")) {
                    StringSerializable value = hm.get(key);
                    languageNames.add(value.str);
                }
            }
        }

        return languageNames;
    }

    /**
     * Returns the default language's name value, or a new "en" wrapper when defaultLanguage is
     * null or has no name key. A caller then uses the name to look up its abbreviation.
     */
    public  StringSerializable getLanguageDefault() {
        if (defaultLanguage != null) {
            for (Iterator<StringSerializable> i = defaultLanguage.keySet().iterator(); i.hasNext(); ) {
                StringSerializable key = i.next();
                if (key.str.equals("name")) {
                    StringSerializable value = defaultLanguage.get(key);
                    return value;
                }
            }
        }
        return new StringSerializable("en");
    }

    /**
     * Maps a displayed language name back to its abbreviation. For example, with maps {name:
     * English, abbr: en} and {name: Deutsch, abbr: de}, the input Deutsch returns de. If several
     * maps share the name, the last one wins. If nothing matches, or languages is null, the result
     * is "en".
     */
    public String getAbbrForLanguage(String selectedLanguage) {
        String language = "en";

        if (languages != null) {
            for (HashMap<StringSerializable, StringSerializable> hm : languages) {
                for (Iterator<StringSerializable> i = hm.keySet().iterator(); i.hasNext(); ) {
                    StringSerializable key = i.next();
                    if (key.str.equals("name")) {
                        StringSerializable value = hm.get(key);
                        if (value.str.equals(selectedLanguage)) {
                            for (Iterator<StringSerializable> i2 = hm.keySet().iterator(); i2.hasNext(); ) {
                                StringSerializable key2 = i2.next();
                                if (key2.str.equals("abbr")) {
                                    StringSerializable value2 = hm.get(key2);
                                    language = value2.str;
                                }
                            }
                        }
                    }
                }
            }
        }

        return language;
    }

    /**
     * The reverse of getAbbrForLanguage: it returns the name of the map whose abbr matches, or an
     * empty string when none does. An empty name is not in the spinner adapter, so getPosition
     * then finds no entry. Unlike the forward lookup, it has no null guard, and its caller runs it
     * only inside the languages != null branch.
     */
    public String getLanguageFromAbbr(String abbr) {
        String language = "";

        for (HashMap<StringSerializable, StringSerializable> hm : languages) {
            for (Iterator<StringSerializable> i = hm.keySet().iterator(); i.hasNext(); ) {
                StringSerializable key = i.next();
                if (key.str.equals("abbr")) {
                    StringSerializable value = hm.get(key);
                    if (value.str.equals(abbr)) {
                        for (Iterator<StringSerializable> i2 = hm.keySet().iterator(); i2.hasNext(); ) {
                            StringSerializable key2 = i2.next();
                            if (key2.str.equals("name")) {
                                StringSerializable value2 = hm.get(key2);
                                language = value2.str;
                            }
                        }
                    }
                }
            }
        }

        return language;
    }

    /**
     * Hides the keyboard, then refilters using whatever text is in the search field.
     */
    void performSearch() {
        EditText et = (EditText) parentView.findViewById(R.id.membersearchListET);
        Lib.hideSoftKeyboard(getActivity(), et);
        applyFilter();
    }

    /**
     * Clearing the text before refiltering makes applyFilter take its no-search branch, so every
     * member passes the name stage again while the role filter stays.
     */
    void cancelSearch() {
        EditText et = (EditText) parentView.findViewById(R.id.membersearchListET);
        Lib.hideSoftKeyboard(getActivity(), et);
        et.setText("");
        applyFilter();
    }

    /**
     * Builds and shows the role filter dialog. The customer row appears only when the
     * CUSTOMER2_LBL resource is non-empty, so row indexes shift. With customers, 0 means all, 1
     * prospect, 2 customer and 3 distributor. Without them, 2 means distributor. The touch handler
     * below repeats the same resource check to decode the index.
     */
    void performFilter() {
        // Cleared so each label's position lines up with the index tags of this new dialog, not
        // with labels from a previous one.
        filterLbls.clear();

        ArrayList<String> itemLbls = new ArrayList<String>();
        ArrayList<Integer> itemDrawables = new ArrayList<Integer>();

        itemLbls.add(getString(R.string.ALL_LBL));
        itemLbls.add(getString(R.string.PROSPECT2_LBL));
        if (getString(R.string.CUSTOMER2_LBL).length() > 0)
            itemLbls.add(getString(R.string.CUSTOMER2_LBL));
        itemLbls.add(getString(R.string.DISTRIBUTOR2_LBL));

        itemDrawables.add(Integer.valueOf(R.drawable.member_all));
        itemDrawables.add(Integer.valueOf(R.drawable.member_prospect));
        if (getString(R.string.CUSTOMER2_LBL).length() > 0)
            itemDrawables.add(Integer.valueOf(R.drawable.member_customer));
        itemDrawables.add(Integer.valueOf(R.drawable.member_rep));

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.listsearchbydialog);
        dialog.setCanceledOnTouchOutside(true);

        Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
        TextView tv = (TextView) dialog.findViewById(R.id.listSearchByTitle);
        tv.setTypeface(font, Typeface.NORMAL);
        tv.setTextSize(16);

        // One listener serves both the icon and the label of every row, which carry the same index
        // tag. Touch down highlights the label. Touch up restores its colour, sets the filter and
        // icon, closes the dialog and refilters.
        View.OnTouchListener onTouchListener = new OnOneTouchListener() {
            @Override
            public boolean onOneTouchDown(View v, MotionEvent event) {
                final int index = (Integer)v.getTag();

                // Guards against an index with no matching label in filterLbls.
                if (filterLbls.size() > index) {
                    TextView tv = filterLbls.get(index);
                    tv.setTextColor(getActivity().getResources().getColor(R.color.btnColor));
                }

                return true;
            }

            @Override
            public boolean onOneTouchUp(View v, MotionEvent event) {
                final int index = (Integer)v.getTag();

                if (filterLbls.size() > index) {
                    TextView tv = filterLbls.get(index);
                    tv.setTextColor(Color.WHITE);

                    ImageView iv = (ImageView) parentView.findViewById(R.id.memberfilterListIV);
                    if (index == 0) {
                        iv.setImageResource(R.drawable.member_all);
                        filterByType = Types.MemberFilterType.ALL;
                    } else if (index == 1) {
                        iv.setImageResource(R.drawable.member_prospect);
                        filterByType = Types.MemberFilterType.PROSPECT;
                    }
                    else if (getString(R.string.CUSTOMER2_LBL).length() > 0 && index == 2) {
                        iv.setImageResource(R.drawable.member_customer);
                        filterByType = Types.MemberFilterType.CUSTOMER;
                    }
                    else if ((getString(R.string.CUSTOMER2_LBL).length() > 0 && index == 3) ||
                            getString(R.string.CUSTOMER2_LBL).length() == 0 && index == 2) {
                        iv.setImageResource(R.drawable.member_rep);
                        filterByType = Types.MemberFilterType.DISTRIBUTOR;
                    }

                    dialog.dismiss();
                    applyFilter();
                }

                return true;
            }
        };

        LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.listSearchByLL);
        // Each row is a horizontal pair of icon and label, with a 10 dp left margin and 10 dp
        // below. itemLbls and itemDrawables are built with the same conditional entries, so the
        // same index picks a matching label and icon.
        for (int index = 0; index < itemLbls.size(); ++index) {
            LinearLayout rowLl = new LinearLayout(getActivity());
            rowLl.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams paramsRowLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsRowLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, Lib.convertDpToPixel(getActivity(), 10));

            ImageView iv = new ImageView(getActivity());
            iv.setImageResource(itemDrawables.get(index));
            iv.setTag(Integer.valueOf(index));
            iv.setOnTouchListener(onTouchListener);
            rowLl.addView(iv);

            final TextView tv1 = new TextView(getActivity());
            filterLbls.add(tv1);
            LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsLL.setMargins(Lib.convertDpToPixel(getActivity(), 10), 0, 0, 0);
            tv1.setTypeface(font, Typeface.NORMAL);
            tv1.setTextSize(16);
            tv1.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));
            tv1.setText(itemLbls.get(index));
            tv1.setTag(Integer.valueOf(index));
            tv1.setClickable(true);
            tv1.setOnTouchListener(onTouchListener);
            rowLl.addView(tv1, paramsLL);

            ll.addView(rowLl, paramsRowLL);
        }

        dialog.show();
    }


    /**
     * Rebuilds filteredMemberList in two stages. First comes a case-insensitive substring search
     * on the trimmed text against first name, then last name. For example, "an" becomes "AN" and
     * matches both Dana and Anders, and each member is added at most once. Then the role filter
     * removes non-matching members, with the distributor filter keeping both DISTRIBUTOR and
     * DISTRIBUTOR2 roles.
     */
    public void applyFilter() {
        filteredMemberList.clear();

        TextView emptyText = (TextView) parentView.findViewById(R.id.emptyListTV);
        // Hidden at the start and shown again at the end only when nothing passes, so the empty
        // text follows the latest result.
        emptyText.setVisibility(TextView.INVISIBLE);

        EditText et = (EditText) parentView.findViewById(R.id.membersearchListET);
        String searchText = et.getText().toString().trim().toUpperCase();
        if (searchText.length() > 0) {
            for (MemberItem member : memberList) {
                if (member.firstName != null && member.firstName.toUpperCase().contains(searchText))
                    filteredMemberList.add(member);
                else if (member.lastName != null && member.lastName.toUpperCase().contains(searchText))
                    filteredMemberList.add(member);
            }
        } else {
            filteredMemberList.addAll(memberList);
        }

        if (filterByType != Types.MemberFilterType.ALL) {
            // Rejected members are collected first and removed in one call, because removing from
            // the list while the for-each loop walks it would throw
            // ConcurrentModificationException.
            ArrayList<MemberItem> removeList = new ArrayList<MemberItem>();

            for (MemberItem member : filteredMemberList) {
                switch (filterByType) {
                    case PROSPECT:
                        if (member.role != Types.RoleType.PROSPECT.getValue())
                            removeList.add(member);
                        break;
                    case CUSTOMER:
                        if (member.role != Types.RoleType.CUSTOMER.getValue())
                            removeList.add(member);
                        break;
                    case DISTRIBUTOR:
                    case DISTRIBUTOR2:
                        if (member.role != Types.RoleType.DISTRIBUTOR.getValue() &&
                            member.role != Types.RoleType.DISTRIBUTOR2.getValue())
                            removeList.add(member);
                        break;
                }
            }

            filteredMemberList.removeAll(removeList);
        }

        // The adapter is created on the first call and reused afterwards, so later calls only
        // notify it that filteredMemberList has changed.
        mTypeAdapter = (ArrayAdapter<MemberItem>)(getListAdapter());
        if (mTypeAdapter == null)
        {
            mTypeAdapter = new MemberListAdapter(this);
            setListAdapter(mTypeAdapter);
            getListView().setScrollingCacheEnabled(false);

        } else {
            mTypeAdapter.notifyDataSetChanged();
        }

        if (filteredMemberList.size() == 0)
            emptyText.setVisibility(TextView.VISIBLE);
    }

    /**
     * Inflates the read-only or the edit layout, fills it from the member and stacks it over the
     * list. The Edit button calls this again with readOnly false, which adds the edit layer above
     * the read-only one. At the end the member's history is requested. A type 57 reply appends its
     * rows to the history container of whichever layer memberDetailView then points at.
     */
    public void viewMemberDetail(final MemberItem member, boolean readOnly) {
        Globals.currentActivity.analyticLog("MEM detail");
        detailMember = member;

        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout subMainRL = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);

        // Each mode's view is also saved in its own field, so closing the edit layer can restore
        // memberDetailView to the read-only layer.
        if (readOnly) {
            memberDetailView = inflater.inflate(R.layout.viewmember_view, null);
            memberDetailViewView = memberDetailView;
        }

        else {
            memberDetailView = inflater.inflate(R.layout.viewmember_edit, null);
            memberDetailViewEdit = memberDetailView;
        }

        setHelpButton(memberDetailView);

        ImageView buttonHelp = (ImageView)memberDetailView.findViewById(R.id.ButtonHelp);
        Button buttonTouchHelp = (Button) memberDetailView.findViewById(R.id.ButtonTouchHelp);
        if (buttonHelp != null && buttonTouchHelp != null) {
            // The help button and its touch area carry a help id as their tag, with separate ids
            // for viewing and editing.
            if (readOnly) {
                buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_VIEW));
                buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_VIEW));
            } else {
                buttonHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_EDIT));
                buttonTouchHelp.setTag(getActivity().getResources().getInteger(R.integer.HELP_MEMBER_EDIT));
            }
        }

        subMainRL.addView(memberDetailView);

        View header1 = memberDetailView.findViewById(R.id.memberDetailSendheader);
        RelativeLayout header2 = (RelativeLayout)memberDetailView.findViewById(R.id.memberDetailToolbarRL);

        if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
            header1.setBackgroundResource(R.drawable.toolbar);
            header2.setBackgroundResource(R.drawable.toolbar);
        }

        final Button btn = (Button) memberDetailView.findViewById(R.id.memberSendButtonSave);

        // The same button reads Edit in read-only mode and opens the edit layer, or reads Save in
        // edit mode and calls sendMemberModifyMsg.
        if (readOnly) {

            btn.setText(R.string.EDIT_LBL);

            btn.setOnTouchListener(new OnOneTouchListener() {

                @Override
                public boolean onOneTouchDown(View view, MotionEvent event) {
                    // set the image you want for button down
                    btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                    return true;
                }


                @Override
                public boolean onOneTouchUp(View view, MotionEvent event) {
                    // set the image you want for button up
                    btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                    viewMemberDetail(member,false);
                    return true;
                }
            });

        } else {

            btn.setText(R.string.SAVE_LBL);

            btn.setOnTouchListener(new OnOneTouchListener() {
                @Override
                public boolean onOneTouchDown(View view, MotionEvent event) {
                    // set the image you want for button down
                    btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                    return true;
                }

                @Override
                public boolean onOneTouchUp(View view, MotionEvent event) {
                    // set the image you want for button up
                    btn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

                    // The edit layer is removed once the changes are sent; after a validation
                    // failure it stays open.
                    sendMemberModifyMsg();
                    return true;
                }
            });

            Button backBtn = (Button) memberDetailView.findViewById(R.id.memberDetailButtonCancel);
            backBtn.setText(R.string.CANCEL_LBL);
        }


        // One formatter serves both the join date and the reminder, so both use the
        // locale-dependent pattern from reminderFormat.
        SimpleDateFormat mdyFormat = reminderFormat();

        EditText et = (EditText) memberDetailView.findViewById(R.id.firstNameTEId);
        et.setText(member.firstName);
        if (readOnly) {
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        et = (EditText) memberDetailView.findViewById(R.id.lastTEId);
        et.setText(member.lastName);
        if (readOnly) {
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        et = (EditText) memberDetailView.findViewById(R.id.roleTEId);
        if (member.role == Types.RoleType.PROSPECT.getValue())
            et.setText(getString(R.string.MEMBER_PROSPECT_LBL));
        else if (member.role == Types.RoleType.CUSTOMER.getValue())
            et.setText(getString(R.string.CUSTOMER_LBL));
        else if (member.role == Types.RoleType.DISTRIBUTOR.getValue())
            et.setText(getString(R.string.DISTRIBUTOR_LBL));
        if (readOnly) {
            et.setFocusable(false);
            et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        }
        // The join date is display-only in both modes, so it is never focusable.
        et = (EditText) memberDetailView.findViewById(R.id.joinDateTEId);
        et.setText(mdyFormat.format(member.joinDate.getTime()));
        et.setFocusable(false);
        et.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        // Telephone and email are filled only when set. In read-only mode they are linkified, so
        // tapping them opens the phone or mail handler.
        if (member.telephone != null) {
            et = (EditText) memberDetailView.findViewById(R.id.telephoneTEId);
            if (readOnly) {
                et.setFocusable(false);
                et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            et.setText(member.telephone);

            if (readOnly)
                Linkify.addLinks(et, Linkify.PHONE_NUMBERS);
        }

        if (member.email != null) {
            et = (EditText) memberDetailView.findViewById(R.id.emailTEId);
            if (readOnly) {
                et.setFocusable(false);
                et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            et.setText(member.email);

            if (readOnly)
                Linkify.addLinks(et, Linkify.EMAIL_ADDRESSES);
        }

        TableRow tr = (TableRow) memberDetailView.findViewById(R.id.languageTRId);


        Spinner spinLanguage = (Spinner) memberDetailView.findViewById(R.id.languageSId);

        final Spinner spinType = (Spinner) memberDetailView.findViewById(R.id.roleSId);

        final EditText etType = (EditText) memberDetailView.findViewById(R.id.roleTEId);

        TextView tvLanguage = (TextView) memberDetailView.findViewById(R.id.tv_language);

        TextView tvLanguageSp = (TextView) memberDetailView.findViewById(R.id.languageTV);

        // With role editing allowed, the spinner gets three labels in a fixed order and preselects
        // the member's role. DISTRIBUTOR2 maps to the distributor label, and unknown roles map to
        // prospect. In read-only mode the spinner is hidden and the text field shows the role
        // instead.
        if (memberAllowEditType == 1) {
            // fill spinner with data, start selection

            String typeStrings[] = {getString(R.string.MEMBER_PROSPECT_LBL),
                    getString(R.string.CUSTOMER_LBL),
                    getString(R.string.DISTRIBUTOR_LBL)
            };
            ArrayAdapter<String> typeAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, typeStrings);

            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spinType.setAdapter(typeAdapter);

            String compareValue;

            if (member.role == Types.RoleType.DISTRIBUTOR.getValue() || member.role == Types.RoleType.DISTRIBUTOR2.getValue()) {
                compareValue = getString(R.string.DISTRIBUTOR_LBL);
            } else if (member.role == Types.RoleType.CUSTOMER.getValue()) {
                compareValue = getString(R.string.CUSTOMER_LBL);
            } else{
                compareValue = getString(R.string.MEMBER_PROSPECT_LBL);
            }

            int spinnerPostion = typeAdapter.getPosition(compareValue);
            spinType.setSelection(spinnerPostion);

            if (readOnly) {
                spinType.setFocusable(false);
                spinType.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                etType.setBackgroundColor(getResources().getColor(android.R.color.transparent));

                spinType.setVisibility(Spinner.INVISIBLE);
                etType.setVisibility(EditText.VISIBLE);
            }
        }
        else {
            spinType.setVisibility(Spinner.INVISIBLE);
            etType.setVisibility(EditText.VISIBLE);
            etType.setFocusable(false);
            etType.setBackgroundColor(getResources().getColor(android.R.color.transparent));

        }

        // Overwrites the role text set earlier using the same mapping as the spinner, so
        // DISTRIBUTOR2 shows as a distributor and any other unknown role shows as a prospect.
        if (member.role == Types.RoleType.DISTRIBUTOR.getValue() || member.role == Types.RoleType.DISTRIBUTOR2.getValue()) {
            etType.setText(getString(R.string.DISTRIBUTOR_LBL));
        } else if (member.role == Types.RoleType.CUSTOMER.getValue()) {
            etType.setText(getString(R.string.CUSTOMER_LBL));
        }
        else{
            etType.setText(getString(R.string.MEMBER_PROSPECT_LBL));
        }

        String memberLangSelection = etType.getText().toString();

        // With languages loaded, the spinner lists the language names and preselects the member's
        // language by turning its abbreviation back into a name. In read-only mode the spinner is
        // hidden and the name is shown as text. Without languages, the whole row and its labels
        // are hidden.
        if (languages != null) {
            tr.setVisibility(TableRow.VISIBLE);

            List<String> languageNames = getLanguages();

            mLanguageAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, languageNames);
            mLanguageAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            if (member.language != null) {
                String language = getLanguageFromAbbr(member.language);
                if (spinLanguage != null) {
                    spinLanguage.setAdapter(mLanguageAdapter);

                    Log.i("MemLanguage", "current abbr language is: " + member.language);


                    Log.i("MemLanguage", "current language is: "+language);

                    int spinnerPosition = mLanguageAdapter.getPosition(language);
                    spinLanguage.setSelection(spinnerPosition);
                }

                if (readOnly) {
                    spinLanguage.setFocusable(false);
                    spinLanguage.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    spinLanguage.setVisibility(Spinner.INVISIBLE);
                    tvLanguageSp.setText(language);
                }
            }
        } else {
            spinLanguage.setVisibility(Spinner.GONE);
            tvLanguage.setVisibility(TextView.GONE);
            tr.setVisibility(TableRow.GONE);
            tvLanguageSp.setVisibility(TextView.GONE);
        }

        // The reminder row is shown only when reminders are enabled and the member is a prospect.
        // Otherwise the row is hidden. In edit mode the field is not focusable, so no keyboard
        // opens, and a click opens the date-time picker instead.
        if (remindersEnabled && member.role == Types.RoleType.PROSPECT.getValue()) {
            et = (EditText) memberDetailView.findViewById(R.id.reminderTEId);
            if (readOnly) {
                et.setFocusable(false);
                et.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
            else {
                et.setFocusable(false);
                et.setClickable(true);
                et.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View view) {
                        EditText et = (EditText) memberDetailView.findViewById(R.id.reminderTEId);

                        Calendar cal = Calendar.getInstance();

                        SimpleDateFormat sdf = reminderFormat();
                        try {
                            // A field that fails to parse, such as an empty one, leaves cal at the
                            // current time, so the picker opens at now.
                            cal.setTime(sdf.parse(et.getText().toString()));
                        } catch (ParseException e) {
                            ;
                        }

                        // A separate Calendar copy keeps the original value unchanged while the
                        // picker adjusts cal.
                        dateTimeSliderOrigDate = Calendar.getInstance();
                        dateTimeSliderOrigDate.setTime(cal.getTime());

                        showDateTimeSliderDialog(cal);
                    }
                });
            }
            if (member.reminderScheduleDateTime != null) {
                et.setText(mdyFormat.format(member.reminderScheduleDateTime.getTime()));
            }
            else {
                et.setText("");
            }
        } else {
            TableRow tr1 = (TableRow) memberDetailView.findViewById(R.id.reminderRowId);
            tr1.setVisibility(TableRow.GONE);
        }


        // A click on the notes field opens the notes editor, but only when the member already has
        // notes.
        if (member.notes != null) {
            et = (EditText) memberDetailView.findViewById(R.id.notesTEId);
            et.setText(member.notes);
            et.setOnClickListener(new OnOneClickListener() {
                @Override
                public void onOneClick(View v) {
                    viewEditNotes(member);
                }
            });
        }

        // The keyboard toolbar buttons exist only in the edit layout, so they are wired only in
        // edit mode.
        if (!readOnly) {
            Button btn2 = (Button) memberDetailViewEdit.findViewById(R.id.memberSendkeyboardtoolbarRightEntryB);
            if (btn2 != null) {
                btn2.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {

                        keyboardToolbarEntryNextCB(v);
                    }
                });
            }

            btn2 = (Button) memberDetailViewEdit.findViewById(R.id.memberSendkeyboardToolbarLeftEntryB);
            if (btn2 != null) {
                btn2.setOnClickListener(new OnOneClickListener() {
                    @Override
                    public void onOneClick(View v) {

                        keyboardToolbarEntryCloseCB(v);
                    }
                });
            }
        }
        // Cancel closes only the top layer. From read-only it detaches the layer and clears
        // detailMember and both detail references, returning to the list. From edit it removes the
        // edit layer and makes the read-only layer current again.
        final Button backBtn = (Button) memberDetailView.findViewById(R.id.memberDetailButtonCancel);
        backBtn.setOnTouchListener(new OnOneTouchListener() {
                                       @Override
                                       public boolean onOneTouchDown(View view, MotionEvent event) {
                                           // set the image you want for button down
                                           backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                                           return true;
                                       }

                                       @Override
                                       public boolean onOneTouchUp(View view, MotionEvent event) {
                                           // set the image you want for button up
                                           backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);

                                           RelativeLayout subMainRL = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);

                                           if (readOnly) {
                                               detailMember = null;
                                               subMainRL.removeView(memberDetailViewView);
                                               memberDetailViewView = null;
                                               memberDetailView = null;
                                           } else {
                                               subMainRL.removeView(memberDetailViewEdit);
                                               memberDetailViewEdit = null;
                                               memberDetailView = memberDetailViewView;
                                           }
                                           return true;
                                       }
                                   });

        // The right-hand toolbar button opens the notes editor in both modes.
        editNotesBtn = (Button) memberDetailView.findViewById(R.id.memberDetailButtonRight);

        editNotesBtn.setOnTouchListener(new OnOneTouchListener() {
                                            @Override
                                            public boolean onOneTouchDown(View view, MotionEvent event) {
                                                // set the image you want for button down
                                                editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                                                return true;
                                            }

                                            @Override
                                            public boolean onOneTouchUp(View view, MotionEvent event) {
                                                // set the image you want for button up
                                                editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                                                viewEditNotes(member);
                                                return true;
                                            }
                                        }
        );


        if (!readOnly) {
            // Rebuilt on each edit-layer open, so it refers to the current layer's fields. The
            // focus listener records the field that gains focus, for the Next and Close toolbar
            // buttons.
            fields = new ArrayList<EditText>();
            fields.add((EditText) memberDetailViewEdit.findViewById(R.id.firstNameTEId));
            fields.add((EditText) memberDetailViewEdit.findViewById(R.id.lastTEId));
            fields.add((EditText) memberDetailViewEdit.findViewById(R.id.roleTEId));
            fields.add((EditText) memberDetailViewEdit.findViewById(R.id.telephoneTEId));
            fields.add((EditText) memberDetailViewEdit.findViewById(R.id.emailTEId));

            for (EditText etField : fields) {
                etField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus)
                            fieldInFocus = (EditText) v;
                    }
                });
            }
        }

        // Requested on every open, so opening Edit asks again and the reply fills the edit layer's
        // history container.
        MemberHistoryMessage.send(member.memberId);
    }

    /**
     * The reminder's format, for showing and reading it alike. US locales use month-first dates
     * and others day-first. The formatter is always built with Locale.US so the AM/PM marker stays
     * in English.
     */
    private SimpleDateFormat reminderFormat() {
        // The locales are compared by their string forms, so only exactly en_US gets the
        // month-first pattern. en_CA or en_GB get day-first.
        if (Locale.getDefault().toString().equals(Locale.US.toString()))
            return new SimpleDateFormat("MM-dd-yyyy hh:mm a", Locale.US);
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US);
    }

    /**
     * Creates a new picker each time, starting at cal. The cancel-labelled extra button clears the
     * reminder via mExtraButtonListener instead of only dismissing.
     */
    public void showDateTimeSliderDialog(Calendar cal) {
        dateTimeSliderDialog = new DateTimeSlider(getActivity(), mDateTimeSetListener, cal, getActivity().getString(R.string.CANCEL_LBL), mExtraButtonListener);
        dateTimeSliderDialog.show();
    }

    /**
     * Opens the notes editor as a layer inside the current detail layer. editNotesView is then set
     * from the inflated layout's own root id, which is how Back knows a notes editor is open. Done
     * passes detailMember rather than the argument, so it saves into the member whose detail is
     * open. Existing notes are prefilled and focused, and the keyboard is toggled with any error
     * ignored.
     */
    public void viewEditNotes(final MemberItem member) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        RelativeLayout memberDetailRL = (RelativeLayout) memberDetailView.findViewById(R.id.memeberDetailParentRL);
        View memberDetailNotesView = inflater.inflate(R.layout.viewmembernotes, null);
        memberDetailRL.addView(memberDetailNotesView);

        setHelpButton(memberDetailNotesView);

        editNotesView = (RelativeLayout) memberDetailView.findViewById(R.id.memeberDetailNotesParentRL);

        final Button editNotesDoneBtn = (Button) memberDetailNotesView.findViewById(R.id.memberDetailNotesButtonDone);

        editNotesDoneBtn.setOnTouchListener(new OnOneTouchListener() {
                                            @Override
                                            public boolean onOneTouchDown(View view, MotionEvent event) {
                                                // set the image you want for button down
                                                editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
                                                return true;
                                            }

                                            @Override
                                            public boolean onOneTouchUp(View view, MotionEvent event) {
                                                // set the image you want for button up
                                                editNotesBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
                                                editNotesDone(detailMember, false);
                                                return true;
                                            }
                                        }
        );

        if (member.notes != null) {
            EditText et = (EditText) memberDetailNotesView.findViewById(R.id.memberDetailNotesTEId);
            et.setText(member.notes);
            et.requestFocus();
        }

        try {
            Lib.toggleSoftKeyboard(getActivity(),getActivity().getCurrentFocus());
        } catch (Exception ex) {

        }
    }

    /**
     * Closes the notes editor and saves its text into member.notes, then sends MemberNoteMessage.
     * The progress view is shown only when Done was pressed, not on Back. Afterwards the notes
     * field of each attached detail layer is refreshed, so both show the new text.
     */
    public void editNotesDone(MemberItem member, Boolean onBackBtn) {
        RelativeLayout memberDetailRL = (RelativeLayout) memberDetailView.findViewById(R.id.memeberDetailParentRL);
        RelativeLayout memberDetailNotesRL = (RelativeLayout) memberDetailView.findViewById(R.id.memeberDetailNotesParentRL);
        // The editor is found by id each time, so a second call after it is removed finds nothing
        // and neither removes nor sends.
        if (memberDetailRL != null && memberDetailNotesRL != null) {
            memberDetailRL.removeView(memberDetailNotesRL);
        }

        if (member != null && memberDetailNotesRL != null) {
            EditText et = (EditText) memberDetailNotesRL.findViewById(R.id.memberDetailNotesTEId);
            if (et != null)
                member.notes = et.getText().toString();
            if (!onBackBtn)
                Lib.ShowProgress(getActivity());
            MemberNoteMessage.send(member);
        }

        try {
            Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());
        } catch (Exception ex) {
        }

        if (memberDetailViewEdit != null) {
            EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.notesTEId);
            et.setText(member.notes);
        }

        if (memberDetailViewView != null) {
            EditText et = (EditText) memberDetailViewView.findViewById(R.id.notesTEId);
            et.setText(member.notes);
        }
    }

    /**
     * Hides the keyboard for the recorded field. If no field has gained focus yet, nothing
     * happens.
     */
    public void keyboardToolbarEntryCloseCB(View view){

        if(fieldInFocus!=null) {
            Lib.hideSoftKeyboard(MemberListView.this.getActivity(), fieldInFocus);
        }

    }

    /**
     * Moves focus to the field after fieldInFocus in the fields order. For example, from the
     * last-name field at index 1 it goes to the role field at index 2. From the email field, the
     * last one, it closes the keyboard instead. If fieldInFocus is not in the list, the loop ends
     * without any action.
     */
    public void keyboardToolbarEntryNextCB(View view)
    {
        int index = 0;
        for (EditText et : fields) {
            if (et != fieldInFocus)
                ++index;
            else {
                if (index + 1 < fields.size()) {
                    EditText newEt = fields.get(index + 1);
                    newEt.requestFocus();
                }
                else
                    keyboardToolbarEntryCloseCB(null);
                break;
            }
        }
    }


    public void keyboardToolbarSearchSearchCB(View v){

        performSearch();
    }

    public void keyboardToolbarSearchCloseCB(View v){

        cancelSearch();
    }

    /**
     * A resource flag can make a prospect without a profile unable to share. In that case OK
     * leaves this screen through backBtnCB and opens ProfileView, and Cancel only closes the
     * dialog. Otherwise SendView opens with the reminder flag, the member send type, the full
     * memberList and, when loaded, both language sets.
     */
    void sendInvitation() {
        if (getResources().getBoolean(R.bool.Member_Prospect_Cant_Share) &&
                Globals.appMode == Types.RoleType.PROSPECT && profileExists == false) {
            Lib.ShowAlertDialog(getActivity(), "", getString(R.string.PROSPECT_CANT_SHARE_MSG), getString(R.string.OK_LBL), getString(R.string.CANCEL_LBL),
                    new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            backBtnCB();
                            android.support.v4.app.Fragment newFragment = new ProfileView();
                            FragmentUtil.add(newFragment);
                            final Dialog dialog = (Dialog) v.getTag();
                            dialog.cancel();
                        }
                    },  new OnOneClickListener() {
                        @Override
                        public void onOneClick(View v) {
                            final Dialog dialog = (Dialog)v.getTag();
                            dialog.cancel();
                        }
                    });
        } else {
            final Bundle args = new Bundle();

            if (args != null) {
                args.putBoolean("memberTemplateViewRemindersEnabled", remindersEnabled);
                args.putInt("memberTemplateViewType", Types.SendType.MEMBER.getValue());
                args.putSerializable("memberSendMembers", memberList);

                if (languages != null) {
                    args.putSerializable("Languages", languages);
                    args.putSerializable("DefaultLanguage", defaultLanguage);
                }

                args.putString("InvitationInfoStr", Globals.currentActivity.getString(R.string.ADD_PROSPECT_ENTER_PROSPECT_MSG));

            }

            android.support.v4.app.Fragment newFragment = new SendView();
            newFragment.setArguments(args);

            FragmentUtil.add(newFragment);
        }
    }

    /**
     * Saves the edit layer's values. errorsExist validates them and shows its own alert, so an
     * invalid form changes nothing on the member and the edit layer stays open. A valid form
     * writes the name, contact, role, language and reminder into detailMember, sends
     * MemberModifyMessage, mirrors the values into the read-only layer and removes the edit layer.
     */
    void sendMemberModifyMsg() {
        EditText et = (EditText) memberDetailViewEdit.findViewById(R.id.firstNameTEId);
        final String firstName = et.getText().toString().trim();
        et = (EditText) memberDetailViewEdit.findViewById(R.id.lastTEId);
        final String lastName = et.getText().toString().trim();
        et = (EditText) memberDetailViewEdit.findViewById(R.id.roleTEId);
        String role = et.getText().toString().trim();
        et = (EditText) memberDetailViewEdit.findViewById(R.id.emailTEId);
        final String eMail = et.getText().toString().trim();
        et = (EditText) memberDetailViewEdit.findViewById(R.id.telephoneTEId);
        final String telephone = et.getText().toString().trim();
        et = (EditText) memberDetailViewEdit.findViewById(R.id.reminderTEId);
        String reminderDate = et.getText().toString().trim();
        final boolean valid = errorsExist(firstName, lastName, eMail, telephone) == false;



        Spinner languageS = (Spinner) memberDetailViewEdit.findViewById(R.id.languageSId);
        String language;
        // The spinner's displayed name is used when one is selected. Otherwise the default
        // language name is used. Either way, getAbbrForLanguage turns it into the abbreviation
        // stored on the member.
        if (languageS.getSelectedItem() != null && languageS.getSelectedItem().toString() != null) {
            language = languageS.getSelectedItem().toString();
            Log.i("MemLanguage", "Selected language is " + language);

        }
        else
            language = getLanguageDefault().getString();

        if (valid && language != null) {
            detailMember.language = getAbbrForLanguage(language);
        }


        // The role changes only when editing it is allowed. The spinner label maps back to a role
        // value, and the label itself replaces the role text shown in the read-only layer.
        if (valid && memberAllowEditType == 1) {

        Spinner typeS = (Spinner) memberDetailViewEdit.findViewById(R.id.roleSId);
        String type = typeS.getSelectedItem().toString();

            if (type.equals(getString(R.string.MEMBER_PROSPECT_LBL))) {
            detailMember.role = Types.RoleType.PROSPECT.getValue();
            }else if  (type.equals(getString(R.string.CUSTOMER_LBL))) {
                detailMember.role = Types.RoleType.CUSTOMER.getValue();
            } else if  (type.equals(getString(R.string.DISTRIBUTOR_LBL))) {
                detailMember.role = Types.RoleType.DISTRIBUTOR.getValue();
            }

            role = type;
        }
        // Validation failure shows an alert and changes nothing on the member.
        if (valid) {
            detailMember.firstName = new String(firstName);
            detailMember.lastName = new String(lastName);
            detailMember.email = new String(eMail);
            detailMember.telephone = new String(telephone);

             // With reminders disabled or the field empty, the reminder is cleared. Otherwise the
             // text is parsed with the same reminderFormat used to write it, and a parse failure
             // also clears it.
             if (remindersEnabled && reminderDate.length() > 0) {

                detailMember.reminderScheduleDateTime = null;

                Calendar cal = Calendar.getInstance();
                SimpleDateFormat format = reminderFormat();

                try {
                    cal.setTime(format.parse(reminderDate));
                    detailMember.reminderScheduleDateTime = cal;
                } catch (ParseException e) {
                    detailMember.reminderScheduleDateTime = null;
                }
            } else
                detailMember.reminderScheduleDateTime = null;

            Lib.ShowProgress(getActivity());
            MemberModifyMessage.send(detailMember);

            try {
                Lib.hideSoftKeyboard(getActivity(), getActivity().getCurrentFocus());

            } catch (Exception ex) {
            }

            // The read-only layer is updated directly, so it shows the saved values right away.
            // This relies on the read-only layer existing, which holds because the edit layer
            // opens only from its Edit button.
            EditText et2 = (EditText) memberDetailViewView.findViewById(R.id.firstNameTEId);
            et2.setText(firstName);
            et2 = (EditText) memberDetailViewView.findViewById(R.id.lastTEId);
            et2.setText(lastName);
            et2 = (EditText) memberDetailViewView.findViewById(R.id.roleTEId);
            et2.setText(role);
            et2 = (EditText) memberDetailViewView.findViewById(R.id.emailTEId);
            et2.setText(eMail);
            et2 = (EditText) memberDetailViewView.findViewById(R.id.telephoneTEId);
            et2.setText(telephone);
            et2 = (EditText) memberDetailViewView.findViewById(R.id.reminderTEId);
            et2.setText(reminderDate);
            TextView tv = (TextView)  memberDetailViewView.findViewById(R.id.languageTV);
            tv.setText(language);

            RelativeLayout subMainRL = (RelativeLayout) parentView.findViewById(R.id.memberViewSubMainList2RL);
            subMainRL.removeView(memberDetailViewEdit);
            memberDetailViewEdit = null;
            memberDetailView = memberDetailViewView;
        }
    }

    /**
     * Collects every validation message into one alert and returns true when any rule fails. First
     * and last names are required, with at most 16 characters each. At least one of email and
     * telephone is required, and a non-empty email must be at most 128 characters and valid. For
     * example, an empty first name plus the email "x" gives two messages in one alert.
     */
    Boolean errorsExist(String firstName, String lastName, String eMail, String telephone) {
        Boolean retValue = false;
        String errorStr = "";

        if (firstName == null || firstName.length() == 0) {
            errorStr += getString(R.string.FIRST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_REQUIRED) + " ";
            retValue = true;
        }

        if (firstName.length() > 16) {
            errorStr += getString(R.string.FIRST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_TOO_LONG) + " ";
            retValue = true;
        }

        if (lastName == null || lastName.length() == 0) {
            errorStr += getString(R.string.LAST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_LAST_NAME_REQUIRED) + " ";
            retValue = true;
        }

        if (lastName.length() > 16) {
            errorStr += getString(R.string.LAST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_LAST_NAME_TOO_LONG) + " ";
            retValue = true;
        }

        if ((eMail != null && eMail.length() != 0) || ((telephone != null && telephone.length() != 0))) {
            if (eMail.length() > 0) {
                if (eMail.length() > 128) {
                    errorStr += getString(R.string.EMAIL_LBL) + " " + getString(R.string.SEND_INVIATION_EMAIL_TOO_LONG) + " ";
                    retValue = true;
                }

                if (Lib.IsEmailValid(eMail) == false) {
                    errorStr += eMail + " " + getString(R.string.SEND_INVIATION_EMAIL_INVALID) + " ";
                    retValue = true;
                }
            }

            if (telephone.length() > 0) {
            }
        } else {
            errorStr += getString(R.string.SEND_INVIATION_EMAIL_OR_PHONE_REQUIRED) + " ";
            retValue = true;
        }

        if (retValue == true) {
            Lib.ShowSimpleAlertDialog(getActivity(), getString(R.string.INVITE_MSG_ERROR_MSG), errorStr, getString(R.string.OK_LBL));
        }

        return (retValue);
    }

    /**
     * Reads the common reply fields first. MemberAllowEditType updates the field only when
     * present, and otherwise keeps the previous value. A missing Status shows a network alert and
     * stops. A missing Text becomes null. The type-specific branches run only when Status is 1.
     * For any other status, only text is given a default and nothing further is done.
     */
    private void handleMsg(int msgType, JSONObject responseObj) {
        int status;
        String text;

        Log.i("MemJson",responseObj.toString());


        if (responseObj != null) {
            try {
                memberAllowEditType = responseObj.getInt("MemberAllowEditType");
            } catch (JSONException ex) {
                ;
            }

            try {
                status = responseObj.getInt("Status");
            } catch (JSONException ex) {
                Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), getActivity().getString(R.string.NETWORK_ERROR_MSG), getActivity().getString(R.string.OK_LBL));
                return;
            }

            try {
                text = responseObj.getString("Text");
            } catch (JSONException ex) {
                text = null;
            }

            if (status != 1) {
                if (text == null)
                    text = getActivity().getString(R.string.NETWORK_ERROR_MSG);
            } else {
                // Type 9 is the full member list. Its rows replace memberList, then the list
                // is sorted and the filter reapplied.
                if (msgType == 9) {
                    // Type 9 carries the full member list in its Members array. Each row becomes a
                    // new MemberItem, and each field is set only when present and non-null. The
                    // list is then sorted, and the reminder, profile and language settings are
                    // refreshed before applyFilter redraws.
                    try {

                        Log.e("speedtest","start list");

                        JSONArray array = responseObj.getJSONArray("Members");
                        if (array.length() > 0)
                            Log.i("MemLanguage",array.getJSONObject(0).toString());

                        // memberList is cleared before parsing. A JSONException partway through
                        // leaves the rows read so far and skips the sort and applyFilter, so the
                        // adapter is not told about the change.
                        memberList.clear();
                        for (int index = 0; index < array.length(); ++index) {

                            JSONObject row = array.getJSONObject(index);

                            MemberItem memberListItem = new MemberItem();
                            memberList.add(memberListItem);

                            if (!row.isNull("MemberId"))
                                memberListItem.memberId = row.getInt("MemberId");

                            if (!row.isNull("FirstName"))
                                memberListItem.firstName = row.getString("FirstName");

                            if (!row.isNull("LastName"))
                                memberListItem.lastName = row.getString("LastName");

                            if (!row.isNull("Role"))
                                memberListItem.role = row.getInt("Role");

                            if (!row.isNull("Interests")) {
                                memberListItem.interestTypes = new ArrayList<String>();

                                JSONArray interests = row.getJSONArray("Interests");
                                for (int j = 0; j < interests.length(); ++j) {
                                    String interestStr = interests.getString(j);
                                    memberListItem.interestTypes.add(interestStr);
                                }
                            }

                            if (!row.isNull("JoinDate")) {
                                String joinDateStr = row.getString("JoinDate");
                                joinDateStr = Lib.DateTimeStringToLocalPrintable(joinDateStr);
                                memberListItem.joinDate = Lib.StringToDate(joinDateStr);
                            }

                            // The history summary is the local date, a space, the local time, a
                            // space and the text. A date equal to the all-zero marker is skipped.
                            // For example, a missing date with the text Called gives " Called",
                            // with a leading space.
                            String memberHistoryStr = new String();
                            if (!row.isNull("MemberHistoryDate")) {
                                String str = row.getString("MemberHistoryDate");
                                if (!str.equals("0000-00-00 00:00"))  {
                                    memberHistoryStr = Lib.DateTimeStringToLocalPrintable2(str);
                                    memberHistoryStr += " ";
                                    memberHistoryStr += Lib.DateTimeStringToLocalTime(str);
                                }
                            }
                            if (!row.isNull("MemberHistoryText")) {
                                memberHistoryStr  += " ";
                                memberHistoryStr  += row.getString("MemberHistoryText");
                            }

                            memberListItem.memberHistoryText = memberHistoryStr;

                            if (!row.isNull("Telephone"))
                                memberListItem.telephone = row.getString("Telephone");

                            if (!row.isNull("Email"))
                                memberListItem.email = row.getString("Email");

                            if (!row.isNull("Language"))
                                memberListItem.language = row.getString("Language");

                            if (!row.isNull("Notes"))
                                memberListItem.notes = row.getString("Notes");

                            if (!row.isNull("ReminderScheduleDateTime")) {
                                String reminderDateStr = row.getString("ReminderScheduleDateTime");
                                reminderDateStr = Lib.DateTimeStringToLocalPrintable(reminderDateStr);
                                memberListItem.reminderScheduleDateTime = Lib.StringToDate(reminderDateStr);
                            }
                        }

                        Log.e("speedtest","end list");

                        Collections.sort(memberList, new MemberItemComparator());

                        Log.e("speedtest","end sort");

                        // Reset before reading so an absent RemindersEnabled counts as off.
                        // ProfileExists is the reverse: absent counts as true.
                        remindersEnabled = false;
                        try {
                            int reminderEnabledInt = responseObj.getInt("RemindersEnabled");
                            if (reminderEnabledInt == 1)
                                remindersEnabled = true;
                        } catch (JSONException ex) {
                            remindersEnabled = false;
                        }

                        profileExists = true;
                        try {
                            int profileExistsInt = responseObj.getInt("ProfileExists");
                            if (profileExistsInt == 0)
                                profileExists = false;
                        } catch (JSONException ex) {
                            profileExists = true;
                        }

                        // Each language object becomes a map of key to string value, and a
                        // JSONException on one value leaves it as an empty string. A reply without
                        // a Languages array sets languages to null, which hides the language row
                        // the next time a detail opens.
                        try {
                            JSONArray jsonArray = responseObj.getJSONArray("Languages");
                            Log.i("MemLanguage", "Languages: " + jsonArray.toString());
                            languages = new ArrayList<HashMap<StringSerializable, StringSerializable>>();
                            for (int index = 0; index < jsonArray.length(); ++index) {
                                JSONObject jsonObj = jsonArray.getJSONObject(index);

                                HashMap<StringSerializable, StringSerializable> hm = new HashMap<StringSerializable, StringSerializable>();
                                languages.add(hm);
                                Iterator<String> iter = jsonObj.keys();
                                while (iter.hasNext()) {
                                    StringSerializable key = new StringSerializable(iter.next());
                                    StringSerializable value = new StringSerializable("");
                                    try {
                                        value = new StringSerializable((String) jsonObj.get(key.str));
                                    } catch (JSONException ex) {

                                    }
                                    hm.put(key, value);
                                }
                            }
                        } catch (JSONException ex) {
                            languages = null;
                        }

                        try {
                            JSONObject jsonObj = responseObj.getJSONObject("DefaultLanguage");
                            defaultLanguage = new HashMap<StringSerializable, StringSerializable>();
                            Iterator<String> iter = jsonObj.keys();
                            while (iter.hasNext()) {
                                StringSerializable key = new StringSerializable(iter.next());
                                StringSerializable value = new StringSerializable("");
                                try {
                                    value = new StringSerializable((String) jsonObj.get(key.str));
                                } catch (JSONException ex) {

                                }
                                defaultLanguage.put(key, value);
                            }
                        } catch (JSONException ex) {
                            defaultLanguage = null;
                        }
                        Log.e("speedtest","start filter");
                        applyFilter();
                        Log.e("speedtest","end filter");


                    } catch (JSONException ex) {

                    }
                } else if (msgType == 5) {

                    // Type 5 carries an Invitations array. Only rows whose MemberId is not already
                    // in memberList are added, checked by a linear scan, so repeated replies do
                    // not duplicate members. The history text comes from a single MemberHistory
                    // field, and no language is read here. The list is then sorted and refiltered.
                    try {
                        JSONArray array = responseObj.getJSONArray("Invitations");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject row = array.getJSONObject(i);

                            if (!row.isNull("MemberId")) {
                                int memberId = row.getInt("MemberId");

                                boolean found = false;
                                for (MemberItem memberItem : memberList) {
                                    if (memberItem.memberId == memberId) {
                                        found = true;
                                        break;
                                    }
                                }

                                if (found == false) {
                                    MemberItem memberListItem = new MemberItem();
                                    memberList.add(memberListItem);

                                    if (!row.isNull("MemberId"))
                                        memberListItem.memberId = row.getInt("MemberId");

                                    if (!row.isNull("FirstName"))
                                        memberListItem.firstName = row.getString("FirstName");

                                    if (!row.isNull("LastName"))
                                        memberListItem.lastName = row.getString("LastName");

                                    if (!row.isNull("Role"))
                                        memberListItem.role = row.getInt("Role");

                                    if (!row.isNull("Interests")) {
                                        memberListItem.interestTypes = new ArrayList<String>();

                                        JSONArray interests = row.getJSONArray("Interests");
                                        for (int j = 0; j < interests.length(); ++j) {
                                            String interestStr = interests.getString(j);
                                            memberListItem.interestTypes.add(interestStr);
                                        }
                                    }
                                    if (!row.isNull("JoinDate")) {
                                        String joinDateStr = row.getString("JoinDate");
                                        joinDateStr = Lib.DateTimeStringToLocalPrintable(joinDateStr);
                                        memberListItem.joinDate = Lib.StringToDate(joinDateStr);
                                    }

                                    if (!row.isNull("MemberHistory"))
                                        memberListItem.memberHistoryText = row.getString("MemberHistory");
                                    else
                                        memberListItem.memberHistoryText = "";

                                    if (!row.isNull("Telephone"))
                                        memberListItem.telephone = row.getString("Telephone");

                                    if (!row.isNull("Email"))
                                        memberListItem.email = row.getString("Email");

                                    if (!row.isNull("Notes"))
                                        memberListItem.notes = row.getString("Notes");

                                    if (!row.isNull("ReminderScheduleDateTime")) {
                                        String reminderDateStr = row.getString("ReminderScheduleDateTime");
                                        reminderDateStr = Lib.DateTimeStringToLocalPrintable(reminderDateStr);
                                        memberListItem.reminderScheduleDateTime = Lib.StringToDate(reminderDateStr);
                                    }
                                }
                            }
                        }

                        Collections.sort(memberList, new MemberItemComparator());
                        applyFilter();
                    } catch (JSONException ex) {

                    }
                } else if (msgType == 42) {

                    // Type 42 only shows the reply's Text in an alert, when present.
                    if (text != null) {
                        Lib.ShowSimpleAlertDialog(Globals.currentActivity, null, text, getActivity().getString(R.string.OK_LBL));
                    }
                } else if (msgType == 39) {
                } else if (msgType == 57) {

                    // Type 57 appends one row per history entry to the history container of the
                    // layer memberDetailView points at. The date column shows the local date. The
                    // text column shows the local time, a space and the message. An entry without
                    // a Message leaves its text column empty even when it has a date.
                    LinearLayout rl = (LinearLayout) memberDetailView.findViewById(R.id.memberDetailHistoryRLId);
                    LayoutInflater inflater = getActivity().getLayoutInflater();

                    Typeface font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));

                    try {
                        JSONArray array = responseObj.getJSONArray("MemberHistories");

                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject row = array.getJSONObject(i);

                            String date = "";
                            String time = "";
                            String msg = "";

                            if (!row.isNull("Date")) {
                                date = Lib.DateTimeStringToLocalPrintable2(row.getString("Date"));
                                time = Lib.DateTimeStringToLocalTime(row.getString("Date"));
                            }

                            if (!row.isNull("Message")) {
                                msg = time + " " + row.getString("Message");
                            }

                            View view = inflater.inflate(R.layout.listrowmemberhistory, null);
                            rl.addView(view);

                            TextView tv = (TextView) view.findViewById(R.id.memberHistoryDateRowTV);
                            tv.setTypeface(font, Typeface.NORMAL);
                            tv.setTextSize(16);
                            tv.setText(date);

                            tv = (TextView) view.findViewById(R.id.memberHistoryTextRowTV);
                            tv.setTypeface(font, Typeface.NORMAL);
                            tv.setTextSize(16);
                            tv.setText(msg);
                        }
                    } catch (JSONException ex) {

                    }

                    // The table is invalidated after the rows are added so the detail layout
                    // redraws with them.
                    TableLayout tl = (TableLayout) parentView.findViewById(R.id.memberDetailTLId);
                    tl.invalidate();
                    tl.refreshDrawableState();
                }
            }
        }
    }


}
