// Stand-in for the in.dharmin.calendar month calendar library, which no registry serves.
package in.dharmin.calendar;

/**
 * Told when the user taps a day; MonthView.getSelectedDate() gives the day.
 */
public interface OnSelectDateListener {
    void onSelectDate();
}
