/*
 * Lets the user look up bus transfer plans between two place names in a city, or open the line and
 * station search. A route search first runs two POI keyword searches at the same time, one for
 * each end, and stores the first hit's coordinate. Whichever callback finishes second sees both
 * points set and starts the bus route calculation. Its paths fill the list that is shared with the
 * adapter. A counter that every search bumps lets late callbacks from an earlier search drop their
 * results, so they never mix with the current one.
 */
package com.pelnelix.ventures.tm_bus_route.view;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.adapter.TMBusRouteAdapter;

import java.util.ArrayList;

/**
 * 公交查询入口：起点、终点换乘方案（高德 POI 搜索定位两端，再算公交路线），以及线路、站点搜索。
 * 城市取参数 json_parameter 的 city，可在页面上改
 */
public class TMBusRouteFragment extends TMFragment {

    private EditText cityEt, startEt, endEt;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced; tapping a row reads from it by position.
     */
    private ArrayList<BusPath> busPaths = new ArrayList<>();
    private TMBusRouteAdapter adapter;
    /**
     * Set by the two POI callbacks; both are reset to null at the start of each search, so a
     * coordinate from an earlier search cannot pair with a new one.
     */
    private LatLonPoint startPoint, endPoint;
    /**
     * Search generation: each callback captures the value current when its request started and
     * ignores its result if the user has searched again since.
     */
    private int searchSeq;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_bus_route_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.title_rl).setBackgroundColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(getActivity())));
        ((TextView) view.findViewById(R.id.title_tv)).setText("公交查询");
        view.findViewById(R.id.back_btn).setOnClickListener(this);
        view.findViewById(R.id.search_route_btn).setOnClickListener(this);
        view.findViewById(R.id.search_line_btn).setOnClickListener(this);
        cityEt = view.findViewById(R.id.city_et);
        startEt = view.findViewById(R.id.start_et);
        endEt = view.findViewById(R.id.end_et);
        // With no arguments or no json_parameter, the city field stays as laid out and the user
        // must type it.
        String param = getArguments() == null ? null : getArguments().getString("json_parameter");
        if (!TextUtils.isEmpty(param)) {
            JsonObject json = new Gson().fromJson(param, JsonObject.class);
            // Only a "city" key is read; other keys in the parameter are ignored.
            if (json != null && json.has("city")) {
                cityEt.setText(json.get("city").getAsString());
            }
        }
        ListView routeLv = view.findViewById(R.id.route_lv);
        adapter = new TMBusRouteAdapter(getActivity(), busPaths);
        routeLv.setAdapter(adapter);
        routeLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent intent = new Intent(getActivity(), TMBusRouteDetailActivity.class);
                // Hands the tapped BusPath itself to the detail screen as an extra, taken from the
                // same list the adapter shows.
                intent.putExtra("busPath", busPaths.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();
        // Read for both search buttons; the line search passes it on even when empty, and only the
        // route search requires it.
        String city = cityEt.getText().toString().trim();
        if (id == R.id.back_btn) {
            getActivity().finish();
        } else if (id == R.id.search_line_btn) {
            startActivity(new Intent(getActivity(), TMBusLineOrStationActivity.class).putExtra("city", city));
        } else if (id == R.id.search_route_btn) {
            String start = startEt.getText().toString().trim();
            String end = endEt.getText().toString().trim();
            // Any of the three empty stops here, before the counter or the shared state is
            // touched.
            if (TextUtils.isEmpty(city) || TextUtils.isEmpty(start) || TextUtils.isEmpty(end)) {
                Toast.makeText(getActivity(), "请输入城市、起点和终点", Toast.LENGTH_SHORT).show();
                return;
            }
            // Bumped first so that callbacks still pending from the previous search fail their
            // generation check.
            searchSeq++;
            startPoint = null;
            endPoint = null;
            busPaths.clear();
            // Clears the old plans on screen at once, before any new result arrives.
            adapter.notifyDataSetChanged();
            // The two searches run asynchronously and may finish in either order; route
            // calculation waits for both.
            findPoint(start, city, true);
            findPoint(end, city, false);
        }
    }

    /**
     * 地点名换成坐标（取第一个 POI）；两端都有了就算路线
     */
    private void findPoint(String keyword, final String city, final boolean isStart) {
        // Captured now and compared in the callback against the field, which may have moved on by
        // then.
        final int seq = searchSeq;
        PoiSearch poiSearch = new PoiSearch(getActivity(), new PoiSearch.Query(keyword, "", city));
        poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
            @Override
            public void onPoiSearched(PoiResult poiResult, int code) {
                if (seq != searchSeq) {
                    return;
                }
                // A failed code, a null result or an empty POI list leaves this end's point null,
                // so the route search never starts for this attempt.
                if (code != 1000 || poiResult == null || poiResult.getPois().isEmpty()) {
                    Toast.makeText(getActivity(), isStart ? "未找到起点" : "未找到终点", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isStart) {
                    startPoint = poiResult.getPois().get(0).getLatLonPoint();
                } else {
                    endPoint = poiResult.getPois().get(0).getLatLonPoint();
                }
                // Only the callback that arrives second finds both points set; the first one just
                // stores its coordinate and returns.
                if (startPoint != null && endPoint != null) {
                    searchRoute(city);
                }
            }

            @Override
            public void onPoiItemSearched(PoiItem poiItem, int code) {
            }
        });
        poiSearch.searchPOIAsyn();
    }

    private void searchRoute(String city) {
        // Second generation check, because a new search can start while the route calculation is
        // running.
        final int seq = searchSeq;
        RouteSearch routeSearch = new RouteSearch(getActivity());
        routeSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult result, int code) {
                if (seq != searchSeq) {
                    return;
                }
                if (code == 1000 && result != null && !result.getPaths().isEmpty()) {
                    // Appends to the list emptied when this search began, so it ends up holding
                    // only this search's paths.
                    busPaths.addAll(result.getPaths());
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getActivity(), "未查询到换乘方案", Toast.LENGTH_SHORT).show();
                }
            }

            // Only bus routes are requested, so the drive, walk and ride callbacks are left empty.
            @Override
            public void onDriveRouteSearched(DriveRouteResult result, int code) {
            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult result, int code) {
            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int code) {
            }
        });
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(startPoint, endPoint);
        // Uses the default bus strategy within the given city; the result arrives in
        // onBusRouteSearched above.
        routeSearch.calculateBusRouteAsyn(new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault, city, 0));
    }
}
