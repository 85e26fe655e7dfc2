/*
 * A fragment that walks the user through sending an invitation or share of a member, video or
 * event type: picking a message template, previewing and optionally editing it, entering or
 * picking a recipient, choosing send channels and a reminder, and finally sending a request to the
 * server. Each screen is inflated into a shared container by one of the show…View methods, and
 * currentView records which screen is showing so onBackPressed can step back one screen at a time.
 * Server replies arrive as local broadcasts, registered in onCreateView and unregistered in
 * onDestroyView, and handleMsg parses them into template, member and preview state before
 * advancing the flow or closing the fragment. Fields such as members, filteredMembers,
 * invitationItem, method and reminderScheduleDateTime carry the user's choices from screen to
 * screen until sendInviteMsg reads them.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.CustomMsg;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.InvitationItem;
import com.pridalor.nm.model.MemberItem;
import com.pridalor.nm.model.MemberItemComparator;
import com.pridalor.nm.model.MemberSendItem;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.StringSerializable;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EventInviteMessage;
import com.pridalor.nm.model.message.EventInviteesMessage;
import com.pridalor.nm.model.message.InviteMessage;
import com.pridalor.nm.model.message.TemplateListMessage;
import com.pridalor.nm.model.message.TemplatePreviewMessage;
import com.pridalor.nm.model.message.VideoRecipientsMessage;
import com.pridalor.nm.task.SendSmsTask;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;
import com.pridalor.nm.util.WhatsAppUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state of one send flow in fields. The screen methods read and overwrite that state in
 * turn, so the order in which screens are shown decides what is sent.
 */
public class SendView extends ExtFragment {
	
	/**
	 * The inflated member-list overlay, kept in a field so the close buttons and the delayed
	 * removal after sending can detach it from viewsendTopRL.
	 */
	public View memberListView;
	/**
	 * Request code passed to startActivityForResult for the contact picker and matched again in
	 * onActivityResult.
	 */
	public static final int PICK_CONTACT=0;
	/**
	 * Static, so it is shared by every instance; onCreateView reloads it from assets each time a
	 * view is created.
	 */
	static Typeface font;
	Types.SendType sendType;
	
	/**
	 * Recipients for the send, each with a checked flag marking selection. Built from the
	 * memberSendMembers argument, or replaced wholesale when the server returns a video or event
	 * member list.
	 */
	ArrayList<MemberSendItem> members;
	/**
	 * Stays null until the search toolbar is used. Once set, askForMethod, askForReminder,
	 * showReminderView and event sends read it instead of members; it holds the same item objects,
	 * so checked flags are shared with members.
	 */
	ArrayList<MemberSendItem> filteredMembers;
	
	/**
	 * Which screen is showing. onBackPressed branches on it, and displayTemplatePreviewHtml drops
	 * late replies when it is no longer the preview.
	 */
	Types.ShareViewType currentView;
	
	/**
	 * Send channel picked on the send-by screen. The name screen resets it to NONE, and
	 * sendInviteMsg rewrites the WhatsApp variants to TEXT in place.
	 */
	Types.InvitationMethodType method;
	/**
	 * When the reminder fires; null means no reminder. The reminder buttons set it to now plus the
	 * button's day count.
	 */
	Calendar reminderScheduleDateTime;
	
	/**
	 * Recipient typed on the name screen. It is null when the send goes to checked members
	 * instead, and showNameView clears it each time it runs.
	 */
	InvitationItem invitationItem;
	
	/**
	 * The four name-screen fields in tab order; keyboardToolbarEntryNextCB relies on this order to
	 * move focus.
	 */
	List<EditText> fields;
	EditText fieldInFocus;
	/**
	 * Each id is -1 when the caller did not supply it; onCreateView uses templateId != -1 to jump
	 * straight to the preview.
	 */
	int eventId;
	int videoId;
	int templateId;
	/**
	 * List of server maps with "name" and "abbr" entries, handed in through the Languages argument
	 * and searched by getAbbrForLanguage.
	 */
	ArrayList<HashMap<StringSerializable, StringSerializable>> languages;
	String defaultLanguage;
	
	SendViewMemberListAdapter memberMemberListAdapter;
	SendViewTemplateListAdapter memberTemplateListAdapter;
	
	/**
	 * Templates currently shown in the list. Either the flat array from the server, or the slice
	 * of messageTemplatesObj for the selected country and language.
	 */
	JSONArray messageTemplates;

	/**
	 * Country abbreviation to language abbreviation to template array; null when the server sent a
	 * flat template array.
	 */
	JSONObject messageTemplatesObj;
	/**
	 * Maps country abbreviation to display name; the spinners show names and convert back with
	 * messageTemplateValueToKey.
	 */
	JSONObject messageTemplatesCountries;
	/**
	 * Maps language abbreviation to display name, used the same way as messageTemplatesCountries.
	 */
	JSONObject messageTemplatesLanguages;
	String messageTemplatesDefaultCountry;
	String messageTemplateDefaultLanguage;
	/**
	 * Language abbreviation to fallback template array, used when a country has an empty array for
	 * that language.
	 */
	JSONObject messageTemplatesDefaults;
	
	/**
	 * Taken from the memberTemplateViewRemindersEnabled argument.
	 */
	boolean remindersEnabledForAll;
	
	/**
	 * Display strings of the form "description number" shown in the phone dialog; the click
	 * handler reads them back by position.
	 */
	List<String> telephoneStrings;
	List<String> emailStrings;
	
	String templateHeaderStr;
	String sendInvitationInfoStr;
	/**
	 * When greater than zero, closeView pops one extra fragment after this one.
	 */
	int extraCloseView;
	
	/**
	 * True from the sending of the template-list request until handleMsg has stored the reply.
	 * Used as a lock object as well as a flag.
	 */
	Boolean templateListMsgPending;
	/**
	 * Set when showTemplateListView ran before the reply arrived, so handleMsg knows to run it
	 * again once templates are stored.
	 */
	Boolean templateListMsgWaiting;
	
    /**
     * Display names used to preselect the country and language spinners; when given, those
     * spinners are hidden in showOrHideSpinner.
     */
    public String useCountryS;
    public String useLanguageS;

	/**
	 * Edited SMS and email texts captured when leaving the edit screen; sendInviteMsg includes
	 * them only when mIsSaveForFuture is set.
	 */
	private CustomMsg mCustomMsg;
	private Button mEditButton;
	private String mEmailSubject;
	private String mEmailText;
	private RelativeLayout mMarginRl;
	private String mTextText;

	/**
	 * Keyboard state tracked by the global-layout listener in showNameView, so the toolbar is
	 * toggled only when the state changes.
	 */
	boolean keyboardIsOpen = false;
	int prevKeyboardHeight = 0;
	final int animationSpeed = 600;
	/**
	 * Tag values on the send-by image buttons: the literals 1 and 2 used there mean enabled and
	 * disabled.
	 */
	final int SendByEnabledTag = 1;
	final int SendByDisabledTag = 2;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Every field below is reset before the arguments are read, so each new view starts the
		// flow from a clean state.
		super.onCreateView(inflater, container, savedInstanceState);
		
		parentView = inflater.inflate(R.layout.viewsend, container, false);
		
		invitationItem = null;
		
		memberTemplateListAdapter = null;
		memberMemberListAdapter = null;
		messageTemplates = null;
		messageTemplatesObj = null;
		messageTemplatesCountries = null;
		messageTemplatesLanguages = null;
		messageTemplatesDefaultCountry = null;
		messageTemplateDefaultLanguage = null;
		messageTemplatesDefaults = null;
		remindersEnabledForAll = false;
		members = null;
		filteredMembers=  null;
	    reminderScheduleDateTime = null;				
		method = Types.InvitationMethodType.NONE;

		templateId = -1;
		videoId = -1;
		eventId = -1;
		
		font = Typeface.createFromAsset(getActivity().getAssets(), getActivity().getString(R.string.DefaultFont));
		
		sendType = Types.SendType.MEMBER;
		extraCloseView = 0;
		
		languages = null;
		defaultLanguage = null;
		
		handleBackBtn = false;
		
		templateHeaderStr = null;
		sendInvitationInfoStr = "";
		
		templateListMsgPending = false;
		templateListMsgWaiting = false;
		
	    useCountryS = null;
	    useLanguageS = null;
		
		//Obtain the parameters from the bundle
		Bundle extras = this.getArguments();
		// Without arguments the defaults above stand: a MEMBER send with no members, ids of -1,
		// and members left null.
		if(extras != null){
			remindersEnabledForAll = extras.getBoolean("memberTemplateViewRemindersEnabled");
			sendType = Types.SendType.of(extras.getInt("memberTemplateViewType"));
			videoId = extras.getInt("memberTemplateVideoId", -1);
			eventId = extras.getInt("memberTemplateEventId", -1);
			templateId = extras.getInt("memberTemplateTemplateId", -1);
			extraCloseView = extras.getInt("memberTemplateExtraCloseView", 0);
			@SuppressWarnings("unchecked")
			ArrayList<MemberItem> memberItems = (ArrayList<MemberItem>) extras.getSerializable("memberSendMembers");
			
			//Members can be null.
			members = new ArrayList<MemberSendItem>();
			if (memberItems != null) {
				for (MemberItem memberItem : memberItems) {
					MemberSendItem memberSendItem = new MemberSendItem(memberItem);
					members.add(memberSendItem);
				}
			}

			@SuppressWarnings("unchecked")
			ArrayList<HashMap<StringSerializable, StringSerializable>> tmpLanguages = (ArrayList<HashMap<StringSerializable, StringSerializable>>) extras.getSerializable("Languages");
			languages = tmpLanguages;
			// Members and events hand on the server's {"name","abbr"} map, the media library a
			// String; the name is what getLanguageDefault needs.
			Object tmpDefaultLanguage = extras.getSerializable("DefaultLanguage");
			// If the map has no "name" key, defaultLanguage stays null and getLanguageDefault
			// wraps null.
			if (tmpDefaultLanguage instanceof HashMap) {
				@SuppressWarnings("unchecked")
				HashMap<StringSerializable, StringSerializable> hm = (HashMap<StringSerializable, StringSerializable>) tmpDefaultLanguage;
				for (StringSerializable key : hm.keySet()) {
					if (key.str.equals("name")) {
						defaultLanguage = hm.get(key).str;
					}
				}
			} else {
				defaultLanguage = (String) tmpDefaultLanguage;
			}
			
			// containsKey is checked so absent keys keep the null or empty defaults set above.
			if (extras.containsKey("TemplateHeaderNameStr")) {
				templateHeaderStr = extras.getString("TemplateHeaderNameStr");
			}
			
			if (extras.containsKey("InvitationInfoStr")) {
				sendInvitationInfoStr = extras.getString("InvitationInfoStr");
			}
			
			if (extras.containsKey("Country")) {
				useCountryS = extras.getString("Country");
			}
			if (extras.containsKey("Language")) {
				useLanguageS = extras.getString("Language");	
			}
		}
		
		//Use the toolbar image for the headers if configured.
		View header1 = parentView.findViewById(R.id.membertemplateheader);
		RelativeLayout header2 = (RelativeLayout)parentView.findViewById(R.id.memberTemplatesubMainListView2FooterRL);
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
			header1.setBackgroundResource(R.drawable.toolbar);
			header2.setBackgroundResource(R.drawable.toolbar);
		}

		mMarginRl = (RelativeLayout)parentView.findViewById(R.id.memberTemplatesubmainRL);

		// Picks the first screen: a known template goes straight to its preview, member and video
		// sends fetch the template list, and any other type starts at recipient entry.
		if (templateId != -1) {
			showTemplatePreviewView(templateId);
		} else if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			// Pending is raised before showTemplateListView so that call only shows progress and
			// marks itself waiting; handleMsg clears pending and replays it when the reply
			// arrives.
			synchronized (templateListMsgPending) {
				templateListMsgPending = true;
			}
			showTemplateListView();
			templateListMsgPending = true;
			// The reply comes back as a messageReceiveIntent broadcast handled by onMsgReceive and
			// then handleMsg.
			TemplateListMessage.send(sendType, videoId);
		} else {
			showNameView();
		}
		
		//Register to receive message events.
		IntentFilter msgFilter = new IntentFilter("messageReceiveIntent");
		// Three receivers are registered here; onDestroyView removes the same three, so both lists
		// must stay in step.
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgReceive, msgFilter);
		//Register to receive message events.
		IntentFilter progressFilter = new IntentFilter("messageProgressIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgProgress, progressFilter);
		//Register to receive message events.
		IntentFilter errorFilter = new IntentFilter("messageErrorIntent");
		LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver(onMsgError, errorFilter);
		
		return parentView ;
	}
    
    public void showNameView() {
    	
    	// The shared container for all screens is emptied first so the name screen replaces
    	// whatever was shown.
    	RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
    	if (rl != null) {
	   		rl.removeAllViews();
    	}
    	
    	invitationItem = null;
     	currentView = Types.ShareViewType.SHARE_NAME_VIEW;
     	final Button b = (Button)parentView.findViewById(R.id.ButtonSend);
     	b.setVisibility(View.VISIBLE);
     	
	   	// getCurrentFocus can return null when nothing has focus, so the call is wrapped and any
	   	// exception ignored.
	   	try {
	   		Lib.hideSoftKeyboard(getActivity(),getActivity().getCurrentFocus());
	   	} catch (Exception ex) {
	   	}
     	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View nameView = inflater.inflate(R.layout.viewsendname, null);
		rl.addView(nameView);
	
		//Set the help info still used in the footer.
		Integer integer = null;
		// Picks the help id for the footer help buttons from the send type; any other type leaves
		// the tag null.
		if (sendType == Types.SendType.MEMBER) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_RECIPIENT_INFO);
		} else if (sendType == Types.SendType.VIDEO) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_RECIPIENT_INFO);
		} else if (sendType == Types.SendType.EVENT) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_RECIPIENT_INFO);
		} 
		
		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
		
		buttonHelp.setTag(integer);	
		buttonTouchHelp.setTag(integer);	
		
		currentView = Types.ShareViewType.SHARE_NAME_VIEW;
		
		//Create an empty touch responder for the subheader.
		View v = parentView.findViewById(R.id.memberTemplatemembersubmain2RL);
		// Consumes every touch on the subheader so touches do not pass through to views behind it.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		//Setup the keyboard toolbar buttons
		final Button b1 = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarLeftEntryB);
		b1.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryCloseCB(v);
			}
		});
		final Button b2 = (Button)parentView.findViewById(R.id.memberTemplatekeyboardToolbarRightEntryB);
		b2.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryNextCB(v);
			}
		});

		// The language row is hidden, so the submit handler below skips the language lookup and
		// invitationItem.language keeps its default.
		TableRow tr = (TableRow)parentView.findViewById(R.id.languageTRId);
		tr.setVisibility(View.GONE);
     	
		final Button backBtn =  (Button)parentView.findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);
		// OnOneTouchListener is used for its down and up callbacks: down swaps in the pressed
		// background, up restores it and performs the action.
		backBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			};
	 	 	@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				backBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
		     	try {
		     		Lib.hideSoftKeyboard(SendView.this.getActivity(),SendView.this.getActivity().getCurrentFocus());
		     	} catch (Exception ex) {
		     	}
		     	closeView();
				return true;
	 	 	}
		});
	 	 	
		TextView tv = (TextView)parentView.findViewById(R.id.memberTemplatenameSubMainList2TV);
		if (sendType == Types.SendType.MEMBER) {
			tv.setText(getString(R.string.NEW_MEMBER_LBL)); 
		} else if (sendType == Types.SendType.EVENT) {
			tv.setText(getString(R.string.EVENTS)); 
		} else {
			if (templateHeaderStr == null) {
				tv.setText(getString(R.string.SEND_VIDEO_LBL)); 
			} else {
				tv.setText(templateHeaderStr); 
			}	
		}
		
		//Manually set the font.
		Typeface font = Typeface.createFromAsset(this.getActivity().getAssets(), this.getActivity().getString(R.string.DefaultFont));
		tv.setTypeface(font);

		TextView tv1 = (TextView)parentView.findViewById(R.id.sendInvitationInfoTV);
		tv1.setText(sendInvitationInfoStr);
		tv1.setTypeface(font, Typeface.BOLD);

		//Selecting an edit field sets the field in focus.
		fields = new ArrayList<EditText>();
		fields.add((EditText) parentView.findViewById(R.id.firstNameTEId)); 
		fields.add((EditText) parentView.findViewById(R.id.lastNameTEId)); 
		fields.add((EditText) parentView.findViewById(R.id.emailTEId)); 
		fields.add((EditText) parentView.findViewById(R.id.telephoneTEId)); 

		for (EditText et : fields) {

			
			// Remembers the field that last gained focus, which the keyboard toolbar's close and
			// next buttons act on.
			et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(hasFocus) 
						fieldInFocus = (EditText)v;
				}
			});
		}
		
		final Button addressBtn =  (Button)parentView.findViewById(R.id.ViewSendButtonAddressBook);
		addressBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				addressBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small_share);
				return true;
			};
	 	 	@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				addressBtn.setBackgroundResource(R.drawable.sendview_share_bckg);

				// Create intent to Pick a Contact
				Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(intent,PICK_CONTACT);
				
				return true;
	 	 	}
		});

		final Button memberList =  (Button)parentView.findViewById(R.id.ViewSendButtonMemberList);
		memberList.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				memberList.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small_share);
				return true;
			};
	 	 	@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				memberList.setBackgroundResource(R.drawable.sendview_share_bckg);
				
				// Members are shown from local data; event and video lists are fetched first, and
				// handleMsg rebuilds members from the reply before it calls showMemberList.
				if (sendType == Types.SendType.MEMBER) {
					showMemberList();
				} else if (sendType == Types.SendType.EVENT) {
					Lib.ShowProgress(SendView.this.getActivity());
					EventInviteesMessage.send(eventId);
				} else {
					Lib.ShowProgress(Globals.currentActivity);
					VideoRecipientsMessage.send(videoId);					
				}
				return true;
	 	 	}
		});

		final Button selectMsgBtn =  (Button)parentView.findViewById(R.id.ButtonSend);
		selectMsgBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			};
	 	 	@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				selectMsgBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				EditText et;
				
				et = (EditText) parentView.findViewById(R.id.firstNameTEId); 
				String firstName = et.getText().toString().trim();
				
				et =  (EditText) parentView.findViewById(R.id.lastNameTEId); 
				String lastName = et.getText().toString().trim();

				et =  (EditText) parentView.findViewById(R.id.emailTEId); 
				String eMail = et.getText().toString().trim();
				
				et = (EditText) parentView.findViewById(R.id.telephoneTEId); 
				String telephone = et.getText().toString().trim();
				
				String language = null;
				TableRow tr = (TableRow)parentView.findViewById(R.id.languageTRId);
				if (tr.getVisibility() == View.VISIBLE) {
					String selectedLanguage;
					Spinner languageS = (Spinner) parentView.findViewById(R.id.languageSId);
					// With no spinner selection the default language name is used;
					// getAbbrForLanguage then maps the name to its abbreviation, or to an empty
					// string when no entry matches.
					if (languageS.getSelectedItem() == null || languageS.getSelectedItem().toString() == null) {
						StringSerializable languageStr = getLanguageDefault();	
						selectedLanguage = languageStr.getString();
					} else {
						selectedLanguage = languageS.getSelectedItem().toString();
					}
					language = getAbbrForLanguage(selectedLanguage);
				}
				
				if (errorsExist(firstName, lastName, eMail, telephone) == false) {
					invitationItem = new InvitationItem();
					invitationItem.firstName = firstName;
					invitationItem.lastName = lastName;
					invitationItem.email = eMail;
					invitationItem.telephone = telephone;
					if (language != null) {
						invitationItem.language = language;
					}
					
					// A new recipient clears any channel and reminder chosen for an earlier one.
					method = Types.InvitationMethodType.NONE;
					reminderScheduleDateTime = null;

					et = (EditText) parentView.findViewById(R.id.firstNameTEId);
					Lib.hideSoftKeyboard(getActivity(), et);
					et = (EditText) parentView.findViewById(R.id.lastNameTEId);
					Lib.hideSoftKeyboard(getActivity(), et);
					et = (EditText) parentView.findViewById(R.id.emailTEId);
					Lib.hideSoftKeyboard(getActivity(), et);
					et = (EditText) parentView.findViewById(R.id.telephoneTEId);
					Lib.hideSoftKeyboard(getActivity(), et);
					
					// Member and video sends go straight to the channel screen; events go through
					// sendCB, which decides between channel screen, reminder screen and sending.
					if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
						showSendByView();				
					} else if (sendType == Types.SendType.EVENT) {
						sendCB();
					}
				}
				return true;
	 	 	}
		});
		
		if (invitationItem != null) {
			EditText et;
			et = (EditText) parentView.findViewById(R.id.firstNameTEId);
			if (invitationItem.firstName != null) {
				et.setText(invitationItem.firstName);
			}
			et = (EditText) parentView.findViewById(R.id.lastNameTEId);
			if (invitationItem.lastName != null) {
				et.setText(invitationItem.lastName);
			}
			et = (EditText) parentView.findViewById(R.id.emailTEId);
			if (invitationItem.email != null) {
				et.setText(invitationItem.email);
			}
			et = (EditText) parentView.findViewById(R.id.telephoneTEId);
			if (invitationItem.telephone != null) {
				et.setText(invitationItem.telephone);
			}
			
			// Set the language to last selected, not the view's default value
			if (invitationItem.language != null) {
				Spinner spinner = (Spinner) parentView.findViewById(R.id.languageSId);
				@SuppressWarnings("unchecked")
				ArrayAdapter<String> adapter = (ArrayAdapter<String>) spinner.getAdapter();
				int spinnerPosition = adapter.getPosition(invitationItem.language);
				spinner.setSelection(spinnerPosition);
			}
		}
		
		// Detects the soft keyboard by comparing the root view height with the visible frame.
		final View activityRootView = parentView.findViewById(R.id.memberTemplateViewSubMainList2RL);
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
		    new ViewTreeObserver.OnGlobalLayoutListener() {
		        @Override
		        public void onGlobalLayout() {

		            Rect r = new Rect();
		            //r will be populated with the coordinates of your view that area still visible.
		            activityRootView.getWindowVisibleDisplayFrame(r);

		            int heightOrig = activityRootView.getRootView().getHeight();
		            // For instance a 1920-pixel root with a visible frame ending at 1100 gives
		            // 820, which passes the check below and counts as an open keyboard.
		            int keyboardHeight = heightOrig - r.bottom;
		            if (keyboardHeight > 50 && keyboardHeight < heightOrig) { // if more than 50 pixels, its probably a keyboard...
		            	// Runs on the first open and again whenever the measured height changes,
		            	// since prevKeyboardHeight records the last height handled.
		            	if (keyboardIsOpen == false || prevKeyboardHeight != keyboardHeight) {
		                    // Prefers the member-list overlay's toolbar when that overlay is
		                    // present, otherwise the main screen's toolbar.
		                    RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
		                    if (rl != null) {
		                    	rl.setVisibility(View.VISIBLE);
		                    } else {
		                    	rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
		                        if (rl != null) {
		                        	rl.setVisibility(View.VISIBLE);
		                        }
		                    }

		                    // The overlay's dialog buttons are hidden while the keyboard is up and
		                    // restored when it closes.
		                    LinearLayout btnsLL = (LinearLayout) parentView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
		                    if (btnsLL != null) {
		                    	btnsLL.setVisibility(View.INVISIBLE);
		                    }
		                    
		            		keyboardIsOpen = true;
		            		prevKeyboardHeight = keyboardHeight;
		            	}
		            } else {
		            	// Only acts on the change from open to closed, so repeated layouts with
		            	// the keyboard down do nothing.
		            	if (keyboardIsOpen) {
		                    RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberkeyboardToolbarSearchDialogRL);
		                    if (rl != null) {
		                    	rl.setVisibility(View.INVISIBLE);
		                    } else {
		                    	rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatekeyboardToolbarSearchRL);
		                        if (rl != null) {
		                        	rl.setVisibility(View.INVISIBLE);
		                        }
		                    }           		
		                    LinearLayout btnsLL = (LinearLayout) parentView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
		                    if (btnsLL != null) {
		                    	btnsLL.setVisibility(View.VISIBLE);
		                    }
		                    keyboardIsOpen = false;
		            	}
		            }
		        }
		 });
    }
    
    public List<String> getLanguages() {
    	
    	// Collects the "name" value of each language map in list order, skipping maps without one.
    	List<String> languageNames = new ArrayList<String>();
    	
    	for (HashMap<StringSerializable, StringSerializable> hm : languages) {
    		
    		for (StringSerializable key : hm.keySet()) {
    			
    			if (key.str.equals("name") == true) {
    				StringSerializable valueSerializable = hm.get(key);
    				languageNames.add(valueSerializable.str);
    			}
    		}
    	}
	
    	return languageNames;
    }
    
    public StringSerializable getLanguageDefault() {
    	
    	// Wraps the name taken from the DefaultLanguage argument; it can hold null when no name
    	// was supplied.
    	StringSerializable languageNameStr = new StringSerializable(defaultLanguage);
    	
    	return languageNameStr;
    }
    
    public String getAbbrForLanguage(String selectedLanguage) {
    	
    	// Returns the "abbr" of the language map whose "name" equals selectedLanguage, with later
    	// matches overwriting earlier ones. Example: [{name:"English", abbr:"en"}] and "English"
    	// give "en"; an unknown name gives "".
    	String language = "";
    	
    	for (HashMap<StringSerializable, StringSerializable> hm : languages) {
			
    		for (StringSerializable key : hm.keySet()) {
    			
    			if (key.str.equals("name") == true) {
    				StringSerializable valueSerializable = hm.get(key);
    				
    				if (valueSerializable.str.equals(selectedLanguage) == true) {
    					
    					for (StringSerializable key2 : hm.keySet()) {
    		    			
    		    			if (key2.str.equals("abbr") == true) {
    		    				StringSerializable valueSerializable2 = hm.get(key2);
    		    				language = valueSerializable2.str;
    		    			}
    		    		}
    				}
    			}
    		}
    	}
    	
    	return language;
    }
		
	//Unregister the message receivers.
	@Override
	public void onDestroyView() {
		// The three unregister calls below must mirror the three registrations in onCreateView, or
		// a receiver would keep calling into this fragment after its view is gone.
		super.onDestroyView();
		
		//DeRegister the receiver.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgReceive);
		//DeRegister the receiver.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgProgress);
		//DeRegister the receiver.
		LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(onMsgError);
	}

	@Override
	public void onBackPressed() {
		
		if (sendType == Types.SendType.MEMBER) {
			// When a web page fragment sits on top, back is handed to backBtnCB instead of
			// changing screens here.
			Fragment fragment = FragmentUtil.getTop();
			if (fragment instanceof WebPageView) {
				backBtnCB();
			} else if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
				// Steps back past the channel screen only if sendCB would have shown it, which is
				// when askForMethod returns a phone option.
				if (askForMethod() != Types.InvitationMethodSendTo.NONE && askForMethod() != Types.InvitationMethodSendTo.ONLY_EMAIL) {	
					showSendByView(); //Show the send by selection screen if a phone number is available.
				} else {
					showTemplatePreviewView(templateId); //Show the preview screen if only one send to option.
				}
			} else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {
				showNameView();
			} else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {
				// Restores the 35dp top margin and removes the preview layout, which lives outside
				// the shared container, just as the preview's Send button does.
				RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
				mMarginRl.setLayoutParams(paramsRl);
				RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
				if(rl != null){
					rl.removeAllViews();
					((RelativeLayout)rl.getParent()).removeView(rl);
				}
				// With exactly one template, showTemplateListView would jump straight back to this
				// preview, so back leaves the fragment instead.
				if (messageTemplates != null && messageTemplates.length() == 1) {
					backBtnCB();
				} else {
					showTemplateListView();
				}
			} else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT){
				showTemplatePreviewView(templateId);
			} else if (currentView == Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW){
				backBtnCB();
			} else {
				showTemplatePreviewView(templateId);
			}
		} else if (sendType == Types.SendType.VIDEO || sendType == Types.SendType.EVENT) {
			Fragment fragment = FragmentUtil.getTop();
			if (fragment instanceof WebPageView) {
				backBtnCB();
			} else if (currentView == Types.ShareViewType.SHARE_REMINDER_VIEW) {
				if (askForMethod() != Types.InvitationMethodSendTo.NONE && askForMethod() != Types.InvitationMethodSendTo.ONLY_EMAIL) {	
					showSendByView(); //Show the send by selection screen if a phone number is available.
				} else {
					showNameView();  //Show the Name view if only one send to option.
				}
			} else if (currentView == Types.ShareViewType.SHARE_SEND_BY_VIEW) {
				showNameView(); 
			} else {
				backBtnCB();
			}
		}
	}

	@Override
	/*reqCode: Intent type code
	resultCode: How the intent result finished. Completed, Error, and Whatnot
	data: the intent result data*/
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {

				//Set the telephone and email address fields to blank. Force the choice of options as necessary.
				EditText et;
				// Phone and email are cleared first so values from an earlier entry cannot mix
				// with the newly picked contact's choices.
				et = (EditText) parentView.findViewById(R.id.telephoneTEId);
				et.setText("");
				et = (EditText) parentView.findViewById(R.id.emailTEId);
				et.setText("");
				
				Person person = Lib.getPersonFromIntent(data, getActivity());
				
				// The phone dialog is shown first and its click handler chains to the email
				// dialog; a contact with no phones goes straight to the email dialog.
				if (person.telephones.size() > 0) {
					showTelephonesDialog(person);
				} else if (person.emails.size() > 0) {
					showEmailsDialog(person);
				}

				//Set the text boxes
				et = (EditText) parentView.findViewById(R.id.firstNameTEId);
				String firstName = person.getFirstName();
				if (firstName != null) {
					et.setText(firstName);
				} else {
					et.setText("");
				}
				
				et = (EditText) parentView.findViewById(R.id.lastNameTEId);
				String lastName = person.getLastName();
				if (lastName != null) {
					et.setText(lastName);
				} else {
					et.setText("");
				}
				break;	
			}
		}
	}
	
	//Show telephones.
	void showTelephonesDialog(final Person person) {

		telephoneStrings = new ArrayList<String>();
		List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		
		for (Telephone telephone : person.telephones) {
			// Each entry is the description and number joined by a space; the click handler takes
			// the text after the last space, so "Work 12345" fills in "12345".
			telephoneStrings.add(telephone.description+" "+telephone.number);
			if (index == 0) {
				isSets.add(true);
			} else {
				isSets.add(false);
			}
			index += 1;
		}
		
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dialog dialog;
				// Close the dialog.
				dialog = (Dialog) parent.getTag();
				dialog.dismiss();

				EditText et;
				et = (EditText) SendView.this.parentView.findViewById(R.id.telephoneTEId);
				String phoneWithDesc = telephoneStrings.get(position);
				String phoneWithOutDesc = phoneWithDesc.substring(phoneWithDesc.lastIndexOf(" ") + 1);
				et.setText(phoneWithOutDesc);
				// After a phone is picked, the contact's emails are offered next if it has any.
				if (person.emails.size() > 0) {
					showEmailsDialog(person);
				}
			}
		};
		
		Lib.ShowListDialog(getActivity(), getString(R.string.dialogChooseTelephoneLbl), telephoneStrings, onItemClickListener);
	}
	
	/**
	 * Shows a dialog listing the contact's email addresses and fills the email field with the
	 * chosen address.
	 */
	void showEmailsDialog(final Person person) {

		emailStrings = new ArrayList<String>();
		List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		
		for (Email email : person.emails) {
			// Entries are type and address joined by a space, read back the same way as phone
			// entries: the text after the last space becomes the address.
			emailStrings.add(email.type+" "+email.address);
			if (index == 0) {
				isSets.add(true);
			} else {
				isSets.add(false);
			}
			index += 1;
		}
		
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Dialog dialog;
				// Close the dialog.
				dialog = (Dialog) parent.getTag();
				dialog.dismiss();

				EditText et;
				et = (EditText) SendView.this.parentView.findViewById(R.id.emailTEId);
				String emailWithDesc = emailStrings.get(position);
				String emailWithOutDesc = emailWithDesc.substring(emailWithDesc.lastIndexOf(" ") + 1);
				et.setText(emailWithOutDesc);
			}
		};
		
		Lib.ShowListDialog(getActivity(), getString(R.string.dialogChooseEmailLbl), emailStrings, onItemClickListener);
	}
	
	//Error checking
	Boolean errorsExist(String firstName, String lastName, String eMail, String telephone) {

		Boolean retValue = false;
		String errorStr = "";
		
		if (firstName == null || firstName.length() == 0) {
			errorStr += getString(R.string.FIRST_NAME_LBL) + " " + getString(R.string.SEND_INVIATION_FIRST_NAME_REQUIRED) + " ";
			retValue = true;
		}
		
		if (firstName.length() > 16) {
			errorStr += getString(R.string.FIRST_NAME_LBL) +" " + getString(R.string.SEND_INVIATION_FIRST_NAME_TOO_LONG) + " ";
			retValue = true;			
		}

		if (lastName == null || lastName.length() == 0) {
			errorStr += getString(R.string.LAST_NAME_LBL) +" " +  getString(R.string.SEND_INVIATION_LAST_NAME_REQUIRED) + " ";
			retValue = true;			
		}
		
		if (lastName.length() > 16) {
			errorStr += getString(R.string.LAST_NAME_LBL) +" " + getString(R.string.SEND_INVIATION_LAST_NAME_TOO_LONG) + " ";
			retValue = true;			
		}

		// At least one of email or phone is needed; only the email gets further checks, the phone
		// is accepted as typed.
		if ((eMail != null && eMail.length() != 0) || (telephone != null && telephone.length() != 0)) {

			if (eMail.length() > 0) {
				
				if (eMail.length() > 128) {
					errorStr += getString(R.string.EMAIL_LBL) + " " + getString(R.string.SEND_INVIATION_EMAIL_TOO_LONG)+ " ";
					retValue = true;			
				}
				
				if (!Lib.IsEmailValid(eMail)) {
					errorStr += eMail + " " + getString(R.string.SEND_INVIATION_EMAIL_INVALID)+ " ";
					retValue = true;			
				}
	 		}

			if (telephone.length() > 0) {
	 		}
		} else {
			errorStr += getString(R.string.SEND_INVIATION_EMAIL_OR_PHONE_REQUIRED) + " ";
			retValue = true;
		}
		
		if (retValue) {
			Lib.ShowSimpleAlertDialog(this.getActivity(), getString(R.string.INVITE_MSG_ERROR_MSG), errorStr, getString(R.string.OK_LBL));
		}
		
		return retValue;
	}
	
	//Callback for closing the keyboard toolbar.
	public void keyboardToolbarEntryCloseCB(View view) {
		//hide the keyboard.
		if (fieldInFocus != null) {
			Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
		}
	}
	
	//Callback for cycling through the field. Cycle through fields and close the keyboard if the 
	//currently selected field is the last entry.
	public void keyboardToolbarEntryNextCB(View view) {

		Iterator<EditText> iter = fields.iterator();
		while (iter.hasNext()) {
			EditText et = iter.next();
			if (et == fieldInFocus) {
				if (iter.hasNext()) {
					EditText newEt = iter.next();
					newEt.requestFocus();
				} else {
					keyboardToolbarEntryCloseCB(null);
				}
				break;
			}
		}
	}

    /**
     * Sends the final request from the state gathered by the earlier screens, showing progress
     * until a reply or error broadcast removes it.
     */
    void sendInviteMsg() {
    	
    	ArrayList<MemberSendItem> membersPtr;
    	// The filtered list is used when search has run; only the event request below reads it.
    	if (filteredMembers == null) {
    		membersPtr = members;
    	} else {
    		membersPtr = filteredMembers; 
    	}
        	
		Types.InvitationMethodApps methodApp = Types.InvitationMethodApps.NONE;
		// WhatsApp choices go out as TEXT with the WhatsApp app flag. The method field itself is
		// overwritten, so later reads of method see TEXT.
		if (method == Types.InvitationMethodType.WHATSAPP){
			method = Types.InvitationMethodType.TEXT;
			methodApp = Types.InvitationMethodApps.WHATSAPP;
		} else if (method == Types.InvitationMethodType.WHATSAPPBOTH){
			method = Types.InvitationMethodType.TEXT;
			methodApp = Types.InvitationMethodApps.WHATSAPP;
    	}
		
		Lib.ShowProgress(getActivity());

    	if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
    		// Finds the first checked member in the full members list; -1 when none is checked,
    		// the case where invitationItem carries a typed recipient.
    		int memberId = -1;
    		for (int index = 0; index < members.size(); index++) {
    			MemberSendItem memberSendItem = members.get(index);
    			if (memberSendItem.checked) {
    				memberId = memberSendItem.memberId;
    				break;
    			}
    		}
    		
    		// The edited message is sent only when the user chose to save it; the flag is cleared
    		// afterwards so it does not carry into the next send.
    		if (mIsSaveForFuture) {
    			InviteMessage.send(invitationItem, memberId, reminderScheduleDateTime, method, methodApp, templateId, mCustomMsg);
    		} else {
    			InviteMessage.send(invitationItem, memberId, reminderScheduleDateTime, method, methodApp, templateId, null);
    		}
    		mIsSaveForFuture = false;
    	} else if (sendType == Types.SendType.EVENT) {
    		EventInviteMessage.send(eventId, invitationItem, membersPtr, reminderScheduleDateTime, method, methodApp);
    	} else if (sendType == Types.SendType.VIDEO) {
    	}
    	
	   	try {
     		Lib.hideSoftKeyboard(this.getActivity(), this.getActivity().getCurrentFocus());
     	} catch (Exception ex) {
     	}
    }
    
    /**
     * Shows the template list, or, when the list reply has not arrived yet, shows progress and
     * marks itself waiting for handleMsg to call it again.
     */
    void showTemplateListView () {
    	
        Button b3 = (Button)parentView.findViewById(R.id.ButtonSend);
    	b3.setVisibility(View.INVISIBLE);
    	
    	synchronized (templateListMsgPending) {
	    	    if (templateListMsgPending) {
				Lib.ShowProgress(getActivity());
				templateListMsgWaiting = true;
				return;
	    	    }
    	}
		
		templateListMsgWaiting = false;
		
		// messageTemplates is stored by the template-list reply before pending is cleared. A
		// single template skips the list and opens its preview directly.
		if (messageTemplates.length() == 1) {
			try {
				Lib.ShowProgress(getActivity());
				JSONObject messageTemplate = messageTemplates.getJSONObject(0);
				templateId = messageTemplate.getInt("TemplateId");
				showTemplatePreviewView(templateId);
			} catch (JSONException e) {
			}
	
		} else {
			currentView = Types.ShareViewType.SHARE_TEMPLATE_LIST_VIEW;
			RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
			if (rl != null) {
				rl.removeAllViews();
			}
		
			//Set the help info still used in the footer.
			Integer integer = null;
			if (sendType == Types.SendType.MEMBER) {
				integer = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_PREVIEW_LIST);
			} else if (sendType == Types.SendType.VIDEO) {
				integer = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_PREVIEW_LIST);
			} else if (sendType == Types.SendType.EVENT) {
				integer = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_PREVIEW_LIST);
			} 
			
			ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
			Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
			
			buttonHelp.setTag(integer);	
			buttonTouchHelp.setTag(integer);	
			//Set up the buttons back
			Button b = (Button)parentView.findViewById(R.id.memberTemplateButtonMainMenuSubMainList2);
			b.setText(getActivity().getString(R.string.BACK_LBL));
			
			final Button b1 = (Button)parentView.findViewById(R.id.ButtonSend);
		    b1.setVisibility(View.INVISIBLE);
	
		   	try {
		   		Lib.hideSoftKeyboard(getActivity(),getActivity().getCurrentFocus());
		   	} catch (Exception ex) {
		   	}
	
			LayoutInflater inflater = getActivity().getLayoutInflater();
			final View templateListView = inflater.inflate(R.layout.viewsendtemplatelist, null);
			
			// Spinners show display names; the default abbreviations are turned into names inside
			// initSpinner to pick the starting row.
			ArrayList<String> countries = getCountryNameList();
			initSpinner(templateListView, R.id.sendInvitationTemplateListCountrySpinner, countries, messageTemplatesDefaultCountry, messageTemplatesCountries);
			
			ArrayList<String> languages = getLanguageNameList(messageTemplatesDefaultCountry);
			initSpinner(templateListView, R.id.sendInvitationTemplateListLanguageSpinner, languages, messageTemplateDefaultLanguage, messageTemplatesLanguages);
	
			showOrHideSpinner(templateListView);
	
			// Runs when either spinner changes. It resolves the country abbreviation, rebuilds the
			// language spinner if the country changed, resolves the language abbreviation, then
			// reloads the templates for that pair into the list.
			AdapterView.OnItemSelectedListener countryLanguageSelectedListener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	
					Spinner countrySpinner = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner));
					Spinner languageSpinner = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner));
					
					String countryAbbr;
					if (messageTemplatesCountries != null) {
						String countryName = countrySpinner.getSelectedItem().toString();
						countryAbbr = messageTemplateValueToKey(messageTemplatesCountries, countryName);
					} else {
						countryAbbr = messageTemplatesDefaultCountry;
					}
					
					//Set up the new languages for the selected Country.
					if (parentView == countrySpinner && messageTemplatesLanguages != null) {
						ArrayList<String> languages = getLanguageNameList(countryAbbr);
						String currentLanguage = languageSpinner.getSelectedItem().toString();
						String newLanguage;
						// Keeps the current language if the new country offers it, else the
						// default language, else the first in the list, else an empty name.
						// Example: switching from a country with English and French to one with
						// only English while French is selected gives English.
						if (languages.contains(currentLanguage)) { 
							newLanguage = currentLanguage;
						} else {
							String defaultLanguageName = messageTemplateKeyToValue(messageTemplatesLanguages, messageTemplateDefaultLanguage);
							if (languages.contains(defaultLanguageName)) {
								newLanguage = defaultLanguageName;
							} else if (languages.size() > 0) {
								newLanguage = languages.get(0);
							} else {
								newLanguage = "";
							}
						}
						String newLanguageAbbr = messageTemplateValueToKey(messageTemplatesLanguages, newLanguage);
						initSpinner(templateListView, R.id.sendInvitationTemplateListLanguageSpinner, languages, newLanguageAbbr, messageTemplatesLanguages);
					}
					
					String languageAbbr;
					if (messageTemplatesLanguages != null) {
						String languageName = languageSpinner.getSelectedItem().toString();
						languageAbbr = messageTemplateValueToKey(messageTemplatesLanguages, languageName);
					} else {
						languageAbbr = messageTemplateDefaultLanguage;
					}
					
					messageTemplates = getMessageTemplatesForCountryLanguage(countryAbbr, languageAbbr);
					
					initMemberTemplateListAdapter();
				}
					
				@Override
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			};
	
			Spinner s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner));
			s.setOnItemSelectedListener(countryLanguageSelectedListener);

			Spinner s1 = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner));
			s1.setOnItemSelectedListener(countryLanguageSelectedListener);
			
			ScrollView sv = (ScrollView)parentView.findViewById(R.id.memberSendSV);
			// The list height is the window height minus twice the status bar, a 75dp header, the
			// info text height and 30dp. At a density of 3 that is, for instance, 1920 - 144 - 225
			// - 60 - 90 = 1401 pixels.
			int textHeight = Lib.getTextHeight(getActivity().getString(R.string.ADD_PROSPECT_SELECT_TEMPLATE_MSG), sv.getWidth(), 16.0f, font);
			int winHeight =  Lib.getHeight(Globals.currentActivity.getWindowManager().getDefaultDisplay());
			int statusBarHeight = Lib.getStatusBarHeight(Globals.currentActivity) *2;
			int secondStatusBarHeight = Lib.converDpToPixel(getActivity(), 75);
			int height = winHeight - statusBarHeight - secondStatusBarHeight - textHeight - Lib.converDpToPixel(getActivity(), 30);
	
			RelativeLayout rl1 = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
			RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
			rl1.addView(templateListView, paramsRL);
	
			TextView tv4 = (TextView)templateListView.findViewById(R.id.sendInvitationTemplateListInfoTV);
			 
			//Manually set the font.
			tv4.setTypeface(MemberListView.font, Typeface.BOLD);
			
			// Clears the subheader toolbar area so no earlier screen's controls remain above the
			// list.
			RelativeLayout toolbarRl = (RelativeLayout)parentView.findViewById(R.id.memberTemplatemembersubmain2RL);
			if(toolbarRl != null){
				toolbarRl.removeAllViews();
			}
			
			initMemberTemplateListAdapter();
		}
    }

    /**
     * Rebuilds the template list adapter from messageTemplates, adding a header item before the
     * first template of each category.
     */
    void initMemberTemplateListAdapter() {
		//Bind the list of templates to the adapter and bind the adapter to the listview.
		memberTemplateListAdapter = new SendViewTemplateListAdapter(this.getActivity(), this);
		
		int length = 0;
		if (messageTemplates != null) {
			length = messageTemplates.length();
		}
		
		List<String> categories = new ArrayList<String>();
		
		for (int i = 0; i < length; i++) {
			
			JSONObject object;
			try {
				object = messageTemplates.getJSONObject(i);
			} catch (JSONException ex) {
				// Malformed entries are skipped rather than ending the whole list.
				continue;
			}
			
			String category = null;
			
			try {
				category = object.getString("Category");
			} catch (JSONException ex) {
			}
			
			try {
				//Create category object for the category section.

				if (category != null && Lib.arrayContains(categories, category) == false) {
					// Header items carry only a Category key, which is how they differ from real
					// templates in the adapter.
					JSONObject categoryObj = new JSONObject();
					categoryObj.put("Category", category);
					memberTemplateListAdapter.add(categoryObj);
					categories.add(category);
				}

				memberTemplateListAdapter.add(object);
			} catch (JSONException ex) {
				continue;
			}
		}
		
		ListView lv = (ListView)parentView.findViewById(R.id.templateList);
		lv.setAdapter(memberTemplateListAdapter);
		memberTemplateListAdapter.notifyDataSetChanged();
    }
    
    /**
     * Fills the spinner with list and selects the entry whose display name matches value, an
     * abbreviation translated through defaultValues. With no match or null defaultValues, the
     * first row is selected; the last match wins if names repeat.
     */
    void initSpinner(final View parentView, int id, ArrayList<String> list, String value, JSONObject defaultValues) {
    	
    	//Get the default name
    	String name = messageTemplateKeyToValue(defaultValues, value);

    	//Set up the spinner
    	ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);	
		adapter.addAll(list);
		//Iterate through list and set the selection to value param if it exists.
		int position = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			String str = adapter.getItem(i);
			if (str.equals(name)) {
				position = i;
			}
		}
    	Spinner spinner = ((Spinner) parentView.findViewById(id));
		spinner.setAdapter(adapter);
		// Passing false selects the row without animation.
		spinner.setSelection(position, false);
    }
    
    /**
     * Hides missing country or language controls, then applies useCountryS and useLanguageS by
     * display name, defaulting to the first row when the name is absent.
     */
    void showOrHideSpinner(View templateListView) {
    	
    	Spinner s;
    	
    	//Hide the Country and Language Label and Spinner if none present.
		if (messageTemplatesCountries == null && messageTemplatesLanguages == null) {
	    	LinearLayout ll = (LinearLayout) templateListView.findViewById(R.id.sendInvitationTemplateListCountryLanguageLL);
	    	ll.setVisibility(View.GONE);
    	} else if (messageTemplatesLanguages == null) {
        	Spinner s1 = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner));
        	s1.setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)s1.getLayoutParams();
        	params.weight = 0;
        	s1.setLayoutParams(params);
    	} else if (messageTemplatesCountries == null) {
        	s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner));
        	s.setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)s.getLayoutParams();
        	params.weight = 0;
			s.setLayoutParams(params);
    	}
		
		// When both preset values are given, both spinners are preselected and the whole row is
		// collapsed to zero height, so the user cannot change them.
		if (useCountryS != null && useLanguageS != null) {
	    	// Set the countries if defined
	    	s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner));
	    	String str;
	    	int position = 0;
			for (int i = 0; i < s.getAdapter().getCount(); i++) {
				str = (String) s.getAdapter().getItem(i);
				if (str.equals(useCountryS)) {
					position = i;
				}
			}
			s.setSelection(position);
	    	
	    	// Set the languages if defined
	    	s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner));
	    	position = 0;
			for (int i = 0; i < s.getAdapter().getCount(); i++) {
				str = (String) s.getAdapter().getItem(i);
				if (str.equals(useLanguageS)) {
					position = i;
				}
			}
			s.setSelection(position);
			
	    	LinearLayout ll = (LinearLayout) templateListView.findViewById(R.id.sendInvitationTemplateListCountryLanguageLL);
	    	ll.setVisibility(View.INVISIBLE);
	    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)ll.getLayoutParams();
	    	params.height = 0;
	    	ll.setLayoutParams(params);
		} else if (useCountryS != null) {
	    	// Set the countries if defined
	    	s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListCountrySpinner));
	    	String str;
	    	int position = 0;
			for (int i = 0; i < s.getAdapter().getCount(); i++) {
				str = (String) s.getAdapter().getItem(i);
				if (str.equals(useCountryS)) {
					position = i;
				}
			}
			s.setSelection(position);
        	s.setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)s.getLayoutParams();
        	params.weight = 0;
			s.setLayoutParams(params);
		} else if (useLanguageS != null) {
	    	s = ((Spinner) templateListView.findViewById(R.id.sendInvitationTemplateListLanguageSpinner));
	    	String str;
	    	int position = 0;
			for (int i = 0; i < s.getAdapter().getCount(); i++) {
				str = (String) s.getAdapter().getItem(i);
				if (str.equals(useLanguageS)) {
					position = i;
				}
			}
			s.setSelection(position);
        	s.setVisibility(View.INVISIBLE);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)s.getLayoutParams();
        	params.weight = 0;
			s.setLayoutParams(params);
		}
    }

    // Show the editable text and email message fields.
	private void showPreviewEditView() {
		
		// Cleared on entry; the watcher sets it on any edit, and the reminder screen then asks
		// whether to save the edited message.
		mIsMsgChanged = false;

		currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_EDIT;
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl != null) {
			rl.removeAllViews();
		}
	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View previewEditView = inflater.inflate(R.layout.viewsend_preview_edit, null);
		LinearLayout.LayoutParams paramsRL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.addView(previewEditView, paramsRL);
		
		final EditText etTextMsg = (EditText)previewEditView.findViewById(R.id.et_text_message);
		final EditText etEmailSubject = (EditText)previewEditView.findViewById(R.id.et_email_subject);
		final EditText etEmailContent = (EditText)previewEditView.findViewById(R.id.et_email_content);
		
		TextWatcher msgChangedWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				mIsMsgChanged = true;
			}
		};
		
		if (mTextText != null) {
			// Fills the first-name placeholder from invitationItem, which showNameView's submit
			// sets before this screen can be reached.
			mTextText = mTextText.replace("@FIRST_NAME", invitationItem.firstName);
			etTextMsg.setText(mTextText);
		}

		if (mEmailText != null) {
			mEmailText = mEmailText.replace("@FIRST_NAME", invitationItem.firstName);
			etEmailContent.setText(mEmailText);
		}
		
		if (mEmailSubject != null) {			
			etEmailSubject.setText(mEmailSubject);
		}

		// The watchers are attached after setText, so filling the fields does not count as a user
		// change.
		etTextMsg.addTextChangedListener(msgChangedWatcher);
		etEmailSubject.addTextChangedListener(msgChangedWatcher);
		etEmailContent.addTextChangedListener(msgChangedWatcher);

		final Button b = (Button)parentView.findViewById(R.id.ButtonSend);
	  	b.setVisibility(View.VISIBLE);
	  	b.setOnTouchListener(new OnOneTouchListener() {

			@Override
			public boolean onOneTouchDown(View view, MotionEvent paramMotionEvent) {
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}

			// Removes the edit layout, captures the three texts into mCustomMsg, closes the
			// keyboard if the listener saw it open, then continues through sendCB.
			@Override
			public boolean onOneTouchUp(View paramView, MotionEvent paramMotionEvent) {
				b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				ScrollView scroll = (ScrollView)parentView.findViewById(R.id.memberTemplatePreviewEditViewScroll);
				if (scroll != null) {
					scroll.removeAllViews();
					((RelativeLayout)scroll.getParent()).removeView(scroll);
				}
				mCustomMsg = new CustomMsg();
				mCustomMsg.textMsg = etTextMsg.getText().toString();
				mCustomMsg.emailSubject = etEmailSubject.getText().toString();
				mCustomMsg.emailContent = etEmailContent.getText().toString();

				if (keyboardIsOpen) {
					Lib.toggleSoftKeyboard(getActivity());
				}
				sendCB();
				return true;
			}
		});
	}
    				
    /**
     * Shows the template preview and requests its HTML from the server; Send moves on to recipient
     * entry.
     */
    void showTemplatePreviewView(int templateId) {
		currentView = Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW;
		
		RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 35dp top margin is set here and again by each button handler and by onBackPressed,
		// so it stays the same when the preview is removed.
		paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
		mMarginRl.setLayoutParams(paramsRl);
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl != null) {
			rl.removeAllViews();
		}
		//Configure the send button to choose recipients.
		final Button b = (Button)parentView.findViewById(R.id.ButtonSend);
	  	b.setVisibility(View.VISIBLE);
	  	b.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent paramMotionEvent) {
					b.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
					return true;
				}

				@Override
				public boolean onOneTouchUp(View paramView, MotionEvent paramMotionEvent) {
					// The preview layout is added to memberSendSVParentRL rather than the shared
					// container, so it has to be removed from its own parent before the next
					// screen.
					RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
					mMarginRl.setLayoutParams(paramsRl);
					b.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
					RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
					if(rl != null){
						rl.removeAllViews();
						((RelativeLayout)rl.getParent()).removeView(rl);
					}
					//Go to the recipient entry
					showNameView();
					return true;
		 	 	}
		});
	  	
	  	mEditButton = (Button)parentView.findViewById(R.id.ButtonEdit);
	  	// The edit button is hidden here; its handler opens showPreviewEditView after removing the
	  	// preview.
	  	mEditButton.setVisibility(View.INVISIBLE);
	  	mEditButton.setOnTouchListener(new OnOneTouchListener() {
				@Override
				public boolean onOneTouchDown(View view, MotionEvent paramMotionEvent) {
					mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
					return true;
				}

				@Override
				public boolean onOneTouchUp(View paramView, MotionEvent paramMotionEvent) {
					RelativeLayout.LayoutParams paramsRl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					paramsRl.setMargins(0, Lib.convertDpToPixel(getActivity(), 35), 0, 0);
					mMarginRl.setLayoutParams(paramsRl);
					mEditButton.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
					RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.memberTemplatePreviewViewSubMainList2RL);
					if(rl != null){
						rl.removeAllViews();
						((RelativeLayout)rl.getParent()).removeView(rl);
					}
					//Edit the message
					showPreviewEditView();
					return true;
		 	 	}
		});
	  	
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View reminderView = inflater.inflate(R.layout.viewinvitationsendtemplatepreview, null);
		RelativeLayout rl1 = (RelativeLayout)parentView.findViewById(R.id.memberSendSVParentRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The inflated preview goes into memberSendSVParentRL with full size, outside the
		// container that the other screens clear.
		rl1.addView(reminderView, paramsRL);
		
	  	// The reply arrives through handleMsg, which shows the HTML and stores the SMS and email
	  	// texts for the edit screen.
	  	if (templateId != -1) {
		 	Lib.ShowProgress(getActivity());
		 	TemplatePreviewMessage.send(templateId, Globals.userId);
		}
    }
    /**
     * Fills the preview WebView with the template HTML, replacing the name placeholders when a
     * recipient is already known.
     */
    void displayTemplatePreviewHtml(String htmlStr) {

    	//Only display if still on the Template Preview View.
    	if (currentView == Types.ShareViewType.SHARE_TEMPLATE_PREVIEW_VIEW) {
    		InvitationItem localInvitationItem = null;
        	// The typed recipient wins; otherwise the first checked member supplies the names;
        	// with neither, the placeholders are left in the HTML.
        	if (invitationItem != null) {
    			localInvitationItem = new InvitationItem();
    			localInvitationItem.firstName = invitationItem.firstName;
    			localInvitationItem.lastName = invitationItem.lastName;
    		} else if (members != null) {
    			for (MemberSendItem memberSendItem : members) {
    				if (memberSendItem.checked == true) {
            			localInvitationItem = new InvitationItem();
            			localInvitationItem.firstName = memberSendItem.firstName;
            			localInvitationItem.lastName = memberSendItem.lastName;
            			break;
            		}
    			}
    		} 
        	if (localInvitationItem != null) {
    			htmlStr = htmlStr.replace("@FIRST_NAME", localInvitationItem.firstName);
    	    	htmlStr = htmlStr.replace("@LAST_NAME", localInvitationItem.lastName);
    		}
    		final WebView wv = (WebView) parentView.findViewById(R.id.templatePreviewWV);
    	    wv.requestFocusFromTouch();
    	    // Zoom controls are set only from API level 11, where setDisplayZoomControls exists.
    	    if (Build.VERSION.SDK_INT >= 11) {
    			wv.getSettings().setBuiltInZoomControls(true);
    			wv.getSettings().setDisplayZoomControls(false);
    	    }

    		// Returning false lets links load inside the WebView itself rather than in another
    		// app.
    		wv.setWebViewClient(new WebViewClient() {
    			@Override
    			public boolean shouldOverrideUrlLoading(WebView view, String url) {
    				return false;
    			}
    			@Override
    		    public void onPageFinished(WebView view, String url) {
    			}
    			@Override
    		    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    		    }
    		});
    		
    	    wv.getSettings().setJavaScriptEnabled(true);
    	    
    	    // Loaded with a null base URL and UTF-8 encoding from the string held in memory.
    	    wv.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);
		}
    }
    
    /**
     * Decides which channels the recipient supports, from the first checked member or, when none
     * is checked, from invitationItem. Callers show the channel screen only for BOTH or
     * ONLY_PHONE.
     */
    Types.InvitationMethodSendTo askForMethod() { 
    	
    	ArrayList<MemberSendItem> membersPtr;
    	if (filteredMembers == null) {
    		membersPtr = members;
    	} else {
    		membersPtr = filteredMembers; 
    	}
    	
    	//Only the first checked member decides the send to options.
    	int count = 0;
    	Types.InvitationMethodSendTo methodSendTo = Types.InvitationMethodSendTo.NONE;
    	
    	for (MemberSendItem memberSendItem : membersPtr) {
    		if (memberSendItem.checked) {
    			count += 1;
    			// Stops at the second checked member, so only the first one's contact details
    			// count.
    			if (count > 1) {
    				break;
    			}
    			
    	    	// Email plus phone gives BOTH; phone alone gives ONLY_PHONE only when WhatsApp is
    	    	// installed; email alone gives ONLY_EMAIL. A member with just a phone and no
    	    	// WhatsApp stays NONE.
    	    	if (memberSendItem.email != null && memberSendItem.email.length() > 0 && memberSendItem.telephone != null && memberSendItem.telephone.length() > 0) {
    	    		methodSendTo = Types.InvitationMethodSendTo.BOTH;
    	    	} else if (memberSendItem.telephone != null && memberSendItem.telephone.length() > 0 && WhatsAppUtil.exists(getContext())) {
    	    		methodSendTo = Types.InvitationMethodSendTo.ONLY_PHONE;
    	    	} else if (memberSendItem.email != null && memberSendItem.email.length() > 0) {
    	    		methodSendTo = Types.InvitationMethodSendTo.ONLY_EMAIL;
    	    	}
    		}
    	}
    	
    	// With no checked member, a typed recipient is judged the same way, except that every
    	// other case falls back to ONLY_EMAIL, even when invitationItem is null.
    	if (count == 0) {
	    	if (invitationItem != null && invitationItem.email != null && invitationItem.email.length() > 0 && invitationItem.telephone != null && invitationItem.telephone.length() > 0) {
	    		methodSendTo = Types.InvitationMethodSendTo.BOTH;
	    	} else if (invitationItem != null && invitationItem.telephone != null && invitationItem.telephone.length() > 0 && WhatsAppUtil.exists(getContext())) {
	    		methodSendTo = Types.InvitationMethodSendTo.ONLY_PHONE;
	    	} else {
	    		methodSendTo = Types.InvitationMethodSendTo.ONLY_EMAIL;
	    	}
    	}
    	
    	return methodSendTo;
    }
    
    //Ask for a reminder when no member or a single member without a reminder is selected.
    boolean askForReminder() {

    	ArrayList<MemberSendItem> membersPtr;
    	if (filteredMembers == null) {
    		membersPtr = members;
    	} else {
    		membersPtr = filteredMembers; 
    	}
    	   	
       	int count = 0;
       	boolean hasReminder = false;
       	for (MemberSendItem memberSendItem : membersPtr) {
       		if (memberSendItem.checked) {
       			count += 1;
       			if (count > 1) {
       				break;
       			}
       			
       			if (memberSendItem.reminderScheduleDateTime != null) {
       				hasReminder = true;
       			}
       		}
       	}
       	return (count == 0 || (count == 1 && !hasReminder));
    }

    /**
     * Decides the next step in a fixed order: channel screen if a phone option exists, else
     * reminder screen if a reminder can be asked, else send immediately.
     */
    void sendCB() {
    	RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
    	if (rl != null) {
    		rl.removeAllViews();
    	}
    	if (askForMethod() != Types.InvitationMethodSendTo.NONE && askForMethod() != Types.InvitationMethodSendTo.ONLY_EMAIL) {
    		showSendByView();
    	} else if (askForReminder()) {
    		showReminderView();
    	} else {
    		sendInviteMsg();
    	}
    }
    
    /**
     * Channel screen with text, email and WhatsApp toggles and a Send button that is visible only
     * while at least one toggle is enabled.
     */
    void showSendByView( ) {

    	currentView = Types.ShareViewType.SHARE_SEND_BY_VIEW;
    	RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl != null) {
	   		rl.removeAllViews();
		}
		//Hide the submenu button.
		Button selectMsgBtn = (Button)parentView.findViewById(R.id.ButtonSend);
		if (selectMsgBtn != null) {
			selectMsgBtn.setVisibility(View.INVISIBLE);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View sendByView = inflater.inflate(R.layout.viewsendby, null);
		RelativeLayout rl1 = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl1.addView(sendByView, paramsRL);
		
		//Set the help info still used in the footer.
		Integer integer = null;
		if (sendType == Types.SendType.MEMBER) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_METHOD);
		} else if (sendType == Types.SendType.VIDEO) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_METHOD);
		} else if (sendType == Types.SendType.EVENT) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_METHOD);
		} 
		
		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
		
		buttonHelp.setTag(integer);	
		buttonTouchHelp.setTag(integer);	

		// On Send, the enabled toggles are turned into a single method value, saved for next time,
		// and the flow continues to the reminder screen or sends.
		OnOneTouchListener methodListener =  new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent paramMotionEvent) {
				view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}

			@Override
			public boolean onOneTouchUp(View paramView, MotionEvent paramMotionEvent) {

				ImageView textIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn1);
				ImageView emailIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn2);
				ImageView whatsappIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn3);

				// Checked in this order: email and text give BOTH, email and WhatsApp give
				// WHATSAPPBOTH, then email, text and WhatsApp alone. If none is enabled, method
				// keeps its previous value.
				if ((Integer)emailIV.getTag() == 1 && (Integer)textIV.getTag() == 1) {
					method = Types.InvitationMethodType.BOTH;
				} else if ((Integer)emailIV.getTag() == 1 && (Integer)whatsappIV.getTag() == 1) {
					method = Types.InvitationMethodType.WHATSAPPBOTH;
				} else if ((Integer)emailIV.getTag() == 1) {
					method = Types.InvitationMethodType.EMAIL;
				} else if ((Integer)textIV.getTag() == 1) {
					method = Types.InvitationMethodType.TEXT;
				} else if ((Integer)whatsappIV.getTag() == 1) {
					method = Types.InvitationMethodType.WHATSAPP;
				}

				//Save the method for the next invitation.
				Globals.setInvitationSendByMethod(getContext(), method);

				if (askForReminder()) {
					showReminderView();					
				} else {
					sendInviteMsg(); //Reminder not selected.
				}
				return true;
			}
		};
		
		// Flips the tapped toggle between 1 and 2. Text and WhatsApp exclude each other: enabling
		// one disables the other. Email toggles independently.
		View.OnClickListener  toggleListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				
				ImageView textIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn1);
				ImageView emailIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn2);
				ImageView whatsappIV = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn3);
				Button btnSend = (Button)sendByView.findViewById(R.id.viewInvitationSendBySendMsg);

				
				if (v.getId() == R.id.viewInvitationSendByBtn1) {
				
					ImageView iv = (ImageView)v;
					if ((Integer)iv.getTag() == 2) {
						iv.setImageResource(R.drawable.icon_send_text_enabled);
						iv.setTag(1);
						whatsappIV.setTag(2);
						whatsappIV.setImageResource(R.drawable.icon_send_whatsapp_disabled);
					} else {
						iv.setTag(2);
						iv.setImageResource(R.drawable.icon_send_text_disabled);
					}
				} else if (v.getId() == R.id.viewInvitationSendByBtn2) {
				
					ImageView iv = (ImageView)v;
					if ((Integer)iv.getTag() == 2) {
						iv.setImageResource(R.drawable.icon_send_email_enabled);
						iv.setTag(1);
					} else {
						iv.setTag(2);
						iv.setImageResource(R.drawable.icon_send_email_disabled);
					}					
					
				} else if (v.getId() == R.id.viewInvitationSendByBtn3) {
				
					ImageView iv = (ImageView)v;
					if ((Integer)iv.getTag() == 2) {
						iv.setImageResource(R.drawable.icon_send_whatsapp_enabled);
						iv.setTag(1);
						textIV.setTag(2);
						textIV.setImageResource(R.drawable.icon_send_text_disabled);
					} else {
						iv.setTag(2);
						iv.setImageResource(R.drawable.icon_send_whatsapp_disabled);
					}
				} 
				
					if ((Integer)textIV.getTag() == 1 || (Integer)emailIV.getTag() == 1 || (Integer)whatsappIV.getTag() == 1) {
						btnSend.setVisibility(View.VISIBLE);	
					} else {
						btnSend.setVisibility(View.INVISIBLE);						
					}
			}
		};
		//Use the results of ask For Method to decide whether to show the email icon.
		Types.InvitationMethodSendTo invitationMethodSendTo = askForMethod();
		
		//Set up the text and email toggle buttons to reflect selections. Also set up touch responder.
		ImageView textBtn = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn1);
		// Starting states come from the Globals flags, so the previous invitation's channels are
		// preselected.
		if (Globals.isInvitationSendByMethodText) {
			textBtn.setTag(1);
			textBtn.setImageResource(R.drawable.icon_send_text_enabled);
		} else {
			textBtn.setTag(2);
			textBtn.setImageResource(R.drawable.icon_send_text_disabled);			
		}
		textBtn.setOnClickListener(toggleListener);

		ImageView emailBtn = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn2);
		if (Globals.isInvitationSendByMethodEmail) {
			emailBtn.setTag(1);
			emailBtn.setImageResource(R.drawable.icon_send_email_enabled);
		} else {
			emailBtn.setTag(2);
			emailBtn.setImageResource(R.drawable.icon_send_email_disabled);
		}
		emailBtn.setOnClickListener(toggleListener);
		// Email is hidden unless the recipient has an email, and a hidden toggle is forced to 2 so
		// it cannot count as selected.
		if (invitationMethodSendTo != Types.InvitationMethodSendTo.ONLY_EMAIL && invitationMethodSendTo != Types.InvitationMethodSendTo.BOTH) {
			emailBtn.setVisibility(View.GONE);
			emailBtn.setTag(2);
		}
		
		ImageView whatsAppBtn = (ImageView)sendByView.findViewById(R.id.viewInvitationSendByBtn3);
		if (Globals.isInvitationSendByMethodWhatsapp) {
			whatsAppBtn.setTag(1);
			whatsAppBtn.setImageResource(R.drawable.icon_send_whatsapp_enabled);
		} else {
			whatsAppBtn.setTag(2);
			whatsAppBtn.setImageResource(R.drawable.icon_send_whatsapp_disabled);			
		}
		whatsAppBtn.setOnClickListener(toggleListener);
		// WhatsApp is hidden and disabled when it is not installed, even if it was saved as the
		// previous choice.
		if (!WhatsAppUtil.exists(getContext())) {
			whatsAppBtn.setVisibility(View.GONE);
			whatsAppBtn.setTag(2);
		}
		
		Button btnSend = (Button)sendByView.findViewById(R.id.viewInvitationSendBySendMsg);
		btnSend.setOnTouchListener(methodListener);
		// Send starts visible only if a starting toggle is already enabled; the toggle listener
		// keeps this rule afterwards.
		if ((Integer)textBtn.getTag() == 1 || (Integer)emailBtn.getTag() == 1 || (Integer)whatsAppBtn.getTag() == 1) {
			btnSend.setVisibility(View.VISIBLE);						
		} else {
			btnSend.setVisibility(View.INVISIBLE);						
		}

		// Slides the screen in from the right over animationSpeed milliseconds.
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
		Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animationSpeed);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		sendByView.startAnimation(inFromRight);
	}
    
    //Reminder view allows the user to choose the Reminder Schedule Date Time from a set of buttons instead of having to set time, day.
    //assume there is a single chosen user
    void showReminderView( ) {

    	currentView = Types.ShareViewType.SHARE_REMINDER_VIEW;
    	RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		if (rl != null) {
	   		rl.removeAllViews();
		}
		
		//Hide the submenu button.
		Button selectMsgBtn = (Button)parentView.findViewById(R.id.ButtonSend);
		if (selectMsgBtn != null) {
			selectMsgBtn.setVisibility(View.INVISIBLE);
		}
		LayoutInflater inflater = getActivity().getLayoutInflater();
		final View reminderView = inflater.inflate(R.layout.viewsendreminder, null);
		RelativeLayout rl1 = (RelativeLayout)parentView.findViewById(R.id.sendInvitationNameRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		rl1.addView(reminderView, paramsRL);
		
		//Set the help info still used in the footer.
		Integer integer = null;
		if (sendType == Types.SendType.MEMBER) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_INVITATION_REMINDER);
		} else if (sendType == Types.SendType.VIDEO) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_VIDEO_SHARE_REMINDER);
		} else if (sendType == Types.SendType.EVENT) {
			integer = getActivity().getResources().getInteger(R.integer.HELP_EVENT_SHARE_REMINDER);
		} 
		
		ImageView buttonHelp = (ImageView) parentView.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView.findViewById(R.id.ButtonTouchHelp);
		
		buttonHelp.setTag(integer);	
		buttonTouchHelp.setTag(integer);	
		
		//Get the name of the member on the adaptor.
		ArrayList<MemberSendItem> membersPtr;
		String firstName = ""; String lastName = "";
    	if (filteredMembers == null) {
    		membersPtr = members;
    	} else {
    		membersPtr = filteredMembers; 
    	}
        	
		// The title names the typed recipient, else the first checked member, else leaves both
		// names empty.
		if(invitationItem != null){
			firstName = invitationItem.firstName; 
			lastName = invitationItem.lastName; 
		}else if (membersPtr != null) {
			for (MemberSendItem memberSendItem : membersPtr) {
				if (memberSendItem.checked) {
					firstName = memberSendItem.firstName; 
					lastName = memberSendItem.lastName; 
					break;
				}
			}
		}
		
		final String title = getActivity().getString(R.string.REMINDER_CHOICE_TITLE) + " " + firstName + " " + lastName + "?";
		TextView tv2 = (TextView)reminderView.findViewById(R.id.viewInvitationReminderTV);
		tv2.setText(title);
		
		//Manually set the font.
		tv2.setTypeface(font, Typeface.BOLD);

		//Define the button callback.
		final OnOneTouchListener choiceBtnListener =  new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent paramMotionEvent) {
				view.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}
			
			@Override
			public boolean onOneTouchUp(View view, MotionEvent paramMotionEvent) {

				view.setBackgroundResource(R.drawable.sendview_share_bckg);
				// A positive day count schedules the reminder that many days from now at the
				// current time of day, so 3 chosen on the 10th gives the 13th; zero or less means
				// no reminder.
				int reminderDays = (Integer)view.getTag();
				if (reminderDays > 0) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_MONTH, (reminderDays));
					reminderScheduleDateTime = cal;
				} else {
					reminderScheduleDateTime = null; //No reminder.
				}
				// After an edit the user is asked whether to keep the edited message; both answers
				// send, and only Yes sets mIsSaveForFuture so sendInviteMsg includes mCustomMsg.
				if (mIsMsgChanged) {
					Lib.ShowAlertDialog(null,
							getActivity(),
							"Invitation has been sent",
							"Do you want to save\nfor future use?",
							getString(R.string.YES_LBL),
							getString(R.string.NO_LBL),
							new OnOneClickListener() {
								@Override
								public void onOneClick(View v) {
									//Yes
									mIsSaveForFuture = true;
									Dialog dialog = (Dialog)v.getTag();
									dialog.cancel();
									sendInviteMsg();
								}
							},
							new OnOneClickListener() {
								@Override
								public void onOneClick(View v) {
									//No
									mIsSaveForFuture = false;
									Dialog dialog = (Dialog)v.getTag();
									dialog.cancel();
									sendInviteMsg();
								}
							},
							false);
				} else {
					sendInviteMsg();
				}
				return true;
	 	 	}
		};

		//Set the button text, tag and callback.
		Button choice1Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn1);
		choice1Btn.setText(Globals.reminderButtonChoices.get(0));
		choice1Btn.setTag(Globals.reminderButtonToDays.get(0));
		choice1Btn.setOnTouchListener(choiceBtnListener);

		Button choice2Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn2);
		choice2Btn.setText(Globals.reminderButtonChoices.get(1));
		choice2Btn.setTag(Globals.reminderButtonToDays.get(1));
		choice2Btn.setOnTouchListener(choiceBtnListener);
		
		Button choice3Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn3);
		choice3Btn.setText(Globals.reminderButtonChoices.get(2));
		choice3Btn.setTag(Globals.reminderButtonToDays.get(2));
		choice3Btn.setOnTouchListener(choiceBtnListener);
				
		Button choice4Btn = (Button)reminderView.findViewById(R.id.viewInvitationReminderBtn4);
		choice4Btn.setText(Globals.reminderButtonChoices.get(3));
		choice4Btn.setTag(Globals.reminderButtonToDays.get(3));
		choice4Btn.setOnTouchListener(choiceBtnListener);
		
		Animation inFromRight = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, +1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(animationSpeed);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		reminderView.startAnimation(inFromRight);
	}

	/**
	 * Pops this fragment, and exactly one more when extraCloseView is positive, whatever its
	 * value.
	 */
	void closeView() {
		FragmentUtil.remove();
		
		if (extraCloseView > 0) {
			FragmentUtil.remove();
		}
	}
	
	/**
	 * Shows the member list as an overlay in viewsendTopRL, stretched to the display height and
	 * brought to the front. Each close path detaches it again and sets that container's height
	 * back to 0.
	 */
	void showMemberList() {
		
		//Build up the member list.
		RelativeLayout rl = (RelativeLayout)parentView.findViewById(R.id.viewsendTopRL);
		Display display = Globals.currentActivity.getWindowManager().getDefaultDisplay();
		rl.getLayoutParams().height = Lib.getHeight(display);
		rl.bringToFront();
		memberListView = getActivity().getLayoutInflater().inflate(R.layout.listdialog_nobtn, null);
		
		Button b =(Button) memberListView.findViewById(R.id.radioListCloseBtn);
		// Member and video lists get a close button; for events the close button is shrunk to zero
		// size and the dialog buttons below the list are used instead.
		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			b.setOnClickListener(new OnOneClickListener() {
				@Override
				public void onOneClick(View button) {
					RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.viewsendTopRL);
					rl.removeView(memberListView);  
					rl.getLayoutParams().height = 0;
					rl.requestLayout();
				}
			});
		} else {
			b.getLayoutParams().height = 0;
			b.getLayoutParams().width = 0;
		}
		
		b =(Button) memberListView.findViewById(R.id.radioListDialogB2);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.viewsendTopRL);
				rl.removeView(memberListView);  
				rl.getLayoutParams().height = 0;
				rl.requestLayout();				
			}
		});

		LinearLayout btnsLL = (LinearLayout) memberListView.findViewById(R.id.sendViewMemberListDialogBtnsLL);
		
		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			//No dialog buttons for members and videos.
			btnsLL.getLayoutParams().height = 0;
			btnsLL.getLayoutParams().width = 0;
		} else {
			//Leave room for the dialog buttons below the list.
			ListView lv = (ListView) memberListView.findViewById(R.id.memberList);
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)lv.getLayoutParams();
			// For events the list gets a 50dp bottom margin to leave room for the dialog buttons.
			params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, Lib.convertDpToPixel(getActivity(), 50));
			lv.setLayoutParams(params);
		}

		//Send to the selected members.
		Button b1 = (Button) memberListView.findViewById(R.id.radioListDialogB1);
		b1.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				// Continues through sendCB, then removes the overlay 250ms later so the next
				// screen is already drawn behind it.
				sendCB();
				//Delaying the removal of the view will prevents the display of an artifact in the background.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
				  public void run() {
						RelativeLayout rl = (RelativeLayout) parentView.findViewById(R.id.viewsendTopRL);
						rl.removeView(memberListView);  
						rl.getLayoutParams().height = 0;
						rl.requestLayout();				
				  }
				}, 250);//Delay 0.25 seconds
			};
		});
		
		b = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarLeftEntryB);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {
				// Clearing the search makes filteredMembers a full copy of members rather than
				// null, so later reads still go through the filtered list.
				filteredMembers = new ArrayList<MemberSendItem>(members);
				EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
				Lib.hideSoftKeyboard(getActivity(), et);
				et.setText(""); 
				memberMemberListAdapter.clear();
				for (int i = 0; i < members.size(); i++) {
					memberMemberListAdapter.add(members.get(i));
				}
				memberMemberListAdapter.notifyDataSetChanged();
			}
		});

		b = (Button) memberListView.findViewById(R.id.sendListDialogkeyboardToolbarRightEntryB);
		b.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View button) {

				filteredMembers = new ArrayList<MemberSendItem>();
				
				EditText et = (EditText) memberListView.findViewById(R.id.sendListDialogSearchListET);
				String searchStr = et.getText().toString();
				
				// Matches the search text case-insensitively anywhere in "first last"; for example
				// "ann" matches "Joanne Smith". A missing first name gives " last", and an empty
				// search matches everyone.
				for (int i = 0; i < members.size(); i++) {
					MemberSendItem memberSendItem = members.get(i);
					String name = "";
					if (memberSendItem.firstName != null) {
						name = memberSendItem.firstName;
					}
					if (memberSendItem.lastName != null) {
						name += " "+memberSendItem.lastName;
					}
					if (name.toLowerCase().contains(searchStr.toLowerCase())) {
						filteredMembers.add(memberSendItem);
					}
				}
				
				memberMemberListAdapter.clear();
				for (int i = 0; i < filteredMembers.size(); i++) {
					memberMemberListAdapter.add(filteredMembers.get(i));
				}
				memberMemberListAdapter.notifyDataSetChanged();
				
				Lib.hideSoftKeyboard(getActivity(), et);
			}
		});

		TextView tv = (TextView) memberListView.findViewById(R.id.radioListDialogTitleTV);
		tv.setText(getActivity().getString(R.string.VIEW_MEMBER_LBL));  //All kinds of Member list
		
		//Manually set the font.
		tv.setTypeface(font, Typeface.NORMAL);
		tv.setTextSize(18.0f);
		tv.setTextColor(getResources().getColor(R.color.appDialogColorTextColor));

		// Members and videos have no select-all; for events the checkbox checks or unchecks only
		// members that are not yet invited.
		if (sendType == Types.SendType.MEMBER || sendType == Types.SendType.VIDEO) {
			CheckBox cb = (CheckBox) memberListView.findViewById(R.id.sendListDialogSearchListCB);
			cb.getLayoutParams().width = 0;
			TextView tv1 = (TextView) memberListView.findViewById(R.id.sendListDialogSearchListTV);
			tv1.getLayoutParams().width = 0;
		} else if (sendType == Types.SendType.EVENT) {
			CheckBox cb = (CheckBox) memberListView.findViewById(R.id.sendListDialogSearchListCB);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					
					ArrayList<MemberSendItem> membersPtr;
					if (filteredMembers == null) {
						membersPtr = members;
					} else {
						membersPtr = filteredMembers;
					}
					
					for (MemberSendItem memberSendItem : membersPtr) {
						if (memberSendItem.attending == Types.EventAttendingType.NOTINVITED) {
							memberSendItem.checked = isChecked;
						}
					}
					memberMemberListAdapter.notifyDataSetChanged();
				}
			});
		}
		
		//Bind the list of members to the adapter and bind the adapter to the listview.
		memberMemberListAdapter = new SendViewMemberListAdapter(this.getActivity(), this);
		for (int i = 0; i < members.size(); i++) {
			memberMemberListAdapter.add(members.get(i));
		}
			
		ListView lv = (ListView)memberListView.findViewById(R.id.memberList);
		lv.setScrollingCacheEnabled(false);
		lv.setAdapter(memberMemberListAdapter);
		memberMemberListAdapter.notifyDataSetChanged();

		rl.addView(memberListView);
	}
	
    /**
     * Set by the edit screen's text watcher and read by the reminder buttons to decide whether to
     * ask about saving.
     */
    private boolean mIsMsgChanged = false;
    /**
     * Set by the save question's Yes answer and cleared by sendInviteMsg after each send.
     */
    private boolean mIsSaveForFuture = false;
    
    /**
     * Reacts only to the seven message types this view requests: it removes progress and passes
     * the parsed JSON to handleMsg. Type 39 only removes progress; all other types are ignored.
     */
    private BroadcastReceiver onMsgReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contet, Intent intent) {
    		final int msgType = intent.getIntExtra("msgType", -1);    	
    		if( msgType == 44 ||
    			msgType == 5 ||
     			msgType == 37 ||
     			msgType == 38 ||
     			msgType == 33 ||
     			msgType == 32 ||
     			msgType == 45) {
	    		// Any exception in parsing or handling is swallowed, so a bad reply leaves the
	    		// screen as it was.
	    		try {
	    			Lib.RemoveProgress();                   //Remove the progress fragment.
			    	final String jsonStr =  intent.getStringExtra("msgMsg");   //Get the JSON data.
			    	if (jsonStr != null) {
		  		  	final JSONObject jsonObj = new JSONObject(jsonStr);
		            SendView.this.handleMsg(msgType, jsonObj);
			    	}
	    		} catch (Exception ex) {
	    		}
    		} else if (msgType == 39) {
    			Lib.RemoveProgress();
    		}
		}
	};

	/**
	 * For the same seven types, shows the first retry progress view when asked for it and the
	 * second otherwise, which is also the default when no progress type is given.
	 */
	private BroadcastReceiver onMsgProgress = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contet, Intent intent) {
    		final int msgType = intent.getIntExtra("msgType", -1);
    		try {
	    		if( msgType == 44 ||
	    			msgType == 5 ||
	        		msgType == 37 ||
	        		msgType == 38 ||
	        		msgType == 33 ||	
	        		msgType == 32 ||
	        		msgType == 45) {
	    			final int msgProgressType = intent.getIntExtra("msgProgressType", Types.ProgressViewType.PROGRESS_RETRY2.getValue());
	    			Types.ProgressViewType progressType = Types.ProgressViewType.of(msgProgressType);
	    			if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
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
	 * For the same seven types, shows the error dialog when the activity is visible; otherwise it
	 * sets the inherited pendingPop flag instead.
	 */
	private BroadcastReceiver onMsgError = new BroadcastReceiver() {
		@Override
		public void onReceive(Context contet, Intent intent) {
    		final int msgType = intent.getIntExtra("msgType", -1);
    		try {
	    		if(	msgType == 44 ||
	    			msgType == 5 ||
	        		msgType == 37 ||
	        		msgType == 38 ||
	        		msgType == 33 ||	
	        		msgType == 32 ||
	        		msgType == 45) {
	    			//Handle Error when network issue Remove progress view if visible.
	    			if (NmApplication.isActivityVisible()) {
						Lib.RemoveProgress();
		    			Lib.ShowErrorAlertDialog(null, false);
	    			} else {
	    				pendingPop = true;
	    			}
	    		}
    		} catch (Exception ex) {
    		}
		}
	};
	
    @SuppressWarnings("deprecation")
	private void handleMsg(final int msgType, final JSONObject responseObj)	{
		 
		if (responseObj == null) {
	    	return;
		}
	 
		int status = 0;
		
		try {
			status = responseObj.getInt("Status");
		} catch (JSONException ex) {
			Lib.ShowSimpleAlertDialog(getActivity(), 
					getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), 
					getActivity().getString(R.string.NETWORK_ERROR_MSG), 
					getActivity().getString(R.string.OK_LBL));
	    	return;
		}
		
		String text = null;
		try {
			text = responseObj.getString("Text");
		} catch (JSONException ex) {
		}
		
		if (status != 1) {
			String msgStr;
			if (text != null) {
				msgStr = text;
			} else {
				msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
			}
			Lib.ShowSimpleAlertDialog(getActivity(), getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG), msgStr, getActivity().getString(R.string.OK_LBL));
			// For the three send-reply types a failure also closes the view, so the user is not
			// left on a screen whose request failed.
			if (msgType == 5 ||
	   			msgType == 32 ||
	   			msgType == 38) {
				closeView();
			}
		} else if (msgType == 44) {
			//Template list.
			Object obj;
			try {
				obj = responseObj.get("Templates");
				
				// Templates is either a flat array, which clears all country and language data, or
				// an object with Messages, Countries, Languages, defaults and DefaultMessages,
				// from which the default country and language slice is chosen.
				if (obj instanceof JSONArray) {
					
					messageTemplates = responseObj.getJSONArray("Templates");
					messageTemplatesObj = null;
					messageTemplatesCountries = null;
					messageTemplatesLanguages = null;
					messageTemplatesDefaultCountry = null;
					messageTemplateDefaultLanguage = null;
					messageTemplatesDefaults = null;
				} else if( obj instanceof JSONObject) {
					JSONObject jsonObject = responseObj.getJSONObject("Templates");
					messageTemplatesObj = jsonObject.getJSONObject("Messages");
					messageTemplatesCountries = jsonObject.getJSONObject("Countries");
					messageTemplatesLanguages = jsonObject.getJSONObject("Languages");
					messageTemplatesDefaultCountry = jsonObject.getString("DefaultCountry");
					messageTemplateDefaultLanguage = jsonObject.getString("DefaultLanguage");
					messageTemplatesDefaults = jsonObject.getJSONObject("DefaultMessages");
					messageTemplates = getMessageTemplatesForCountryLanguage(messageTemplatesDefaultCountry, messageTemplateDefaultLanguage);
				}
			} catch (JSONException ex) {
				return;
			}
			
			// Pending is cleared only after templates are stored, then the list is shown if
			// showTemplateListView already ran and is waiting.
			synchronized (templateListMsgPending) {
				templateListMsgPending = false;
			}
			if (templateListMsgWaiting) {
				showTemplateListView();
			}
		} else if (msgType == 5 ||
					msgType == 32 ||
					msgType == 38) {
			//Handle Sms array
			if (!responseObj.isNull("Sms")) {
				try {
					// A WhatsApp reply opens WhatsApp with the first SMS entry's text and numbers;
					// any other reply hands the whole array, the first-time message and Text to
					// SendSmsTask. The view closes in both cases.
					if (!responseObj.isNull("MethodApp") && responseObj.getInt("MethodApp") == Types.InvitationMethodApps.WHATSAPP.getValue()){
						JSONArray array =  responseObj.getJSONArray("Sms");
						if (array.length() > 0) {
							JSONObject smsObj = array.getJSONObject(0);
							String smsText = smsObj.getString("SmsText");
							String phoneNumber = smsObj.getString("SmsPhoneNumbers");
							WhatsAppUtil.sendMessage(Globals.currentActivity, smsText, phoneNumber);
						} 
					} else {
						JSONArray array =  responseObj.getJSONArray("Sms");
						String firstTimeMsg = responseObj.getString("SmsFirstTimeMsg");
						new SendSmsTask(Globals.currentActivity, array, firstTimeMsg, text).execute();
					}
				} catch (JSONException ex) { 
				}
			}
			closeView();			
		} else if (msgType == 37) {
			
			// Rebuilds members from the server list, fills only the fields present in each row,
			// sorts with MemberItemComparator and shows the overlay. On a JSON error, rows read so
			// far are kept.
			members = new ArrayList<MemberSendItem>();
			
			//Fill in members and show member list.
	        try {
				
				JSONObject obj = responseObj.getJSONObject("Video");
				JSONArray array = obj.getJSONArray("Members");
						
				for (int i = 0; i < array.length(); i++) {
							
					JSONObject row = array.getJSONObject(i);
					
					MemberSendItem memberItem = new MemberSendItem();
							
					if (!row.isNull("Role")) {
						memberItem.role = row.getInt("Role");						
					}
					
					if (!row.isNull("FirstName")) {
						memberItem.firstName = row.getString("FirstName");						
					}
					
					if (!row.isNull("LastName")) {
						memberItem.lastName = row.getString("LastName");						
					}
					
					if (!row.isNull("Email")) {
						memberItem.email = row.getString("Email");						
					}
					
					if (!row.isNull("Telephone")) {
						memberItem.telephone = row.getString("Telephone");						
					}
							
					if (!row.isNull("ReminderScheduleDateTime")) {
						memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("ReminderScheduleDateTime")));						
					}
							
					// MemberId arrives as a string and is parsed to an int.
					memberItem.memberId = Integer.parseInt(row.getString("MemberId"));
	                
					members.add(memberItem);
				}
	        } catch (JSONException ex) {
	            
	        }
	        
	        Collections.sort(members, new MemberItemComparator());
	        
	        showMemberList();
		} else if (msgType == 33) {
			
			members = new ArrayList<MemberSendItem>();
			
			//Fill in members and show member list.
	        try {
				
				JSONObject obj = responseObj.getJSONObject("Event");
				JSONArray array = obj.getJSONArray("Members");
						
				for (int i = 0; i < array.length(); i++) {
							
					JSONObject row = array.getJSONObject(i);
					
					MemberSendItem memberItem = new MemberSendItem();

					if (!row.isNull("Role")) {
						memberItem.role = row.getInt("Role");						
					}
					
					if (!row.isNull("FirstName")) {
						memberItem.firstName = row.getString("FirstName");						
					}
					
					if (!row.isNull("LastName")) {
						memberItem.lastName = row.getString("LastName");						
					}
							
					if (!row.isNull("Email")) {
						memberItem.email = row.getString("Email");						
					}
					
					if (!row.isNull("Telephone")) {
						memberItem.telephone = row.getString("Telephone");						
					}
					
					// A missing Attending value counts as NOTINVITED, which makes the row eligible
					// for the event select-all checkbox.
					if (!row.isNull("Attending")) {
						memberItem.attending = Types.EventAttendingType.of(row.getInt("Attending"));						
					} else {
						memberItem.attending = Types.EventAttendingType.NOTINVITED;								
					}
							
					if (!row.isNull("ReminderScheduleDateTime")) {
						memberItem.reminderScheduleDateTime = Lib.StringToDate(Lib.DateTimeStringToLocalPrintable(row.getString("ReminderScheduleDateTime")));						
					}
							
					memberItem.memberId = Integer.parseInt(row.getString("MemberId"));
	                
					members.add(memberItem);
				}
	        } catch (JSONException ex) {
	        }
	        
	        Collections.sort(members, new MemberItemComparator());
	        
	        showMemberList();
	    } else if (msgType == 45) {

			// The Html field goes to the preview WebView; the SMS and email fields are stored for
			// the edit screen, which fills its fields from them.
			try {
				JSONObject row = responseObj.getJSONObject("Template");

				//Set the views using the template data.
				if (row != null) {
					
					//Set the screen text fields.
					
					if (!row.isNull("Html")) {
						
					    String htmlStr = row.getString("Html");
						displayTemplatePreviewHtml(htmlStr);
					}
					
					if (!row.isNull("SMS_TEXT")) {
						mTextText = row.getString("SMS_TEXT");
					}
					
					if (!row.isNull("EMAIL_SUBJECT")) {
						mEmailSubject = row.getString("EMAIL_SUBJECT");
					}
					
					if (!row.isNull("EMAIL_TEXT")) {
						mEmailText = row.getString("EMAIL_TEXT");
					}
				}
			} catch (JSONException ex) {
			}
		}
	}
    
    //Returns the JSON array for the message templates for a given Country and Language. If
    //no templates exist, returns defaults if described, otherwise returns an empty array.
	JSONArray getMessageTemplatesForCountryLanguage(String countryAbbr, String languageAbbr) {
		
		try {
			JSONObject countryObj = messageTemplatesObj.getJSONObject(countryAbbr);
			if (countryObj != null) {
				JSONArray languageArray = countryObj.getJSONArray(languageAbbr);
				if (languageArray != null) {
					if (languageArray.length() != 0) {
						// Returns a copy made from the JSON text, so later changes to
						// messageTemplates do not reach messageTemplatesObj.
						return new JSONArray(languageArray.toString());
					} else if (messageTemplatesDefaults != null) {
						languageArray = messageTemplatesDefaults.getJSONArray(languageAbbr);
						if (languageArray != null) {
							return new JSONArray(languageArray.toString());
						} else
							return new JSONArray();
					} else
						return new JSONArray();
				}
				else
					return new JSONArray();			}
		} catch (JSONException ex) {
			return new JSONArray();
		}
		return new JSONArray();
	}
	
	/**
	 * Looks up a display name by abbreviation, returning "" for a null object or a missing key.
	 * Example: Countries {"us":"United States"} and "us" give "United States".
	 */
	String messageTemplateKeyToValue(JSONObject jsonObject, String key) {
		if (jsonObject != null) {
			try {
				String string = jsonObject.getString(key);
				if (string != null) {
					return string;
				}
			} catch (JSONException ex) {
				return "";
			}
		}
		return "";
	}
	
	/**
	 * Reverse lookup: the first key whose string value equals valueArg, or "" when nothing matches
	 * or jsonObject is null.
	 */
	String messageTemplateValueToKey(JSONObject jsonObject, String valueArg) {
		if (jsonObject != null) {
			String value;
			String key;
			for (@SuppressWarnings("unchecked")
			Iterator<String> iter = jsonObject.keys(); iter.hasNext();) {
				key = iter.next();
				try {
					value = (String)jsonObject.get(key);
					if (value.equals(valueArg)) {
						return key;
					}
				} catch (JSONException ex) {
				}
			}
		}
		return "";
	}
	
	/**
	 * Display names of every country in Messages that also has an entry in Countries, sorted
	 * alphabetically; countries without a name are left out.
	 */
	ArrayList<String> getCountryNameList() {
		ArrayList<String> list = new ArrayList<String>();
		String countryAbbr;
		if (messageTemplatesObj != null) {
			for (@SuppressWarnings("unchecked")
			Iterator<String> iter = messageTemplatesObj.keys(); iter.hasNext();) {
				countryAbbr = iter.next();
				if (messageTemplatesCountries != null) {
					try {
						String countryName = messageTemplatesCountries.getString(countryAbbr);
						list.add(countryName);
					} catch (JSONException ex) {
					}
				}
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Country abbreviations from Messages, sorted, with no name lookup.
	 */
	ArrayList<String> getCountryAbbrList() {
		ArrayList<String> list = new ArrayList<String>();
		String countryAbbr = null;
		if (messageTemplatesObj != null) {
			for (@SuppressWarnings("unchecked")
			Iterator<String> iter = messageTemplatesObj.keys(); iter.hasNext();) {
				countryAbbr = iter.next();
				list.add(countryAbbr);
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Display names of the languages listed under the given country, sorted; an unknown country or
	 * a language without a name adds nothing.
	 */
	ArrayList<String> getLanguageNameList(String countryAbbr) {
		
		ArrayList<String> list = new ArrayList<String>();
		String languageAbbr;
		if (messageTemplatesObj != null) {
			try {
				JSONObject countries = messageTemplatesObj.getJSONObject(countryAbbr);
				if (countries != null) {
					for (@SuppressWarnings("unchecked")
					Iterator<String> iter = countries.keys(); iter.hasNext();) {
						languageAbbr = iter.next();
						if (messageTemplatesLanguages != null) {
							try {
								String languageName = messageTemplatesLanguages.getString(languageAbbr);
								list.add(languageName);
							} catch (JSONException ex) {
							}
						}
					}
				}
			} catch (JSONException ex) {
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Language abbreviations under the given country, sorted; an unknown country gives an empty
	 * list.
	 */
	ArrayList<String> getLanguageAbbrList(String countryAbbr) {
		
		ArrayList<String> list = new ArrayList<String>();
		if (messageTemplatesObj != null) {
			try {
				JSONObject countries = messageTemplatesObj.getJSONObject(countryAbbr);
				if (countries != null) {
					for (@SuppressWarnings("unchecked")
					Iterator<String> iter = countries.keys(); iter.hasNext();) {
						String languageAbbr = iter.next();
						list.add(languageAbbr);
					}
				}
			} catch (JSONException ex) {
			}
		}
		Collections.sort(list);
		return list;
	}
}
