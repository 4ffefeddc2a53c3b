/*
 * Shows the bus lines that pass one station, which arrives as the parcelable "station" extra along
 * with a "city" string. The station's line items are copied into a list that backs the adapter.
 * Tapping a row opens the line detail screen with that line and the same city.
 */
package com.pelnelix.ventures.tm_bus_route.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusStationLineAdapter;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;

import java.util.ArrayList;

/**
 * 一个站点（"station"）经过的线路，点线路看线路详情
 */
public class TMBusStationDetailActivity extends TMActivity {

    /**
     * Backs the adapter; click handling reads the tapped line from it by position.
     */
    private ArrayList<BusLineItem> lineItems = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_bus_station_detail_activity);
        ToolUtil.translucentStatusBar(this, true);
        findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
        findViewById(R.id.back_btn).setOnClickListener(this);
        // Only forwarded to the line detail screen; this screen does not use the city itself.
        final String city = getIntent().getStringExtra("city");
        // The screen needs this extra: its name becomes the title and its line items fill the
        // list.
        BusStationItem station = getIntent().getParcelableExtra("station");
        ((TextView) findViewById(R.id.title_tv)).setText(station.getBusStationName());
        // Copied into the adapter's list once in onCreate; the list is not reloaded afterwards.
        lineItems.addAll(station.getBusLineItems());
        ListView lineLv = findViewById(R.id.line_lv);
        lineLv.setAdapter(new TMBusStationLineAdapter(this, lineItems));
        lineLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TMBusStationDetailActivity.this, TMBusLineDetailActivity.class);
                // Passes the BusLineItem object itself, plus the city this screen received.
                intent.putExtra("line", lineItems.get(position));
                intent.putExtra("city", city);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        // The back button is the only view whose clicks are handled here.
        if (v.getId() == R.id.back_btn) {
            finish();
        }
    }
}
