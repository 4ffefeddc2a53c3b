/*
 * A BaseAdapter over a list of stations. Each row shows a station's name and a joined list of the
 * lines that pass it. Row views are inflated once and then reused through convertView. The list is
 * read on each call, so the caller must keep it unchanged while it is displayed.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.pelnelix.ventures.tm_bus_route.R;

import java.util.ArrayList;

/**
 * 站点搜索结果：站名和经过的线路
 */
public class TMBusStationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusStationItem> items;

    public TMBusStationAdapter(Context context, ArrayList<BusStationItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with items when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_bus_station_item_layout, parent, false);
        }
        BusStationItem item = items.get(position);
        StringBuilder lines = new StringBuilder();
        for (BusLineItem line : item.getBusLineItems()) {
            String name = line.getBusLineName();
            // Each line name is cut at its first "(", so only the part before it shows. For
            // example, "12 (A--B)" becomes "12 ". A "(" at index 0, like a name with no bracket,
            // keeps the whole name.
            int cut = name.indexOf("(");
            // The separator goes before every name except the first, so two lines join as "12、34".
            lines.append(lines.length() > 0 ? "、" : "").append(cut > 0 ? name.substring(0, cut) : name);
        }
        ((TextView) convertView.findViewById(R.id.station_tv)).setText(item.getBusStationName());
        ((TextView) convertView.findViewById(R.id.line_tv)).setText(lines.toString());
        return convertView;
    }
}
