// Stand-in for the DateSlider library (com.codeslap.dateslider), which no registry serves: a
// plain dialog with the platform's date (and time) pickers in place of the sliders.
package com.codeslap.dateslider;

import android.app.Dialog;
import android.content.Context;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;

/**
 * Lets the user pick a date, and a time when asked for, and hands it to the OnDateSetListener on
 * OK. Cancel closes the dialog; an optional extra button takes its place and calls its own listener.
 */
public class DateSlider extends Dialog {

    public interface OnDateSetListener {
        void onDateSet(DateSlider view, Calendar selectedDate);
    }

    private final OnDateSetListener onDateSetListener;
    private final Calendar initialTime;
    private final DatePicker datePicker;
    private TimePicker timePicker;

    protected DateSlider(Context context, OnDateSetListener listener, Calendar initialTimeArg, boolean withTime,
            String extraButtonLabel, final View.OnClickListener extraButtonListener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        onDateSetListener = listener;
        initialTime = (Calendar) initialTimeArg.clone();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);

        datePicker = new DatePicker(context);
        datePicker.setCalendarViewShown(false);
        datePicker.init(initialTime.get(Calendar.YEAR), initialTime.get(Calendar.MONTH),
                initialTime.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(datePicker);

        if (withTime) {
            timePicker = new TimePicker(context);
            timePicker.setIs24HourView(DateFormat.is24HourFormat(context));
            timePicker.setCurrentHour(initialTime.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(initialTime.get(Calendar.MINUTE));
            layout.addView(timePicker);
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        // The extra button, when given, takes the place of Cancel.
        Button cancelButton = new Button(context);
        if (extraButtonLabel != null) {
            cancelButton.setText(extraButtonLabel);
            cancelButton.setOnClickListener(extraButtonListener);
        } else {
            cancelButton.setText(android.R.string.cancel);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        buttons.addView(cancelButton, buttonParams);
        Button setButton = new Button(context);
        setButton.setText(android.R.string.ok);
        setButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar selected = getTime();
                dismiss();
                onDateSetListener.onDateSet(DateSlider.this, selected);
            }
        });
        buttons.addView(setButton, buttonParams);
        layout.addView(buttons);

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    // The picked date (and time, to the minute); fields the dialog does not show keep their
    // initial values.
    private Calendar getTime() {
        Calendar time = (Calendar) initialTime.clone();
        datePicker.clearFocus();
        time.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        if (timePicker != null) {
            timePicker.clearFocus();
            time.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
            time.set(Calendar.MINUTE, timePicker.getCurrentMinute());
            time.set(Calendar.SECOND, 0);
            time.set(Calendar.MILLISECOND, 0);
        }
        return time;
    }
}
