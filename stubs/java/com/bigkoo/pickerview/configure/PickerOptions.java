// Stand-in for Android-PickerView 4.x (com.bigkoo.pickerview): the settings a builder collects for its
// picker.
package com.bigkoo.pickerview.configure;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

public class PickerOptions {
    public Context context;
    public OnOptionsSelectListener optionsSelectListener;
    public OnTimeSelectListener timeSelectListener;
    public String textContentConfirm = "确定";
    public String textContentCancel = "取消";
    public String textContentTitle = "";
    public int textSizeSubmitCancel = 17;
    public int textSizeTitle = 18;
    public int textColorCenter = 0xff2a2a2a;
    public int textColorTitle = Color.BLACK;
    public int textColorConfirm = 0xff057dff;
    public int textColorCancel = 0xff057dff;
    public int bgColorWheel = Color.WHITE;
    public int bgColorTitle = 0xfff5f5f5;
    public boolean cancelable = true;
    /** year, month, day, hours, minutes, seconds */
    public boolean[] type = {true, true, true, false, false, false};
    public String[] labels = {"年", "月", "日", "时", "分", "秒"};
}
