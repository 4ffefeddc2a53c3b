/*
 * ListView adapter for violation records. Each row shows date, place, act, points and fine, and
 * whether the record was handled. Row views are reused through convertView, but the text views are
 * looked up again on every call.
 */
package com.pelnelix.ventures.violation.inquiry.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnelix.ventures.violation.inquiry.R;
import com.pelnelix.ventures.violation.inquiry.bean.ViolationBean;

import java.util.List;

/**
 * 违章记录：时间、地点、行为，扣分与罚款，是否已处理
 */
public class ViolationAdapter extends BaseAdapter {

    private Context context;
    private List<ViolationBean> violationBeans;

    public ViolationAdapter(Context context, List<ViolationBean> violationBeans) {
        this.context = context;
        this.violationBeans = violationBeans;
    }

    @Override
    public int getCount() {
        return violationBeans.size();
    }

    @Override
    public Object getItem(int position) {
        return violationBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_vi_violation_item, parent, false);
        }
        // Points and fine are strings inserted as given: fen "3" and money "200" give 扣3分  罚款200元.
        // Only handled equal to "1" shows as handled; any other value, including null, shows as
        // unhandled.
        ViolationBean bean = violationBeans.get(position);
        ((TextView) convertView.findViewById(R.id.date_tv)).setText(bean.getDate());
        ((TextView) convertView.findViewById(R.id.area_tv)).setText(bean.getArea());
        ((TextView) convertView.findViewById(R.id.act_tv)).setText(bean.getAct());
        ((TextView) convertView.findViewById(R.id.fen_money_tv)).setText("扣" + bean.getFen() + "分  罚款" + bean.getMoney() + "元");
        ((TextView) convertView.findViewById(R.id.handled_tv)).setText("1".equals(bean.getHandled()) ? "已处理" : "未处理");
        return convertView;
    }
}
