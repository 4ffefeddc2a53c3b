// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): reports the chosen date of a time picker.
package com.bigkoo.pickerview.listener;

import android.view.View;

import java.util.Date;

public interface OnTimeSelectListener {
    void onTimeSelect(Date date, View v);
}
