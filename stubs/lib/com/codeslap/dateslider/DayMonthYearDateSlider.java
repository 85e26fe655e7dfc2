// Stand-in for the DateSlider library (com.codeslap.dateslider), which no registry serves.
package com.codeslap.dateslider;

import android.content.Context;

import java.util.Calendar;

/**
 * Picks a day, month and year.
 */
public class DayMonthYearDateSlider extends DateSlider {

    public DayMonthYearDateSlider(Context context, OnDateSetListener listener, Calendar initialTime) {
        super(context, listener, initialTime, false, null, null);
    }
}
