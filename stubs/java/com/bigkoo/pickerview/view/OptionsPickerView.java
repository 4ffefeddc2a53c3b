// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): one wheel of options; confirm reports the
// chosen row.
package com.bigkoo.pickerview.view;

import android.view.View;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.ArrayList;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private List<T> mItems = new ArrayList<>();
    private NumberPicker mWheel;

    public OptionsPickerView(PickerOptions options) {
        super(options);
    }

    public void setPicker(List<T> items) {
        mItems = items == null ? new ArrayList<T>() : items;
        if (mWheel != null) {
            fill();
        }
    }

    private void fill() {
        mWheel.setDisplayedValues(null);
        mWheel.setMinValue(0);
        mWheel.setMaxValue(Math.max(mItems.size() - 1, 0));
        if (!mItems.isEmpty()) {
            String[] names = new String[mItems.size()];
            for (int i = 0; i < names.length; i++) {
                names[i] = String.valueOf(mItems.get(i));
            }
            mWheel.setDisplayedValues(names);
        }
    }

    @Override
    protected View createContent() {
        mWheel = new NumberPicker(mOptions.context);
        mWheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        mWheel.setWrapSelectorWheel(false);
        fill();
        return mWheel;
    }

    @Override
    protected void onSubmit(View v) {
        if (mOptions.optionsSelectListener != null && !mItems.isEmpty()) {
            // The second and third options are always 0 here because this stub has a single wheel,
            // whereas the library can show up to three.
            mOptions.optionsSelectListener.onOptionsSelect(mWheel.getValue(), 0, 0, v);
        }
    }
}
