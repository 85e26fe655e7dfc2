/*
 * Tests the members list: listing, search, role filter, the detail screen, editing with its checks
 * and reminder slider, notes, deletion and sharing media. Each test starts from openMembers().
 * Taps drive the views, and results are read both from the shown texts and from server.store(),
 * meaning its recorded messages and its members list. member() searches that list by first name
 * under the store's lock. Edits are checked on both sides: the request the app sent and what the
 * store now holds.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.codeslap.dateslider.DateSlider;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.MediaGridView;

import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The members list (MemberListView) against the server stand-in. */
public class MemberJobsTest extends AppTest {

	/** Signs in, taps Members on the main view and dismisses the first-time overlay. */
	private void openMembers() {
		open("Members");
		// The list fills only after the server answers, so waiting for a known name makes the
		// later row taps find their rows.
		waitFor(() -> shows("Pat Prospect"));
	}

	private <T extends View> T inEdit(int id) {
		// Searches only inside the edit layout, because the detail screen beneath it uses the same
		// ids. For example, editMember reads lastTEId from both.
		return find(R.id.memberViewEditRL).findViewById(id);
	}

	private JSONObject member(String firstName) {
		// Returns the store's own object, so later server changes show through it. It gives null
		// once no member has that first name, which deleteMember waits for.
		synchronized (server.store()) {
			for (JSONObject m : server.store().members) {
				if (m.optString("FirstName").equals(firstName)) {
					return m;
				}
			}
		}
		return null;
	}

	@Test
	public void listMyContacts() throws Exception {
		openMembers();
		screenshot("members_list");
		// Opening the list sends one request under 9. The shown texts come as name and role pairs
		// in the order checked here.
		assertEquals(1, server.store().messages(9).size());
		String names = texts().toString();
		assertTrue(names, names.contains("Casey Customer, Customer, Drew Distributor, Distributor, Pat Prospect, Prospect"));
	}

	@Test
	public void searchByName() {
		openMembers();
		EditText search = find(R.id.membersearchListET);
		// The search runs on the keyboard's search action and matches without regard to case, so
		// pro finds only the prospect. A search with no match shows the empty-list text instead.
		search.setText("pro");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertTrue(shows("Pat Prospect"));
		assertFalse(shows("Casey Customer") || shows("Drew Distributor"));
		search.setText("nobody");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		assertTrue(find(R.id.emptyListTV).isShown());
	}

	@Test
	public void filterByRole() throws Exception {
		openMembers();
		// The filter button lists the roles, and choosing Distributors leaves only that member.
		click(R.id.memberfilterListB);
		assertTrue(shows("Prospects") && shows("Distributors"));
		touchText("Distributors");
		screenshot("members_filter");
		assertTrue(shows("Drew Distributor"));
		assertFalse(shows("Casey Customer") || shows("Pat Prospect"));
	}

	@Test
	public void viewMember() throws Exception {
		synchronized (server.store()) {
			// One history entry is added under the lock before the list opens, so the detail's
			// history section ends with exactly one row carrying its message.
			server.store().history.add(new JSONObject().put("MemberId", member("Pat").getInt("MemberId"))
					.put("Date", "2025-02-01 09:30").put("Message", "Invited by e-mail"));
		}
		openMembers();
		tapRow("Pat Prospect", false);
		ViewGroup history = find(R.id.memberDetailHistoryRLId);
		waitFor(() -> history.getChildCount() == 1);
		screenshot("members_detail");
		List<String> texts = texts();
		assertTrue(texts.toString(), texts.contains("Edit") && texts.contains("Prospect") && texts.contains("English")
				&& texts.contains("Met at the spring fair"));
		assertTrue(((TextView) history.findViewById(R.id.memberHistoryTextRowTV)).getText().toString().endsWith("Invited by e-mail"));
		assertTrue(text(R.id.joinDateTEId).contains("2025"));

		// The phone number opens the dialer, the e-mail address the mail app.
		EditText phone = find(R.id.telephoneTEId);
		// getUrls() returns the link spans in the field's text. Clicking the first one starts a
		// tel: intent for the phone and a mailto: intent for the e-mail.
		phone.getUrls()[0].onClick(phone);
		assertEquals("tel:5550103000", shadowOf(activity).getNextStartedActivity().getDataString());
		EditText email = find(R.id.emailTEId);
		email.getUrls()[0].onClick(email);
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals("mailto:pat.prospect@example.com", mail.getDataString());

		// Closed with its cancel button, then back leaves the list.
		touch(find(R.id.memberDetailButtonCancel));
		activity.onBackPressed();
		settle();
		assertTrue(top() instanceof MainView);
	}

	@Test
	public void editMember() throws Exception {
		openMembers();
		tapRow("Pat Prospect", false);
		// find() first reaches the detail screen's button with this id, which opens the edit
		// layout. inEdit then reaches the layout's own save button with the same id.
		touch(find(R.id.memberSendButtonSave));
		EditText last = inEdit(R.id.lastTEId);
		last.setText("Parker");
		click(inEdit(R.id.reminderTEId));
		// The reminder becomes 1 June of next year, since DatePicker months start at 0 and 5 is
		// June. The field shows it as 06-01-year, and the sent value begins with year-0.
		int nextYear = Calendar.getInstance().get(Calendar.YEAR) + 1;
		first(screen(), DatePicker.class).updateDate(nextYear, 5, 1);
		clickText("OK");
		assertTrue(((TextView) inEdit(R.id.reminderTEId)).getText().toString().startsWith("06-01-" + nextYear));
		touch(inEdit(R.id.memberSendButtonSave));
		waitFor(() -> shows("Pat Parker was saved."));
		screenshot("members_edit_saved");

		// The save is sent under 42 with the new last name. The store is updated, the edit layout
		// is gone so find gives null, and the detail shows the new name.
		JSONObject sent = server.store().messages(42).get(0).getJSONObject("Member");
		assertEquals("Parker", sent.getString("LastName"));
		assertTrue(sent.getString("ReminderScheduleDateTime").startsWith(nextYear + "-0"));
		assertEquals("Parker", member("Pat").getString("LastName"));
		assertTrue(find(R.id.memberViewEditRL) == null);
		assertEquals("Parker", text(R.id.lastTEId));
	}

	/** The reminder slider refuses a past time (and reopens), and its extra button clears the reminder. */
	@Test
	public void reminderPastRefusedAndCleared() throws Exception {
		synchronized (server.store()) {
			// A reminder far in the future is stored first, so the edit field starts filled.
			member("Pat").put("ReminderScheduleDateTime", "2031-01-01 10:00");
		}
		openMembers();
		tapRow("Pat Prospect", false);
		touch(find(R.id.memberSendButtonSave));
		EditText reminder = inEdit(R.id.reminderTEId);
		String before = reminder.getText().toString();
		click(reminder);
		screenshot("members_reminder_slider");
		// A past date is refused: the alert shows, the field keeps its old text, and the slider
		// opens again after the alert's OK.
		first(screen(), DatePicker.class).updateDate(2020, 0, 1);
		clickText("OK");
		assertTrue(shows("Please choose a date in the future."));
		assertEquals(before, reminder.getText().toString());
		clickText("OK");
		// The reopened slider's first button is the app's extra one: it clears the reminder.
		Dialog slider = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof DateSlider && d.isShowing()).findFirst().get();
		// The extra button is found as the first child of the OK button's parent in the reopened
		// slider.
		click(((ViewGroup) withText(slider.getWindow().getDecorView(), "OK").getParent()).getChildAt(0));
		assertEquals("", reminder.getText().toString());
		touch(inEdit(R.id.memberSendButtonSave));
		waitFor(() -> shows("Pat Prospect was saved."));
		// Clearing removes the key entirely, both from the sent member and from the stored one.
		assertFalse(server.store().messages(42).get(0).getJSONObject("Member").has("ReminderScheduleDateTime"));
		assertFalse(member("Pat").has("ReminderScheduleDateTime"));
	}

	/** Save with an invalid e-mail, or without names, phone and e-mail: one alert lists the faults, nothing is sent. */
	@Test
	public void editChecks() throws Exception {
		openMembers();
		tapRow("Casey Customer", false);
		touch(find(R.id.memberSendButtonSave));
		((EditText) inEdit(R.id.emailTEId)).setText("casey@");
		touch(inEdit(R.id.memberSendButtonSave));
		screenshot("members_edit_invalid");
		assertTrue(shows("Please correct the following"));
		assertTrue(shows("casey@ is not a valid e-mail address."));
		clickText("OK");
		assertEquals("casey@", ((EditText) inEdit(R.id.emailTEId)).getText().toString());

		// With both names, the e-mail and the phone empty, one alert joins the three messages into
		// a single line. No save is sent under 42, so the stored e-mail is unchanged.
		for (int id : new int[] {R.id.firstNameTEId, R.id.lastTEId, R.id.emailTEId, R.id.telephoneTEId}) {
			((EditText) inEdit(id)).setText("");
		}
		touch(inEdit(R.id.memberSendButtonSave));
		assertTrue(shows("First name is required. Last name is required. An e-mail address or a phone number is required."));
		assertTrue(server.store().messages(42).isEmpty());
		assertEquals("casey.customer@example.com", member("Casey").getString("Email"));
	}

	@Test
	public void keepNotes() throws Exception {
		openMembers();
		tapRow("Casey Customer", false);
		// The detail's right button opens the notes editor, and Done sends the notes under 39. The
		// test waits for the stored member to have notes before checking the request, the store
		// and the detail field.
		touch(find(R.id.memberDetailButtonRight));
		type(R.id.memberDetailNotesTEId, "Call back in May");
		screenshot("members_notes");
		touch(find(R.id.memberDetailNotesButtonDone));
		waitFor(() -> member("Casey").optString("Notes").length() > 0);
		assertEquals("Call back in May", server.store().messages(39).get(0).getJSONObject("Member").getString("Notes"));
		assertEquals("Call back in May", member("Casey").getString("Notes"));
		assertEquals("Call back in May", text(R.id.notesTEId));
	}

	@Test
	public void deleteMember() throws Exception {
		openMembers();
		// With true, tapRow leads to the delete prompt, which quotes the member's name. After Yes,
		// one request goes under 63, and the member leaves both the store and the list.
		tapRow("Drew Distributor", true);
		assertTrue(shows("Are you sure you want to delete \"Drew Distributor\"?"));
		clickText("Yes");
		waitFor(() -> member("Drew") == null);
		assertFalse(shows("Drew Distributor"));
		assertEquals(1, server.store().messages(63).size());
		assertTrue(member("Drew") == null);
	}

	@Test
	public void shareMedia() throws Exception {
		openMembers();
		// The footer's right button opens the media grid for sharing. After its info page's
		// Continue, the grid sends its request under 72, which the test waits for.
		touch(find(R.id.memberButtonFooterRight));
		waitFor(() -> top() instanceof MediaGridView);
		click(R.id.continueId);
		waitFor(() -> !server.store().messages(72).isEmpty());
		screenshot("members_share");
	}
}
