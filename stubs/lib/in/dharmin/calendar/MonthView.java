// Stand-in for the in.dharmin.calendar month calendar library, which no registry serves: a small
// working month calendar of its own.
package in.dharmin.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * A month grid with a title row (the month at the right, then "<" and ">" for the previous or
 * next month; the left of the row stays free for the host's own buttons) and a weekday
 * header. Days with events carry a dot; the selected day is filled. A tapped day becomes the
 * selected day and is reported to the OnSelectDateListener.
 */
public class MonthView extends View {
    private static final int TITLE_DP = 40;
    private static final int WEEKDAY_DP = 24;
    private static final int ROW_DP = 40;
    private static final int ROWS = 6;
    private static final int SELECTED_COLOR = Color.rgb(0x2e, 0x7d, 0x32);
    private static final int EVENT_COLOR = Color.rgb(0xef, 0x6c, 0x00);

    private final OnSelectDateListener onSelectDateListener;
    private final OnHeightListener onHeightListener;
    private final Set<Calendar> eventDays = new HashSet<Calendar>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private Calendar selectedDate;
    // First day of the month shown.
    private Calendar shownMonth;
    private int reportedHeight = 0;

    public MonthView(Context context, Calendar[] eventDaysArg, OnSelectDateListener onSelectDateListenerArg,
            OnHeightListener onHeightListenerArg) {
        super(context);
        onSelectDateListener = onSelectDateListenerArg;
        onHeightListener = onHeightListenerArg;
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        initEvents(eventDaysArg);
        setSelectedDate(Calendar.getInstance());
    }

    // The selected day with its time of day cleared.
    public Calendar getSelectedDate() {
        return (Calendar) selectedDate.clone();
    }

    // Selects the day and shows its month, without telling the listener.
    public void setSelectedDate(Calendar date) {
        selectedDate = onlyDate(date);
        shownMonth = onlyDate(date);
        shownMonth.set(Calendar.DAY_OF_MONTH, 1);
        invalidate();
    }

    public void initEvents(Calendar[] days) {
        eventDays.clear();
        for (Calendar day : days) {
            if (day != null) {
                eventDays.add(onlyDate(day));
            }
        }
        invalidate();
    }

    private static Calendar onlyDate(Calendar c) {
        Calendar date = Calendar.getInstance();
        date.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        date.set(Calendar.MILLISECOND, 0);
        return date;
    }

    private int dp(int value) {
        return Math.round(value * density);
    }

    // Cells left blank before the first of the month.
    private int leadingBlanks() {
        return (shownMonth.get(Calendar.DAY_OF_WEEK) - shownMonth.getFirstDayOfWeek() + 7) % 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(dp(TITLE_DP + WEEKDAY_DP + ROWS * ROW_DP), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A hidden, zero-sized view keeps the last height it reported.
        if (h > 0 && h != reportedHeight) {
            reportedHeight = h;
            post(new Runnable() {
                public void run() {
                    onHeightListener.onHeight(h);
                }
            });
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        float cellWidth = width / 7f;
        canvas.drawColor(Color.WHITE);

        // title row
        paint.setColor(Color.BLACK);
        paint.setTypeface(Typeface.DEFAULT_BOLD);
        paint.setTextSize(dp(16));
        float titleBase = dp(TITLE_DP) / 2f + dp(6);
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(new SimpleDateFormat("MMM yyyy").format(shownMonth.getTime()), cellWidth * 5, titleBase, paint);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("<", cellWidth * 5.5f, titleBase, paint);
        canvas.drawText(">", width - cellWidth / 2, titleBase, paint);

        // weekday header
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(dp(12));
        paint.setColor(Color.DKGRAY);
        for (int col = 0; col < 7; col++) {
            int weekday = (shownMonth.getFirstDayOfWeek() - 1 + col) % 7 + 1;
            canvas.drawText(weekdays[weekday], cellWidth * col + cellWidth / 2, dp(TITLE_DP) + dp(WEEKDAY_DP) / 2f + dp(4), paint);
        }

        // days
        Calendar today = onlyDate(Calendar.getInstance());
        Calendar day = (Calendar) shownMonth.clone();
        int blanks = leadingBlanks();
        int daysInMonth = shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        paint.setTextSize(dp(16));
        for (int d = 1; d <= daysInMonth; d++) {
            day.set(Calendar.DAY_OF_MONTH, d);
            int index = blanks + d - 1;
            float cx = cellWidth * (index % 7) + cellWidth / 2;
            float top = dp(TITLE_DP + WEEKDAY_DP) + (index / 7) * dp(ROW_DP);
            float cy = top + dp(ROW_DP) / 2f;
            boolean selected = day.equals(selectedDate);
            if (selected) {
                paint.setColor(SELECTED_COLOR);
                canvas.drawCircle(cx, cy, Math.min(cellWidth, dp(ROW_DP)) * 0.42f, paint);
            }
            if (eventDays.contains(day)) {
                paint.setColor(selected ? Color.WHITE : EVENT_COLOR);
                canvas.drawCircle(cx, cy + dp(11), dp(2), paint);
            }
            paint.setColor(selected ? Color.WHITE : Color.BLACK);
            paint.setTypeface(day.equals(today) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
            canvas.drawText(String.valueOf(d), cx, cy + dp(5), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cellWidth = getWidth() / 7f;
        int col = Math.min(6, (int) (event.getX() / cellWidth));
        float y = event.getY();
        if (y < dp(TITLE_DP)) {
            if (col == 5) {
                shownMonth.add(Calendar.MONTH, -1);
                invalidate();
            } else if (col == 6) {
                shownMonth.add(Calendar.MONTH, 1);
                invalidate();
            }
        } else if (y >= dp(TITLE_DP + WEEKDAY_DP)) {
            int row = (int) ((y - dp(TITLE_DP + WEEKDAY_DP)) / dp(ROW_DP));
            int d = row * 7 + col - leadingBlanks() + 1;
            if (row < ROWS && d >= 1 && d <= shownMonth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                selectedDate = (Calendar) shownMonth.clone();
                selectedDate.set(Calendar.DAY_OF_MONTH, d);
                invalidate();
                onSelectDateListener.onSelectDate();
            }
        }
        return true;
    }
}
