/*
 * Rotates notice titles in a ViewFlipper, one TextView per Information. init sets a 5-second
 * interval, padding and custom in/out animations. addNotice rebuilds the children only when the
 * list changes. Items whose live module status is 1 get a highlighted day-and-time prefix built by
 * reserveTime. Each TextView's tag holds its list index, so onClick can pass the position and the
 * matching item from mNotices to the registered OnNoticeClickListener.
 */
package com.pelnelix.ventures.tm_qing_news.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.LiveModuleInfo;
import com.pelnelix.ventures.tm_qing_news.widget.label.TopSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/**
 * 滚动的文本
 */
public class NoticeView extends ViewFlipper implements View.OnClickListener {
    private Context mContext;
    /**
     * The list last accepted by addNotice, kept by reference. The TextView tags index into it.
     */
    private List<Information> mNotices;
    private OnNoticeClickListener mOnNoticeClickListener;
    /**
     * dateFormat1 parses full timestamps and builds end-of-day bounds, dateFormat2 formats the
     * hour and minute shown, and dateFormat3 gives the date used for day boundaries.
     */
    private SimpleDateFormat dateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
    private SimpleDateFormat dateFormat2 = new SimpleDateFormat("HH:mm", Locale.CHINESE);
    private SimpleDateFormat dateFormat3 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE);

    /**
     * Runs init(), like the two-argument constructor, so the interval and animations are set.
     */
    public NoticeView(Context context) {
        super(context);
        init(context);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mContext = context;
        setFlipInterval(5000);
        // 5dp padding on every side, converted with the local dp2px.
        int size = dp2px(5);
        setPadding(size, size, size, size);
        Animation out = AnimationUtils.loadAnimation(mContext, R.anim.tm_qing_news_notify_out);
        Animation in = AnimationUtils.loadAnimation(mContext, R.anim.tm_qing_news_notify_in);
        setInAnimation(in);
        setOutAnimation(out);
    }

    public void addNotice(List<Information> serviceLists) {
        // The first call always rebuilds. Later calls ignore a null or empty list, so the old
        // notices stay on screen.
        if (mNotices != null) {
            if(serviceLists==null || serviceLists.isEmpty()){
                return;
            }else if(serviceLists.size()==mNotices.size() && mNotices.containsAll(serviceLists)){
                return;
            }
        }
        this.removeAllViews();
        this.mNotices = serviceLists;
        for (int i = 0; i < serviceLists.size(); i++) {
            String notice = "";
            LiveModuleInfo moduleInfo = serviceLists.get(i).moduleInfo;
            // Only items whose live module has status 1 get a time prefix.
            if (moduleInfo != null && moduleInfo.status == 1) {
                notice = reserveTime(moduleInfo.startTime);
            }
            TextView textView = new TextView(mContext);
            CommonUtils.setTextSpance(textView);
            String message;
            if (!TextUtils.isEmpty(notice)) {
                message = notice + serviceLists.get(i).informationTitle;
                SpannableString spannableString = new SpannableString(message);
                Context ctx = textView.getContext();
                int bgColor;
                try {
                    // The stored theme color loses its '#' and gets the alpha byte 30 added in
                    // front. Example: "#FF0000" becomes "#30FF0000", about 19% opacity. If the
                    // stored value already has eight hex digits, or any other error occurs,
                    // parseColor or replace throws and the opaque theme color is used instead.
                    String helpStr = TMSharedPUtil.getTMThemeColor(ctx).replace("#", "");
                    bgColor = Color.parseColor("#30"+helpStr);
                } catch (Exception e) {
                    bgColor = ServerConfig.getThemeColor(ctx);
                }
                // The TopSpan covers only the prefix characters, so the title after it keeps the
                // plain text style.
                spannableString.setSpan(new TopSpan(ctx, bgColor,
                        ServerConfig.getThemeColor(ctx)), 0, notice.length(), android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            } else {
                message = serviceLists.get(i).informationTitle;
                textView.setText(message);
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            // 16sp text, at most two lines, ellipsized at the end.
            textView.setMaxLines(2);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // Boxed as an Integer; onClick unboxes it to index mNotices.
            textView.setTag(i);
            textView.setOnClickListener(this);
            addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onClick(View view) {
        // The click is passed to the tracking agent before the listener is called.
        AutoTrackerAgent.onViewClick(view);

        int position = (int) view.getTag();
        Information notice = mNotices.get(position);
        if (mOnNoticeClickListener != null) {
            mOnNoticeClickListener.onNotieClick(position, notice);
        }
    }

    public void setOnNoticeClickListener(OnNoticeClickListener onNoticeClickListener) {
        mOnNoticeClickListener = onNoticeClickListener;
    }

    public interface OnNoticeClickListener {
        /**
         * Receives the index in the list passed to addNotice and the item at that index.
         */
        void onNotieClick(int position, Information notice);
    }

    private int dp2px(float dpValue) {
        // Converts with the view's display metrics; the cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, mContext.getResources().getDisplayMetrics());
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }


    /**
     * Parses startTime as "yyyy-MM-dd HH:mm:ss" and compares it with the ends (23:59:59) of today,
     * tomorrow and the day after. It returns 今天, 明天 or 后天 followed by the HH:mm time. Example: a
     * start at 20:30 tomorrow returns "明天20:30". Any start up to the end of today, past times
     * included, gets the 今天 prefix.
     */
    private String reserveTime(String startTime) {
        String dateString = startTime;
        try {
            Date startDate = dateFormat1.parse(startTime);
            String time = dateFormat2.format(startDate);

            Calendar calendar = new GregorianCalendar();
            calendar.setTime(new Date());
            calendar.add(Calendar.DATE, 0);

            String toDay = dateFormat3.format(calendar.getTime());
            toDay = toDay + " 23:59:59";
            Date toDayDate = dateFormat1.parse(toDay);

            // add is cumulative on the same calendar, so this moves it to tomorrow and the next
            // add moves it to the day after.
            calendar.add(Calendar.DATE, 1);
            String tomorrow = dateFormat3.format(calendar.getTime());
            tomorrow = tomorrow + " 23:59:59";
            Date tomorrowDate = dateFormat1.parse(tomorrow);

            calendar.add(Calendar.DATE, 1);
            String acquired = dateFormat3.format(calendar.getTime());
            acquired = acquired + " 23:59:59";
            Date acquiredDate = dateFormat1.parse(acquired);

            if (toDayDate.after(startDate)) {
                dateString = "今天" + time;
            } else if (startDate.after(toDayDate) && startDate.before(tomorrowDate)) {
                dateString = "明天" + time;
            } else if (startDate.after(tomorrowDate) && startDate.before(acquiredDate)) {
                //在后天之内
                dateString = "后天" + time;
            }
        } catch (Exception e) {
            // A parse failure only prints the trace and falls through to return the raw input.
            e.printStackTrace();
        }

        // A start later than the day after tomorrow also comes back unchanged, as the full
        // timestamp string.
        return dateString;
    }
}
