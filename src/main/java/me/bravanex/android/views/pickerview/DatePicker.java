/*
 * Shows a dialog anchored to the bottom of the screen, with year, month and day wheels limited to
 * a start and end date, and reports the chosen values on confirm. Builder collects the range,
 * current date, title, Options and mode, moves the current date into the range if it falls
 * outside, then runs initView and initTime on a new picker. setListData records each formatted
 * label's integer in mValueMap, and getValue turns a selected label back into that number. Moving
 * the year or month wheel rebuilds the dependent month and day lists.
 */
package me.bravanex.android.views.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.bravanex.android.views.R;
import me.bravanex.android.views.wheelview.OnWheelChangedListener;
import me.bravanex.android.views.wheelview.Wheel3DView;
import me.bravanex.android.views.wheelview.WheelView;

public class DatePicker extends Dialog implements View.OnClickListener, OnWheelChangedListener {

    /**
     * Mode values for Builder.mModel; zero, the default, shows all three wheels.
     */
    private static final int MODEL_YEAR_MONTH = 1;
    private static final int MODEL_MONTH_DAY = 2;
    private static final String FORMAT_YEAR = "%d年";
    private static final String FORMAT_MONTH = "%02d月";
    private static final String FORMAT_DAY = "%02d日";
    private List<CharSequence> mYearList = new ArrayList<>();
    private List<CharSequence> mMonthList = new ArrayList<>();
    private List<CharSequence> mDayList = new ArrayList<>();
    /**
     * Label-to-number lookup shared by all three wheels. Keys are never removed, and the first
     * value stored for a label is kept. The year, month and day labels end in different suffixes,
     * so they never collide.
     */
    private Map<CharSequence, Integer> mValueMap = new LinkedHashMap<>();

    private Wheel3DView mWVYear;
    private Wheel3DView mWVMonth;
    private Wheel3DView mWVDay;
    private OnDateSelectedListener mOnDateSelectedListener;
    /**
     * Reused by getMonthMaxDay and initTime to compute month lengths. It is cleared before each
     * use so that no leftover field changes the result.
     */
    private Calendar mCalendar = Calendar.getInstance();

    /**
     * Range bounds stored by initTime. The end year is not kept, because the last index of the
     * year wheel stands for it.
     */
    private int mStartYear;
    private int mStartMonth;
    private int mStartDay;
    private int mEndMonth;
    private int mEndDay;
    private TextView mTvTitle;

    private DatePicker(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Any click, confirm or cancel, dismisses the dialog; only confirm, with a listener set,
     * reports a date. Labels missing from mValueMap fall back to 1970, 1 and 1.
     */
    @Override
    public void onClick(View view) {
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.tv_confirm) {
            if (mOnDateSelectedListener != null) {
                int year, month, day;
                year = getValue(mWVYear.getCurrentItem(), 1970);
                month = getValue(mWVMonth.getCurrentItem(), 1);
                day = getValue(mWVDay.getCurrentItem(), 1);
                mOnDateSelectedListener.onDataSelected(year, month, day);
            }
        }
        dismiss();
    }

    /**
     * An old index of -1 is ignored. Only the year and month wheels are routed, since no list
     * depends on the day wheel.
     */
    @Override
    public void onChanged(WheelView view, int oldValue, int newValue) {
        if (oldValue == -1) {
            return;
        }

        int id = view.getId();
        if (id == R.id.wv_year) {
            onChangedYear(oldValue, newValue);
        } else if (id == R.id.wv_month) {
            onChangeMonth(oldValue, newValue);
        }
    }

    /**
     * Rebuilds the month list only when the year moves onto or off the first or last index,
     * because middle years all share months 1 to 12. Example: for the range 2018-03-10 to
     * 2020-05-20, index 0 gets months 03 to 12, the last index gets 01 to 05, and leaving either
     * end gets 01 to 12. The month wheel's listener is detached while its entries and position are
     * replaced.
     */
    private synchronized void onChangedYear(int oldValue, int newValue) {
        boolean needChangeMonth = false;
        if (newValue == 0) {
            needChangeMonth = true;
            mMonthList.clear();
            setListData(mMonthList, mStartMonth, 12, FORMAT_MONTH);
        } else if (newValue == mWVYear.getItemSize() - 1) {
            needChangeMonth = true;
            mMonthList.clear();
            setListData(mMonthList, 1, mEndMonth, FORMAT_MONTH);
        } else if (oldValue == 0 || oldValue == mWVYear.getItemSize() - 1) {
            needChangeMonth = true;
            mMonthList.clear();
            setListData(mMonthList, 1, 12, FORMAT_MONTH);
        }

        CharSequence oldContent = mWVMonth.getCurrentItem();
        if (needChangeMonth) {
            mWVMonth.setOnWheelChangedListener(null);
            mWVMonth.setEntries(mMonthList);
            resetPosition(mWVMonth, mMonthList, oldContent);
            mWVMonth.setOnWheelChangedListener(this);
        }

        // The day list follows the month now selected. In the start month of the first year it
        // runs from mStartDay, in the end month of the last year it runs up to mEndDay, and
        // otherwise it covers the month's full length.
        CharSequence monthContent = mWVMonth.getCurrentItem();
        int month = getValue(monthContent, 1);
        if (newValue == 0 && month == mStartMonth) {
            int maxDay = getMonthMaxDay(newValue, month);
            setListData(mDayList, mStartDay, maxDay, FORMAT_DAY);
        } else if (newValue == mWVYear.getItemSize() - 1 && month == mEndMonth) {
            mDayList.clear();
            setListData(mDayList, 1, mEndDay, FORMAT_DAY);
        } else {
            // Same month in a middle year, not February: the day range stays as it is
            boolean sameDays = TextUtils.equals(monthContent, oldContent) && month != 2 && newValue != 0
                    && oldValue != 0 && newValue != mWVYear.getItemSize() - 1 && oldValue != mWVYear.getItemSize() - 1;
            // Returning here leaves the day wheel's entries and selection untouched.
            if (sameDays) {
                return;
            }

            int maxDay = getMonthMaxDay(newValue, month);
            setListData(mDayList, 1, maxDay, FORMAT_DAY);
        }

        CharSequence oldDay = mWVDay.getCurrentItem();
        mWVDay.setOnWheelChangedListener(null);
        mWVDay.setEntries(mDayList);
        resetPosition(mWVDay, mDayList, oldDay);
        mWVDay.setOnWheelChangedListener(this);
    }

    /**
     * Also clears mDayList, so each caller's next setListData fills the day list from empty.
     * Example: position 2 from start year 2018 with month 2 means February 2020, which gives 29.
     */
    private int getMonthMaxDay(int yearPosition, int month) {
        mDayList.clear();
        mCalendar.clear();
        mCalendar.set(Calendar.YEAR, mStartYear + yearPosition);
        mCalendar.set(Calendar.MONTH, month - 1);
        return mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * newValue is a month-wheel index, not a month. In the first year the list starts at
     * mStartMonth, so index i means month mStartMonth + i; elsewhere it means month i + 1.
     * Example: with start month 3, index 2 in the first year is month 5.
     */
    private synchronized void onChangeMonth(int oldValue, int newValue) {
        int yearPosition = mWVYear.getCurrentIndex();
        if (yearPosition == 0 && newValue == 0) {
            int maxDay = getMonthMaxDay(yearPosition, mStartMonth + newValue);
            setListData(mDayList, mStartDay, maxDay, FORMAT_DAY);
        } else if (yearPosition == mWVYear.getItemSize() - 1 && newValue == mWVMonth.getItemSize() - 1) {
            mDayList.clear();
            setListData(mDayList, 1, mEndDay, FORMAT_DAY);
        } else {
            int maxDay;
            if (yearPosition == 0) {
                maxDay = getMonthMaxDay(yearPosition, mStartMonth + newValue);
            } else {
                maxDay = getMonthMaxDay(yearPosition, newValue + 1);
            }
            setListData(mDayList, 1, maxDay, FORMAT_DAY);
        }

        CharSequence oldContent = mWVDay.getCurrentItem();
        mWVDay.setOnWheelChangedListener(null);
        mWVDay.setEntries(mDayList);
        resetPosition(mWVDay, mDayList, oldContent);
        mWVDay.setOnWheelChangedListener(this);
    }

    /**
     * Keeps the same label selected if it still exists; otherwise picks an end of the list by
     * comparing numbers. Example: day 31 against a new list of 01 to 30 is not below 1, so the
     * last index, 29, is chosen. Day 05 against a list starting at 10 selects index 0.
     */
    private void resetPosition(WheelView wheelView, List<CharSequence> list, CharSequence oldContent) {
        int position = list.indexOf(oldContent);
        if (position < 0) {
            int oldValue = getValue(oldContent, 1);
            int minValue = getValue(wheelView.getItem(0), 1);
            position = oldValue < minValue ? 0 : wheelView.getItemSize() - 1;
        }
        wheelView.setCurrentIndex(position, false);
    }

    /**
     * Inflates the layout and applies the Options. Builder.create sets the title text later, which
     * relies on mTvTitle being assigned here.
     */
    private void initView(@NonNull Options options) {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.views_dialog_date_picker, null, false);
        View line = contentView.findViewById(R.id.line);
        TextView tvConfirm = contentView.findViewById(R.id.tv_confirm);
        TextView tvCancel = contentView.findViewById(R.id.tv_cancel);
        mTvTitle = contentView.findViewById(R.id.tv_title);
        mWVYear = contentView.findViewById(R.id.wv_year);
        mWVMonth = contentView.findViewById(R.id.wv_month);
        mWVDay = contentView.findViewById(R.id.wv_day);
        tvCancel.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        setWheelView(mWVYear, options);
        setWheelView(mWVMonth, options);
        setWheelView(mWVDay, options);

        line.setBackgroundColor(options.themeColor);

        mTvTitle.setTextColor(options.titleTextColor);
        mTvTitle.setTextSize(options.titleTextSize);

        // An empty cancel or confirm text hides that button entirely.
        if (TextUtils.isEmpty(options.cancelText)) {
            tvCancel.setVisibility(View.GONE);
        } else {
            tvCancel.setVisibility(View.VISIBLE);
            tvCancel.setText(options.cancelText);
            tvCancel.setTextColor(options.cancelTextColor);
            tvCancel.setTextSize(options.cancelTextSize);
        }

        if (TextUtils.isEmpty(options.confirmText)) {
            tvConfirm.setVisibility(View.GONE);
        } else {
            tvConfirm.setVisibility(View.VISIBLE);
            tvConfirm.setText(options.confirmText);
            tvConfirm.setTextColor(options.confirmTextColor);
            tvConfirm.setTextSize(options.confirmTextSize);
        }

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView, layoutParams);
        setCancelable(options.cancelable);
        setCanceledOnTouchOutside(options.cancelableOutside);

        // The window is stretched to full width, anchored at the bottom and stripped of decor
        // padding. An animation resource id of zero keeps the theme's animation.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(options.backgroundColor));
            window.setGravity(Gravity.BOTTOM);
            if (options.windowAnimationsResId != 0) {
                window.setWindowAnimations(options.windowAnimationsResId);
            }
            window.getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }

    private void setWheelView(WheelView wheelView, Options options) {
        wheelView.setCyclic(options.isCyclic);
        wheelView.setTextColor(options.textColor);
        wheelView.setTextSize(options.textSize);
        wheelView.setSelectedTextColor(options.selectedTextColor);
        wheelView.setDividerColor(options.themeColor);
    }

    /**
     * Fills the three lists for the current date and sets each wheel's index as an offset into its
     * own list. Example: start 2018-03-10, current 2018-05-07 gives year index 0, months 03 to 12
     * so month index 2, and days 01 to 31 so day index 6.
     */
    private void initTime(int startYear, int startMonth, int startDay,
                          int endYear, int endMonth, int endDay,
                          int currYear, int currMonth, int currDay) {
        mStartYear = startYear;
        mStartMonth = startMonth;
        mStartDay = startDay;
        mEndMonth = endMonth;
        mEndDay = endDay;
        mYearList.clear();
        mMonthList.clear();
        mDayList.clear();

        setListData(mYearList, startYear, endYear, FORMAT_YEAR);

        int yearPosition = currYear - startYear;
        int monthPosition;
        if (currYear == startYear) {
            // When start and end fall in the same year, the months run from the start month to the
            // end month.
            setListData(mMonthList, startMonth, startYear == endYear ? endMonth : 12, FORMAT_MONTH);
            monthPosition = currMonth - startMonth;
        } else if (currYear == endYear) {
            setListData(mMonthList, 1, endMonth, FORMAT_MONTH);
            monthPosition = currMonth - 1;
        } else {
            setListData(mMonthList, 1, 12, FORMAT_MONTH);
            monthPosition = currMonth - 1;
        }

        mCalendar.clear();
        mCalendar.set(Calendar.YEAR, currYear);
        mCalendar.set(Calendar.MONTH, currMonth - 1);
        int monthMaxDay = mCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int dayPosition;
        if (currYear == startYear && currMonth == startMonth) {
            setListData(mDayList, startDay, currYear == endYear && currMonth == endMonth ? endDay : monthMaxDay, FORMAT_DAY);
            dayPosition = currDay - startDay;
        } else if (currYear == endYear && currMonth == endMonth) {
            setListData(mDayList, 1, endDay, FORMAT_DAY);
            dayPosition = currDay - 1;
        } else {
            setListData(mDayList, 1, monthMaxDay, FORMAT_DAY);
            dayPosition = currDay - 1;
        }
        mWVYear.setEntries(mYearList);
        mWVYear.setCurrentIndex(yearPosition, false);
        mWVMonth.setEntries(mMonthList);
        mWVMonth.setCurrentIndex(monthPosition, false);
        mWVDay.setEntries(mDayList);
        mWVDay.setCurrentIndex(dayPosition, false);

        // Listeners are attached only after the initial lists and positions are in place.
        mWVYear.setOnWheelChangedListener(this);
        mWVMonth.setOnWheelChangedListener(this);
        mWVDay.setOnWheelChangedListener(this);
    }

    /**
     * Appends labels for start through stop inclusive, so a start above stop adds nothing. The
     * list is never cleared here, so callers clear it first. Locale.CHINESE fixes the formatting
     * locale regardless of the device setting.
     */
    private void setListData(List<CharSequence> list, int start, int stop, String format) {
        for (int i = start; i <= stop; i++) {
            String content = String.format(Locale.CHINESE, format, i);
            list.add(content);
            if (!mValueMap.containsKey(content)) {
                mValueMap.put(content, i);
            }
        }
    }

    private int getValue(CharSequence text, int defVal) {
        Integer value = mValueMap.get(text);
        return value != null ? value : defVal;
    }

    /**
     * Setters only store values; nothing is checked until create.
     */
    public static class Builder {

        private int mStartYear;
        private int mStartMonth;
        private int mStartDay;
        private int mEndYear;
        private int mEndMonth;
        private int mEndDay;
        private int mCurrentYear;
        private int mCurrentMonth;
        private int mCurrentDay;

        private CharSequence mTitle;

        private Context mContext;
        private Options mOpts;
        private int mThemeResId;
        private OnDateSelectedListener mOnDateSelectedListener;
        private int mModel;

        public Builder(@NonNull Context context) {
            this(context, 0);
        }

        public Builder(@NonNull Context context, int themeResId) {
            mContext = context;
            mThemeResId = themeResId;
        }

        public Builder setOptions(Options opts) {
            mOpts = opts;
            return this;
        }

        public Builder setOnDateSelectedListener(OnDateSelectedListener listener) {
            mOnDateSelectedListener = listener;
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setStartTime(int year, int month, int day) {
            mStartYear = year;
            mStartMonth = month;
            mStartDay = day;
            return this;
        }

        public Builder setEndTime(int year, int month, int day) {
            mEndYear = year;
            mEndMonth = month;
            mEndDay = day;
            return this;
        }

        public Builder setCurrentTime(int year, int month, int day) {
            mCurrentYear = year;
            mCurrentMonth = month;
            mCurrentDay = day;
            return this;
        }

        public Builder onlyYearMonth() {
            mModel = MODEL_YEAR_MONTH;
            return this;
        }

        public Builder onlyMonthDay() {
            mModel = MODEL_MONTH_DAY;
            return this;
        }

        /**
         * A current date before the start or after the end, compared as timestamps, is replaced by
         * the start date. initView must run before the title is set and before initTime, because
         * both use the views it looks up.
         */
        public DatePicker create() {
            long startTime = getTimestamp(mStartYear, mStartMonth, mStartDay);
            long endTime = getTimestamp(mEndYear, mEndMonth, mEndDay);
            long currTime = getTimestamp(mCurrentYear, mCurrentMonth, mCurrentDay);
            if (currTime < startTime || currTime > endTime) {
                mCurrentYear = mStartYear;
                mCurrentMonth = mStartMonth;
                mCurrentDay = mStartDay;
            }

            DatePicker picker = new DatePicker(mContext, mThemeResId);
            if (mOpts == null) {
                picker.initView(new Options());
            } else {
                picker.initView(mOpts);
            }
            picker.mOnDateSelectedListener = mOnDateSelectedListener;
            picker.mTvTitle.setText(mTitle);
            picker.initTime(
                    mStartYear, mStartMonth, mStartDay,
                    mEndYear, mEndMonth, mEndDay,
                    mCurrentYear, mCurrentMonth, mCurrentDay
            );

            // The modes only hide a wheel. Its list is still built, and its value is still
            // reported on confirm.
            if (mModel == MODEL_YEAR_MONTH) {
                picker.mWVDay.setVisibility(View.GONE);
            } else if (mModel == MODEL_MONTH_DAY) {
                picker.mWVYear.setVisibility(View.GONE);
            }
            return picker;
        }

        /**
         * A fresh Calendar is cleared before the fields are set, so the time of day is midnight
         * and dates compare by day only.
         */
        private long getTimestamp(int year, int month, int day) {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            return calendar.getTime().getTime();
        }
    }
}
