/*
 * Shows a fixed strip of seven sign-in days, each with a point bonus, a day label, a circle and
 * left and right connecting lines. refreshData replaces the bonuses and the current-day index,
 * then redraws everything. During binding, each day's index is compared with current: earlier days
 * are fully enabled, the current day is enabled except its right line, and later days are
 * disabled.
 */
package com.pelnelix.ventures.usercenter.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelnelix.ventures.usercenter.R;

import java.util.ArrayList;
import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInAdapter.SignInViewHolder> {
    /**
     * Starts as seven zeros, so every day shows "+0" until refreshData is called.
     */
    private List<Integer> loopList = new ArrayList<>();
    /**
     * Day index that counts as today. It defaults to 4, so the fifth day is the current one before
     * any refresh.
     */
    private int current = 4;

    public SignInAdapter(Context context) {
        for (int i = 0; i < 7; i++) {
            loopList.add(0);
        }
    }

    /**
     * Copies the list's values, so later changes to the caller's list do not show. A list shorter
     * than seven shows "+0" for the missing days, and extra entries are ignored. A current of 7 or
     * more marks all days as signed, and a negative current marks none.
     */
    public  void refreshData(List<Integer> list, int current) {
        this.current = current;
        loopList.clear();
        loopList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public SignInAdapter.SignInViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 加载布局文件
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_sign_in_item, parent, false);
        SignInViewHolder mHolder = new SignInViewHolder(mView);//将创建的View注册给ViewHolder
        return mHolder;//返回Holder回调给onBindViewHoler(xxx)方法的第一个形参
    }

    @Override
    public void onBindViewHolder(SignInAdapter.SignInViewHolder holder, int position) {
        // 设置数据
        if (loopList.size() <= position) {
            holder.point.setText("+0");
        } else {
            holder.point.setText("+" + String.valueOf(loopList.get(position)));
        }
        holder.day.setText(getDayString(position));
        if (position < current) {
            // 已签到
            holder.lineLeft.setEnabled(true);
            holder.lineRight.setEnabled(true);
            holder.circle.setEnabled(true);
            holder.point.setEnabled(true);

        } else if (position == current)  {
            // 当前位置
            holder.lineLeft.setEnabled(true);
            // The right line is disabled on today so the lit line stops at the current day.
            holder.lineRight.setEnabled(false);
            holder.circle.setEnabled(true);
            holder.point.setEnabled(true);
        } else {
            // 未签到
            holder.lineLeft.setEnabled(false);
            holder.lineRight.setEnabled(false);
            holder.circle.setEnabled(false);
            holder.point.setEnabled(false);
        }


    }

    /**
     * Always seven, whatever the size of loopList.
     */
    @Override
    public int getItemCount() {
        // 返回Item总条数
        return 7;
    }

    // 内部类，继承RecyclerView.ViewHolder
    class SignInViewHolder extends RecyclerView.ViewHolder {
        View lineLeft;
        View lineRight;
        View circle;
        TextView day;
        TextView point;
        public SignInViewHolder(View view) {
            super(view);
            // 获取控件
            point = (TextView) view.findViewById(R.id.text_point);
            day = (TextView) view.findViewById(R.id.text_day);
            circle = (View) view.findViewById(R.id.view_circle);
            lineLeft = (View) view.findViewById(R.id.view_left);
            lineRight = (View) view.findViewById(R.id.view_right);

        }
    }

    /**
     * Maps positions 0 to 6 to the Chinese numerals one to seven inside "第%s天", so position 2
     * gives "第三天". Any other position falls back to the first numeral.
     */
    public String getDayString(int position) {
        String day = "一";

        switch (position) {
            case 0:
                day = "一";
                break;
            case 1:
                day = "二";
                break;
            case 2:
                day = "三";
                break;
            case 3:
                day = "四";
                break;
            case 4:
                day = "五";
                break;
            case 5:
                day = "六";
                break;
            case 6:
                day = "七";
                break;
            default:
                break;
        }
        return String.format("第%s天", day);
    }
}
