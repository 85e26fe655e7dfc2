/*
 * Runs a multi-step enrollment wizard inside one fragment. Each step is inflated into the shared
 * enrollRL container, and enrollViewType records which step is on screen. The Next button copies
 * the current screen into the shared EnrollItem (populateEnrolee), checks it (errorsExist) and
 * picks the following step; onBackPressed picks the previous one. Server replies arrive as local
 * broadcasts, are routed by message type to handleMsg, and drive the type list, package list,
 * package detail, license text, the validation-gated moves and the final submit. A global layout
 * listener tracks the soft keyboard, which both navigation paths wait on, and a contact picker can
 * prefill contact and address data through a chain of choice dialogs.
 */
package com.pridalor.nm.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.codeslap.dateslider.DateSlider;
import com.codeslap.dateslider.DayMonthYearDateSlider;
import com.pridalor.nm.ExtFragment;
import com.pridalor.nm.NmApplication;
import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.OnOneTouchListener;
import com.pridalor.nm.R;
import com.pridalor.nm.SignatureView;
import com.pridalor.nm.SpinnerAdapterBlankDefaultJsonArray;
import com.pridalor.nm.model.Address;
import com.pridalor.nm.model.Email;
import com.pridalor.nm.model.EnrollItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Person;
import com.pridalor.nm.model.Telephone;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.model.message.EnrollAddMessage;
import com.pridalor.nm.model.message.EnrollDetailMessage;
import com.pridalor.nm.model.message.EnrollMessage;
import com.pridalor.nm.model.message.EnrollPackageLicenseAgreementMessage;
import com.pridalor.nm.model.message.EnrollTypeMessage;
import com.pridalor.nm.model.message.EnrollValidateMessage;
import com.pridalor.nm.util.FragmentUtil;
import com.pridalor.nm.util.Lib;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds all wizard state for one enrollment: the enrollee record, the server lists and the prompt
 * flags. Most of it is reset each time onCreateView runs, so a recreated view starts the wizard
 * from the type request again.
 */
public class EnrollView extends ExtFragment {

	/**
	 * Current wizard step. Every show method sets it first, and the Next button, onBackPressed,
	 * populateEnrolee, errorsExist and the validation reply all switch on it, so it must match the
	 * screen currently held in enrollRL.
	 */
	Types.EnrollViewType enrollViewType;
	/**
	 * Static, so all instances share it, and each onCreateView replaces it from the font asset. It
	 * is used only to measure heading heights when sizing each step's container.
	 */
	static Typeface font;
	/**
	 * Screen width in pixels from Lib.getWidth. Every show method uses it, less 20 dp, as the wrap
	 * width when measuring its heading.
	 */
	int displayWidth;
	private Button mNextButton;
	EnrollPackageListAdapter enrollPackageListAdapter;
	EnrollTypeListAdapter enrollTypeListAdapter;
	/**
	 * Copy of the date the birth-date slider opened with, taken by the date field's click handler
	 * just before the slider dialog is shown.
	 */
	Calendar dateTimeSliderOrigDate;
	/**
	 * Packages from the type-52 reply. The option step, packageOptionsExist and populateEnrolee
	 * search it by SKU to find the selected package's Options array.
	 */
	JSONArray enrollPackages;
	/**
	 * Enroll types from the type-58 reply, sorted so the device locale's country comes first. A
	 * null or one-element array means the type screen was skipped, which onBackPressed checks to
	 * decide whether back from the package list leaves the wizard.
	 */
	JSONArray enrollTypes;
	/**
	 * The single record every step reads from and writes into. populateEnrolee fills it from the
	 * current screen, and the show methods refill their fields from it, so input survives moving
	 * back and forth between steps.
	 */
	EnrollItem enrollee;
	/**
	 * Country names for both address spinners, in reply order. The type-52 reply replaces it with
	 * an empty array when its Countries entry is missing or null.
	 */
	JSONArray countries;
	/**
	 * Spinner position preselected while enrollee.country is empty: the index in countries of the
	 * device locale's country code, or 0 when there is no match.
	 */
	int defaultCountryIndex;
	/**
	 * Slide duration in milliseconds for every step transition.
	 */
	final int animationSpeed = 600;
	/**
	 * Written only by the global layout listener. The Next button advances only when it is false,
	 * and onBackPressed polls until it becomes false.
	 */
	boolean keyboardIsOpen = false;
	/**
	 * Last measured keyboard height. A change while the keyboard is open, such as a taller
	 * keyboard layout, reruns the open branch and shows the toolbar again.
	 */
	int prevKeyboardHeight = 0;
	/**
	 * License text for the license step. Each type-52 reply clears it and refills it, and while it
	 * is still null the license step requests the text by SKU.
	 */
	String policyStr;
	/**
	 * Set from the type-52 reply's PasswordPrompt value, where nonzero means true. It decides
	 * whether the password row is shown, added to the Next-key order and required by errorsExist.
	 */
	boolean promptForPassword;
	/**
	 * Set from CustomerUsernamePrompt. The username row is shown only when this is true and
	 * enrollee.type starts with "c".
	 */
	boolean promptForCustomerUsername;
	private BroadcastReceiver onMsgReceive;
	private BroadcastReceiver onMsgProgress;
	private BroadcastReceiver onMsgError;
	/**
	 * Display strings for the contact choice dialogs. They are kept as fields because each
	 * dialog's click handler reads the entry at the clicked position.
	 */
	List<String> telephoneStrings;
	List<String> emailStrings;
	List<String> addressStrings;
	/**
	 * Editable fields of the current screen in keyboard Next order. Most show methods replace it,
	 * and screens without text input set it to an empty list so the toolbar Next button finds no
	 * match.
	 */
	List<EditText> fields;
	/**
	 * Field that last gained focus, set by the focus listeners attached to each entry of fields.
	 * keyboardClose uses it to hide the keyboard and then sets it back to null.
	 */
	EditText fieldInFocus;
	/**
	 * Set when a picked contact has no address. The next shipping address screen then shows empty
	 * fields instead of enrollee's values, and resets the flag.
	 */
	private boolean mCleanAddress = false;
	/**
	 * Label naming the country whose types are listed, with the button below that opens the
	 * country chooser; both are hidden when only one country is known.
	 */
	private TextView mTvEnrollTypeCountry;
	private Button mBtnEnrollTypeCountry;
	/**
	 * Distinct Country values seen in type-58 replies, in arrival order. The shown code only adds
	 * to it and skips duplicates with contains, so it is not cleared when the view is recreated.
	 */
	private List<String> mCountries = new ArrayList<String>();
	/**
	 * DefaultCountry from the type-58 reply. It is stored before showEnrollTypeView is called,
	 * because that method copies it into Globals.sEnrollTypeCountry on the first build.
	 */
	private String mDefaultCountry;

	/**
	 * Request code for the contact picker started from the contact screen; onActivityResult acts
	 * only on this code.
	 */
	public final static int PICK_CONTACT = 0;

	/**
	 * Builds the frame, resets the wizard state, wires the keyboard toolbar and the three
	 * broadcast receivers, then sends the first enroll-type request. No step screen exists until
	 * the type-58 reply comes in, so the Next button starts hidden.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		parentView = inflater.inflate(R.layout.viewenroll, container, false);

		font = Typeface.createFromAsset(getActivity().getAssets(),
				getActivity().getString(R.string.DefaultFont));

		Display display = getActivity().getWindowManager().getDefaultDisplay();
		displayWidth = Lib.getWidth(display);

		// Lists, flags and the enrollee are reset so a recreated view starts over. mCountries and
		// the Globals country state are left as they are, so they carry over.
		enrollPackageListAdapter = null;
		enrollTypeListAdapter = null;
		enrollPackages = null;
		enrollTypes = null;
		policyStr = null;
		countries = null;
		defaultCountryIndex = 0;

		// A fresh enrollee for this view. The show methods call setText with its fields and
		// startsWith on its type, so it is created before any step can be shown.
		enrollee = new EnrollItem();
		enrollee.init();

		promptForPassword = false;
		promptForCustomerUsername = false;

		mNextButton = (Button) parentView.findViewById(R.id.ButtonNext);

		View header1 = parentView.findViewById(R.id.enrolltemplateheader);
		RelativeLayout header2 = (RelativeLayout) parentView
				.findViewById(R.id.memberTemplatesubMainListView2FooterRL);

		// When the resource flag is set, both header bars get the toolbar image as their
		// background.
		if (getActivity().getResources().getBoolean(R.bool.UseImageForToolbar)) {
			header1.setBackgroundResource(R.drawable.toolbar);
			header2.setBackgroundResource(R.drawable.toolbar);
		}

		// Add callback to handle the "hide keyboard" button in the toolbar
		Button keyboardLeftButton = (Button) parentView
				.findViewById(R.id.enrollTemplatekeyboardToolbarLeftEntryB);
		keyboardLeftButton.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryCloseCB(v);
			}
		});

		// Add callback to handle the "next field" button in the toolbar
		Button keyboardRightButton = (Button) parentView
				.findViewById(R.id.enrollTemplatekeyboardToolbarRightEntryB);
		keyboardRightButton.setOnClickListener(new OnOneClickListener() {
			@Override
			public void onOneClick(View v) {
				keyboardToolbarEntryNextCB(v);
			}
		});

		// Detect keyboard open/closed based on screen layout
		final View activityRootView = (View) parentView
				.findViewById(R.id.enrollViewSubMainList2RL);

		// Runs on every layout pass. The keyboard height is the root view's height minus the
		// bottom of the visible window frame, e.g. a 1920 px root with the frame ending at 1100 px
		// gives 820 px, which counts as open.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						Rect visibleView = new Rect();
						activityRootView
								.getWindowVisibleDisplayFrame(visibleView);
						int heightOrig = activityRootView.getRootView()
								.getHeight();
						int keyboardHeight = heightOrig - visibleView.bottom;

						// Check if keyboard is open by looking at size change
						if (keyboardHeight > 50 && keyboardHeight < heightOrig) {
							// Acts only on a change: the first opening, or a new height while
							// open. A height of 50 or less, or one not below the full root height,
							// is treated as closed.
							if (!keyboardIsOpen
									|| prevKeyboardHeight != keyboardHeight) {
								RelativeLayout rl = (RelativeLayout) parentView
										.findViewById(R.id.enrollTemplatekeyboardToolbarSearchRL);
								rl.setVisibility(View.VISIBLE);
								keyboardIsOpen = true;
								prevKeyboardHeight = keyboardHeight;
							}
						} else if (keyboardIsOpen) {
							// Hides the toolbar only on the change from open to closed. INVISIBLE
							// keeps the toolbar's space in the layout.
							RelativeLayout rl = (RelativeLayout) parentView
									.findViewById(R.id.enrollTemplatekeyboardToolbarSearchRL);
							rl.setVisibility(View.INVISIBLE);
							keyboardIsOpen = false;
						}
					}
				});

		// Setup message receiver to receive message and process
		onMsgReceive = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Get message type
				int msgType = intent.getIntExtra("msgType", -1);
				// Process per message type
				switch (msgType) {
				// Only these six message types are handled; other types on the shared intent fall
				// to default. The progress display is removed before parsing, and a missing msgMsg
				// extra is silently ignored.
				case 58:
				case 52:
				case 53:
				case 59:
				case 54:
				case 55:
					try {
						Lib.RemoveProgress();
						String jsonStr = intent.getStringExtra("msgMsg");
						if (jsonStr != null) {
							// Parse failures and any exception thrown inside handleMsg are both
							// logged under JsonError, and the current step stays on screen.
							JSONObject jsonObj = new JSONObject(jsonStr);
							handleMsg(msgType, jsonObj);
						}
					} catch (Exception e) {
						Log.e("JsonError", e.getMessage(), e);
					}
					break;
				default:
					break;
				}
			}
		};

		// Setup message receiver to receive message progress and display
		onMsgProgress = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Get message type
				int msgType = intent.getIntExtra("msgType", -1);
				// Process per message type
				switch (msgType) {
				// The same six types get the retry progress display. A missing msgProgressType
				// falls back to the second retry style, and any value other than the first retry
				// style shows the second one.
				case 58:
				case 52:
				case 53:
				case 59:
				case 54:
				case 55:
					try {
						// Get progress type for on screen feedback of message
						// progress
						Types.ProgressViewType progressType = Types.ProgressViewType
								.of(intent
										.getIntExtra("msgProgressType",
												Types.ProgressViewType.PROGRESS_RETRY2
														.getValue()));
						if (progressType == Types.ProgressViewType.PROGRESS_RETRY1) {
							Lib.ShowProgressRetry1(Globals.currentActivity,
									Types.ProgressViewType.PROGRESS_RETRY1);
						} else {
							Lib.ShowProgressRetry2(Globals.currentActivity,
									Types.ProgressViewType.PROGRESS_RETRY2);
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};

		// Setup message receiver to receive message error and display
		onMsgError = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// Get message type
				int msgType = intent.getIntExtra("msgType", -1);
				// Process per message type
				switch (msgType) {
				// A failed message for these types removes the progress display and shows the
				// error alert when the activity is visible. Otherwise only pendingPop is set, and
				// no alert is shown.
				case 58:
				case 52:
				case 53:
				case 59:
				case 54:
				case 55:
					try {
						if (NmApplication.isActivityVisible()) {
							Lib.RemoveProgress();
							Lib.ShowErrorAlertDialog(null, false);
						} else {
							pendingPop = true;
						}
					} catch (Exception e) {
					}
					break;
				default:
					break;
				}
			}
		};

		// Setup receivers for messages
		IntentFilter messageReceiveFilter = new IntentFilter(
				"messageReceiveIntent");
		// Local broadcasts reach only receivers in this process. All three receivers are
		// unregistered in onDestroyView, so they are active exactly as long as this view exists.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onMsgReceive, messageReceiveFilter);
		IntentFilter messageProgressFilter = new IntentFilter(
				"messageProgressIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onMsgProgress, messageProgressFilter);
		IntentFilter messageErrorFilter = new IntentFilter(
				"messageErrorIntent");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				onMsgError, messageErrorFilter);

		// Next closes the keyboard, copies the screen into enrollee, checks it and then routes by
		// step. keyboardIsOpen changes only on a later layout pass, so a tap made while the
		// keyboard is up just closes it, and a second tap is needed to advance.
		mNextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keyboardClose();
				// populateEnrolee must run before the step changes because it reads the current
				// screen's views by id. Values are stored even when a check then fails, so a
				// failed step keeps the user's edits.
				populateEnrolee();
				if (!errorsExist() && !keyboardIsOpen) {
					switch (enrollViewType) {
					case ENROLL_TYPE:
						showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_PACKAGEDETAIL:
						// A package with an Options array goes to the option step; otherwise it
						// goes straight to the license.
						if (packageOptionsExist()) {
							showEnrollPackageOptionView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						} else {
							showEnrollLicenseView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						}
						break;
					case ENROLL_PACKAGEOPTION:
						showEnrollLicenseView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_LICENSE:
						showEnrollerView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_ENROLLER:
						showEnrollContactInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_CONTACTINFO:
						// The contact step does not advance here. It sends a validation request,
						// and the type-54 reply moves on to the shipping address step.
						validateEnrollContactInfoView();
						break;
					case ENROLL_ADDRESSINFO:
						showEnrollBillingAddressInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT, true);
						break;
					case ENROLL_BILLING_ADDRESSINFO:
						// for distributors: DISTRIBUTOR_INFO
						Log.i("EnrollType", enrollee.type);
						// Types whose code starts with "d" go to the distributor screen next.
						// Other types go to payment, except a package with price 0 and no card
						// requirement, which submits at once; a free package that still requires a
						// card goes to payment.
						if (enrollee.type.startsWith("d")) {
							showEnrollDistributorInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						} else {
							if (enrollee.price == 0 && enrollee.requireCreditCard == false) {
								doneCB();
							} else {
								showEnrollPaymentInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT, true);
							}
						}
						break;
					case ENROLL_DISTRIBUTORINFO:
						// As on the contact step, the move waits for the type-54 validation reply.
						validateEnrollDistributorInfoView();
						break;
					case ENROLL_PAYMENTINFO:
						showEnrollSignatureView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_SIGNATURE:
						// Last step. populateEnrolee has just stored the signature image, so the
						// enrollee is complete when it is submitted.
						doneCB();
						break;
					default:
						break;
					}
				}
			}
		});

		// Starts the wizard. The type-58 reply either builds the type list or, when there is
		// exactly one type, skips straight to the package list.
		Lib.ShowProgress(getActivity());
		EnrollTypeMessage.send();

		// Hidden until a step that uses it makes it visible. The type list and package list
		// advance by tapping a row instead.
		mNextButton.setVisibility(View.INVISIBLE);

		return parentView;
	}

	/**
	 * Back moves one step earlier. It waits for the keyboard to close, checking every 100 ms, so
	 * it decides on the same keyboardIsOpen flag as Next. Input on the current screen is not
	 * copied into enrollee on the way back.
	 */
	@Override
	public void onBackPressed() {
		// Every fragment on the stack hears the back key; only the one on top steps back.
		if (!FragmentUtil.amITop(this)) {
			return;
		}
		keyboardClose();
		// Post the back action to ensure keyboard has had time to close (real
		// hack solution)
		final Handler handler = new Handler();
		// Reposts itself every 100 ms until the layout listener reports the keyboard closed, and
		// it keeps polling for as long as keyboardIsOpen stays true.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!keyboardIsOpen) {
					switch (enrollViewType) {
					case ENROLL_TYPE:
						// The type screen is the first step, so back leaves the wizard through
						// backBtnCB.
						backBtnCB();
						break;
					case ENROLL_PACKAGEDETAIL:
						// showEnrollPackageListView also detaches the view with id
						// enrollPackageDetailInfoRL, which the detail step adds outside enrollRL.
						showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_PACKAGEOPTION:
						showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_LICENSE:
						if (packageOptionsExist()) {
							showEnrollPackageOptionView(Types.AnimationDirectionType.IN_FROM_LEFT);
						} else {
							showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_LEFT);
						}
						break;
					case ENROLL_ENROLLER:
						showEnrollLicenseView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_CONTACTINFO:
						showEnrollerView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_ADDRESSINFO:
						showEnrollContactInfoView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_BILLING_ADDRESSINFO:
						// Back from billing reopens the shipping address step, which fills its
						// fields from enrollee unless mCleanAddress is set.
						showEnrollShippingAddressInfoView(Types.AnimationDirectionType.IN_FROM_LEFT);
						break;
					case ENROLL_DISTRIBUTORINFO:
						showEnrollBillingAddressInfoView(Types.AnimationDirectionType.IN_FROM_LEFT, false);
						break;
					case ENROLL_PAYMENTINFO:
						// Mirrors the forward path: distributor types reached payment through the
						// distributor screen, and others came straight from billing. Billing
						// reopens with its saved values, because false is passed.
						if (enrollee.type.startsWith("d")) {
							showEnrollDistributorInfoView(Types.AnimationDirectionType.IN_FROM_LEFT);
						} else {
							showEnrollBillingAddressInfoView(Types.AnimationDirectionType.IN_FROM_LEFT, false);
						}
						break;
					case ENROLL_SIGNATURE:
						// false keeps the saved cardholder name instead of refilling it from the
						// contact's first and last name.
						showEnrollPaymentInfoView(Types.AnimationDirectionType.IN_FROM_LEFT, false);
						break;
					case ENROLL_PACKAGELIST:
						// With no type list or exactly one type, the type screen was never shown,
						// so back leaves the wizard. Otherwise the type screen is rebuilt and
						// refiltered by the chosen country, and its slide-in also sends a new type
						// request.
						if (enrollTypes == null || enrollTypes.length() == 1) {
							backBtnCB();
						} else {
							showEnrollTypeView(Types.AnimationDirectionType.IN_FROM_LEFT);
							updateEnrollTypeView();
						}
						break;
					default:
						break;
					}
				} else {
					// Have to wait for keyboard
					handler.postDelayed(this, 100);
				}
			}
		}, 100);
	}

	/**
	 * Unregisters the three receivers registered in onCreateView, so replies that arrive after the
	 * view is gone are no longer handled here.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stop listening to messages
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				onMsgReceive);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				onMsgProgress);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				onMsgError);
	}

	/**
	 * Handler for the toolbar's hide-keyboard button.
	 */
	public void keyboardToolbarEntryCloseCB(View view) {
		keyboardClose();
	}

	/**
	 * Hides the keyboard for the focused field and scrolls enrollSV back to the top. It does
	 * nothing when no field has gained focus since the last close. keyboardIsOpen changes later,
	 * when the layout listener sees the larger visible frame.
	 */
	public void keyboardClose() {
		if (fieldInFocus != null) {
			Lib.hideSoftKeyboard(getActivity(), fieldInFocus);
			ScrollView sv = (ScrollView) parentView
					.findViewById(R.id.enrollSV);
			if (sv != null) {
				sv.smoothScrollTo(0, 0);
			}
			fieldInFocus = null;
		}
	}

	/**
	 * Moves focus to the entry in fields after fieldInFocus, e.g. from first name to last name on
	 * the contact screen, and closes the keyboard on the last entry. The new field's focus
	 * listener updates fieldInFocus. If the focused field is not in the list, nothing happens.
	 */
	public void keyboardToolbarEntryNextCB(View view) {
		int index = 0;
		for (EditText field : fields) {
			if (field == fieldInFocus) {
				if (index + 1 < fields.size()) {
					EditText newEt = fields.get(index + 1);
					newEt.requestFocus();
				} else {
					keyboardToolbarEntryCloseCB(null);
				}
				break;
			}
			++index;
		}
	}

	/**
	 * Copies the current step's inputs into enrollee, trimmed. Views are looked up by id in
	 * parentView, so this must run while that step's screen is still in enrollRL. Steps without
	 * inputs leave enrollee unchanged.
	 */
	void populateEnrolee() {
		switch (enrollViewType) {
		// enrollee.options is reset and rebuilt from the table, with one {JsonName: value} object
		// per input, so choices from an earlier visit are replaced by what the table shows now.
		case ENROLL_PACKAGEOPTION:
			// Iterate through table rows and find this position in enrollment
			// view (search options with same SKU in enrollment list)
			enrollee.options = new JSONArray();
			JSONArray packageOptions = null;
			if (!enrollee.SKU.equals("") && enrollPackages != null) {
				for (int i = 0; i < enrollPackages.length(); ++i) {
					JSONObject obj = null;
					try {
						obj = enrollPackages.getJSONObject(i);
					} catch (JSONException e) {
					}
					try {
						if (obj != null && obj.getString("SKU") == enrollee.SKU) {
							packageOptions = obj.getJSONArray("Options");
							break;
						}
					} catch (JSONException e) {
					}
				}
			}
			// When no package matches, packageOptions stays null and no options are recorded.
			if (packageOptions != null) {
				// Rows are matched to option objects by index, relying on
				// showEnrollPackageOptionView adding one row per option in the same order. A
				// Spinner gives its selected item's text and an EditText its typed text; other
				// children such as labels are skipped.
				TableLayout tl = (TableLayout) parentView
						.findViewById(R.id.enrollPackageOptionTL);
				for (int i = 0; i < tl.getChildCount(); i++) {
					TableRow row = (TableRow) tl.getChildAt(i);
					JSONObject obj = null;
					try {
						obj = packageOptions.getJSONObject(i);
					} catch (JSONException e) {
					}
					if (obj != null) {
						for (int j = 0; j < row.getChildCount(); j++) {
							View v = row.getChildAt(j);
							String value = null;
							if (v instanceof Spinner) {
								Spinner spinner = (Spinner) v;
								value = spinner.getSelectedItem().toString();
							} else if (v instanceof EditText) {
								EditText editText = (EditText) v;
								value = editText.getText().toString();
							}
							if (value != null) {
								JSONObject newObj = new JSONObject();
								try {
									newObj.put(obj.getString("JsonName"), value);
								} catch (JSONException e) {
								}
								enrollee.options.put(newObj);
							}
						}
					}
				}
			}
			break;
		case ENROLL_ENROLLER:
			EditText sponsorField = (EditText) parentView
					.findViewById(R.id.sponsorTEId);
			// Read on every Next from this step; errorsExist then rejects an empty sponsor.
			enrollee.sponsorLoginId = sponsorField.getText().toString().trim();
			break;
		// All eight fields are read, including password and username when their rows are hidden.
		// Hidden fields still hold what enrollee had when the screen was built, so their values
		// carry through unchanged.
		case ENROLL_CONTACTINFO:
			EditText firstNameField = (EditText) parentView
					.findViewById(R.id.firstNameTEId);
			enrollee.firstName = firstNameField.getText().toString().trim();
			EditText lastNameField = (EditText) parentView
					.findViewById(R.id.lastNameTEId);
			enrollee.lastName = lastNameField.getText().toString().trim();
			EditText companyField = (EditText) parentView
					.findViewById(R.id.comapnyTEId);
			enrollee.company = companyField.getText().toString().trim();
			EditText cellField = (EditText) parentView
					.findViewById(R.id.telephoneCellTEId);
			enrollee.telephoneCell = cellField.getText().toString().trim();
			EditText otherPhoneField = (EditText) parentView
					.findViewById(R.id.telephoneOtherTEId);
			enrollee.telephoneOther = otherPhoneField.getText().toString()
					.trim();
			EditText emailField = (EditText) parentView
					.findViewById(R.id.emailTEId);
			enrollee.email = emailField.getText().toString().trim();
			EditText usernameField = (EditText) parentView
					.findViewById(R.id.usernameTEId);
			enrollee.username = usernameField.getText().toString().trim();
			EditText passwordField = (EditText) parentView
					.findViewById(R.id.passwordTEId);
			enrollee.password = passwordField.getText().toString().trim();
			break;
		case ENROLL_ADDRESSINFO:
			EditText streetField = (EditText) parentView
					.findViewById(R.id.streetTEId);
			enrollee.street = streetField.getText().toString().trim();
			EditText cityField = (EditText) parentView
					.findViewById(R.id.cityTEId);
			enrollee.city = cityField.getText().toString().trim();
			EditText stateField = (EditText) parentView
					.findViewById(R.id.stateTEId);
			enrollee.state = stateField.getText().toString().trim();
			EditText zipField = (EditText) parentView
					.findViewById(R.id.zipCodeTEId);
			enrollee.zipCode = zipField.getText().toString().trim();
			Spinner countrySpinner = (Spinner) parentView
					.findViewById(R.id.countrySId);
			// An empty country list leaves no selection, which is stored as empty text. The
			// address screens treat empty enrollee.country as "use the locale default".
			enrollee.country = countrySpinner.getSelectedItem() == null ? ""
					: countrySpinner.getSelectedItem().toString();
			break;
		case ENROLL_BILLING_ADDRESSINFO:
			// The billing screen reuses the shipping screen's ids for street, city, state, zip and
			// country. Only one step sits in enrollRL at a time, so these lookups reach the
			// billing fields.
			EditText nameField = (EditText) parentView
					.findViewById(R.id.nameTEId);
			enrollee.billingName = nameField.getText().toString().trim();
			EditText billingStreetField = (EditText) parentView
					.findViewById(R.id.streetTEId);
			enrollee.billingStreet = billingStreetField.getText().toString().trim();
			EditText billingCityField = (EditText) parentView
					.findViewById(R.id.cityTEId);
			enrollee.billingCity = billingCityField.getText().toString().trim();
			EditText billingStateField = (EditText) parentView
					.findViewById(R.id.stateTEId);
			enrollee.billingState = billingStateField.getText().toString().trim();
			EditText billingZipField = (EditText) parentView
					.findViewById(R.id.zipCodeTEId);
			enrollee.billingZipCode = billingZipField.getText().toString().trim();
			Spinner billingCountrySpinner = (Spinner) parentView
					.findViewById(R.id.countrySId);
			enrollee.billingCountry = billingCountrySpinner.getSelectedItem() == null ? ""
					: billingCountrySpinner.getSelectedItem().toString();
			break;
		case ENROLL_DISTRIBUTORINFO:
			EditText taxIdField = (EditText) parentView
					.findViewById(R.id.ssnTEId);
			enrollee.taxId = taxIdField.getText().toString().trim();
			EditText websiteUrlField = (EditText) parentView
					.findViewById(R.id.webSiteTEId);
			enrollee.websiteUrl = websiteUrlField.getText().toString().trim();
			EditText dateOfBirthField = (EditText) parentView
					.findViewById(R.id.dateOfBirthTEId);
			// Parsed with the same month-day-year pattern the date slider writes, e.g.
			// "07-04-1985". What comes back for empty or malformed text depends on
			// Lib.stringToDate.
			enrollee.dateOfBirth = Lib.stringToDate(dateOfBirthField.getText()
					.toString().trim(), "MM-dd-yyyy");
			break;
		case ENROLL_PAYMENTINFO:
			EditText ccNumberField = (EditText) parentView
					.findViewById(R.id.creditCardNumberTEId);
			// Number, security code and cardholder name are trimmed; the expiry spinners store
			// their selected text as is.
			enrollee.ccNumber = ccNumberField.getText().toString().trim();
			EditText securityCodeField = (EditText) parentView
					.findViewById(R.id.creditCardSecurityCodeTEId);
			enrollee.ccSecurityCode = securityCodeField.getText().toString()
					.trim();
			EditText cardNameField = (EditText) parentView
					.findViewById(R.id.creditCardNameTEId);
			enrollee.ccCardholderName = cardNameField.getText().toString()
					.trim();
			Spinner expireMonthSpinner = (Spinner) parentView
					.findViewById(R.id.expireMonthSId);
			// Both expiry spinners start with a blank entry, so an unchosen value is stored as
			// empty text, which errorsExist rejects.
			enrollee.ccExpireMonth = expireMonthSpinner.getSelectedItem()
					.toString();
			Spinner expireYearSpinner = (Spinner) parentView
					.findViewById(R.id.expireYearSId);
			enrollee.ccExpireYear = expireYearSpinner.getSelectedItem()
					.toString();
			break;
		case ENROLL_SIGNATURE:
			SignatureView signatureView = (SignatureView) parentView
					.findViewById(R.id.enrollSignatureSV);
			// Draws the signature view into a bitmap, converts it to bytes with Lib.bitmapToData
			// at quality argument 90, and stores the Base64 text with flags 0 so EnrollAddMessage
			// sends it with the rest of the enrollee.
			Bitmap bitmap = Lib.getBitmapFromView(signatureView);
			byte[] data = Lib.bitmapToData(bitmap, 90);
			enrollee.base64SignatureImage = Lib.EncodeBase64(data, 0,
					data.length);
			break;
		default:
			break;
		}
	}

	/**
	 * Final submission. It shows progress and sends the whole enrollee; the type-55 reply leaves
	 * the wizard and shows the server's Text.
	 */
	void doneCB() {
		// Send enroll request with this info to member -- EnrollAddMessage
		Lib.ShowProgress(getActivity());
		EnrollAddMessage.send(enrollee);
	}

	/**
	 * Refills the type list with the types whose Country equals Globals.sEnrollTypeCountry,
	 * keeping the sorted order. Entries without a Country throw and are skipped.
	 * showEnrollTypeView must already have created the adapter and the country label.
	 */
	private void updateEnrollTypeView() {
		if (enrollTypes != null) {
			enrollTypeListAdapter.clear();
			for (int i = 0; i < enrollTypes.length(); i++) {
				try {
					JSONObject object = enrollTypes
							.getJSONObject(i);
					if (object.getString("Country").equals(
							Globals.sEnrollTypeCountry)) {
						enrollTypeListAdapter.add(object);
					}
				} catch (JSONException e) {
				}
			}
			enrollTypeListAdapter.notifyDataSetChanged();
			mTvEnrollTypeCountry.setText(getString(R.string.FOR_THE_COUNTRY)
					+ " " + Globals.sEnrollTypeCountry);
		}
	}

	/**
	 * Builds the type-list step. With a slide-in, the end of the slide sends a new type request,
	 * and the type-58 reply rebuilds this screen with NO_ANIMATION, which creates no listener, so
	 * the request is not repeated.
	 */
	void showEnrollTypeView(Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_TYPE;

		LayoutInflater inflater = getActivity().getLayoutInflater();

		mNextButton.setVisibility(View.INVISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		View enrollTypeListView = inflater.inflate(R.layout.viewenrolltypelist,
				null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_TYPE_LIST));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_TYPE_LIST));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		// Height left for the step below its heading: enrollSV's height minus the measured heading
		// minus 30 dp. For example, a 1000 px scroll view, a 60 px heading and 30 dp converting to
		// 60 px give 880 px. The heading is measured at size 16 in font across the screen width
		// less 20 dp.
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_ENROLL_TYPE_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollTypeListView, paramsRL);

		fields = new ArrayList<EditText>();

		Animation animation = null;
		// IN_FROM_RIGHT slides in from one parent width to the right, for forward moves;
		// IN_FROM_LEFT slides in from one width to the left, for back moves. NO_ANIMATION leaves
		// animation null, so the screen appears in place.
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollTypeListView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
					Lib.ShowProgress(getActivity());
					EnrollTypeMessage.send();
				}
			});
		}

		// A new adapter is made each time this screen is built; the type-58 reply and
		// updateEnrollTypeView fill it.
		enrollTypeListAdapter = new EnrollTypeListAdapter(getActivity(), this);

		ListView lv = (ListView) parentView.findViewById(R.id.typeList);
		lv.setItemsCanFocus(true);
		lv.setAdapter(enrollTypeListAdapter);
		// Tapping a type records its Type and Country in enrollee, then opens the package list,
		// which requests the packages for that pair.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject messagePackage = (JSONObject) parent
						.getItemAtPosition(position);
				selectRow(messagePackage);
				showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_RIGHT);
			}
		});

		mTvEnrollTypeCountry = (TextView) parentView
				.findViewById(R.id.tv_type_country);
		mBtnEnrollTypeCountry = (Button) parentView
				.findViewById(R.id.btn_type_country);

		// The country chooser is shown only when there is more than one country. On the first
		// type-58 reply this runs before mCountries is filled, so both controls stay visible, and
		// the reply hides them afterwards if it found one country.
		if (mCountries.size() == 1) {
			mBtnEnrollTypeCountry.setVisibility(View.INVISIBLE);
			mTvEnrollTypeCountry.setVisibility(View.INVISIBLE);
		} else {
			mBtnEnrollTypeCountry.setVisibility(View.VISIBLE);
			mTvEnrollTypeCountry.setVisibility(View.VISIBLE);
		}

		// Only the first build copies the server's default into the shared country choice; later
		// builds keep what the user picked.
		if (Globals.sFirstTimeEnrollType) {
			Globals.sEnrollTypeCountry = mDefaultCountry;
			Globals.sFirstTimeEnrollType = false;
		}

		mTvEnrollTypeCountry.setText(getString(R.string.FOR_THE_COUNTRY) + " "
				+ Globals.sEnrollTypeCountry);

		// Opens the country dialog with the known countries. Its handler refilters the list when
		// it receives message 0. setRetainInstance keeps the dialog fragment across configuration
		// changes.
		mBtnEnrollTypeCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				FragmentManager dialogFragmentManager = EnrollView.this
						.getFragmentManager();
				EnrollTypeCountryDialog dialog = new EnrollTypeCountryDialog(
						mCountries, new DialogFragmentDismissHandler());
				dialog.setRetainInstance(true);
				dialog.show(dialogFragmentManager, "CountryDialog");
			}
		});
	}

	/**
	 * Stable partition: types whose Country equals country come first, then the rest, each group
	 * in input order. E.g. [US-a, CA-b, US-c, none-d] with "US" gives [US-a, US-c, CA-b, none-d].
	 * Elements that are not objects are dropped.
	 */
	JSONArray sortJSONByCountry(JSONArray array, String country) {
		JSONArray returnArray;
		JSONArray inCountry = new JSONArray();
		JSONArray outCountry = new JSONArray();
		// separate the json based on country
		for (int i = 0; i < array.length(); i++) {
			try {
				JSONObject object = array.getJSONObject(i);
				if (!object.isNull("Country")
						&& object.getString("Country").equals(country)) {
					inCountry.put(object);
				} else {
					outCountry.put(object);
				}
			} catch (JSONException e) {
			}
		}
		returnArray = new JSONArray();
		for (int i = 0; i < inCountry.length(); i++) {
			try {
				returnArray.put(inCountry.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
		for (int i = 0; i < outCountry.length(); i++) {
			try {
				returnArray.put(outCountry.getJSONObject(i));
			} catch (JSONException e) {
			}
		}
		return returnArray;
	}
	
	/**
	 * Type is read first. If it is missing, the exception skips the Country read too, leaving
	 * originCountry unchanged.
	 */
	void selectRow(JSONObject messagePackage) {
		try {
			enrollee.type = messagePackage.getString("Type");
			enrollee.originCountry = messagePackage.getString("Country");
		} catch (JSONException e) {
		}
	}

	/**
	 * Builds the package-list step and requests the packages for enrollee.type and originCountry,
	 * after the slide or at once when there is no animation. The type-52 reply fills the adapter
	 * created below.
	 */
	void showEnrollPackageListView(Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_PACKAGELIST;

		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Hidden on this step: tapping a package row advances instead.
		mNextButton.setVisibility(View.INVISIBLE);

		// The package detail screen is added outside enrollRL, so it is detached here by id.
		// removeViewInLayout removes it without requesting a new layout.
		RelativeLayout detailInfoRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollPackageDetailInfoRL);
		if (detailInfoRL != null) {
			detailInfoRL.removeAllViews();
			RelativeLayout rl2 = (RelativeLayout) detailInfoRL.getParent();
			rl2.removeViewInLayout(detailInfoRL);
		}

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		View enrollPackageListView = inflater.inflate(
				R.layout.viewenrollpackagelist, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_LIST));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_LIST));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_PACKAGE_STR), maxWidth,
				16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollPackageListView, paramsRL);

		fields = new ArrayList<EditText>();

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollPackageListView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
					Lib.ShowProgress(getActivity());
					EnrollMessage.send(enrollee.type, enrollee.originCountry);
				}
			});
		} else {
			Lib.ShowProgress(getActivity());
			EnrollMessage.send(enrollee.type, enrollee.originCountry);
		}

		enrollPackageListAdapter = new EnrollPackageListAdapter(getActivity(),
				this);

		ListView lv = (ListView) parentView.findViewById(R.id.packageList);
		lv.setItemsCanFocus(true);
		lv.setAdapter(enrollPackageListAdapter);
		// A row with a SKU stores that SKU, the price (0 when missing), the card requirement (only
		// 1 means required) and the name, then requests the package detail. The type-53 reply
		// shows the detail step. Rows without a SKU do nothing.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				JSONObject messagePackage = (JSONObject) parent
						.getItemAtPosition(position);
				if (messagePackage != null) {
					boolean skuIsNull = messagePackage.isNull("SKU");
					try {
						if (skuIsNull == false) {
							// Retrieve SKU
							if (!messagePackage.isNull("SKU")) {
								enrollee.SKU = messagePackage.getString("SKU");
							}
							// Retrieve price
							if (!messagePackage.isNull("Price")) {
								enrollee.price = (float) messagePackage
										.getDouble("Price");
							} else {
								enrollee.price = 0;
							}
							// Retrieve credit card requirement
							if (!messagePackage.isNull("CreditCardRequire")) {
								enrollee.requireCreditCard = (messagePackage
										.getInt("CreditCardRequire") == 1);
							} else {
								enrollee.requireCreditCard = false;
							}
							// Retrieve productName
							if (!messagePackage.isNull("Name")) {
								enrollee.productName = messagePackage
										.getString("Name");
							} else {
								enrollee.productName = "";
							}
							// This is the SKU of the selected row, so get the
							// details
							enrollee.SKU = messagePackage.getString("SKU");
							EnrollDetailMessage.send(messagePackage
									.getString("SKU"));
						}
					} catch (JSONException e) {
					}
				}
			}
		});
	}

	/**
	 * Builds the option step: one table row per option of the selected package, made of a name
	 * label, a spacer, and either a spinner for a non-empty Values list or a free-text field for
	 * an empty one. Values stored earlier in enrollee.options are restored by index.
	 */
	void showEnrollPackageOptionView(
			Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_PACKAGEOPTION;

		// Next is visible here because the options are filled in on this screen rather than chosen
		// by a row tap.
		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout detailInfoRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollPackageDetailInfoRL);
		if (detailInfoRL != null) {
			detailInfoRL.removeAllViews();
			RelativeLayout rl2 = (RelativeLayout) detailInfoRL.getParent();
			rl2.removeViewInLayout(detailInfoRL);
		}

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollPackageOptionView = inflater.inflate(
				R.layout.viewenrollpackageoption, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_OPTION_VIEW));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_OPTION_VIEW));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_POLICY_TYPE_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollPackageOptionView, paramsRL);

		// Iterate through table rows and find this position in enrollment view
		// (search options with same SKU in enrollment list)
		JSONArray packageOptions = null;
		TableLayout tl = (TableLayout) enrollPackageOptionView
				.findViewById(R.id.enrollPackageOptionTL);
		// Looks for the package whose SKU equals the selected one; with no match no rows are
		// added.
		if (!enrollee.SKU.equals("") && enrollPackages != null) {
			for (int i = 0; i < enrollPackages.length(); ++i) {
				JSONObject obj = null;
				try {
					obj = enrollPackages.getJSONObject(i);
				} catch (JSONException e) {
				}
				try {
					if (obj != null && obj.getString("SKU").equals(enrollee.SKU)) {
						packageOptions = obj.getJSONArray("Options");
						break;
					}
				} catch (JSONException e) {
				}
			}
		}
		if (packageOptions != null) {
			for (int i = 0; i < packageOptions.length(); i++) {
				JSONObject obj = null;
				try {
					obj = packageOptions.getJSONObject(i);
				} catch (JSONException e) {
				}
				if (obj != null) {
					TableRow row = new TableRow(getActivity());

					TextView tv = new TextView(getActivity());
					tv.setTextColor(Color.BLACK);
					tv.setTextSize(16);
					String str = null;
					try {
						str = obj.getString("Name");
					} catch (JSONException e) {
					}
					if (str != null) {
						tv.setText(str);
					}
					row.addView(tv);

					TextView spacerView = new TextView(getActivity());
					spacerView.setTextSize(16);
					spacerView.setText("  ");
					row.addView(spacerView);

					JSONArray values = null;
					try {
						values = obj.getJSONArray("Values");
					} catch (JSONException e) {
					}
					if (values != null) {
						if (values.length() > 0) {
							// Create array for spinner, adding a blank entry
							// at the beginning
							SpinnerAdapterBlankDefaultJsonArray adapter = new SpinnerAdapterBlankDefaultJsonArray(
									getActivity(), values);
							Spinner spinner = new Spinner(getActivity());
							spinner.setAdapter(adapter);

							// Update spinner to reflect previous state
							if (enrollee.options != null) {
								JSONObject valuesObj = null;
								try {
									valuesObj = enrollee.options.getJSONObject(i);
								} catch (JSONException e) {
								}
								if (valuesObj != null) {
									JSONArray valueStrNames = valuesObj.names();
									String valueNameStr = null;
									try {
										valueNameStr = valueStrNames
												.getString(0);
									} catch (JSONException e) {
									}
									if (valueNameStr != null) {
										String valueStr = null;
										try {
											valueStr = valuesObj
													.getString(valueNameStr);
										} catch (JSONException e) {
										}
										if (valueStr != null) {
											for (int j = 0; j < values
													.length(); ++j) {
												String spinnerStr = null;
												try {
													spinnerStr = values
															.getString(j);
												} catch (JSONException e) {
												}
												if (spinnerStr != null
														&& spinnerStr
																.equals(valueStr)) {
													spinner.setSelection(j + 1);
													// Tells the adapter that a non-blank value is
													// preselected; errorsExist asks the same adapter
													// isDefaultValue to find missing choices.
													adapter.defaultValueIsSet();
													break;
												}
											}
										}
									}
								}
							}

							row.addView(spinner);
						} else {
							// An empty Values list gives free text. populateEnrolee records it,
							// but errorsExist does not check it.
							EditText editText = new EditText(getActivity());
							row.addView(editText);
						}
					}
					tl.addView(row, new TableLayout.LayoutParams(
							TableLayout.LayoutParams.WRAP_CONTENT,
							TableLayout.LayoutParams.WRAP_CONTENT));
				}
			}
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollPackageOptionView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * True when the selected SKU is found in enrollPackages and that package has an Options array;
	 * false with no SKU, no packages or no match.
	 */
	boolean packageOptionsExist() {
		boolean found = false;
		// Search for selected package in the package list and see if options
		// exist
		if (!enrollee.SKU.equals("") && enrollPackages != null) {
			for (int i = 0; i < enrollPackages.length(); ++i) {
				String localSku = null;
				try {
					localSku = enrollPackages.getJSONObject(i)
							.getString("SKU");
				} catch (JSONException e) {
				}
				if (localSku != null && localSku.equals(enrollee.SKU)) {
					found = packageOptionsExist(i);
					break;
				}
			}
		}
		return found;
	}

	/**
	 * getJSONArray throws when Options is missing or is not an array, which gives false. An empty
	 * Options array still counts as present, so such a package still goes through the option step.
	 */
	boolean packageOptionsExist(int position) {
		try {
			JSONObject jsonPackage = enrollPackages.getJSONObject(position);
			if (jsonPackage != null) {
				JSONArray jsonOptions = jsonPackage.getJSONArray("Options");
				if (jsonOptions != null) {
					return true;
				}
			}
		} catch (JSONException e) {
		}
		return false;
	}

	/**
	 * Shows the package description HTML from the type-53 reply, with Choose as the Next label. It
	 * is added to enrollSVRL rather than enrollRL, so clearing enrollRL leaves it in place; the
	 * list, option and license steps detach it by id.
	 */
	void showEnrollPackageDetailView(
			Types.AnimationDirectionType animationDirection, String htmlStr) {
		enrollViewType = Types.EnrollViewType.ENROLL_PACKAGEDETAIL;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.CHOOSE_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		RelativeLayout enrollSVRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollSVRL);

		View enrollPackageDetailView = getActivity().getLayoutInflater()
				.inflate(R.layout.viewenrollpackagedetail, null);
		enrollSVRL.addView(enrollPackageDetailView);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_VIEW));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_PACKAGE_VIEW));
		}

		// No text fields on this step, so the Next-key list is empty.
		fields = new ArrayList<EditText>();

		final WebView wv = (WebView) enrollPackageDetailView
				.findViewById(R.id.webView);
		wv.requestFocusFromTouch();
		// Zoom gestures are on while the on-screen zoom buttons are hidden; setDisplayZoomControls
		// exists only from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setDisplayZoomControls(false);
		}
		// Returning false lets the WebView load tapped links itself instead of handing them to
		// another app.
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageFinished(WebView view, String url) {
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		// JavaScript in the package HTML is allowed to run; the page is loaded from a string with
		// no base URL.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadDataWithBaseURL(null, htmlStr, "text/html", "utf-8", null);

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollPackageDetailView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * License step, with Accept as the Next label. The text comes from policyStr. When that is
	 * null, the license is requested by SKU after the slide, or at once without animation, and the
	 * type-59 reply loads it into this step's WebView.
	 */
	void showEnrollLicenseView(Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_LICENSE;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.ACCEPT_LBL));

		RelativeLayout detailInfoRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollPackageDetailInfoRL);
		if (detailInfoRL != null) {
			detailInfoRL.removeAllViews();
			RelativeLayout rl2 = (RelativeLayout) detailInfoRL.getParent();
			rl2.removeViewInLayout(detailInfoRL);
		}

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollLicenseView = inflater.inflate(R.layout.viewenrolllicense,
				null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_LICENSE_VIEW));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_LICENSE_VIEW));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_POLICY_TYPE_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollLicenseView, paramsRL);

		fields = new ArrayList<EditText>();

		final WebView wv = (WebView) parentView.findViewById(R.id.enrollLicenseWV);
		wv.requestFocusFromTouch();
		if (Build.VERSION.SDK_INT >= 11) {
			wv.getSettings().setBuiltInZoomControls(true);
			wv.getSettings().setDisplayZoomControls(false);
		}
		wv.setWebViewClient(new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}

			public void onPageFinished(WebView view, String url) {
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
			}
		});
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadDataWithBaseURL(null, policyStr, "text/html", "utf-8", null);

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollLicenseView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
					if (policyStr == null) {
						Lib.ShowProgress(getActivity());
						EnrollPackageLicenseAgreementMessage.send(enrollee.SKU);
					}
				}
			});
		} else {
			if (policyStr == null) {
				Lib.ShowProgress(getActivity());
				EnrollPackageLicenseAgreementMessage.send(enrollee.SKU);
			}
		}
	}

	/**
	 * Sponsor step. The enroller field shows Globals.loginId and the sponsor field shows the saved
	 * sponsor. Both are in the Next-key order, but only the sponsor is read back and checked.
	 */
	void showEnrollerView(Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_ENROLLER;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollContactView = inflater.inflate(R.layout.viewenrollenroller,
				null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_SPONSOR_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_SPONSOR_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_CONTACT_INFO_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollContactView, paramsRL);

		EditText enrollerField = (EditText) parentView
				.findViewById(R.id.enrollerTEId);
		enrollerField.setText(Globals.loginId);

		EditText sponsorField = (EditText) parentView
				.findViewById(R.id.sponsorTEId);
		sponsorField.setText(enrollee.sponsorLoginId);

		fields = new ArrayList<EditText>();

		fields.add((EditText) parentView.findViewById(R.id.enrollerTEId));
		fields.add((EditText) parentView.findViewById(R.id.sponsorTEId));

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollContactView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Contact step. It fills every field from enrollee, then shows or collapses the password and
	 * username rows according to the prompt flags. Collapsed rows are set to GONE so they take no
	 * space, and their fields are left out of the Next-key order.
	 */
	void showEnrollContactInfoView(
			Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_CONTACTINFO;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollContactView = inflater.inflate(
				R.layout.viewenrollcontactinfo, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_NAME_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_NAME_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_CONTACT_INFO_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollContactView, paramsRL);

		EditText firstNameField = (EditText) parentView
				.findViewById(R.id.firstNameTEId);
		firstNameField.setText(enrollee.firstName);
		EditText lastNameField = (EditText) parentView
				.findViewById(R.id.lastNameTEId);
		lastNameField.setText(enrollee.lastName);
		EditText companyField = (EditText) parentView
				.findViewById(R.id.comapnyTEId);
		companyField.setText(enrollee.company);
		EditText cellField = (EditText) parentView
				.findViewById(R.id.telephoneCellTEId);
		cellField.setText(enrollee.telephoneCell);
		EditText otherPhoneField = (EditText) parentView
				.findViewById(R.id.telephoneOtherTEId);
		otherPhoneField.setText(enrollee.telephoneOther);
		EditText emailField = (EditText) parentView
				.findViewById(R.id.emailTEId);
		emailField.setText(enrollee.email);
		EditText usernameField = (EditText) parentView
				.findViewById(R.id.usernameTEId);
		usernameField.setText(enrollee.username);
		EditText passwordField = (EditText) parentView
				.findViewById(R.id.passwordTEId);
		passwordField.setText(enrollee.password);

		// Cleanup fields
		EditText inputField = (EditText) parentView
				.findViewById(R.id.passwordTEId);
		TextView label = (TextView) parentView.findViewById(R.id.passwordTVId);
		if (promptForPassword) {
			inputField.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
		} else {
			inputField.setVisibility(View.INVISIBLE);
			label.setVisibility(View.INVISIBLE);
			TableRow tr = (TableRow) parentView.findViewById(R.id.passwordTRId);
			tr.setVisibility(View.GONE);
		}

		inputField = (EditText) parentView.findViewById(R.id.usernameTEId);
		label = (TextView) parentView.findViewById(R.id.usernameTVId);
		// The username is offered only to types starting with "c", and only when the server asked
		// for customer usernames.
		if (enrollee.type.startsWith("c") && promptForCustomerUsername) {
			inputField.setVisibility(View.VISIBLE);
			label.setVisibility(View.VISIBLE);
		} else {
			inputField.setVisibility(View.INVISIBLE);
			label.setVisibility(View.INVISIBLE);
			TableRow tr = (TableRow) parentView
					.findViewById(R.id.usernameTRId);
			tr.setVisibility(View.GONE);
		}
		
		// Keyboard Next order: names, company, both phones, email, then password and username when
		// they are shown.
		fields = new ArrayList<EditText>();

		fields.add((EditText) parentView.findViewById(R.id.firstNameTEId));
		fields.add((EditText) parentView.findViewById(R.id.lastNameTEId));
		fields.add((EditText) parentView.findViewById(R.id.comapnyTEId));
		fields.add((EditText) parentView.findViewById(R.id.telephoneCellTEId));
		fields.add((EditText) parentView.findViewById(R.id.telephoneOtherTEId));
		fields.add((EditText) parentView.findViewById(R.id.emailTEId));
		if (promptForPassword) {
			fields.add((EditText) parentView.findViewById(R.id.passwordTEId));
		}
		if (enrollee.type.startsWith("c") && promptForCustomerUsername) {
			fields.add((EditText) parentView.findViewById(R.id.usernameTEId));
		}

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		final Button addressBtn = (Button) parentView
				.findViewById(R.id.ButtonAddressBook);
		addressBtn.setText(R.string.ADDRESS_BOOK_LBL);
		addressBtn.setVisibility(View.VISIBLE);
		// Pressed and released backgrounds are swapped by hand. On release, every field in the
		// current list is emptied before the contact picker opens, so a picked contact replaces
		// earlier input rather than mixing with it.
		addressBtn.setOnTouchListener(new OnOneTouchListener() {
			@Override
			public boolean onOneTouchDown(View view, MotionEvent event) {
				addressBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen2_small);
				return true;
			}

			@Override
			public boolean onOneTouchUp(View view, MotionEvent event) {
				addressBtn.setBackgroundResource(R.drawable.rounded_edittext_appgreen_small);
				Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				for (EditText field : fields) {
					field.setText("");
				}
				startActivityForResult(intent, PICK_CONTACT);
				return true;
			}
		});

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollContactView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Sends the contact values for a server check. Each entry is a three-element array [{Value},
	 * {Type}, {Label}], e.g. [{"Value":"5550100"},{"Type":"Telephone"},{"Label":cell label}].
	 * Phones are sent only when filled; the email entry is sent unconditionally. Each object is
	 * put into its array before it is filled, which works because the array holds the same object.
	 */
	void validateEnrollContactInfoView() {
		// Build JSON array of the values to validate
		JSONArray jsonArray = new JSONArray();
		try {
			if (enrollee.telephoneCell.length() > 0) {
				JSONArray entryArray = new JSONArray();
				JSONObject valueObject = new JSONObject();
				entryArray.put(valueObject);
				valueObject.put("Value", enrollee.telephoneCell);
				JSONObject typeObject = new JSONObject();
				entryArray.put(typeObject);
				typeObject.put("Type", "Telephone");
				JSONObject labelObject = new JSONObject();
				entryArray.put(labelObject);
				labelObject.put("Label", Lib.removeReturns(getString(R.string.CELL_PHONE_LBL)));
				jsonArray.put(entryArray);
			}
			if (enrollee.telephoneOther.length() > 0) {
				JSONArray entryArray = new JSONArray();
				JSONObject valueObject = new JSONObject();
				entryArray.put(valueObject);
				valueObject.put("Value", enrollee.telephoneOther);
				JSONObject typeObject = new JSONObject();
				entryArray.put(typeObject);
				typeObject.put("Type", "Telephone");
				JSONObject labelObject = new JSONObject();
				entryArray.put(labelObject);
				labelObject.put("Label", Lib.removeReturns(getString(R.string.OTHER_PHONE_LBL)));
				jsonArray.put(entryArray);
			}
			JSONArray entryArray = new JSONArray();
			JSONObject valueObject = new JSONObject();
			entryArray.put(valueObject);
			valueObject.put("Value", enrollee.email);
			JSONObject typeObject = new JSONObject();
			entryArray.put(typeObject);
			typeObject.put("Type", "Email");
			JSONObject labelObject = new JSONObject();
			entryArray.put(labelObject);
			labelObject.put("Label", Lib.removeReturns(getString(R.string.EMAIL_LBL)));
			jsonArray.put(entryArray);
		} catch (Exception e) {
		}
		// Progress and the request are sent even if building the array stopped part way. The
		// type-54 reply then moves on to the shipping address step.
		Lib.ShowProgress(getActivity());
		EnrollValidateMessage.send(jsonArray);
	}

	/**
	 * Shipping address step; enrollViewType is ENROLL_ADDRESSINFO. Fields come from enrollee, or
	 * are blanked once when mCleanAddress was set by a contact without addresses.
	 */
	void showEnrollShippingAddressInfoView(
			Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_ADDRESSINFO;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollAddressView = inflater.inflate(
				R.layout.viewenrollshippingaddressinfo, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_ADDRESS_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_ADDRESS_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_ADDRESS_STR), maxWidth,
				16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollAddressView, paramsRL);

		EditText etStreet = (EditText) enrollAddressView
				.findViewById(R.id.streetTEId);
		EditText etCity = (EditText) enrollAddressView
				.findViewById(R.id.cityTEId);
		EditText etState = (EditText) enrollAddressView
				.findViewById(R.id.stateTEId);
		EditText etZipCode = (EditText) enrollAddressView
				.findViewById(R.id.zipCodeTEId);

		// Only the four text fields are blanked; the enrollee's stored address and the country
		// choice are left as they are.
		if (mCleanAddress) {
			etStreet.setText("");
			etCity.setText("");
			etState.setText("");
			etZipCode.setText("");
			mCleanAddress = false;
		} else {
			etStreet.setText(enrollee.street);
			etCity.setText(enrollee.city);
			etState.setText(enrollee.state);
			etZipCode.setText(enrollee.zipCode);
		}

		fields = new ArrayList<EditText>();

		fields.add(etStreet);
		fields.add(etCity);
		fields.add(etState);
		fields.add(etZipCode);

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		// The country spinner lists countries in reply order. With empty enrollee.country it
		// selects the locale match found when the packages arrived; otherwise it selects the saved
		// country's index from Lib.getIndexFromArray.
		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// countries comes from the type-52 reply. If that reply had no Countries array, the
		// spinner stays empty.
		Log.i("Countries", "adapter countries is: " + countries.toString());
		for (int countryIndex = 0; countryIndex < countries.length(); countryIndex++) {
			try {
				countryAdapter.add(countries.getString(countryIndex));
			} catch (JSONException e) {
			}
		}
		Spinner countrySpinner = (Spinner) enrollAddressView
				.findViewById(R.id.countrySId);
		countrySpinner.setAdapter(countryAdapter);
		Log.i("Countries", "current country is: " + enrollee.country);
		if (enrollee.country.length() == 0) {
			// Select default country based on locale
			countrySpinner.setSelection(defaultCountryIndex);
		} else {
			countrySpinner.setSelection(Lib.getIndexFromArray(countries,
					enrollee.country));
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollAddressView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Billing address step. fromShippingPage is true on the forward path and prefills the name
	 * from first and last name and the address from shipping. It is false on the way back, which
	 * shows the saved billing values.
	 */
	void showEnrollBillingAddressInfoView(Types.AnimationDirectionType animationDirection, Boolean fromShippingPage) {
		enrollViewType = Types.EnrollViewType.ENROLL_BILLING_ADDRESSINFO;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollAddressView = inflater.inflate(
				R.layout.viewenrollbillingaddressinfo, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_ADDRESS_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_ADDRESS_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_ADDRESS_STR), maxWidth,
				16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollAddressView, paramsRL);

		EditText etName = (EditText) enrollAddressView
				.findViewById(R.id.nameTEId);
		EditText etStreet = (EditText) enrollAddressView
				.findViewById(R.id.streetTEId);
		EditText etCity = (EditText) enrollAddressView
				.findViewById(R.id.cityTEId);
		EditText etState = (EditText) enrollAddressView
				.findViewById(R.id.stateTEId);
		EditText etZipCode = (EditText) enrollAddressView
				.findViewById(R.id.zipCodeTEId);

		if (fromShippingPage) {
			etName.setText(enrollee.firstName + " " + enrollee.lastName);
			etStreet.setText(enrollee.street);
			etCity.setText(enrollee.city);
			etState.setText(enrollee.state);
			etZipCode.setText(enrollee.zipCode);
		} else {
			etName.setText(enrollee.billingName);
			etStreet.setText(enrollee.billingStreet);
			etCity.setText(enrollee.billingCity);
			etState.setText(enrollee.billingState);
			etZipCode.setText(enrollee.billingZipCode);
		}

		fields = new ArrayList<EditText>();

		fields.add(etName);
		fields.add(etStreet);
		fields.add(etCity);
		fields.add(etState);
		fields.add(etZipCode);

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		ArrayAdapter<String> countryAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		Log.i("Countries", "adapter countries is: " + countries.toString());
		for (int countryIndex = 0; countryIndex < countries.length(); countryIndex++) {
			try {
				countryAdapter.add(countries.getString(countryIndex));
			} catch (JSONException e) {
			}
		}
		Spinner countrySpinner = (Spinner) enrollAddressView
				.findViewById(R.id.countrySId);
		countrySpinner.setAdapter(countryAdapter);
		Log.i("Countries", "current country is: " + enrollee.country);
		// The selection is based on enrollee.country, the shipping screen's value, not on
		// billingCountry.
		if (enrollee.country.length() == 0) {
			// Select default country based on locale
			countrySpinner.setSelection(defaultCountryIndex);
		} else {
			countrySpinner.setSelection(Lib.getIndexFromArray(countries,
					enrollee.country));
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollAddressView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Distributor step. Tax id and website are typed in. The date of birth is picked with a
	 * day-month-year slider opened by tapping the field, and that field is left out of the
	 * Next-key order.
	 */
	void showEnrollDistributorInfoView(
			Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_DISTRIBUTORINFO;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		final View enrollDistributorView = inflater.inflate(
				R.layout.viewenrolldistributorinfo, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_TAXID_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_TAXID_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(getActivity().getString(
				R.string.ENROLL_DISTRIBUTOR_INFO_STR), maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollDistributorView, paramsRL);

		EditText taxIdField = (EditText) parentView
				.findViewById(R.id.ssnTEId);
		taxIdField.setText(enrollee.taxId);
		EditText websiteField = (EditText) parentView
				.findViewById(R.id.webSiteTEId);
		websiteField.setText(enrollee.websiteUrl);
		EditText dateOfBirthField = (EditText) enrollDistributorView
				.findViewById(R.id.dateOfBirthTEId);
		dateOfBirthField.setClickable(true);
		dateOfBirthField.setOnClickListener(new OnOneClickListener() {
			public void onOneClick(View v) {
				EditText dateField = (EditText) enrollDistributorView
						.findViewById(R.id.dateOfBirthTEId);
				// Opens at the date in the field, or at 01-01-1980 when the field is empty.
				// Unparsable text leaves cal at the current time.
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
				try {
					String dateStr;
					if (dateField.getText().toString().length() > 0) {
						dateStr = dateField.getText().toString();
					} else {
						dateStr = "01-01-1980";
					}
					cal.setTime(sdf.parse(dateStr));
				} catch (ParseException e) {
				}
				dateTimeSliderOrigDate = Calendar.getInstance();
				dateTimeSliderOrigDate.setTime(cal.getTime());
				showDateYearSliderDialog(cal);
			}
		});
		// The stored date is shown in UTC, using the same month-day-year pattern that the slider
		// writes and populateEnrolee reads.
		if (enrollee.dateOfBirth != null) {
			SimpleDateFormat df = new SimpleDateFormat();
			df.applyPattern("MM-dd-yyyy");
			df.setTimeZone(TimeZone.getTimeZone("UTC"));
			dateOfBirthField.setText(df.format(enrollee.dateOfBirth.getTime()));
		} else {
			dateOfBirthField.setText("");
		}

		fields = new ArrayList<EditText>();
		
		fields.add((EditText) parentView.findViewById(R.id.ssnTEId));
		fields.add((EditText) parentView.findViewById(R.id.webSiteTEId));

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollDistributorView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Sends the tax id unconditionally and the website only when filled, as [{Value}, {Type},
	 * {Label}] entries typed TaxId and URL. The type-54 reply then goes to payment, or submits
	 * directly for a free package that needs no card.
	 */
	void validateEnrollDistributorInfoView() {
		// Build JSON array of the values to validate
		JSONArray jsonArray = new JSONArray();
		try {
			JSONArray entryArray = new JSONArray();
			JSONObject valueObject = new JSONObject();
			entryArray.put(valueObject);
			valueObject.put("Value", enrollee.taxId);
			JSONObject typeObject = new JSONObject();
			entryArray.put(typeObject);
			typeObject.put("Type", "TaxId");
			JSONObject labelObject = new JSONObject();
			entryArray.put(labelObject);
			labelObject.put("Label", Lib.removeReturns(getString(R.string.SSN_TAX_ID_LBL)));
			jsonArray.put(entryArray);
			if (enrollee.websiteUrl.length() > 0) {
				JSONArray websiteEntryArray = new JSONArray();
				JSONObject websiteValueObject = new JSONObject();
				websiteEntryArray.put(websiteValueObject);
				websiteValueObject.put("Value", enrollee.websiteUrl);
				JSONObject websiteTypeObject = new JSONObject();
				websiteEntryArray.put(websiteTypeObject);
				websiteTypeObject.put("Type", "URL");
				JSONObject websiteLabelObject = new JSONObject();
				websiteEntryArray.put(websiteLabelObject);
				websiteLabelObject.put("Label", Lib.removeReturns(getString(R.string.REPLICATED_WEB_URL_LBL)));
				jsonArray.put(websiteEntryArray);
			}
		} catch (Exception e) {
		}
		Lib.ShowProgress(getActivity());
		EnrollValidateMessage.send(jsonArray);
	}

	/**
	 * Payment step. fromDistributorPage is true on the forward paths and prefills the cardholder
	 * with first and last name. It is false on back from the signature, which shows the saved
	 * cardholder. Number and security code are taken from enrollee.
	 */
	void showEnrollPaymentInfoView(
			Types.AnimationDirectionType animationDirection, boolean fromDistributorPage) {
		enrollViewType = Types.EnrollViewType.ENROLL_PAYMENTINFO;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.NEXT_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		LayoutInflater inflater = getActivity().getLayoutInflater();

		View enrollPaymentView = inflater.inflate(
				R.layout.viewenrollpaymentinfo, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_CC_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_CC_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(getActivity().getString(
				R.string.ENROLL_PAYMENT_INFO_STR), maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollPaymentView, paramsRL);

		EditText ccNumberField = (EditText) parentView
				.findViewById(R.id.creditCardNumberTEId);
		ccNumberField.setText(enrollee.ccNumber);
		EditText securityCodeField = (EditText) parentView
				.findViewById(R.id.creditCardSecurityCodeTEId);
		securityCodeField.setText(enrollee.ccSecurityCode);
		EditText cardNameField = (EditText) parentView
				.findViewById(R.id.creditCardNameTEId);
		if (fromDistributorPage) {
			cardNameField.setText(enrollee.firstName + " " + enrollee.lastName);
		} else {
			cardNameField.setText(enrollee.ccCardholderName);
		}

		ArrayAdapter<String> monthAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		monthAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The blank first entries make an unchosen month or year empty text, which errorsExist
		// rejects. The spinners are not set from enrollee, so returning to this step starts them
		// at the blank entry.
		List<String> months = new ArrayList<String>(Arrays.asList("", "Jan / 01",
				"Feb / 02", "Mar / 03", "Apr / 04", "May / 05", "Jun / 06",
				"Jul / 07", "Aug / 08", "Sep / 09", "Oct / 10", "Nov / 11",
				"Dec / 12"));
		for (int i = 0; i < months.size(); i++) {
			monthAdapter.add(months.get(i));
		}
		Spinner expireMonthSpinner = (Spinner) enrollPaymentView
				.findViewById(R.id.expireMonthSId);
		expireMonthSpinner.setAdapter(monthAdapter);

		ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(
				getActivity(), android.R.layout.simple_spinner_item);
		yearAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		List<String> years = new ArrayList<String>(Arrays.asList("", "2014",
				"2015", "2016", "2017", "2018", "2019", "2020"));
		for (int i = 0; i < years.size(); i++) {
			yearAdapter.add(years.get(i));
		}
		Spinner expireYearSpinner = (Spinner) enrollPaymentView
				.findViewById(R.id.expireYearSId);
		expireYearSpinner.setAdapter(yearAdapter);

		fields = new ArrayList<EditText>();
		
		// The spinners are not in fields, so Next-key order runs card number, security code, then
		// cardholder name.
		fields.add((EditText) parentView.findViewById(R.id.creditCardNumberTEId));
		fields.add((EditText) parentView.findViewById(R.id.creditCardSecurityCodeTEId));
		fields.add((EditText) parentView.findViewById(R.id.creditCardNameTEId));

		for (EditText field : fields) {
			field.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						fieldInFocus = (EditText) v;
					}
				}
			});
		}

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollPaymentView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Signature step, with Done as the Next label. populateEnrolee captures the SignatureView
	 * drawing when Done is pressed.
	 */
	void showEnrollSignatureView(
			Types.AnimationDirectionType animationDirection) {
		enrollViewType = Types.EnrollViewType.ENROLL_SIGNATURE;

		mNextButton.setVisibility(View.VISIBLE);
		mNextButton.setText(getActivity().getString(R.string.DONE_LBL));

		RelativeLayout enrollRL = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		if (enrollRL != null) {
			enrollRL.removeAllViews();
		}

		View enrollSignatureView = getActivity().getLayoutInflater().inflate(
				R.layout.viewenrollsignature, null);

		ImageView buttonHelp = (ImageView) parentView
				.findViewById(R.id.ButtonHelp);
		Button buttonTouchHelp = (Button) parentView
				.findViewById(R.id.ButtonTouchHelp);
		if (buttonHelp != null && buttonTouchHelp != null) {
			buttonHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_SIGNATURE_EDIT));
			buttonTouchHelp.setTag(getActivity().getResources().getInteger(
					R.integer.HELP_ENROLL_SIGNATURE_EDIT));
		}

		ScrollView scrollView = (ScrollView) parentView
				.findViewById(R.id.enrollSV);
		int maxWidth = displayWidth - Lib.converDpToPixel(getActivity(), 20);
		int textHeight = Lib.getTextHeight(
				getActivity().getString(R.string.ENROLL_ENROLL_TYPE_STR),
				maxWidth, 16, font);
		int height = scrollView.getHeight() - textHeight
				- Lib.converDpToPixel(getActivity(), 30);
		RelativeLayout enrollContainer = (RelativeLayout) parentView
				.findViewById(R.id.enrollRL);
		RelativeLayout.LayoutParams paramsRL = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, height);
		enrollContainer.addView(enrollSignatureView, paramsRL);

		Animation animation = null;
		if (animationDirection == Types.AnimationDirectionType.IN_FROM_RIGHT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		} else if (animationDirection == Types.AnimationDirectionType.IN_FROM_LEFT) {
			animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -1.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT,
					0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
		}
		if (animation != null) {
			animation.setDuration(animationSpeed);
			animation.setInterpolator(new AccelerateInterpolator());
			enrollSignatureView.startAnimation(animation);

			animation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation anim) {
				}

				public void onAnimationRepeat(Animation anim) {
				}

				public void onAnimationEnd(Animation anim) {
				}
			});
		}
	}

	/**
	 * Handles the contact picker result. It clears cell phone and email, reads a Person from the
	 * returned intent, and starts a chain of choice dialogs: phones, then emails, then addresses,
	 * each skipped when empty. Names are written into the fields and enrollee right away.
	 */
	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {

				((EditText) parentView
						.findViewById(R.id.telephoneCellTEId)).setText("");
				((EditText) parentView
						.findViewById(R.id.emailTEId)).setText("");

				Person person = Lib.getPersonFromIntent(data, getActivity());

				if (person.telephones != null && person.telephones.size() > 0) {
					showTelephonesDialog(person);
				} else if (person.emails != null && person.emails.size() > 0) {
					showEmailsDialog(person);
				} else if (person.addresses != null && person.addresses.size() > 0) {
					showAddressesDialog(person);
					mCleanAddress = false;
				}

				// With no addresses, the next shipping screen blanks its fields, so an earlier
				// contact's address does not stay in view.
				if (person.addresses == null || person.addresses.size() == 0) {
					mCleanAddress = true;
				}
				
				EditText nameField = (EditText) parentView
						.findViewById(R.id.firstNameTEId);
				String firstName = person.getFirstName();
				if (null != firstName) {
					nameField.setText(firstName);
				} else {
					nameField.setText("");
				}
				enrollee.firstName = nameField.getText().toString();
				
				nameField = (EditText) parentView
						.findViewById(R.id.lastNameTEId);
				String lastName = person.getLastName();
				if (null != lastName) {
					nameField.setText(lastName);
				} else {
					nameField.setText("");
				}
				enrollee.lastName = nameField.getText().toString();
			}
		}
	}

	/**
	 * Lists the contact's phones as "description number". The choice fills the cell phone with the
	 * text after the first space, e.g. "Mobile 555 0100" gives "555 0100", and then opens the
	 * email or address dialog.
	 */
	void showTelephonesDialog(final Person person) {
		telephoneStrings = new ArrayList<String>();
		final List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		for (Telephone telephone : person.telephones) {
			telephoneStrings.add(telephone.description + " " + telephone.number);
			if (index == 0) {
				isSets.add(true);
			} else {
				isSets.add(false);
			}
			++index;
		}
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dialog dialog = (Dialog) parent.getTag();
				dialog.dismiss();
				EditText cellField = (EditText) parentView
						.findViewById(R.id.telephoneCellTEId);
				String phoneWithDesc = telephoneStrings.get(position);
				String phoneWithOutDesc = phoneWithDesc.substring(phoneWithDesc
						.indexOf(" ") + 1);
				cellField.setText(phoneWithOutDesc);
				enrollee.telephoneCell = cellField.getText().toString();

				// Show next section
				if (person.emails != null && person.emails.size() > 0) {
					showEmailsDialog(person);
				} else if (person.addresses != null
						&& person.addresses.size() > 0) {
					showAddressesDialog(person);
				}
			}
		};
		Lib.ShowListDialog(getActivity(),
				getString(R.string.dialogChooseTelephoneLbl), telephoneStrings,
				onItemClickListener);
	}

	void showEmailsDialog(final Person person) {
		emailStrings = new ArrayList<String>();
		final List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		for (Email email : person.emails) {
			emailStrings.add(email.type + " " + email.address);
			if (index == 0) {
				isSets.add(true);
			} else {
				isSets.add(false);
			}
			++index;
		}
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Dialog dialog = (Dialog) parent.getTag();
				dialog.dismiss();
				EditText emailField = (EditText) parentView
						.findViewById(R.id.emailTEId);
				String emailWithDesc = emailStrings.get(position);
				String emailWithOutDesc = emailWithDesc
						.substring(emailWithDesc.lastIndexOf(" ") + 1);
				emailField.setText(emailWithOutDesc);
				enrollee.email = emailField.getText().toString();

				if (person.addresses != null && person.addresses.size() > 0) {
					showAddressesDialog(person);
				}
			}
		};
		Lib.ShowListDialog(getActivity(),
				getString(R.string.dialogChooseEmailLbl), emailStrings,
				onItemClickListener);
	}

	/**
	 * Lists addresses as the type, a newline, then street, city, state and zip; e.g. type Home
	 * with 1 Main St, Town, ST and 00000 gives "Home\n1 Main St \nTown, ST 00000". The choice is
	 * written into enrollee, not the screen, because the shipping step reads enrollee when shown;
	 * missing parts become empty text.
	 */
	void showAddressesDialog(final Person person) {
		addressStrings = new ArrayList<String>();
		final List<Boolean> isSets = new ArrayList<Boolean>();
		int index = 0;
		for (Address address : person.addresses) {
			String addressStr = "";
			if (address.street != null) {
				addressStr += address.street + " ";
			}
			if (address.city != null) {
				addressStr += "\n" + address.city;
			}
			if (address.state != null) {
				addressStr += ", "+ address.state + " ";
			} else {
				addressStr += " ";
			}
			if (address.zipCode != null) {
				addressStr += address.zipCode;
			}
			if (address.type != null) {
				addressStrings.add(address.type + "\n" + addressStr);
			} else {
				addressStrings.add(addressStr);
			}
			if (index == 0) {
				isSets.add(true);
			} else {
				isSets.add(false);
			}
			++index;
		}
		AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list's tag must hold the Dialog that shows it; that dialog is dismissed
				// before the choice is applied.
				Dialog dialog = (Dialog) parent.getTag();
				dialog.dismiss();
				Address address = person.addresses.get(position);
				if (address != null) {
					if (address.street != null) {
						enrollee.street = address.street;
					} else {
						enrollee.street = "";
					}
					if (address.city != null) {
						enrollee.city = address.city;
					} else {
						enrollee.city = "";
					}
					if (address.state != null) {
						enrollee.state = address.state;
					} else {
						enrollee.state = "";
					}
					if (address.zipCode != null) {
						enrollee.zipCode = address.zipCode;
					} else {
						enrollee.zipCode = "";
					}
				}
			}
		};
		Lib.ShowListDialog(getActivity(),
				getString(R.string.dialogChooseAddressLbl), addressStrings,
				onItemClickListener);
	}

	/**
	 * Checks the current step's screen, shows an alert for the first failing field and returns
	 * true. The order of the checks decides which message appears. Steps without checks return
	 * false.
	 */
	Boolean errorsExist() {
		switch (enrollViewType) {
		case ENROLL_PACKAGEOPTION:
			// Each option row is labelled by its first TextView with non-empty text: the name, or
			// the spacer when the name is empty. A spinner still on its blank default fails.
			TableLayout tl = (TableLayout) parentView
					.findViewById(R.id.enrollPackageOptionTL);
			for (int i = 0; i < tl.getChildCount(); i++) {
				TableRow row = (TableRow) tl.getChildAt(i);
				String lblStr = "";
				for (int j = 0; j < row.getChildCount(); ++j) {
					View v = row.getChildAt(j);
					if (v instanceof TextView && lblStr.equals("")) {
						TextView tv = (TextView) v;
						lblStr = tv.getText().toString();
					}
					if (v instanceof Spinner) {
						Spinner spinner = (Spinner) v;
						SpinnerAdapterBlankDefaultJsonArray adapter = (SpinnerAdapterBlankDefaultJsonArray) spinner
								.getAdapter();
						if (adapter.isDefaultValue()) {
							Lib.ShowSimpleAlertDialog(getActivity(), lblStr
									+ " is required.");
							return true;
						}
					}
				}
			}
			break;
		case ENROLL_ENROLLER:
			EditText sponsorField = (EditText) parentView
					.findViewById(R.id.sponsorTEId);
			if (sponsorField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.SPONSOR_LBL))
						+ " is required.");
				return true;
			}
			break;
		case ENROLL_CONTACTINFO:
			EditText firstNameField = (EditText) parentView
					.findViewById(R.id.firstNameTEId);
			if (firstNameField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.FIRST_NAME_LBL))
						+ " is required.");
				return true;
			}
			EditText lastNameField = (EditText) parentView
					.findViewById(R.id.lastNameTEId);
			if (lastNameField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.LAST_NAME_LBL))
						+ " is required.");
				return true;
			}
			// At least one phone is needed. The cell phone is checked when filled, otherwise the
			// other phone. After non-digits are removed it may have at most 24 digits, so 25
			// digits fail.
			EditText phoneField = (EditText) parentView
					.findViewById(R.id.telephoneCellTEId);
			String telephoneStr, PHONE_LBLStr;
			if (phoneField.getText().toString().trim().length() == 0) {
				phoneField = (EditText) parentView
						.findViewById(R.id.telephoneOtherTEId);
				if (phoneField.getText().toString().trim().length() == 0) {
					Lib.ShowSimpleAlertDialog(getActivity(), "Either "
							+ Lib.removeReturns(getString(R.string.CELL_PHONE_LBL))
							+ " or "
							+ Lib.removeReturns(getString(R.string.OTHER_PHONE_LBL))
							+ " is required.");
					return true;
				} else {
					telephoneStr = phoneField.getText().toString().trim();
					PHONE_LBLStr = Lib.removeReturns(getString(R.string.OTHER_PHONE_LBL));
				}
			} else {
				telephoneStr = phoneField.getText().toString().trim();
				PHONE_LBLStr = Lib.removeReturns(getString(R.string.CELL_PHONE_LBL));
			}
			telephoneStr = Lib.removeNondigits(telephoneStr);
			int maxLen = 24;
			if (telephoneStr.length() > maxLen) {
				Lib.ShowSimpleAlertDialog(getActivity(), PHONE_LBLStr
						+ " must be less than " + maxLen + " digits.");
				return true;
			}
			EditText emailField = (EditText) parentView
					.findViewById(R.id.emailTEId);
			if (emailField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EMAIL_LBL))
						+ " is required.");
				return true;
			}
			// Lib.IsEmailValid decides the accepted email format.
			if (!Lib.IsEmailValid(emailField.getText().toString().trim())) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EMAIL_LBL))
						+ " is not valid.");
				return true;
			}
			// The password is required only when promptForPassword is true. Otherwise the row is
			// hidden and the field is not checked.
			EditText passwordField = (EditText) parentView
					.findViewById(R.id.passwordTEId);
			if (promptForPassword
					&& passwordField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.PASSWORD_LBL))
						+ " is required.");
				return true;
			}
			break;
		case ENROLL_ADDRESSINFO:
			EditText streetField = (EditText) parentView
					.findViewById(R.id.streetTEId);
			if (streetField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EVENT_STREET_LBL))
						+ " is required.");
				return true;
			}
			EditText cityField = (EditText) parentView
					.findViewById(R.id.cityTEId);
			if (cityField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.CITY_LBL))
						+ " is required.");
				return true;
			}
			EditText stateField = (EditText) parentView
					.findViewById(R.id.stateTEId);
			if (stateField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.STATE_LBL))
						+ " is required.");
				return true;
			}
			EditText zipField = (EditText) parentView
					.findViewById(R.id.zipCodeTEId);
			if (zipField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EVENT_ZIPCODE_LBL))
						+ " is required.");
				return true;
			}
			break;
		case ENROLL_BILLING_ADDRESSINFO:
			// Billing needs the same four address parts as shipping; the name field is not
			// checked.
			EditText billingStreetField = (EditText) parentView
					.findViewById(R.id.streetTEId);
			if (billingStreetField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EVENT_STREET_LBL))
						+ " is required.");
				return true;
			}
			EditText billingCityField = (EditText) parentView
					.findViewById(R.id.cityTEId);
			if (billingCityField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.CITY_LBL))
						+ " is required.");
				return true;
			}
			EditText billingStateField = (EditText) parentView
					.findViewById(R.id.stateTEId);
			if (billingStateField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.STATE_LBL))
						+ " is required.");
				return true;
			}
			EditText billingZipField = (EditText) parentView
					.findViewById(R.id.zipCodeTEId);
			if (billingZipField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EVENT_ZIPCODE_LBL))
						+ " is required.");
				return true;
			}
			break;
		case ENROLL_DISTRIBUTORINFO:
			EditText taxIdField = (EditText) parentView
					.findViewById(R.id.ssnTEId);
			if (taxIdField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(),
						Lib.removeReturns(getString(R.string.SSN_TAX_ID_LBL)) + " is required.");
				return true;
			}
			EditText dateOfBirthField = (EditText) parentView
					.findViewById(R.id.dateOfBirthTEId);
			if (dateOfBirthField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.DATE_BIRTH_LBL))
						+ " is required.");
				return true;
			}
			EditText websiteField = (EditText) parentView
					.findViewById(R.id.webSiteTEId);
			// A website, when given, may hold only letters, digits and hyphens, e.g. "my-site1"
			// passes and "my.site" fails. Date of birth is checked only for being non-empty.
			if (websiteField.getText().toString().trim().length() > 0) {
				String pattern = "^[a-zA-Z0-9-]*$";
				if (!websiteField.getText().toString().trim()
						.matches(pattern)) {
					Lib.ShowSimpleAlertDialog(
							getActivity(),
							Lib.removeReturns(getString(R.string.REPLICATED_WEB_URL_LBL))
									+ " can only contain letters, numbers, and hyphens.");
					return true;
				}
			}
			break;
		case ENROLL_PAYMENTINFO:
			EditText ccNumberField = (EditText) parentView
					.findViewById(R.id.creditCardNumberTEId);
			if (ccNumberField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.CREDIT_CARD_NUMBER_LBL))
						+ " is required.");
				return true;
			}
			// The card number must pass the Luhn checksum. Month and year must be chosen, and the
			// security code must be 4 characters for American Express numbers and 3 for others, so
			// "123" fails for an Amex number.
			if (Lib.isCreditCardNumberValidByLuhn(ccNumberField.getText()
					.toString().trim()) == false) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.CREDIT_CARD_NUMBER_LBL))
						+ " is not valid.");
				return true;
			}
			Spinner expireMonthSpinner = (Spinner) parentView
					.findViewById(R.id.expireMonthSId);
			if (expireMonthSpinner.getSelectedItem().toString().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EXPIRE_MONTH_LBL))
						+ " is required.");
				return true;
			}
			Spinner expireYearSpinner = (Spinner) parentView
					.findViewById(R.id.expireYearSId);
			if (expireYearSpinner.getSelectedItem().toString().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.EXPIRE_YEAR_LBL))
						+ " is required.");
				return true;
			}
			EditText securityCodeField = (EditText) parentView
					.findViewById(R.id.creditCardSecurityCodeTEId);
			if (securityCodeField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.SECURITY_CODE_LBL))
						+ " is required.");
				return true;
			}
			if (Lib.isCreditCardNumberAmericanExpress(ccNumberField
					.getText().toString().trim())) {
				if (securityCodeField.getText().toString().trim().length() != 4) {
					Lib.ShowSimpleAlertDialog(getActivity(), Lib
							.removeReturns(getString(R.string.SECURITY_CODE_LBL))
							+ " must be 4 digits.");
					return true;
				}
			} else {
				if (securityCodeField.getText().toString().trim().length() != 3) {
					Lib.ShowSimpleAlertDialog(getActivity(), Lib
							.removeReturns(getString(R.string.SECURITY_CODE_LBL))
							+ " must be 3 digits.");
					return true;
				}
			}
			EditText cardNameField = (EditText) parentView
					.findViewById(R.id.creditCardNameTEId);
			if (cardNameField.getText().toString().trim().length() == 0) {
				Lib.ShowSimpleAlertDialog(getActivity(), Lib
						.removeReturns(getString(R.string.NAME_ON_CARD_LBL))
						+ " is required.");
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * Writes the slider's chosen date into the birth-date field as month-day-year, in the default
	 * time zone; populateEnrolee parses it on Next.
	 */
	private DateSlider.OnDateSetListener mBirthDateSetListener = new DateSlider.OnDateSetListener() {

		@Override
		public void onDateSet(DateSlider view, Calendar selectedDate) {
			EditText et = (EditText) parentView
					.findViewById(R.id.dateOfBirthTEId);
			SimpleDateFormat sdf = new SimpleDateFormat();
			sdf.applyPattern("MM-dd-yyyy");
			et.setText(sdf.format(selectedDate.getTime()));
		}
	};

	/**
	 * Shows the day-month-year slider starting at cal, with mBirthDateSetListener receiving the
	 * result.
	 */
	public void showDateYearSliderDialog(Calendar cal) {
		Dialog dialog = new DayMonthYearDateSlider(getActivity(),
				mBirthDateSetListener, cal);
		dialog.show();
	}

	/**
	 * Handles a reply for one of the six message types. A missing Status shows the network error
	 * and stops. A Status other than 1 shows the reply's Text, or the generic network error when
	 * there is none. Only Status 1 reaches the per-type handling.
	 */
	private void handleMsg(int msgType, JSONObject responseObj) {
		if (responseObj != null) {
			int status;
			String text = null;
			try {
				status = responseObj.getInt("Status");
			} catch (JSONException e1) {
				Lib.ShowSimpleAlertDialog(
						getActivity(),
						getActivity().getString(
								R.string.NETWORK_ERROR_TITLE_MSG),
						getActivity().getString(R.string.NETWORK_ERROR_MSG),
						getActivity().getString(R.string.OK_LBL));
				return;
			}
			try {
				text = responseObj.getString("Text");
			} catch (JSONException e1) {
			}
			Lib.RemoveProgress();
			if (status != 1) {
				String msgStr;
				if (text != null) {
					msgStr = text;
				} else {
					msgStr = getActivity().getString(R.string.NETWORK_ERROR_MSG);
				}
				Lib.ShowSimpleAlertDialog(
						getActivity(),
						getActivity().getString(R.string.NETWORK_ERROR_TITLE_MSG),
						msgStr, getActivity().getString(R.string.OK_LBL));
			} else {
				switch (msgType) {
				case 58: // enroll types
					try {
						mDefaultCountry = responseObj.getString("DefaultCountry");
						JSONArray temp = responseObj.getJSONArray("EnrollTypes");
						Log.i("EnrollTypes", temp.toString());
						// With any number of types other than one, the type screen is built first
						// so its adapter and country controls exist. It is then filled with the
						// sorted types of the chosen country while the distinct countries are
						// collected. With exactly one type, the type screen is skipped and the
						// package list opens for that type.
						if (temp.length() != 1) {
							showEnrollTypeView(Types.AnimationDirectionType.NO_ANIMATION);
							enrollTypes = responseObj
									.getJSONArray("EnrollTypes");
							// Sort the json for the view
							String currentCountry = Locale.getDefault().getCountry();
							enrollTypes = sortJSONByCountry(
									enrollTypes, currentCountry);
							if (enrollTypes != null) {
								for (int typeIndex = 0; typeIndex < enrollTypes
										.length(); ++typeIndex) {
									try {
										JSONObject object = enrollTypes
												.getJSONObject(typeIndex);
										if (object.getString("Country").equals(
												Globals.sEnrollTypeCountry)) {
											enrollTypeListAdapter.add(object);
										}
										if (!object.isNull("Country") && !mCountries
												.contains(object
														.getString("Country"))) {
											mCountries.add(object.getString("Country"));
										}
									} catch (JSONException e) {
									}
								}
								// Hidden here because showEnrollTypeView checked mCountries before
								// this reply's countries were added.
								if (mCountries.size() == 1) {
									mBtnEnrollTypeCountry.setVisibility(View.INVISIBLE);
									mTvEnrollTypeCountry.setVisibility(View.INVISIBLE);
								}
								enrollTypeListAdapter.notifyDataSetChanged();
							}
							for (String item : mCountries) {
								Log.i("EnrollTypes", item);
							}
						} else {
							enrollTypes = responseObj.getJSONArray("EnrollTypes");
							if (enrollTypes != null) {
								JSONObject object = enrollTypes.getJSONObject(0);
								selectRow(object);
								showEnrollPackageListView(Types.AnimationDirectionType.IN_FROM_RIGHT);
							}
						}
					} catch (JSONException e) {
					}
					break;
				case 52: // enroll packages
					try {
						JSONObject enrollObj = responseObj
								.getJSONObject("Enroll");
						if (enrollObj != null) {
							// Fills the package list built by showEnrollPackageListView; the other
							// values read below are used by later steps.
							enrollPackages = enrollObj.getJSONArray("Packages");
							if (enrollPackages != null) {
								for (int i = 0; i < enrollPackages.length(); ++i) {
									try {
										JSONObject object = enrollPackages
												.getJSONObject(i);
										enrollPackageListAdapter.add(object);
									} catch (JSONException e) {
									}
								}
								enrollPackageListAdapter.notifyDataSetChanged();
							}
							// EnrollPolicy, when present, replaces EnrollPolicyHtml. With neither,
							// policyStr stays null and the license step requests the text.
							policyStr = null;
							if (!enrollObj.isNull("EnrollPolicyHtml")) {
								policyStr = enrollObj
										.getString("EnrollPolicyHtml");
							}
							if (!enrollObj.isNull("EnrollPolicy")) {
								policyStr = enrollObj.getString("EnrollPolicy");
							}
							if (!enrollObj.isNull("PasswordPrompt")) {
								promptForPassword = enrollObj
										.getInt("PasswordPrompt") != 0;
							} else {
								promptForPassword = false;
							}
							if (!enrollObj.isNull("CustomerUsernamePrompt")) {
								promptForCustomerUsername = enrollObj
										.getInt("CustomerUsernamePrompt") != 0;
							} else {
								promptForCustomerUsername = false;
							}
							// Picks the first country equal to the device locale's country code,
							// e.g. locale CA with [US, CA] gives 1; with no match it stays 0.
							defaultCountryIndex = 0;
							countries = enrollObj.isNull("Countries") ? new JSONArray()
									: enrollObj.getJSONArray("Countries");
							Log.i("Countries", "Countries is: "
									+ countries.toString());
							if (countries != null) {
								String currentCountry = Locale.getDefault()
										.getCountry();
								for (int countryIndex = 0; countryIndex < countries
										.length(); countryIndex++) {
									if (currentCountry.equals(
											countries.get(countryIndex))) {
										defaultCountryIndex = countryIndex;
										break;
									}
								}
							}
						}
					} catch (JSONException e2) {
					}
					break;
				case 53: // package detail
					try {
						// getString throws when Html is missing, and then the step does not
						// change.
						String htmlStr = responseObj.getString("Html");
						if (htmlStr != null) {
							showEnrollPackageDetailView(Types.AnimationDirectionType.IN_FROM_RIGHT, htmlStr);
						}
					} catch (JSONException e1) {
					}
					break;
				case 59: // package license agreement
					try {
						// Loads the license into the WebView of the license step already on
						// screen. A missing Html throws and leaves the current content.
						String str = responseObj.getString("Html");
						if (str == null || str.length() == 0) {
							str = "";
						}
						final WebView wv = (WebView) parentView
								.findViewById(R.id.enrollLicenseWV);
						wv.requestFocusFromTouch();
						if (Build.VERSION.SDK_INT >= 11) {
							wv.getSettings().setBuiltInZoomControls(true);
							wv.getSettings().setDisplayZoomControls(false);
						}
						wv.setWebViewClient(new WebViewClient() {
							public boolean shouldOverrideUrlLoading(
									WebView view, String url) {
								return false;
							}

							public void onPageFinished(WebView view, String url) {
							}

							public void onReceivedError(WebView view,
									int errorCode, String description,
									String failingUrl) {
							}
						});
						wv.getSettings().setJavaScriptEnabled(true);
						wv.loadDataWithBaseURL(null, str, "text/html",
								"utf-8", null);
					} catch (JSONException e1) {
					}
					break;
				case 54: // validation result
					// A successful validation moves on from the step that asked for it; on other
					// steps the reply is ignored.
					switch (enrollViewType) {
					case ENROLL_CONTACTINFO:
						showEnrollShippingAddressInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT);
						break;
					case ENROLL_DISTRIBUTORINFO:
						if (enrollee.price == 0 && enrollee.requireCreditCard == false) {
							doneCB();
						} else {
							showEnrollPaymentInfoView(Types.AnimationDirectionType.IN_FROM_RIGHT, true);
						}
						break;
					default:
						break;
					}
					break;
				// Leaves the wizard first, then shows the server's Text as confirmation.
				case 55: // enroll added
					backBtnCB();
					Lib.ShowSimpleAlertDialog(getActivity(), text);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Receives the country dialog's result on the thread that created it, the UI thread in the
	 * button's click handler. Message 0 refilters the type list for whatever
	 * Globals.sEnrollTypeCountry now holds.
	 */
	private class DialogFragmentDismissHandler extends Handler {
		
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Log.i("EnrollTypes", "Dismissed");
				updateEnrollTypeView();
			}
		}
	};
}
