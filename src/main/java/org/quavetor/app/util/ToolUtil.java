package org.quavetor.app.util;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

/**
 * 界面小工具
 */
public class ToolUtil {

    /** 多行输入框在可滚动的页面里：内容可滚动时，拖动交给输入框自己滚动 */
    @SuppressLint("ClickableViewAccessibility")
    public static void editTextSlide(final EditText editText) {
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                            && event.getAction() != MotionEvent.ACTION_CANCEL);
                }
                return false;
            }
        });
    }
}
