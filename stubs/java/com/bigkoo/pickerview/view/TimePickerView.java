// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): wheels for the date and time fields the type
// turns on; confirm reports the chosen date.
package com.bigkoo.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH,
            Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND};
    private final NumberPicker[] mWheels = new NumberPicker[6];
    private final Calendar mDate = Calendar.getInstance();

    public TimePickerView(PickerOptions options) {
        super(options);
    }

    private static int min(int i) {
        return i == 0 ? 1900 : i == 2 ? 1 : 0;
    }

    private int max(int i) {
        switch (i) {
            case 0:
                return 2100;
            case 1:
                return 11;
            case 2:
                return mDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            case 3:
                return 23;
            default:
                return 59;
        }
    }

    @Override
    protected View createContent() {
        LinearLayout row = new LinearLayout(mOptions.context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < 6; i++) {
            if (!mOptions.type[i]) {
                continue;
            }
            final int index = i;
            NumberPicker wheel = new NumberPicker(mOptions.context);
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(min(i));
            wheel.setMaxValue(max(i));
            if (i == 1) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) {
                    months[m] = String.valueOf(m + 1);
                }
                wheel.setDisplayedValues(months);
            }
            wheel.setValue(mDate.get(FIELDS[i]));
            wheel.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    onWheelChanged(index, newVal);
                }
            });
            mWheels[i] = wheel;
            row.addView(wheel);
            String label = mOptions.labels[i];
            if (label != null && label.length() > 0) {
                TextView tv = new TextView(mOptions.context);
                tv.setText(label);
                tv.setTextColor(mOptions.textColorCenter);
                row.addView(tv);
            }
        }
        return row;
    }

    private void onWheelChanged(int index, int value) {
        if (index == 0 || index == 1) {
            // Keep the day within the new month.
            mDate.set(Calendar.DAY_OF_MONTH, 1);
            mDate.set(FIELDS[index], value);
            NumberPicker day = mWheels[2];
            int dayMax = mDate.getActualMaximum(Calendar.DAY_OF_MONTH);
            if (day != null) {
                day.setMaxValue(dayMax);
                mDate.set(Calendar.DAY_OF_MONTH, day.getValue());
            }
        } else {
            mDate.set(FIELDS[index], value);
        }
    }

    @Override
    protected void onSubmit(View v) {
        for (int i = 0; i < 6; i++) {
            if (mWheels[i] != null) {
                mDate.set(FIELDS[i], mWheels[i].getValue());
            }
        }
        if (mOptions.timeSelectListener != null) {
            mOptions.timeSelectListener.onTimeSelect(mDate.getTime(), v);
        }
    }
}
