// Stand-in for TimePickerDialog (com.jzxiang.pickerview): a dialog fragment with wheels for the fields
// of its type; "sure" reports the chosen time, kept between the minimum and the maximum.
package com.jzxiang.pickerview;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {
    private static final int[] FIELDS = {Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE};
    private static final int[] MIN = {1970, 0, 1, 0, 0};
    private static final int[] MAX = {2100, 11, 31, 23, 59};

    private OnDateSetListener mCallBack;
    private String mCancel = "取消";
    private String mSure = "确定";
    private String mTitle = "";
    private final String[] mLabels = {"年", "月", "日", "时", "分"};
    private boolean mCyclic = true;
    private long mMin = 0;
    private long mMax = Long.MAX_VALUE;
    private long mCurrent = System.currentTimeMillis();
    private int mThemeColor = 0xffe60012;
    private Type mType = Type.ALL;
    private int mNormalColor = 0xff999999;
    private int mSelectedColor = 0xff404040;
    private int mTextSize = 12;
    private final NumberPicker[] mWheels = new NumberPicker[5];

    private TextView text(String s, int color, int sizeSp) {
        TextView tv = new TextView(getActivity());
        tv.setText(s);
        tv.setTextColor(color);
        tv.setTextSize(sizeSp);
        tv.setGravity(Gravity.CENTER);
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        return tv;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xffffffff);

        LinearLayout bar = new LinearLayout(getActivity());
        TextView cancel = text(mCancel, mThemeColor, 16);
        TextView title = text(mTitle, mSelectedColor, 16);
        TextView sure = text(mSure, mThemeColor, 16);
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure);
        root.addView(bar);

        Calendar current = Calendar.getInstance();
        current.setTimeInMillis(Math.max(mMin, Math.min(mMax, mCurrent)));
        LinearLayout row = new LinearLayout(getActivity());
        row.setGravity(Gravity.CENTER);
        for (int i = mType == Type.ALL ? 0 : 1; i < FIELDS.length; i++) {
            NumberPicker wheel = new NumberPicker(getActivity());
            wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            wheel.setMinValue(MIN[i]);
            // The wheel ranges stay fixed here (years 1970 to 2100, days 1 to 31 in every month).
            // Unlike the library's dialog, the minimum and maximum don't narrow them and the day
            // wheel doesn't follow the month, so both limits apply only to the result, in
            // chosenMillis.
            wheel.setMaxValue(MAX[i]);
            if (i == 1) {
                String[] months = new String[12];
                for (int m = 0; m < 12; m++) {
                    months[m] = String.valueOf(m + 1);
                }
                wheel.setDisplayedValues(months);
            }
            wheel.setValue(current.get(FIELDS[i]));
            wheel.setWrapSelectorWheel(mCyclic);
            mWheels[i] = wheel;
            row.addView(wheel);
            row.addView(text(mLabels[i], mNormalColor, mTextSize));
        }
        root.addView(row);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onDateSet(TimePickerDialog.this, chosenMillis());
                }
                dismiss();
            }
        });
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return dialog;
    }

    /** The time on the wheels, kept between the minimum and the maximum. */
    private long chosenMillis() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mCurrent);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < FIELDS.length; i++) {
            if (mWheels[i] != null && i != 2) {
                c.set(FIELDS[i], mWheels[i].getValue());
            }
        }
        if (mWheels[2] != null) {
            // A day past the month's end is cut to that month's last day, so 31 picked with
            // February 2023 gives February 28.
            c.set(Calendar.DAY_OF_MONTH, Math.min(mWheels[2].getValue(), c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        }
        return Math.max(mMin, Math.min(mMax, c.getTimeInMillis()));
    }

    public static class Builder {
        private final TimePickerDialog mDialog = new TimePickerDialog();

        public Builder setCallBack(OnDateSetListener listener) {
            mDialog.mCallBack = listener;
            return this;
        }

        public Builder setCancelStringId(String text) {
            mDialog.mCancel = text;
            return this;
        }

        public Builder setSureStringId(String text) {
            mDialog.mSure = text;
            return this;
        }

        public Builder setTitleStringId(String text) {
            mDialog.mTitle = text;
            return this;
        }

        public Builder setYearText(String text) {
            mDialog.mLabels[0] = text;
            return this;
        }

        public Builder setMonthText(String text) {
            mDialog.mLabels[1] = text;
            return this;
        }

        public Builder setDayText(String text) {
            mDialog.mLabels[2] = text;
            return this;
        }

        /** Whether the wheels wrap around. */
        public Builder setCyclic(boolean cyclic) {
            mDialog.mCyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millis) {
            mDialog.mMin = millis;
            return this;
        }

        public Builder setMaxMillseconds(long millis) {
            mDialog.mMax = millis;
            return this;
        }

        public Builder setCurrentMillseconds(long millis) {
            mDialog.mCurrent = millis;
            return this;
        }

        public Builder setThemeColor(int color) {
            mDialog.mThemeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            mDialog.mType = type;
            return this;
        }

        /**
         * In this stub the normal color and the text size style the unit labels beside the wheels,
         * and the selected color styles the title. The NumberPicker items keep the platform's
         * look, unlike the library, whose wheel items take these values.
         */
        public Builder setWheelItemTextNormalColor(int color) {
            mDialog.mNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            mDialog.mSelectedColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            mDialog.mTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            return mDialog;
        }
    }
}
