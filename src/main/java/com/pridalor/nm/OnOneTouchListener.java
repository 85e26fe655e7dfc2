/*
 * Splits touch events: a down event always reaches onOneTouchDown, while an up event reaches
 * onOneTouchUp only if more than two seconds have passed since the last accepted up.
 */
package com.pridalor.nm;

import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public abstract class OnOneTouchListener implements View.OnTouchListener
{

	public static final int minClickDelayMs = 2000;
	Calendar clickTime = Calendar.getInstance();

	public OnOneTouchListener()
	{
		clickTime.setTimeInMillis(Calendar.getInstance().getTimeInMillis() - minClickDelayMs * 2);
	}

	public boolean onTouch(android.view.View v, android.view.MotionEvent event)
	{
		if(event.getAction() == 0)
			return onOneTouchDown(v, event);
		// Action 1 is ACTION_UP; a throttled up and any action other than 0 or 1 return false,
		// leaving the event unconsumed.
		if(event.getAction() == 1 && Calendar.getInstance().getTimeInMillis() > clickTime.getTimeInMillis() + (long)minClickDelayMs)
		{
			clickTime = Calendar.getInstance();
			return onOneTouchUp(v, event);
		} else
		{
			return false;
		}
	}

	public abstract boolean onOneTouchDown(android.view.View view, android.view.MotionEvent motionEvent);

	public abstract boolean onOneTouchUp(android.view.View view, android.view.MotionEvent motionevent);
}
