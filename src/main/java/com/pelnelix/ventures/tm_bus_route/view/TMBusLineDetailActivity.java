/*
 * Shows one bus line's details and its stations. onCreate reads the line and the city from the
 * intent and starts an asynchronous search by the shortened line name. When the search succeeds,
 * the direction whose origin matches the passed line fills the header and the station list. Two
 * buttons switch the list between that direction and the one ending at the passed line's origin,
 * both picked from the stored search results. Theme colours come from shared preferences and are
 * parsed before the theme is applied.
 */
package com.pelnelix.ventures.tm_bus_route.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusLineStationAdapter;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;
import com.pelnelix.ventures.tm_bus_route.widget.NoScrollListView;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TMBusLineDetailActivity extends TMActivity {

    private ImageView backIv;
    private TextView titleTv;
    private TextView nameTv;
    private TextView distanceTv;
    private TextView startEndTv;
    private TextView startTimeTv;
    private TextView endTimeTv;
    private TextView priceTv;
    private ImageView tripIv;
    private TextView tripTv;
    private View line;
    private RelativeLayout titleRl;
    private TextView backTv;
    private NoScrollListView stationLv;

    /**
     * The same list object given to the adapter in onCreate. It is only ever cleared and refilled
     * in place, and the adapter is notified after each change.
     */
    private ArrayList<BusStationItem> stationItems;
    private TMBusLineStationAdapter adapter;
    /**
     * The chosen outbound direction. It stays null if the search fails or no result starts at the
     * passed line's origin, and showDetail() is called only once it is set.
     */
    private BusLineItem busLineItem;
    /**
     * Every line the search returns, kept for the direction buttons. It stays empty until the
     * search succeeds, so a button pressed before then only clears the station list.
     */
    private ArrayList<BusLineItem> busLineItems;

    private BusLineItem passedLine;

    private int themeColor;
    private int nightThemeColor;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_bus_line_detail_activity);
        ToolUtil.translucentStatusBar(this, true);
        titleTv = (TextView) findViewById(R.id.title_tv);
        nameTv = (TextView) findViewById(R.id.line_name_tv);
        distanceTv = (TextView) findViewById(R.id.line_distance_tv);
        startEndTv = (TextView) findViewById(R.id.line_start_end_tv);
        startTimeTv = (TextView) findViewById(R.id.line_start_time_tv);
        endTimeTv = (TextView) findViewById(R.id.line_end_time_tv);
        priceTv = (TextView) findViewById(R.id.line_price_tv);
        tripIv = (ImageView) findViewById(R.id.line_trip_iv);
        backIv = (ImageView) findViewById(R.id.line_back_iv);
        tripTv = (TextView) findViewById(R.id.line_trip_tv);
        backTv = (TextView) findViewById(R.id.line_back_tv);
        stationLv = (NoScrollListView) findViewById(R.id.line_station_lv);
        titleRl = (RelativeLayout) findViewById(R.id.title_rl);
        line = findViewById(R.id.line);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.line_trip_btn).setOnClickListener(this);
        findViewById(R.id.line_back_btn).setOnClickListener(this);

        // Parsed before the theme mode is applied, because initTheme() colours the title bar, trip
        // tab and divider from these values. Color.parseColor throws on a string it cannot parse.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));

        // The saved night flag picks the mode: true selects night and false selects day.
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();

        stationItems = new ArrayList<>();
        adapter = new TMBusLineStationAdapter(this, stationItems);
        stationLv.setAdapter(adapter);
        busLineItems = new ArrayList<>();
        // The line arrives under the "line" extra. Its name is cut at the first "(" (a name
        // without "(" is used whole) and used both as the title and as the search key.
        passedLine = getIntent().getParcelableExtra("line");
        String city = getIntent().getStringExtra("city");

        String name = ToolUtil.lineName(passedLine.getBusLineName());
        titleTv.setText(name);

        // This one name search, limited to the given city, supplies both directions that the two
        // buttons choose from.
        BusLineQuery mBusLineQuery = new BusLineQuery(name, BusLineQuery.SearchType.BY_LINE_NAME, city);
        BusLineSearch mBusLineSearch = new BusLineSearch(this, mBusLineQuery);
        mBusLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult result, int code) {
                // Only code 1000 is handled; with any other code the screen keeps just the title.
                if (code == 1000) {
                    busLineItems.addAll(result.getBusLines());
                    // The header and the initial station list use the direction that starts at the
                    // passed line's origin.
                    for (BusLineItem lineItem : busLineItems) {
                        if (lineItem.getOriginatingStation().equals(passedLine.getOriginatingStation())) {
                            busLineItem = lineItem;
                            break;
                        }
                    }
                    if (busLineItem != null) {
                        stationItems.addAll(busLineItem.getBusStations());
                        adapter.notifyDataSetChanged();
                        showDetail();
                    }
                }
            }
        });
        mBusLineSearch.searchBusLineAsyn();
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if (TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY) {
            titleRl.setBackgroundColor(themeColor);
            tripTv.setTextColor(themeColor);
            line.setBackgroundColor(themeColor);
        } else {
            // Night mode recolours only the title bar; the trip tab and divider keep whatever
            // colour they already had.
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }

    /**
     * Formats as 24-hour hours and minutes in the default locale and time zone, so half past six
     * in the evening gives "18:30".
     */
    public String DateToString(Date source) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        String result = sdf.format(source);
        return result;
    }

    @SuppressLint("SetTextI18n")
    private void showDetail() {
        String name = ToolUtil.lineName(busLineItem.getBusLineName());
        nameTv.setText(name);
        // The int casts drop the fraction: 12.8 km shows "全程：12公里", and a price of 2.5 shows
        // "票价：2元".
        distanceTv.setText("全程：" + ((int) busLineItem.getDistance()) + "公里");
        startEndTv.setText(busLineItem.getOriginatingStation() + " — " + busLineItem.getTerminalStation());
        startTimeTv.setText(DateToString(busLineItem.getFirstBusTime()));
        endTimeTv.setText(DateToString(busLineItem.getLastBusTime()));
        priceTv.setText("票价：" + ((int) busLineItem.getBasicPrice()) + "元");
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        // The base class handles the click before the id checks below.
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_btn) {
            finish();
        } else if (id == R.id.line_trip_btn) {
            // Highlights the trip tab and rebuilds the list from the first result that starts at
            // the passed line's origin, the same pick as the initial load.
            tripTv.setTextColor(themeColor);
            backTv.setTextColor(getResources().getColor(android.R.color.black));
            tripIv.setVisibility(View.VISIBLE);
            backIv.setVisibility(View.GONE);
            stationItems.clear();
            for (BusLineItem lineItem : busLineItems) {
                if (lineItem.getOriginatingStation().equals(passedLine.getOriginatingStation())) {
                    stationItems.addAll(lineItem.getBusStations());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        } else if (id == R.id.line_back_btn) {
            tripTv.setTextColor(getResources().getColor(android.R.color.black));
            backTv.setTextColor(themeColor);
            tripIv.setVisibility(View.GONE);
            backIv.setVisibility(View.VISIBLE);
            stationItems.clear();
            // The reverse direction is the first result whose terminal is the passed line's
            // origin. If none matches, the list stays empty after the clear.
            for (BusLineItem lineItem : busLineItems) {
                if (lineItem.getTerminalStation().equals(passedLine.getOriginatingStation())) {
                    stationItems.addAll(lineItem.getBusStations());
                    break;
                }
            }
            adapter.notifyDataSetChanged();
        }
    }
}
