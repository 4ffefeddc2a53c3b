/*
 * Feeds the publish menu entries to a list view, one title per row, reusing recycled rows. The
 * list is held as given, not copied, so later changes to it appear after the next refresh.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.pojo.MenuResp;

import java.util.List;

/**
 * The header's publish menu as a list: one title a row.
 */
public class PopupListAdapter extends BaseAdapter {
    private final List<MenuResp.MenuData> menuDataList;
    private final Context context;

    public PopupListAdapter(List<MenuResp.MenuData> menuDataList, Context context) {
        this.menuDataList = menuDataList;
        this.context = context;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view shows no rows instead of failing.
        return menuDataList == null ? 0 : menuDataList.size();
    }

    @Override
    public MenuResp.MenuData getItem(int position) {
        return menuDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Rows have no stable ids, so the position stands in for one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is passed and only resets its title.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.tm_qing_news_popup_list_item, parent, false);
        TextView title = view.findViewById(R.id.tv_title);
        title.setText(getItem(position).title);
        return view;
    }
}
