package com.pridalor.nm;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRight or onSwipeLeft for a horizontal fling. A clickable view keeps its own press
 * and click handling; only a fling is consumed.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    /**
     * These are dp and are scaled by density below. At density 2, a fling must cover more than 100
     * px at more than 200 px/s.
     */
    private static final int SWIPE_MIN_DISTANCE_DP = 50;
    private static final int SWIPE_MIN_VELOCITY_DP = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        final float density = context.getResources().getDisplayMetrics().density;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down is what lets the detector see the rest of the gesture and
                // report a fling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 can be null when the detector never saw the down of this gesture.
                if (e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                // The fling must be mostly horizontal: a diagonal one counts only when its x
                // distance beats its y distance.
                if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > SWIPE_MIN_DISTANCE_DP * density
                        && Math.abs(velocityX) > SWIPE_MIN_VELOCITY_DP * density) {
                    if (dx > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The down is never reported as handled here, since onDown always returns true; whether it
        // is taken is left to the clickable check below.
        boolean swiped = gestureDetector.onTouchEvent(event) && event.getActionMasked() != MotionEvent.ACTION_DOWN;
        // A view that is not clickable must take the down event to see the rest of the gesture.
        return swiped || !v.isClickable();
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
