/*
 * Lists the stations of one bus line as rows of a vertical route diagram. Each row has a station
 * name between a connector line above and one below. The first row hides its upper line and the
 * last row hides its lower line, so the drawn line begins and ends at the terminal stations.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.pelnelix.ventures.tm_bus_route.R;

import java.util.ArrayList;

public class TMBusLineStationAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusStationItem> items;

    public TMBusLineStationAdapter(Context context, ArrayList<BusStationItem> items) {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // New rows are inflated once and their views cached in a ViewHolder stored as the row's
        // tag; recycled rows read the holder back instead of searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_bus_line_station_item_layout, parent, false);
            viewHolder.start = convertView.findViewById(R.id.top_line);
            viewHolder.end = convertView.findViewById(R.id.bottom_line);
            viewHolder.name = convertView.findViewById(R.id.station_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        BusStationItem item = items.get(position);
        // A null station item leaves a recycled row showing whatever it was last bound to.
        if (item != null) {
            if (position == 0) {
                viewHolder.start.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.start.setVisibility(View.VISIBLE);
            }
            // With a single station, position 0 is also the last index, so both connector lines
            // are hidden.
            if (position == (items.size() - 1)) {
                viewHolder.end.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.end.setVisibility(View.VISIBLE);
            }

            viewHolder.name.setText(item.getBusStationName());
        }

        return convertView;
    }

    class ViewHolder {
        View start, end;
        TextView name;
    }
}
