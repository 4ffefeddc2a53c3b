/*
 * Searches bus lines and bus stations by one typed keyword and shows them as two lists, each
 * opening a detail screen when a row is tapped. The search button hides the keyboard and calls
 * searchLineStation. That method clears both lists, then starts an asynchronous line search and an
 * asynchronous station search for the city taken from the launching intent. Each callback appends
 * only its own results and shows only its own section, so either list can appear without the
 * other. A generation counter read by both callbacks makes replies from an earlier search be
 * ignored once a newer search has started.
 */
package com.pelnelix.ventures.tm_bus_route.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusLineAdapter;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusStationAdapter;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;
import com.pelnelix.ventures.tm_bus_route.widget.NoScrollListView;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.util.ArrayList;

public class TMBusLineOrStationActivity extends TMActivity {

    private EditText searchEt;
    private NoScrollListView lineLv;
    private NoScrollListView stationLv;
    private LinearLayout lineLl;
    private LinearLayout stationLl;

    private ArrayList<BusLineItem>busLineItems;
    private TMBusLineAdapter busLineAdapter;

    private ArrayList<BusStationItem>busStationItems;
    private TMBusStationAdapter busStationAdapter;

    private String city;
    /**
     * Incremented by each search that actually runs. Callbacks keep the value from when their
     * search began and act only while it still matches. For example, a second search sets it to 2,
     * so a late reply to the first search (generation 1) adds nothing to the lists.
     */
    private int searchGeneration;

    private RelativeLayout titleRl;
    /**
     * Parsed from stored color strings in onCreate and read by initTheme to color the title bar;
     * nightThemeColor is used for any mode other than DAY.
     */
    private int themeColor;
    private int nightThemeColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ToolUtil.translucentStatusBar(this, true);
        setContentView(R.layout.tm_bus_line_and_station_search_activity);
        searchEt = findViewById(R.id.search_et);
        lineLv = findViewById(R.id.line_lv);
        stationLv = findViewById(R.id.station_lv);
        lineLl = findViewById(R.id.line_ll);
        stationLl = findViewById(R.id.station_ll);
        titleRl = findViewById(R.id.title_rl);
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.search_line_btn).setOnClickListener(this);
        // On Enter this only hides the soft keyboard and returns true, so the key is consumed; it
        // does not start a search. The action is not checked, so both the down and up events of
        // Enter land here. Any other key returns false and reaches the EditText normally.
        searchEt.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean isClick = false;
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    InputMethodManager imm = (InputMethodManager) v.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        if (imm.isActive())
                            imm.hideSoftInputFromWindow(
                                    v.getApplicationWindowToken(), 0);
                    }
                    isClick = true;
                }
                return isClick;
            }
        });


        // initTheme reads these two colors and titleRl, all of which are assigned before
        // onThemeChanged runs.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        busLineItems = new ArrayList<>();
        busStationItems = new ArrayList<>();
        busLineAdapter = new TMBusLineAdapter(this,busLineItems);
        busStationAdapter = new TMBusStationAdapter(this,busStationItems);

        // The search callbacks change busLineItems and busStationItems and then call
        // notifyDataSetChanged on these adapters. The item-click handlers index the same lists by
        // row position.
        lineLv.setAdapter(busLineAdapter);
        stationLv.setAdapter(busStationAdapter);

        lineLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The city field is read when the row is tapped, not when this listener is
                // created.
                Intent intent = new Intent(TMBusLineOrStationActivity.this,TMBusLineDetailActivity.class);
                intent.putExtra("line",busLineItems.get(i));
                intent.putExtra("city",city);
                startActivity(intent);
            }
        });

        stationLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(TMBusLineOrStationActivity.this,TMBusStationDetailActivity.class);
                intent.putExtra("station",busStationItems.get(i));
                intent.putExtra("city",city);
                startActivity(intent);
            }
        });
        // city stays null if the launching intent has no "city" extra. It is only read later, when
        // a search starts or a row is tapped.
        city = getIntent().getStringExtra("city");
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY){
            titleRl.setBackgroundColor(themeColor);
        }else{
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }

    private void searchLineStation(){
        // Empty text returns at once and leaves the previous results and visibility untouched.
        // Text made only of spaces is not empty, so it is searched.
        if(!searchEt.getText().toString().equals("")){
            // Both sections are hidden and both lists emptied before the new queries, so a section
            // reappears only when its own search returns at least one result.
            stationLl.setVisibility(View.GONE);
            lineLl.setVisibility(View.GONE);
            busStationItems.clear();
            busLineItems.clear();
            busStationAdapter.notifyDataSetChanged();
            busLineAdapter.notifyDataSetChanged();
            final int generation = ++searchGeneration;
            BusLineQuery busLineQuery = new BusLineQuery(searchEt.getText().toString(), BusLineQuery.SearchType.BY_LINE_NAME, city);//第二个参数表示按线路名搜索
            BusLineSearch busLineSearch = new BusLineSearch(TMBusLineOrStationActivity.this, busLineQuery);
            BusStationQuery busStationQuery = new BusStationQuery(searchEt.getText().toString(), city);
            BusStationSearch busStationSearch = new BusStationSearch(TMBusLineOrStationActivity.this, busStationQuery);
            busStationSearch.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
                @Override
                public void onBusStationSearched(BusStationResult busStationResult, int i) {
                    // Only result code 1000 from the current search is handled. Any other code
                    // leaves the station section hidden and shows no message, while an empty
                    // station list shows a short toast instead.
                    if(i == 1000 && generation == searchGeneration){
                        if(busStationResult.getBusStations().size() > 0){
                            stationLl.setVisibility(View.VISIBLE);
                            busStationItems.addAll(busStationResult.getBusStations());
                            busStationAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(TMBusLineOrStationActivity.this,"未查询到相关站点",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            busLineSearch.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
                @Override
                public void onBusLineSearched(BusLineResult busLineResult, int i) {
                    // Same rule as the station callback, applied to the line section and its own
                    // toast.
                    if(i == 1000 && generation == searchGeneration){
                        if(busLineResult.getBusLines().size() > 0){
                            lineLl.setVisibility(View.VISIBLE);
                            busLineItems.addAll(busLineResult.getBusLines());
                            busLineAdapter.notifyDataSetChanged();
                        }else{
                            Toast.makeText(TMBusLineOrStationActivity.this,"未查询到相关线路",Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
            // The two requests run independently and may finish in either order; each callback
            // touches only its own list and section.
            busLineSearch.searchBusLineAsyn();
            busStationSearch.searchBusStationAsyn();
        }
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        if (id == R.id.back_btn) {//返回
            finish();
        } else if (id == R.id.search_line_btn) {//搜索线路
            // Uses searchEt's window token to hide the keyboard before searching, as the Enter key
            // listener also does.
            InputMethodManager imm = (InputMethodManager) v.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                if (imm.isActive())
                    imm.hideSoftInputFromWindow(
                            searchEt.getApplicationWindowToken(), 0);
            }
            searchLineStation();
        }
    }
}
