// Stand-in for the in.dharmin.calendar month calendar library, which no registry serves.
package in.dharmin.calendar;

/**
 * Told the MonthView's height in pixels once it is laid out.
 */
public interface OnHeightListener {
    void onHeight(int height);
}
