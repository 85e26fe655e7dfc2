/*
 * Single-method callback that takes a MotionEvent and returns a boolean.
 */
package com.pridalor.nm;

import android.view.MotionEvent;

public interface OnTouchEventListener {
	
	boolean onTouchEvent(MotionEvent event);
	
}
