/*
 * Throttles view clicks: the final onClick forwards to onOneClick only when more than
 * minClickDelayMs milliseconds separate it from the last forwarded click.
 */
package com.pridalor.nm;

import android.view.View;

import java.util.Calendar;

public abstract class OnOneClickListener implements View.OnClickListener {

	public int minClickDelayMs = 2000;
	Calendar clickTime;

	public OnOneClickListener() {
		init(minClickDelayMs);
	}

	public OnOneClickListener(int minClickDelayMs) {
		init(minClickDelayMs);
	}

	private void init(int minClickDelayMsArg) {
		minClickDelayMs = minClickDelayMsArg;
		clickTime = Calendar.getInstance();
		// Backdated by twice the delay so the first click passes; with a delay of 0, only a second
		// click in the same millisecond is dropped.
		clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis()
				- minClickDelayMs * 2);
	}

	@Override
	public final void onClick(View v) {
		// Ignore clicks that come within minClickDelayMs of the last accepted one
		if (Calendar.getInstance().getTimeInMillis() > (clickTime
				.getTimeInMillis() + minClickDelayMs)) {
			clickTime = Calendar.getInstance();
			onOneClick(v);
		}
	}

	public abstract void onOneClick(View view);
}
