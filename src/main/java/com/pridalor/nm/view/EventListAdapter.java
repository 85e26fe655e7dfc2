/*
 * Adapts a list of EventItem objects to rows in either a month layout or a list layout, chosen by
 * Globals.eventListViewType. In list mode, the constructor inserts a header item for each new day
 * into the same list and re-sorts it with EventItemComparator. As a result, getView indexes a list
 * that mixes headers and events. getView picks the layout from the mode and the headerRow flag,
 * then fills in time, title, icon and colour, or weekday and date for headers.
 */
package com.pridalor.nm.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pridalor.nm.R;
import com.pridalor.nm.model.EventItem;
import com.pridalor.nm.model.EventItemComparator;
import com.pridalor.nm.model.Globals;
import com.pridalor.nm.model.Types;
import com.pridalor.nm.util.Lib;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class EventListAdapter extends ArrayAdapter<EventItem> {
	List<EventItem> list;
	EventListView eventListView;
	SimpleDateFormat timeFormat;
	SimpleDateFormat dayFormat;
	SimpleDateFormat mdyFormat;
    Typeface font;
    Calendar prevDate = null;
    
	@SuppressLint("SimpleDateFormat")
	public EventListAdapter(EventListView eventListView, List<EventItem> list) {
		// ArrayAdapter keeps this same List, so the header items added below change the caller's
		// list and the adapter's count.
		super(Globals.currentActivity, R.layout.listrowalert, list);
        
		this.list = list;
		
		timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
		dayFormat = new SimpleDateFormat("EEE", Locale.US);
		
		// Both patterns use US month names. A US default locale puts the month before the day; any
		// other locale puts the day first.
		if (Locale.getDefault().toString().equals(Locale.US.toString())) {
			mdyFormat = new SimpleDateFormat("MMM d yyyy", Locale.US);
		} else {
			mdyFormat = new SimpleDateFormat("d MMM yyyy", Locale.US);
		}
		
		this.eventListView = eventListView;
		
		if (Globals.eventListViewType == Types.ViewType.VIEW_LIST) {
			List<EventItem> newItems = new ArrayList<EventItem>();
			
			if (this.list.size() > 0) {
				EventItem firstEI = this.list.get(0);
				
				if (firstEI != null){
					// Headers are built only when the first item is not a header. A list whose
					// first element is already a header is used as is.
					if (firstEI.headerRow == false) {
						for (EventItem ei : this.list) {
							ei.headerRow = false;
						}
						
						Calendar prevDate = null;
						
						// A header is made whenever an item's Lib.cloneOnlyDate value differs from
						// the last header's, so the input is expected in date order. Items at day
						// A 10:00, day A 14:00 and day B 09:00 give two headers (A, B), but the
						// order A, B, A gives a second header for A.
						for (EventItem ei : this.list) {
							if (prevDate == null || prevDate.compareTo(Lib.cloneOnlyDate(ei.date)) !=0) {
								EventItem newEI = new EventItem();
								newEI.date = Lib.cloneOnlyDate(ei.date);
								newEI.headerRow = true;
								newItems.add(newEI);
								prevDate = (Calendar)newEI.date.clone();
							} else {
								ei.headerRow = false;
							}
						}
						
						// Headers are appended at the end; the sort with EventItemComparator
						// decides where each one lands among the events.
						this.list.addAll(newItems);
						
						Collections.sort(this.list, new EventItemComparator());
					}
				}
			}
		}
		
		font = Typeface.createFromAsset(Globals.currentActivity.getAssets(),
                Globals.currentActivity.getString(R.string.DefaultFont));
	}
	
	@SuppressLint("SimpleDateFormat")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = Globals.currentActivity.getLayoutInflater();
		View row = null;
		// Items are read straight from list, so positions count header rows as well as events.
		EventItem eventItem = list.get(position);

		try {
			if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
				row = inflater.inflate(R.layout.listroweventmonth, parent, false);
			} else {
				if (eventItem.headerRow == false) {
					row = inflater.inflate(R.layout.listrowevent, parent, false);
				} else{
					row = inflater.inflate(R.layout.listroweventheader, parent, false);
				}
			}
			
			if (Globals.eventListViewType == Types.ViewType.VIEW_MONTH) {
				TextView tv = (TextView)row.findViewById(R.id.eventListTimeTV);
				tv.setTypeface(font, Typeface.NORMAL);
				tv.setText(timeFormat.format(eventItem.date.getTime()));
				
				TextView titleTV = (TextView)row.findViewById(R.id.eventListTitleTV);
				titleTV.setTypeface(font, Typeface.BOLD);				
				titleTV.setText(eventItem.title);
				
				// Owner takes precedence over attending: an owned event is red with the owner icon
				// even if it is also attended. Events that are neither keep the layout's default
				// icon and colour.
				if (eventItem.owner) {
					((ImageView)row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_owner);
					titleTV.setTextColor(Color.RED); 
				} else {
					if (eventItem.attending) {
						((ImageView)row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_attending);
						titleTV.setTextColor(eventListView.getResources().getColor(R.color.appDefaultColor)); 
						titleTV.setTypeface(font, Typeface.NORMAL);
					}
				}
			} else {
				// In list mode, event rows use bold time text, while month rows use normal weight.
				if (eventItem.headerRow == false) {
					TextView tv = (TextView)row.findViewById(R.id.eventListTimeTV);
					tv.setTypeface(font, Typeface.BOLD);
					tv.setText(timeFormat.format(eventItem.date.getTime()));
					
					TextView titleTV = (TextView)row.findViewById(R.id.eventListTitleTV);
					titleTV.setTypeface(font, Typeface.BOLD);			
					titleTV.setText(eventItem.title);
					
					if (eventItem.owner) {
						((ImageView)row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_owner);
						titleTV.setTextColor(Color.RED); 
					} else {
						if (eventItem.attending) {
							((ImageView)row.findViewById(R.id.eventListIconIV)).setImageResource(R.drawable.icon_event_attending);
							titleTV.setTextColor(eventListView.getResources().getColor(R.color.appDefaultColor)); 
							titleTV.setTypeface(font, Typeface.NORMAL);
						}
					}
				} else {
					// Header rows show only the day: the weekday from dayFormat and the full date
					// from mdyFormat.
					TextView tv = (TextView)row.findViewById(R.id.eventListHeaderRowDayTV);
					tv.setTypeface(font, Typeface.BOLD);
					tv.setTextColor(eventListView.getResources().getColor(R.color.appDialogColorTextColor)); 
					String dayInWeek = dayFormat.format(eventItem.date.getTime());
					tv.setText(dayInWeek);
					
					tv = (TextView)row.findViewById(R.id.eventListHeaderRowDateTV);
					tv.setTypeface(font, Typeface.BOLD);
					tv.setTextColor(eventListView.getResources().getColor(R.color.appDialogColorTextColor)); 
					String dateStr = mdyFormat.format(eventItem.date.getTime());
					tv.setText(dateStr);
				}
   		 	}
		}catch(Throwable t)
		{
			
		}
		// Any Throwable during inflating or filling is swallowed. The row may then be partly
		// filled, or null if inflation itself failed.
		return row;
	}
}
