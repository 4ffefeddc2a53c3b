/*
 * Lists the bus lines that serve a station, one BusLineItem per row. A row shows the line name cut
 * before its first "(", the whole-route distance and the origin and terminal stations. Rows are
 * recycled through a ViewHolder kept in each row's tag.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TMBusStationLineAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusLineItem> items;

    public TMBusStationLineAdapter(Context context, ArrayList<BusLineItem> items) {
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
        return position;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Each inflated row caches six text views in its holder. Recycled rows get them back
            // from the tag without another layout search.
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_bus_station_line_item_layout, parent, false);
            viewHolder.name = convertView.findViewById(R.id.line_name_tv);
            viewHolder.distance = convertView.findViewById(R.id.line_distance_tv);
            viewHolder.startEnd = convertView.findViewById(R.id.line_start_end_tv);
            viewHolder.startTime = convertView.findViewById(R.id.line_start_time_tv);
            viewHolder.endTime = convertView.findViewById(R.id.line_end_time_tv);
            viewHolder.price = convertView.findViewById(R.id.line_price_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BusLineItem item = items.get(position);
        // A null item leaves a recycled row showing the text from its previous binding.
        if (item != null) {
            // The name is cut at the first "(", e.g. "1路(A-B)" → "1路". A name without "(" is
            // shown whole.
            String line_name = ToolUtil.lineName(item.getBusLineName());
            viewHolder.name.setText(line_name);
            // The int cast cuts off the fraction, so a distance of 12.8 shows as 12.
            viewHolder.distance.setText("全程：" + (int) (item.getDistance()) + "公里");
            // The origin and terminal stations are joined by a spaced em dash, e.g. "A — B".
            viewHolder.startEnd.setText(item.getOriginatingStation() + " — " + item.getTerminalStation());
        }


        return convertView;
    }

    class ViewHolder {
        TextView name, distance, startEnd, startTime, endTime, price;
    }

    /**
     * Formats the time of day as 24-hour hours and minutes, e.g. "08:05", in the device's default
     * locale and time zone. A new formatter is created on each call.
     */
    private String DateToString(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
        String timeString = format.format(date);
        return timeString;
    }
}
