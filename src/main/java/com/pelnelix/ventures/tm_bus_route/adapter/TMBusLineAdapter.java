/*
 * Adds nothing to the station-line adapter. It only passes the context and the line list to the
 * parent constructor.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.content.Context;

import com.amap.api.services.busline.BusLineItem;

import java.util.ArrayList;

/**
 * 线路搜索结果，与站点的线路列表同样显示
 */
public class TMBusLineAdapter extends TMBusStationLineAdapter {

    public TMBusLineAdapter(Context context, ArrayList<BusLineItem> items) {
        super(context, items);
    }
}
