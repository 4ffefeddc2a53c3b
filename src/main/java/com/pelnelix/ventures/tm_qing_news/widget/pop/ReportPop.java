/*
 * Builds a dropdown list of fixed report reasons below an anchor view and passes the tapped
 * reason, with the caller's item, to a listener. show creates the rows and a focusable
 * PopupWindow, closes it on any row tap before calling back, and returns the window so the caller
 * can also dismiss it.
 */
package com.pelnelix.ventures.tm_qing_news.widget.pop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The report menu under a comment: one reason a row; choosing one reports the item with it.
 */
public class ReportPop {
    private static final String[] REASONS = {"垃圾广告", "色情低俗", "政治敏感", "人身攻击", "其他"};

    public interface OnReportListener<T> {
        void onReport(String reportContent, T item);
    }

    public static <T> PopupWindow show(View anchor, OnReportListener<T> listener, T item) {
        Context context = anchor.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        // The last argument makes the window focusable, so it takes key events such as back while
        // shown.
        PopupWindow popupWindow = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        for (String reason : REASONS) {
            TextView row = new TextView(context);
            row.setText(reason);
            row.setTextColor(Color.parseColor("#333333"));
            row.setGravity(Gravity.CENTER_VERTICAL);
            // Each row gets 12 dp of horizontal and 6 dp of vertical padding.
            int pad = (int) (12 * density);
            row.setPadding(pad, pad / 2, pad, pad / 2);
            row.setOnClickListener(v -> {
                popupWindow.dismiss();
                // A null listener still lets a row close the popup.
                if (listener != null) {
                    listener.onReport(reason, item);
                }
            });
            list.addView(row);
        }
        // A background drawable together with outside-touchable lets a tap outside the list
        // dismiss the window.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }
}
