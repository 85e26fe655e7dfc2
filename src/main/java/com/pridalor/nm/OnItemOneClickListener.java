/*
 * Throttles list item clicks: onItemClick forwards to the subclass's onOneItemClick only when more
 * than minClickDelayMs has passed since the last forwarded click, and each forwarded click
 * restarts that window.
 */
package com.pridalor.nm;

import android.view.View;
import android.widget.AdapterView;

import java.util.Calendar;

public abstract class OnItemOneClickListener implements
		AdapterView.OnItemClickListener {

	public static final int minClickDelayMs = 2000;
	Calendar clickTime = Calendar.getInstance();

	public OnItemOneClickListener() {
		// Backdating by twice the delay lets the first click through, since now > (now - 4000) +
		// 2000.
		clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
				- minClickDelayMs * 2);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Ignore clicks that come within minClickDelayMs of the last accepted one
		if (Calendar.getInstance().getTimeInMillis() > (clickTime
				.getTimeInMillis() + minClickDelayMs)) {
			clickTime = Calendar.getInstance();
			onOneItemClick(parent, view, position, id);
		}
	}

	public abstract void onOneItemClick(AdapterView<?> parent, View view,
			int position, long id);
}
