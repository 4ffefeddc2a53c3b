package me.bravanex.android.views.pickerview;

/**
 * The date confirmed in a DatePicker; month and day start at 1.
 */
public interface OnDateSelectedListener {
    void onDataSelected(int year, int month, int day);
}
