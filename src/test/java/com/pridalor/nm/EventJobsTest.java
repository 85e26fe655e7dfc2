/*
 * Drives the events feature end to end through AppTest's helpers, each test signing in and opening
 * Events from the main view, or, in one case, starting an activated user with AppMode 2 and
 * tapping Events straight after launch. The tests act on the list, the month grid, the event view
 * and the edit view by taps and typing. Because the app's tasks reach the stub server off the main
 * looper, each step that sends something is awaited by polling how many messages of a given type
 * the store holds. The test then checks both the shown texts and the fields of the message the app
 * sent.
 */
package com.pridalor.nm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.codeslap.dateslider.DateTimeSlider;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.view.EventListView;
import com.pridalor.nm.view.EventView;
import com.pridalor.nm.view.MainView;
import com.pridalor.nm.view.MapViewActivity;
import com.pridalor.nm.view.SendView;
import com.pridalor.nm.view.WebPageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The events jobs, from the main view's "Events" through EventListView and EventView to the server. */
public class EventJobsTest extends AppTest {

	/**
	 * Sends only an ACTION_UP at the point, with no down before it, unlike AppTest.touch, which
	 * taps at (1,1) and resets the tap guards; the month grid is tapped with this alone, and
	 * settle lets any reload reach the server.
	 */
	private void touchUp(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		settle();
	}

	/** Signs in, opens the events from the main view, passes the first-time page; list view when asked. */
	private void openEvents(boolean list) {
		open("Events");
		// Waits until the store holds a type 11 message, so the screen has asked for its events
		// before the test goes on.
		waitFor(() -> !server.store().messages(11).isEmpty());
		if (list) {
			// Without this the events stay on the month calendar, which
			// monthCalendarShowsAPickedDaysEvents uses through events.monthView.
			clickText("List");
		}
	}

	@Test
	public void listEvents() throws Exception {
		openEvents(true);
		screenshot("events_list");
		assertTrue(top() instanceof EventListView);
		assertFalse(last(11).has("ZipCode"));
		List<String> texts = texts();
		// indexOf gives -1 for a missing title, so the 0 <= check proves the first title is shown,
		// and each < then proves the next one is shown and comes after it.
		assertTrue(0 <= texts.indexOf("Product training") && texts.indexOf("Product training") < texts.indexOf("Opportunity meeting"));
		assertTrue(texts.indexOf("Opportunity meeting") < texts.indexOf("Leaders' call"));
	}

	@Test
	public void monthCalendarShowsAPickedDaysEvents() throws Exception {
		openEvents(false);
		EventListView events = (EventListView) top();
		Calendar day = null;
		// Keeps the date of the last event with that title; day stays null if the store holds
		// none.
		for (EventItem ei : events.eventList) {
			day = "Opportunity meeting".equals(ei.title) ? ei.date : day;
		}
		// the cell of that day in the month grid: 7 columns under a 40dp title row and a 24dp weekday row
		View month = events.monthView;
		float dp = month.getResources().getDisplayMetrics().density;
		// One tap at the right end of the 40dp title row (20dp down) when the event is not in the
		// current month, so only a neighbouring month can be reached.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			touchUp(month, month.getWidth() - 5, 20 * dp);
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The cell number is the weekday offset of the 1st plus the day minus one: if the 1st is a
		// Wednesday and weeks start on Sunday, (4 - 1 + 7) % 7 = 3, and day 10 gives cell 12,
		// which is row 1, column 5.
		int cell = (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7 + day.get(Calendar.DAY_OF_MONTH) - 1;
		// x is the column's centre; y skips the 64dp of title and weekday rows, then 40dp per row
		// plus 20dp to its centre, so cell 12 is tapped at 124dp.
		touchUp(month, month.getWidth() / 7f * (cell % 7 + 0.5f), (64 + 40 * (cell / 7) + 20) * dp);
		screenshot("events_month");
		assertTrue(shows("Opportunity meeting"));
		assertFalse(shows("Product training"));
		assertEquals(View.INVISIBLE, find(R.id.searchEventListET).getVisibility());
	}

	@Test
	public void searchEvents() throws Exception {
		openEvents(true);
		EditText search = find(R.id.searchEventListET);
		search.setText("NEW RANGE");
		// The search is submitted through the keyboard's search action on the field itself; settle
		// then waits for any request it sends.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
		screenshot("events_search");
		assertTrue(shows("Product training"));
		assertFalse(shows("Opportunity meeting"));
	}

	@Test
	public void filterByType() throws Exception {
		openEvents(true);
		// The second filter button opens the type choices, whose rows answer touches, so touchText
		// is used rather than clickText.
		click(R.id.eventListFilterList2B);
		screenshot("events_filter");
		touchText("Phone");
		assertTrue(shows("Leaders' call"));
		assertFalse(shows("Product training"));
	}

	@Test
	public void findEventsNearAPlace() throws Exception {
		openEvents(true);
		click(R.id.eventListFilterListB);
		type(R.id.zipCodeSearchETId, "60601");
		type(R.id.distanceSearchETId, "10");
		screenshot("events_near");
		clickText("OK");
		// A second type 11 message is the place search, carrying ZipCode and DistanceInMile.
		waitFor(() -> server.store().messages(11).size() == 2);
		assertEquals("60601", last(11).getString("ZipCode"));
		assertEquals(10, last(11).getInt("DistanceInMile"));
		assertTrue(shows("Leaders' call"));
		assertFalse(shows("Opportunity meeting"));
		// an empty field clears the search: nothing is sent
		click(R.id.eventListFilterListB);
		type(R.id.distanceSearchETId, "");
		clickText("OK");
		// clickText settled until the server was quiet, so a late request would already have
		// raised the count above 2.
		assertEquals(2, server.store().messages(11).size());
	}

	@Test
	public void openAnEvent() throws Exception {
		openEvents(true);
		tapRow("Opportunity meeting", false);
		// The event view asks for a type 73 message before its details are shown.
		waitFor(() -> !server.store().messages(73).isEmpty());
		screenshot("events_open");
		assertTrue(top() instanceof EventView);
		assertTrue(shows("Event details"));
		assertTrue(shows("Chris Coach"));
		assertTrue(shows("United States"));
		assertTrue(shows("Attend"));
	}

	@Test
	public void deleteMyEvent() throws Exception {
		openEvents(true);
		// A long press calls the list's long-click listener directly, which asks to confirm the
		// delete.
		tapRow("Product training", true);
		assertTrue(shows("Are you sure you want to delete \"Product training\"?"));
		clickText("Yes");
		waitFor(() -> !server.store().messages(31).isEmpty());
		assertFalse(shows("Product training"));
		// Checks the stub server's own events too, so the delete is known to have reached it, not
		// only the screen.
		assertTrue(server.store().events.stream().noneMatch(e -> "Product training".equals(e.optString("Title"))));
	}

	@Test
	public void prospectIsOfferedEnrolmentInsteadOfScheduling() throws Exception {
		activated("demo");
		// Overrides the role that activated copied from the store.
		prefs().edit().putInt("AppMode", 2).commit();
		launch();
		touchText("Events");
		click(R.id.continueId);
		touch(find(R.id.eventButtonFooterRight));
		assertTrue(shows("Only enrolled members can schedule events."));
		clickText("Enroll now");
		assertTrue(top() instanceof WebPageView);
		assertEquals("ENROLL", top().getArguments().getString("webViewPageName"));
	}

	@Test
	public void readEventDetails() throws Exception {
		openEvents(true);
		tapRow("Product training", false);
		assertTrue(shows("Invitees"));
		TextView phone = find(R.id.telephoneTEId);
		// The phone text holds URLSpan links; clicking the first starts a dial intent, checked as
		// a tel: URI.
		URLSpan[] links = ((Spannable) phone.getText()).getSpans(0, phone.length(), URLSpan.class);
		links[0].onClick(phone);
		Intent dial = shadowOf(activity).getNextStartedActivity();
		assertEquals("tel:5550102000", dial.getDataString());
	}

	/** Chooses a date and time in the date field's picker and sets it. */
	private void pickDate(Calendar when) {
		click(R.id.dateTEId);
		// first searches the picker dialog's window, which screen() returns while it shows.
		DatePicker date = first(screen(), DatePicker.class);
		date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
		TimePicker time = first(screen(), TimePicker.class);
		time.setCurrentHour(when.get(Calendar.HOUR_OF_DAY));
		time.setCurrentMinute(when.get(Calendar.MINUTE));
		clickText("OK");
	}

	@Test
	public void createAnEvent() throws Exception {
		openEvents(true);
		touch(find(R.id.eventButtonFooterRight));
		waitFor(() -> !server.store().messages(73).isEmpty());
		type(R.id.titleTEId, "Spring fair");
		type(R.id.zipCodeTEId, "60601");
		// A week ahead at 15:30 local time, so the date is always in the future.
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 7);
		when.set(Calendar.HOUR_OF_DAY, 15);
		when.set(Calendar.MINUTE, 30);
		pickDate(when);
		screenshot("events_create");
		touch(find(R.id.eventSendButtonSave));
		waitFor(() -> !server.store().messages(12).isEmpty());
		assertTrue(shows("Your event is saved. Do you want to send invitations now?"));
		JSONObject sent = last(12).getJSONObject("Event");
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		// The sent date is in UTC without seconds: 15:30 in a zone at UTC-5 is expected as 20:30.
		assertEquals(utc.format(when.getTime()), sent.getString("Date"));
		assertEquals(1, sent.getInt("Public"));
		assertEquals(0, sent.getInt("Global"));
		clickText("No");
		assertTrue(top() instanceof EventListView);
		assertTrue(shows("Spring fair"));
	}

	@Test
	public void refusesAnEmptyTitleAndAPastDate() throws Exception {
		openEvents(true);
		touch(find(R.id.eventButtonFooterRight));
		EditText date = find(R.id.dateTEId);
		// Saved so the test can check that cancelling the picker after a refused date leaves the
		// field as it was.
		String shown = date.getText().toString();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		pickDate(yesterday);
		assertTrue(shows("Please choose a date in the future."));
		clickText("OK");
		// After OK the latest dialog is the closed message, so dialog() would find nothing; the
		// shown dialogs are searched for the one still open.
		Dialog picker = ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).findFirst().get();
		assertTrue(picker instanceof DateTimeSlider);
		picker.cancel();
		assertEquals(shown, date.getText().toString());
		touch(find(R.id.eventSendButtonSave));
		screenshot("events_title_required");
		assertTrue(shows("Title is required."));
		// An empty title stops the save before any type 12 message is sent.
		assertTrue(server.store().messages(12).isEmpty());
	}

	@Test
	public void editMyEvent() throws Exception {
		openEvents(true);
		tapRow("Product training", false);
		// On the user's own event this button first switches to the edit view; the second press
		// saves.
		touch(find(R.id.eventSendButtonSave));
		assertTrue(shows("Edit event"));
		type(R.id.titleTEId, "Product training II");
		touch(find(R.id.eventSendButtonSave));
		assertTrue(top() instanceof EventListView);
		waitFor(() -> shows("Product training II"));
		assertEquals("Product training II", last(23).getJSONObject("Event").getString("Title"));
	}

	/** Taps the event's main button and answers its dialog; returns the Event sent (type 22). */
	private JSONObject attend(String answer) throws Exception {
		// The count is taken before tapping, so the wait sees a new message even after earlier
		// attend calls in the same test.
		int before = server.store().messages(22).size();
		touch(find(R.id.eventSendButtonSave));
		clickText(answer);
		waitFor(() -> server.store().messages(22).size() > before);
		return last(22).getJSONObject("Event");
	}

	@Test
	public void attendAndStopAttending() throws Exception {
		openEvents(true);
		tapRow("Opportunity meeting", false);
		screenshot("events_attend");
		JSONObject sent = attend("Yes");
		// The first Yes attends with a reminder; the next Yes cancels (Action false); No attends
		// with no Reminder key at all.
		assertTrue(sent.getBoolean("Action") && sent.getInt("Reminder") == 1);
		assertTrue(shows("Cancel attendance"));
		screenshot("events_attending");
		sent = attend("Yes");
		assertFalse(sent.getBoolean("Action"));
		assertTrue(shows("Attend"));
		// "No" attends without a reminder
		sent = attend("No");
		assertTrue(sent.getBoolean("Action") && !sent.has("Reminder"));
		assertTrue(shows("Cancel attendance"));
	}

	@Test
	public void invitePeopleToAnEvent() throws Exception {
		openEvents(true);
		tapRow("Product training", false);
		// Read before leaving the view, to compare with SendView's arguments and the invitation
		// sent.
		int eventId = ((EventView) top()).eventItemArg.eventId;
		click(R.id.eventSendButtonInvitees);
		assertTrue(top() instanceof SendView);
		assertEquals(eventId, top().getArguments().getInt("memberTemplateEventId"));
		assertEquals(Types.SendType.EVENT.getValue(), top().getArguments().getInt("memberTemplateViewType"));
		touch(find(R.id.ViewSendButtonMemberList));
		waitFor(() -> !server.store().messages(33).isEmpty());
		// The checkbox sits two levels above the name's text, inside the same row.
		click(first((View) withText(screen(), "Pat Prospect").getParent().getParent(), CheckBox.class));
		clickText("Send");
		click(R.id.viewInvitationSendByBtn1);
		touch(find(R.id.viewInvitationSendBySendMsg));
		touchText("No reminder");
		waitFor(() -> !server.store().messages(32).isEmpty());
		JSONObject sent = last(32).getJSONObject("Event");
		assertEquals(eventId, sent.getInt("EventId"));
		assertEquals(1, sent.getJSONArray("Invitees").length());
		assertTrue(top() instanceof EventListView);
	}

	@Test
	public void seeThePlaceOnAMapAndGetDirections() throws Exception {
		openEvents(true);
		tapRow("Product training", false);
		touch(find(R.id.eventSendButtonEventFooterRight));
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Robolectric only records the started intent, so the map activity is built from it by
		// hand.
		MapViewActivity map = Robolectric.buildActivity(MapViewActivity.class, started.intent).setup().get();
		View mapScreen = map.getWindow().getDecorView();
		assertEquals(1, map.mapView.getOverlays().size());
		touch(withText(mapScreen, "Map"));
		clickText("Satellite");
		clickText("OK");
		assertTrue(map.mapView.isSatellite());
		// directions: without a location service the user is told; with one, the first fix opens the maps app
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// Every provider is turned off so the app must report that no location is available.
		for (String provider : lm.getAllProviders()) {
			shadowOf(lm).setProviderEnabled(provider, false);
		}
		View directions = withText(mapScreen, "Directions");
		touch(directions);
		assertTrue(shows("Your location is not available. Please turn on location services."));
		clickText("OK");
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		touch(directions);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.75);
		here.setLongitude(-73.99);
		shadowOf(lm).simulateLocation(here);
		settle();
		Intent maps = shadowOf(map).getNextStartedActivity();
		// Both ends carry six decimals; saddr comes from the simulated fix.
		assertEquals("http://maps.google.com/maps?saddr=40.750000,-73.990000&daddr=40.715700,-73.986300", maps.getDataString());
		// home: the map closes with result 1 and the app returns to its main view
		click(withText(mapScreen, "Home"));
		// Robolectric does not route the result back on its own, so the map's result code is
		// handed to the first activity.
		shadowOf(activity).receiveResult(started.intent, shadowOf(map).getResultCode(), null);
		settle();
		assertTrue(top() instanceof MainView);
	}
}
