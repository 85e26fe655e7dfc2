// Stand-in for the DateSlider library (com.codeslap.dateslider), which no registry serves.
package com.codeslap.dateslider;

import android.content.Context;
import android.view.View;

import java.util.Calendar;

/**
 * Picks a date and a time of day.
 */
public class DateTimeSlider extends DateSlider {

    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        this(context, listener, initialTime, null, null);
    }

    // Adds a button with the given label that calls extraButtonListener.
    public DateTimeSlider(Context context, OnDateSetListener listener, Calendar initialTime,
            String extraButtonLabel, View.OnClickListener extraButtonListener) {
        super(context, listener, initialTime, true, extraButtonLabel, extraButtonListener);
    }
}
