/*
 * Two view helpers: one lets a multi-line EditText scroll inside a scrolling parent, and the other
 * fits a title bar under a translucent status bar and colours it.
 */
package org.quavetor.app.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;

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
                // Text that fits in the box needs no scrolling of its own, so the parent keeps its
                // drags.
                if (v.canScrollVertically(1) || v.canScrollVertically(-1)) {
                    // The parent is blocked while the gesture runs and released on UP or CANCEL,
                    // so it can take the next gesture again.
                    v.getParent().requestDisallowInterceptTouchEvent(event.getAction() != MotionEvent.ACTION_UP
                            && event.getAction() != MotionEvent.ACTION_CANCEL);
                }
                // Returning false lets the EditText still handle the touch itself.
                return false;
            }
        });
    }

    /** 标题栏：状态栏透明，标题栏让出它的高度；背景用保存的标题栏图片，没有时用主题色 */
    public static void initTitleBar(Activity activity, View titleBar) {
        TMStatusBarUtil.translucentStatusBar(activity, true);
        // The left, right and bottom padding are set to 0, replacing any padding the layout gave.
        titleBar.setPadding(0, QMUIStatusBarHelper.getStatusbarHeight(activity), 0, 0);
        // A saved title bar image is used in place of the theme colour.
        Bitmap bitmap = TMSharedPUtil.getTMTitleBarColor(activity);
        if (bitmap != null) {
            titleBar.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
        } else {
            try {
                titleBar.setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(activity)));
            } catch (Exception e) {
                // no theme colour saved: the layout's colour stays
            }
        }
    }
}
