/*
 * Builds each alert row for AlertListView. It reads items directly from that view's
 * filteredAlertList, which is also the list given to ArrayAdapter, and loads thumbnails through
 * the view's imageManager. getView fills one of two row kinds: a "more alerts" row that only shows
 * its label, or a full row with thumbnail, status icon, title, text, creation time, expiry text
 * and share button. Construction reads Globals.currentActivity for the font, display and inflater,
 * so that activity must exist first.
 */
package com.pridalor.nm.view;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridalor.nm.OnOneClickListener;
import com.pridalor.nm.R;
import com.pridalor.nm.model.AlertItem;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.Lib;
import com.novoda.imageloader.core.model.ImageTag;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AlertListAdapter extends ArrayAdapter<AlertItem> {
	/**
	 * The font is loaded from assets once per adapter, named by the DefaultFont string resource.
	 */
	Typeface font = Typeface.createFromAsset(Globals.currentActivity.getAssets(), Globals.currentActivity.getString(R.string.DefaultFont));
	int displayWidth;
	AlertListView alertListView;

	SimpleDateFormat mdyFormat;
	SimpleDateFormat mdyNoHourFormat;

	@SuppressWarnings("deprecation")
	public AlertListAdapter(AlertListView alertListViewArg) {
		super(Globals.currentActivity, R.layout.listrowalert, alertListViewArg.filteredAlertList);

		@SuppressWarnings("deprecation")
		Display display = Globals.currentActivity
				.getWindowManager().getDefaultDisplay();
		displayWidth = Lib.getWidth(display);

		alertListView = alertListViewArg;
		
		// Locale.US fixes the digits and the AM/PM marker whatever the device locale is. The
		// date-only format is used for expiries more than a week away.
		mdyFormat = new SimpleDateFormat("MM-d-yyyy hh:mm a", Locale.US);
		mdyNoHourFormat = new SimpleDateFormat("MM-d-yyyy", Locale.US);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		View row = null;

		try {
			// A new row is inflated on every call and convertView is never reused, so no state
			// from an earlier row carries over.
			row = inflater.inflate(R.layout.listrowalert, parent, false);
			final AlertItem alertItem = alertListView.filteredAlertList.get(position);
			if (!alertItem.moreAlertsItem) {
				ImageView iconIV = (ImageView) row
						.findViewById(R.id.alertListIconIV);
				ImageView iconStatusIV = (ImageView) row
						.findViewById(R.id.alertListIconStatusIV);
				TextView titleTV = (TextView) row
						.findViewById(R.id.alertListTitleTV);
				TextView descTV = (TextView) row
						.findViewById(R.id.alertListDescTV);
				TextView dateTV = (TextView) row
						.findViewById(R.id.alertListDateTV);
				TextView expireTV = (TextView) row
						.findViewById(R.id.alertListExpireTV);

				ImageTag imageTag = new ImageTag(alertItem.thumbnailUrl, 0, 0, 67, 100);
				iconIV.setTag(imageTag);
				alertListView.imageManager.getLoader().load(iconIV);

				// Unread and deleted alerts show their status icon and get new layout params that
				// place the title to its right, with a 5dp left margin and a 3dp top margin. Any
				// other status hides the icon; INVISIBLE still keeps its space.
				if (alertItem.status == Types.AlertStatusType.UNREAD) {
					iconStatusIV.setImageResource(R.drawable.icon_alert_new);

					// layoutparam not exist yet
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.RIGHT_OF,
							R.id.alertListIconStatusIV);
					params.setMargins(Lib.converDpToPixel(alertListView.getActivity(), 5),
							Lib.converDpToPixel(alertListView.getActivity(), 3), 0, 0);

					titleTV.setLayoutParams(params);
				} else if (alertItem.status == Types.AlertStatusType.DELETED) {
					iconStatusIV.setImageResource(R.drawable.icon_alert_deleted);
					
					// layoutparam not exist yet
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
					params.addRule(RelativeLayout.RIGHT_OF,
							R.id.alertListIconStatusIV);
					params.setMargins(Lib.converDpToPixel(alertListView.getActivity(), 5),
							Lib.converDpToPixel(alertListView.getActivity(), 3), 0, 0);

					titleTV.setLayoutParams(params);
				} else {
					iconStatusIV.setVisibility(View.INVISIBLE);
				}
				titleTV.setTypeface(font, Typeface.BOLD);
				titleTV.setText(alertItem.title);

				descTV.setTypeface(font);
				descTV.setText(alertItem.text);

				dateTV.setTypeface(font);
				dateTV.setText(mdyFormat.format(alertItem.createDate.getTime()));
				
				// check expires
				Calendar nowPlusHour = (Calendar) Calendar.getInstance().clone();
				nowPlusHour.add(Calendar.HOUR, 1);
				// A null expiry leaves the field as inflated. An expiry already past returns an
				// empty string, which blanks the field.
				if (alertItem.expireDate != null) {
					String expiredStr = getExpiredString(alertItem.expireDate);
					if (expiredStr != null)
						expireTV.setText(expiredStr);
				}
				expireTV.setTypeface(font);
				
				Button b = (Button) row.findViewById(R.id.alertListShareTouchBtn);
				// The share button appears only for shareable alerts that have a post URL; the URL
				// is sent as text, subject and title through a chooser. Otherwise both the touch
				// target and the visible share button are hidden.
				if (alertItem.postUrl != null && alertItem.shareable) {
					 b.setOnClickListener(new OnOneClickListener() {
						 @Override
						 public void onOneClick(View v) {
							 Globals.currentActivity.analyticLog("ALE share");
							 
							 Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(android.content.Intent.EXTRA_TEXT, alertItem.postUrl);
								intent.putExtra(android.content.Intent.EXTRA_SUBJECT, alertItem.postUrl);
								intent.putExtra(android.content.Intent.EXTRA_TITLE, alertItem.postUrl);
								alertListView.startActivity(Intent.createChooser(intent, alertListView.getString(R.string.SHARE_VIA_LBL)));
						 }
					 });
				} else {
					b.setVisibility(View.INVISIBLE);
					((Button) row.findViewById(R.id.alertListShareBtn)).setVisibility(View.INVISIBLE);
				}
			} else {
				TextView moreTV = (TextView) row.findViewById(R.id.alertListMoreTV);
				moreTV.setVisibility(View.VISIBLE);
				
				((Button) row.findViewById(R.id.alertListShareBtn)).setVisibility(View.INVISIBLE);
			}

		} catch (Throwable e) {
		}

		// Any error while filling the row is swallowed. The method then returns a partly filled
		// row, or null if inflation itself failed.
		return row;
	}
	
	/**
	 * Returns "" once the time has passed. Otherwise the text depends on the calendar-day
	 * distance: more than 7 days gives the date, 1 to 7 days gives a day count, and the same day
	 * gives whole hours or minutes, truncated.
	 */
	String getExpiredString(Calendar date) {
		String s = null;
		
		Calendar now = Calendar.getInstance();
		
		// has expired, don't show it
		if (date.getTime().before(now.getTime())) {
			s = "";
		} else {
			int currentDay = now.get(Calendar.DAY_OF_YEAR);
			int dateDay = date.get(Calendar.DAY_OF_YEAR);
			
			int daysDiff;
			// add one more year
			if (dateDay < currentDay)
				daysDiff = (int) (dateDay + 365f - currentDay);
			else
				daysDiff = dateDay - currentDay;
			// more than one week
			if (daysDiff > 7) {
				s = "Expires on " + mdyNoHourFormat.format(date.getTime()) + ".";
			} else if (daysDiff >= 1) {
				if (daysDiff == 1) {
					s = "Expires in " + daysDiff + " day.";
				} else {
					s = "Expires in " + daysDiff + " days.";
				}
			} else {
				// In the same-day case, 90 minutes left is 5,400,000 ms, which truncates to 1
				// hour. With 45 seconds left, the text is "Expires in 0 minutes."
				double millisecDiff = date.getTimeInMillis() - now.getTimeInMillis();
				if (millisecDiff >= 1000 * 60 * 60) {
					int hours = (int) (millisecDiff / (1000 * 60 * 60));
					if (hours == 1) {
						s = "Expires in " + hours + " hour.";
					} else {
						s = "Expires in " + hours + " hours.";
					}
				} else {
					int minutes = (int) (millisecDiff / (1000 * 60));
					if (minutes == 1) {
						s = "Expires in " + minutes + " minute.";
					} else {
						s = "Expires in " + minutes + " minutes.";
					}
				}
			}
		}
		
		return s;
	}
}
