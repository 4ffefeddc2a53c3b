/*
 * Shows the details of one transit route, a BusPath passed in the intent under "busPath". onCreate
 * fills the header with the formatted duration, the bus and walking distance, the summed station
 * count and the cost. It adds one icon-name-arrow entry per step that has a bus line and lists all
 * steps through TMBusStepAdapter. setListViewHeight then fixes the ListView height to the sum of
 * its measured rows. Without the extra, only the title bar, theme and back button are set up.
 */
package com.pelnelix.ventures.tm_bus_route.view;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusStepAdapter;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;
import com.pelnelix.ventures.tm_bus_route.widget.LineWrapLayout;
import com.pelnelix.ventures.tools.TMThemeManager;

import java.util.ArrayList;

public class TMBusRouteDetailActivity extends TMActivity {

    private LineWrapLayout line;
    private TextView time;//线路总时间
    private TextView distance;//线路距离信息
    private TextView station;//所有站
    private ListView stationLv;

    /**
     * Filled from busPath.getSteps() in onCreate and handed to TMBusStepAdapter; stays empty when
     * no busPath extra is given.
     */
    private ArrayList<BusStep> busSteps;
    private BusPath busPath;

    private TMBusStepAdapter adapter;

    private RelativeLayout titleRl;
    private int themeColor;
    private int nightThemeColor;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_bus_route_detail_activity_layout);
        ToolUtil.translucentStatusBar(this, true);
        line = findViewById(R.id.route_line_ll);
        time = findViewById(R.id.total_time_tv);
        distance = findViewById(R.id.distance_tv);
        station = findViewById(R.id.total_station_and_price_tv);
        stationLv = findViewById(R.id.bus_step_lv);
        titleRl = findViewById(R.id.title_rl);
        findViewById(R.id.back_btn).setOnClickListener(this);

        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(this));
        nightThemeColor = Color.parseColor(TMSharedPUtil.getTMNightThemeColor(this));
        TMThemeManager.setThemeMode(TMSharedPUtil.getTMNight(this) ? TMThemeManager.ThemeMode.NIGHT : TMThemeManager.ThemeMode.DAY);
        onThemeChanged();
        busSteps = new ArrayList<>();

        busPath = getIntent().getParcelableExtra("busPath");
        if (busPath != null) {
            time.setText(formatLongToTimeStr(busPath.getDuration()));
            // The bus distance is divided by 1000 as a float, so 2500 shows as "2.5km" and 3000 as
            // "3.0km". The walking distance is appended unchanged, followed by 米.
            distance.setText("· " + busPath.getBusDistance() / 1000f + "km · 步行" + busPath.getWalkDistance() + "米");
            int stations = 0;
            busSteps.addAll(busPath.getSteps());

            // Only the first bus line of each step counts. A step with an empty bus line list adds
            // neither stations nor a route entry, so steps passing 5 and 3 stations plus one step
            // without lines give 8.
            for (BusStep busStep : busSteps) {
                if (busStep.getBusLines().size() > 0) {
                    stations += busStep.getBusLines().get(0).getPassStationNum();
                    // The name is cut before its first "(", e.g. "1路(A--B)" gives "1路". A name
                    // without "(" is shown whole.
                    line.addView(createRoute(ToolUtil.lineName(busStep.getBusLines().get(0).getBusLineName())));
                }
            }
            // drop the trailing arrow of the last route entry
            LinearLayout linearLayout = (LinearLayout) line.getChildAt(line.getChildCount() - 1);
            // getChildAt(-1) returns null when no route entry was added, so the removal is
            // skipped. Otherwise the removed child is the arrow, which createRoute adds last.
            if (linearLayout != null) {
                linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
            }
            // For example, 8 stations and a cost of 2.0 give "8站 · 2.0元".
            station.setText(stations + "站 · " + busPath.getCost() + "元");
            adapter = new TMBusStepAdapter(this, busSteps);
            stationLv.setAdapter(adapter);
            // Must follow setAdapter, since setListViewHeight returns early while the list has no
            // adapter.
            setListViewHeight();
            // The row has to be focusable first, or requestFocus has no effect.
            line.setFocusable(true);
            line.setFocusableInTouchMode(true);
            line.requestFocus();
        }
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        if(TMThemeManager.getThemeMode() == TMThemeManager.ThemeMode.DAY){
            titleRl.setBackgroundColor(themeColor);
            // The total time text takes the theme color only in DAY mode; in any other mode its
            // color is left unchanged here.
            time.setTextColor(themeColor);
        }else{
            titleRl.setBackgroundColor(nightThemeColor);
        }
    }

    /**
     * Gives stationLv a fixed height covering all of its rows. Each row view is requested without
     * a recycled view and measured with unspecified size, and then the dividers between rows are
     * added. For example, three rows of 100 px with a 2 px divider give 304.
     */
    public void setListViewHeight() {
        ListAdapter listAdapter = stationLv.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        int len = listAdapter.getCount();
        for (int i = 0; i < len; i++) { //listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, stationLv);
            listItem.measure(0, 0); //计算子项的宽高
            totalHeight += listItem.getMeasuredHeight();//统计所有子项的总高度
        }
        ViewGroup.LayoutParams params = stationLv.getLayoutParams();
        params.height = totalHeight + (stationLv.getDividerHeight() * (listAdapter.getCount() - 1));
        stationLv.setLayoutParams(params);
    }

    /**
     * Builds one route entry as a horizontal row of bus icon, line name and arrow, in that order.
     * onCreate relies on the arrow being the last child when it strips it from the final entry.
     * Margins are in pixels and the text size is in sp, and the row is tagged with the name text.
     */
    private View createRoute(String bus) {
        ImageView busIcon;
        ImageView arrow;
        TextView name;

        LinearLayout linearLayout = new LinearLayout(TMBusRouteDetailActivity.this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        busIcon = new ImageView(TMBusRouteDetailActivity.this);
        busIcon.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        busIcon.setImageResource(R.mipmap.tm_route_bus_img_red);

        name = new TextView(TMBusRouteDetailActivity.this);

        LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tvlayoutParams.setMargins(10, 0, 22, 0);
        name.setLayoutParams(tvlayoutParams);
        name.setText(bus);
        name.setGravity(Gravity.CENTER_VERTICAL);

        name.setTextColor(Color.rgb(0, 0, 0));
        name.setTextSize(18f);

        arrow = new ImageView(TMBusRouteDetailActivity.this);
        LinearLayout.LayoutParams ivlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivlayoutParams.setMargins(0, 0, 22, 0);
        arrow.setLayoutParams(ivlayoutParams);

        arrow.setImageResource(R.mipmap.tm_route_small_right_arrow_img);

        linearLayout.setTag(name.getText());

        linearLayout.addView(busIcon);
        linearLayout.addView(name);
        linearLayout.addView(arrow);

        return linearLayout;
    }

    /**
     * Converts seconds to "H小时M分" and drops leftover seconds. For example, 3725 gives 62 minutes,
     * which becomes "1小时2分". Exactly 60 gives "0小时1分", and 3600 gives "1小时0分".
     */
    private static String formatLongToTimeStr(Long l) {
        long hour = 0;
        long minute = 0;
        long second = l;
        // Under 60 seconds the minute stays 0, so 45 gives "0小时0分". l must not be null, because
        // unboxing it would throw.
        if (second >= 60) {
            minute = second / 60;
        }
        if (minute >= 60) {
            hour = minute / 60;
            minute = minute % 60;
        }
        return (hour + "小时" + minute + "分");
    }

    /**
     * Measures rows as setListViewHeight does, but through the adapter field, which is set only
     * when a busPath extra was present. Called without it, this throws a NullPointerException. The
     * divider count comes from stationLv.getCount().
     */
    public void setListHeight() {
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View listItem = adapter.getView(i, null, stationLv);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = stationLv.getLayoutParams();
        params.height = totalHeight + (stationLv.getDividerHeight() * (stationLv.getCount() - 1));
        stationLv.setLayoutParams(params);
    }


    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        // The back button is the only id handled here; other clicks do nothing after
        // super.onClick.
        if (id == R.id.back_btn) {
            finish();
        }
    }
}
