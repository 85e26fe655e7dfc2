/*
 * Walks through member enrolment the way a user does: each test signs in as the demo user, opens
 * the enroll entry and steps forward with the Next button. Along the way it checks refusals,
 * prefilled fields and what the test server stored. The to... helpers chain, each starting where
 * the previous one ends, so a test can jump straight to any step. Server content edited before
 * sign-in switches branches such as server-side enrolment, no password prompt, no countries or a
 * single free type, and sent messages are read back by their numeric type.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.pridalor.nm.view.EnrollView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.WebPageView;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Enrolling a new member: the "ENROLL" page while the server enrols, else EnrollView's
 * steps from the main view's "enroll" action to the server stand-in.
 */
public class EnrollJobsTest extends AppTest {

	private void next() {
		click(R.id.ButtonNext);
	}

	/** Next is refused with the message, and OK closes it. */
	private void refused(String message) {
		// The refusal arrives in a dialog and its OK must be pressed, since screen() and the text
		// helpers look inside a showing dialog first.
		next();
		waitFor(() -> shows(message));
		clickText("OK");
	}

	/** Waits for the step that shows the view (it may come with a server reply). */
	private void shown(int id) {
		// Polled, because some steps appear only after a server reply.
		waitFor(() -> find(id) != null);
	}

	private void listed(int listId) {
		// A list view can exist before its adapter fills it; row() needs at least one shown row to
		// search.
		waitFor(() -> find(listId) != null && ((ListView) find(listId)).getChildCount() > 0);
	}

	private void back() {
		activity.onBackPressed();
		// EnrollView steps back once the keyboard has had 100 ms to close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		settle();
	}

	private void openEnroll() {
		signIn();
		touchText("Enroll");
		// The main view's entries answer touches rather than clicks, hence touchText here.
		waitFor(() -> top() instanceof EnrollView);
	}

	private void toPackages(String type) {
		openEnroll();
		listed(R.id.typeList);
		// A type row's detail control is clicked, while toDetail touches a package row's one; each
		// helper uses the input that control answers to.
		click(row(R.id.typeList, type).findViewById(R.id.detailId));
		listed(R.id.packageList);
	}

	private void toDetail(String sku) {
		touch(row(R.id.packageList, sku).findViewById(R.id.detailId));
		shown(R.id.webView);
	}

	private void toOptions() {
		toPackages("Distributor");
		toDetail("Starter kit");
		// Next on the detail page, labelled Choose, opens the options step.
		next();
	}

	private void chooseOption(int position) {
		// The option table's first row holds its spinner as its third child.
		Spinner spinner = (Spinner) ((TableRow) ((TableLayout) find(R.id.enrollPackageOptionTL)).getChildAt(0)).getChildAt(2);
		click(spinner);
		// Position 2 is the choice that signAndSubmit finds stored as the Spanish kit language.
		spinner.setSelection(position);
	}

	private void toSponsor() {
		toOptions();
		chooseOption(2);
		// Past the options, then Accept on the licence, reaching the sponsor step.
		next();
		next();
	}

	private void fillContact() {
		type(R.id.firstNameTEId, "Ann");
		type(R.id.lastNameTEId, "Lee");
		type(R.id.telephoneCellTEId, "555 201 3344");
		type(R.id.emailTEId, "ann@example.com");
		type(R.id.passwordTEId, "secret1");
	}

	private void fillAddress() {
		type(R.id.streetTEId, "1 Main St");
		type(R.id.cityTEId, "Springfield");
		type(R.id.stateTEId, "IL");
		type(R.id.zipCodeTEId, "62701");
	}

	private void toAddresses() {
		toSponsor();
		// The sponsor field comes prefilled with the signed-in login, so Next passes.
		next();
		fillContact();
		next();
		shown(R.id.streetTEId);
	}

	private void toDistributor() {
		toAddresses();
		fillAddress();
		next();
		// The second Next passes the shipping-name step to the distributor details.
		next();
	}

	private void fillDistributor() {
		type(R.id.ssnTEId, "123-45-6789");
		click(R.id.dateOfBirthTEId);
		// DatePicker months count from zero, so 4 is May: the field shows 05-20-1985 and the
		// stored enrolment holds 1985-05-20.
		first(screen(), DatePicker.class).updateDate(1985, 4, 20);
		clickText("OK");
	}

	private void toPayment() {
		toDistributor();
		fillDistributor();
		next();
		shown(R.id.creditCardNumberTEId);
	}

	/**
	 * The fixed month and year positions give the expiration 1220 that signAndSubmit finds stored.
	 */
	private void fillCard(String number, String code) {
		type(R.id.creditCardNumberTEId, number);
		((Spinner) find(R.id.expireMonthSId)).setSelection(12);
		((Spinner) find(R.id.expireYearSId)).setSelection(7);
		type(R.id.creditCardSecurityCodeTEId, code);
	}

	@Test
	public void enrollPageWhileTheServerEnrols() throws Exception {
		// With this flag in the Globals content, the enroll entry opens a web page instead of
		// EnrollView.
		server.content().data.getJSONObject("Globals").put("EnrolLByServer", 1);
		signIn();
		touchText("Enroll");
		assertTrue(top() instanceof WebPageView);
		assertEquals("ENROLL", top().getArguments().getString("webViewPageName"));
		assertEquals("ENROLL", last(41).getString("PageName"));
		assertTrue(server.store().messages(58).isEmpty());
	}

	@Test
	public void chooseTypeAndCountry() throws Exception {
		openEnroll();
		listed(R.id.typeList);
		screenshot("enroll_types");
		assertTrue(shows("For the country: US") && shows("Preferred customer"));
		// The button shows EnrollTypeCountryDialog; picking CA sets Globals.sEnrollTypeCountry,
		// and the dialog's dismiss message makes the type list filter again, hiding Preferred
		// customer.
		click(R.id.btn_type_country);
		pick("CA");
		assertTrue(shows("For the country: CA") && shows("Distributor (Canada)"));
		assertFalse(shows("Preferred customer"));
		click(row(R.id.typeList, "Distributor").findViewById(R.id.detailId));
		listed(R.id.packageList);
		// The package request carries the chosen subtype and country.
		assertEquals("distributor", last(52).getString("Subtype"));
		assertEquals("CA", last(52).getString("Country"));
		assertTrue(shows("Starter kit"));
		assertFalse(shows("Online start"));
	}

	/** Turning the device with the country list open brings the app back to its main view. */
	@Test
	public void turnWithTheCountryListOpen() throws Exception {
		openEnroll();
		listed(R.id.typeList);
		click(R.id.btn_type_country);
		// recreate replaces the activity while the country dialog is showing; controller.get()
		// then returns the new instance, which the helpers read through the activity field.
		controller.recreate();
		activity = controller.get();
		settle();
		waitFor(() -> top() instanceof MainView);
	}

	@Test
	public void choosePackage() throws Exception {
		toPackages("Distributor");
		screenshot("enroll_packages");
		assertTrue(shows("$49.95") && shows("Online start"));
		// The big detail control opens the same package detail as the small one.
		touch(row(R.id.packageList, "Starter kit").findViewById(R.id.detailBigId));
		shown(R.id.webView);
		assertEquals("D-START", last(53).getString("SKU"));
		WebView detail = find(R.id.webView);
		// The shadow keeps the HTML last passed to loadDataWithBaseURL.
		assertTrue(shadowOf(detail).getLastLoadDataWithBaseURL().data.contains("Brochures"));
		assertEquals("Choose", text(R.id.ButtonNext));
		next();
		assertTrue(shows("Kit language"));
	}

	@Test
	public void chooseOptions() throws Exception {
		toOptions();
		// Next with the kit language still unchosen is refused.
		refused("Kit language is required.");
		chooseOption(2);
		next();
		assertEquals("Accept", text(R.id.ButtonNext));
	}

	@Test
	public void readLicence() throws Exception {
		toOptions();
		chooseOption(1);
		next();
		WebView licence = find(R.id.enrollLicenseWV);
		// The licence text arrives with a server reply; String.valueOf keeps the check from
		// failing on null data before it loads.
		waitFor(() -> String.valueOf(shadowOf(licence).getLastLoadDataWithBaseURL().data).contains("Distributor agreement"));
		assertEquals("D-START", last(59).getString("SKU"));
		next();
		assertNotNull(find(R.id.sponsorTEId));
	}

	@Test
	public void nameTheSponsor() throws Exception {
		// Registering this page gives the help button a page to open.
		server.content().data.getJSONObject("WebPages").put("VIEWHELP33", server.baseUrl() + "files/help-main.html");
		toSponsor();
		click(R.id.ButtonTouchHelp);
		assertTrue(top() instanceof WebPageView);
		back(); // closes the help page, and only it
		// The sponsor field starts with the signed-in user's login.
		assertEquals("demo", text(R.id.sponsorTEId));
		// A lone space counts as an empty sponsor.
		type(R.id.sponsorTEId, " ");
		refused("Sponsor ID is required.");
		type(R.id.sponsorTEId, "demo");
		next();
		assertNotNull(find(R.id.firstNameTEId));
	}

	@Test
	public void giveContactDetails() throws Exception {
		// Puts AppTest's Contacts provider under the contacts authority, so the app's queries for
		// the picked contact get its fixed name, phone, email and postal rows.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		toSponsor();
		next();
		refused("First name is required.");
		type(R.id.firstNameTEId, "Bo");
		type(R.id.lastNameTEId, "Ray");
		refused("Either Cell phone or Other phone is required.");
		touch(find(R.id.ButtonAddressBook));
		Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		assertEquals(ContactsContract.Contacts.CONTENT_URI, picker.getData());
		Uri contact = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 7);
		// Answers the picker as if the user chose contact 7.
		shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(contact));
		settle();
		// The provider's phone of type 1, which ContactsContract calls home, is listed as Home
		// without its spaces; choosing it fills the cell phone with 5552019999.
		pick("Home 5552019999");
		pick("ann@example.com");
		pick("Main St");
		// The picked contact's first name replaces the Bo typed earlier.
		assertEquals("Ann", text(R.id.firstNameTEId));
		assertEquals("5552019999", text(R.id.telephoneCellTEId));
		assertEquals("ann@example.com", text(R.id.emailTEId));
		refused("Password is required.");
		type(R.id.passwordTEId, "secret1");
		type(R.id.telephoneCellTEId, "12");
		refused("Cell phone is not a valid telephone number.");
		type(R.id.telephoneCellTEId, "555 201 9999");
		next();
		shown(R.id.streetTEId);
		JSONArray validated = last(54).getJSONArray("Validate");
		assertEquals("Telephone", validated.getJSONArray(0).getJSONObject(1).getString("Type"));
		assertEquals("ann@example.com", validated.getJSONArray(1).getJSONObject(0).getString("Value"));
		assertEquals("1 Main St", text(R.id.streetTEId));
		screenshot("enroll_shipping");
	}

	/** A type that asks for no password lets the contact step pass without one. */
	@Test
	public void noPasswordPrompt() throws Exception {
		// With PasswordPrompt 0 on the first enroll type, the contact step below passes without a
		// password.
		server.content().data.getJSONArray("EnrollTypes").getJSONObject(0).put("PasswordPrompt", 0);
		toSponsor();
		next();
		type(R.id.firstNameTEId, "Ann");
		type(R.id.lastNameTEId, "Lee");
		type(R.id.telephoneCellTEId, "555 201 3344");
		type(R.id.emailTEId, "ann@example.com");
		next();
		shown(R.id.streetTEId);
	}

	@Test
	public void giveAddresses() throws Exception {
		toAddresses();
		fillAddress();
		// Everything but the ZIP code is filled, so only it is refused.
		type(R.id.zipCodeTEId, "");
		refused("ZIP code is required.");
		type(R.id.zipCodeTEId, "62701");
		next();
		// The following step starts from what was entered: the name joins first and last name, and
		// the country defaults to US.
		assertEquals("Ann Lee", text(R.id.nameTEId));
		assertEquals("1 Main St", text(R.id.streetTEId));
		assertEquals("US", ((Spinner) find(R.id.countrySId)).getSelectedItem());
		type(R.id.streetTEId, "");
		refused("Street is required.");
	}

	/** A package reply with no countries leaves the country spinners empty, and the steps go on. */
	@Test
	public void addressesWithoutCountries() throws Exception {
		// An empty Countries object gives the country spinners nothing to list.
		server.content().data.put("Countries", new JSONObject());
		toAddresses();
		assertEquals(0, ((Spinner) find(R.id.countrySId)).getCount());
		fillAddress();
		next();
		assertEquals("Ann Lee", text(R.id.nameTEId));
		next();
		shown(R.id.ssnTEId);
	}

	@Test
	public void giveDistributorDetails() throws Exception {
		toDistributor();
		refused("Tax ID is required.");
		fillDistributor();
		assertEquals("05-20-1985", text(R.id.dateOfBirthTEId));
		type(R.id.webSiteTEId, "ann.lee");
		// The dot is outside letters, digits and hyphens, so the name is refused.
		refused("Website name can only contain letters, numbers, and hyphens.");
		type(R.id.webSiteTEId, "ann-lee");
		next();
		shown(R.id.creditCardNumberTEId);
		JSONArray validated = last(54).getJSONArray("Validate");
		assertEquals("TaxId", validated.getJSONArray(0).getJSONObject(1).getString("Type"));
		assertEquals("ann-lee", validated.getJSONArray(1).getJSONObject(0).getString("Value"));
	}

	@Test
	public void pay() throws Exception {
		toPayment();
		assertEquals("Ann Lee", text(R.id.creditCardNameTEId));
		fillCard("4111 1111 1111 1112", "123");
		// This number differs from the 4111111111111111 accepted in signAndSubmit only in its last
		// digit.
		refused("Card number is not valid.");
		fillCard("3782 822463 10005", "123");
		// The 15-digit number passes the number check but is refused with a three-digit security
		// code.
		refused("Security code must be 4 digits.");
		type(R.id.creditCardSecurityCodeTEId, "1234");
		next();
		// Once payment is accepted, the signature step follows with the button reading Done.
		assertEquals("Done", text(R.id.ButtonNext));
	}

	@Test
	public void signAndSubmit() throws Exception {
		toPayment();
		fillCard("4111111111111111", "123");
		next();
		View pad = find(R.id.enrollSignatureSV);
		long t = SystemClock.uptimeMillis();
		// One stroke across the pad from (20, 20) to (120, 60).
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 120, 60, 0));
		screenshot("enroll_signature");
		next();
		waitFor(() -> shows("Ann Lee is enrolled with the Starter kit package."));
		assertTrue(top() instanceof MainView);
		screenshot("enroll_done");
		JSONObject stored;
		synchronized (server.store()) {
			assertEquals(1, server.store().enrolments.size());
			stored = server.store().enrolments.get(0);
		}
		assertEquals("Spanish", stored.getJSONArray("Options").getJSONObject(0).getString("KitLanguage"));
		assertEquals("1985-05-20", stored.getString("DateOfBirth"));
		assertEquals("1220", stored.getString("CreditCardExpirationDate"));
		assertEquals("demo", stored.getString("SponsorLoginId"));
		byte[] jpeg = Base64.decode(stored.getString("Base64SignatureImage"), 0);
		Bitmap signature = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// (70, 40) is the midpoint of the stroke, so it must be dark; (70, 80) lies 40 pixels
		// below it, away from the ink, and must stay light.
		assertTrue(Color.red(signature.getPixel(70, 40)) < 128);
		assertTrue(Color.red(signature.getPixel(70, 80)) > 200);
	}

	@Test
	public void freePackageSkipsPaymentAndSignature() throws Exception {
		JSONArray types = server.content().data.getJSONArray("EnrollTypes");
		// The higher index is removed first so that index 1 still names the intended entry.
		types.remove(2);
		types.remove(1);
		openEnroll();
		// With one type left, the package list shows without a type being tapped.
		listed(R.id.packageList);
		toDetail("Online start");
		next();
		assertEquals("Accept", text(R.id.ButtonNext));
		// Accept on the licence, then Next past the prefilled sponsor.
		next();
		next();
		fillContact();
		next();
		shown(R.id.streetTEId);
		fillAddress();
		next();
		next();
		fillDistributor();
		type(R.id.webSiteTEId, "annlee");
		next();
		waitFor(() -> shows("Ann Lee is enrolled with the Online start package."));
		JSONObject sent = last(55).getJSONObject("Enroll");
		assertEquals("D-FREE", sent.getString("SKU"));
		// A free package sends neither a card number nor a signature image.
		assertFalse(sent.has("CreditCardNumber") || sent.has("Base64SignatureImage"));
	}

	@Test
	public void backStepsBackThroughTheFlow() throws Exception {
		toPackages("Preferred customer");
		toDetail("Preferred customer");
		next();
		next();
		next();
		// Choose, the options, Accept on the licence and the prefilled sponsor.
		next();
		fillContact();
		next();
		shown(R.id.streetTEId);
		fillAddress();
		next();
		// This type has no distributor step: past the shipping name, Next lands on payment.
		next();
		assertNotNull(find(R.id.creditCardNumberTEId));
		// The step expected after each back, from the shipping name back to the type list.
		int[] steps = {R.id.nameTEId, R.id.zipCodeTEId, R.id.usernameTEId, R.id.sponsorTEId, R.id.enrollLicenseWV,
				R.id.enrollPackageOptionTL, R.id.packageList, R.id.typeList};
		for (int step : steps) {
			back();
			shown(step);
		}
		// Back from the type list leaves EnrollView for the main view.
		back();
		waitFor(() -> top() instanceof MainView);
	}
}
