/*
 * Exercises the three-way call screen through its list, filter and search, adding and removing
 * helpers and asking a helper for a call. Each step is checked against the messages the test
 * server records. openCalls starts every test; helper rows can be put into the server store before
 * it, and later checks read the store's helpers and callRequests lists and the messages recorded
 * under each number. Status polling is driven by idling the main looper in one-second steps, so
 * call status only changes when polled() or a long idle runs the app's timer.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** Three-way-call helpers (ThreeWayCallListView) against the server stand-in. */
public class ThreeWayCallJobsTest extends AppTest {

	/** Signs in, opens Three-way calls from the side menu and dismisses the first-time overlay. */
	private void openCalls() {
		open("Three-way calls");
		// Waits for the Add helper text and either the seeded helper Chris Coach or the empty-list
		// label, since the list fills after a server reply.
		waitFor(() -> shows("Add helper") && (shows("Chris Coach") || find(R.id.emptyListTV).isShown()));
	}

	/** Lets the app's clock (its polling timer) run until the server has had the given number of status polls. */
	private void polled(int count) {
		// Each check moves the main looper's clock one second, letting the app's delayed posts
		// run, then counts the 18 messages; it returns once the count reaches the target, so
		// polled(2) after polled(1) waits for one more poll.
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return server.store().messages(18).size() >= count;
		});
	}

	private void tapCallButton() {
		// The same row button starts a call request and, pressed while calling, cancels it, as
		// cancelCallRequest shows.
		click(row(android.R.id.list, "Chris Coach").findViewById(R.id.requestTouchBtn));
	}

	/**
	 * Adds Sam Sponsor for UserId 1 with the given Status under the store's lock; status 0 is the
	 * one searchAndFilter finds under Pending.
	 */
	private void addHelperRow(String id, int status) throws Exception {
		synchronized (server.store()) {
			server.store().helpers.add(new JSONObject().put("UserId", 1).put("DistributorId", id).put("FirstName", "Sam")
					.put("LastName", "Sponsor").put("Status", status).put("DateTime", "2025-02-01 10:00"));
		}
	}

	private void nextOnAddHelper(String id) {
		type(R.id.distributorIdTEId, id);
		// The right footer button sends lookup 36 only for a non-empty id; an empty one is refused
		// in the app.
		touch(find(R.id.threewaycallitemButtonSubMainViewFooterRight));
	}

	@Test
	public void listMyHelpers() throws Exception {
		openCalls();
		screenshot("members_calls_list");
		assertEquals(1, server.store().messages(13).size());
		// Opening the list sends exactly one message 13, and a row's texts join the button label,
		// name and id.
		assertTrue(texts().toString(), texts().toString().contains("Request call, Chris Coach, coach"));
	}

	@Test
	public void searchAndFilter() throws Exception {
		addHelperRow("sam", 0);
		openCalls();
		// The filter is opened once by its button and once by its icon; Pending then shows only
		// Sam and Active only Chris.
		click(R.id.threeWayCallfilterListB);
		touchText("Pending");
		assertTrue(shows("Sam Sponsor") && !shows("Chris Coach"));
		click(R.id.threeWayCallfilterListIV);
		touchText("Active");
		assertTrue(shows("Chris Coach") && !shows("Sam Sponsor"));
		EditText search = find(R.id.threeWayCallsearchListET);
		search.setText("spon");
		// Searching spon while Active is still chosen leaves no row: Sam Sponsor matches the text
		// but is pending.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(find(R.id.emptyListTV).isShown());
	}

	@Test
	public void addHelper() throws Exception {
		synchronized (server.store()) {
			// Clearing the store's helpers makes the added helper the only one, as the size check
			// at the end needs.
			server.store().helpers.clear();
		}
		openCalls();
		touch(find(R.id.threeWayCallButtonFooterRight));
		assertTrue(shows("Enter the Distributor ID of the person you want to add as a three-way call helper."));
		nextOnAddHelper("coach");
		waitFor(() -> dialog() != null);
		// The id is looked up with message 36 before any request; only after Yes does message 14
		// carry the helper.
		assertEquals("coach", server.store().messages(36).get(0).getString("Id"));
		assertTrue(shows("Send a helper request to Chris Coach?"));
		clickText("Yes");
		waitFor(() -> shows("PENDING"));
		screenshot("members_calls_added");
		assertEquals("coach", server.store().messages(14).get(0).getJSONObject("Helper").getString("DistributorId"));
		// A pending row has no request sub-view, so no Request call label shows for it.
		assertTrue(find(R.id.threewaycallitemViewSubMainRL) == null);
		assertTrue(shows("Chris Coach") && shows("PENDING") && !shows("Request call"));
		assertEquals(1, server.store().helpers.size());
	}

	/** An empty id is refused by the app; an unknown one by the server, in a dialog titled Add helper. */
	@Test
	public void addHelperChecks() throws Exception {
		openCalls();
		touch(find(R.id.threeWayCallButtonFooterRight));
		nextOnAddHelper("");
		screenshot("members_calls_empty_id");
		assertTrue(shows("Distributor ID is required."));
		assertTrue(server.store().messages(36).isEmpty());
		clickText("OK");
		nextOnAddHelper("nobody");
		waitFor(() -> dialog() != null);
		assertTrue(shows("Add helper") && shows("No distributor has the id nobody."));
		assertTrue(server.store().messages(14).isEmpty());
	}

	@Test
	public void removeHelpers() throws Exception {
		openCalls();
		tapRow("Chris Coach", true);
		assertTrue(shows("Are you sure you want to delete \"Chris Coach\"?"));
		clickText("Yes");
		waitFor(() -> server.store().helpers.isEmpty());
		assertFalse(shows("Chris Coach"));
		// Message 15 carries the deleted helpers as an array, here with coach first.
		assertEquals("coach", server.store().messages(15).get(0).getJSONArray("Helpers").getJSONObject(0).getString("DistributorId"));
		assertTrue(server.store().helpers.isEmpty());
	}

	@Test
	public void askHelperForCall() throws Exception {
		openCalls();
		tapCallButton();
		waitFor(() -> !server.store().messages(16).isEmpty());
		assertEquals("coach", server.store().messages(16).get(0).getJSONObject("Helper").getString("DistributorId"));
		assertTrue(shows("Calling Chris Coach") && shows("Cancel call"));
		// After one poll the request is still calling; the second poll's reply brings the ready
		// message and Clear.
		polled(1);
		assertTrue(shows("Calling Chris Coach"));
		polled(2);
		waitFor(() -> shows("Clear"));
		screenshot("members_calls_answered");
		assertTrue(shows("Chris Coach is ready to join your call."));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		// Thirty more idle seconds bring no third poll, so polling stops once the helper is ready.
		assertEquals(2, server.store().messages(18).size());
	}

	/** Cancelling sends 17; the next status reply tells the request is over, so the polling stops. */
	@Test
	public void cancelCallRequest() throws Exception {
		openCalls();
		tapCallButton();
		waitFor(() -> !server.store().messages(16).isEmpty());
		// This second tap cancels; message 17 must carry the RequestId the server gave the
		// request.
		tapCallButton();
		int requestId = server.store().callRequests.get(0).getInt("RequestId");
		assertEquals(requestId, server.store().messages(17).get(0).getJSONObject("Helper").getInt("RequestId"));
		assertTrue(shows("Request call") && !shows("Calling Chris Coach"));
		polled(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		settle();
		// One poll follows the cancel and finds RequestStatus 2, after which thirty idle seconds
		// bring no further poll.
		assertEquals(1, server.store().messages(18).size());
		assertEquals(2, server.store().callRequests.get(0).getInt("RequestStatus"));
		assertTrue(shows("Request call"));
	}
}
