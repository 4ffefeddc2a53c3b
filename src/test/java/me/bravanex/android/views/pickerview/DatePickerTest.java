/*
 * Builds a DatePicker the way the screen builds it: the range runs from January 1 of the year
 * before the given day up to that day, and the current selection is that day. The tests then check
 * the year, month and day wheels and the confirm callback. Changing one wheel changes the items of
 * the others, so each test sets the year before reading months and sets the month before reading
 * days. The result is read from mPicked, which the listener fills on confirm.
 */
package me.bravanex.android.views.pickerview;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import me.bravanex.android.views.R;
import me.bravanex.android.views.wheelview.WheelView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/**
 * The date picker of the hot comment list, built as that screen
 * builds it: from January 1 of last year to today.
 */
@RunWith(RobolectricTestRunner.class)
public class DatePickerTest {

    /**
     * The last date handed to the listener as year, month and day; null until confirm.
     */
    private int[] mPicked;

    private DatePicker open(int y, int m, int d) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Current and end are the same day and the start is January 1 of the year before, so the
        // year wheel holds two years, with index 0 the earlier one.
        DatePicker picker = new DatePicker.Builder(activity)
                .setCurrentTime(y, m, d)
                .setEndTime(y, m, d)
                .setStartTime(y - 1, 1, 1)
                .setOnDateSelectedListener((year, month, dayOfMonth) -> mPicked = new int[]{year, month, dayOfMonth})
                .setTitle("选择时间").create();
        picker.show();
        // Runs posted work so the dialog and its wheels are ready.
        ShadowLooper.idleMainLooper();
        return picker;
    }

    @Test
    public void confirmReturnsTheDateTheWheelsShow() {
        DatePicker picker = open(2024, 5, 20);
        WheelView year = picker.findViewById(R.id.wv_year);
        // Index 0 is the earlier year; month 5 and day 20 both exist there, so confirm returns
        // 2023, 5, 20.
        year.setCurrentIndex(0, false);
        picker.findViewById(R.id.tv_confirm).performClick();
        assertArrayEquals(new int[]{2023, 5, 20}, mPicked);
    }

    @Test
    public void daysFollowTheMonthAndTheEndDate() {
        DatePicker picker = open(2024, 3, 31);
        WheelView year = picker.findViewById(R.id.wv_year);
        WheelView month = picker.findViewById(R.id.wv_month);
        WheelView day = picker.findViewById(R.id.wv_day);
        // today is the last day that can be picked
        assertEquals(31, day.getItemSize());
        // The end year's months stop at the end month, so there are 3.
        assertEquals(3, month.getItemSize());

        // February of a leap year: the 31st becomes the 29th
        month.setCurrentIndex(1, false);
        assertEquals("29日", day.getCurrentItem().toString());

        // last year has all twelve months; February 2023 has 28 days
        year.setCurrentIndex(0, false);
        // The earlier year is not capped by the end date, so it has all twelve months, and the day
        // clamps again to that year's shorter February.
        assertEquals(12, month.getItemSize());
        assertEquals("28日", day.getCurrentItem().toString());

        picker.findViewById(R.id.tv_confirm).performClick();
        assertArrayEquals(new int[]{2023, 2, 28}, mPicked);
    }

    @Test
    public void aRangeWithinOneYearEndsAtItsEndMonth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Start and end fall in the same year, so months 3 to 5 give three items; choosing index
        // 2, the end month, cuts the days off at the end day, 20.
        DatePicker picker = new DatePicker.Builder(activity).setStartTime(2024, 3, 10)
                .setEndTime(2024, 5, 20).setCurrentTime(2024, 3, 15).create();
        WheelView month = picker.findViewById(R.id.wv_month);
        assertEquals(3, month.getItemSize());
        month.setCurrentIndex(2, false);
        assertEquals(20, ((WheelView) picker.findViewById(R.id.wv_day)).getItemSize());
    }

    @Test
    public void draggingTheWheelSelectsTheRowThatSettlesInTheMiddle() {
        DatePicker picker = open(2024, 5, 10);
        WheelView day = picker.findViewById(R.id.wv_day);
        // A row's height is taken as a fifth of the wheel's height.
        int row = day.getHeight() / 5;
        float x = day.getWidth() / 2f;
        float y = day.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // two rows and a bit down, slowly: earlier days come into the middle
        day.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten equal steps spread over 1 s of clock time, 2.2 rows in all.
        for (int i = 1; i <= 10; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            day.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x, y + (2.2f * row) * i / 10, 0));
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        day.onTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y + 2.2f * row, 0));
        // Advances the clock in 16 ms frames, 1.6 s in all, and lets the wheel scroll each frame
        // until it settles; from day 10, a drag of 2.2 rows down settles two rows earlier, on day
        // 8.
        for (int i = 0; i < 100; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            day.computeScroll();
        }
        assertEquals("08日", day.getCurrentItem().toString());
    }
}
