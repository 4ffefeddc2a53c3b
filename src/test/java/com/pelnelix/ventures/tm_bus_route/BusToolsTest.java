/*
 * Starts the backend, stores the theme colours, and opens CommonActivity hosting
 * TMBusRouteFragment with city 西宁市 in json_parameter. Each test types names, clicks a search
 * button, and polls with runner.runUntil until a list's adapter reaches the expected count. It
 * then taps a row, takes the activity in front after runner.run(300), and checks its texts with
 * AppRunner.texts. The cases are a route between two places, a line in both directions, a station
 * with its lines, a line whose name has no ends, and a name that finds nothing.
 */
package com.pelnelix.ventures.tm_bus_route;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.busline.BusStationItem;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.view.TMBusLineDetailActivity;
import com.pelnelix.ventures.tm_bus_route.view.TMBusLineOrStationActivity;
import com.pelnelix.ventures.tm_bus_route.view.TMBusRouteDetailActivity;
import com.pelnelix.ventures.tm_bus_route.view.TMBusStationDetailActivity;
import com.pelnelix.ventures.tm_discover.ui.CommonActivity;
import com.pelnelix.ventures.yskzhqsyiekh.AppRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bus tools (TMBusRouteFragment, the discover page's 公交查询 service, in 西宁市) against the
 * backend's bus lines (data/lbs/bus_lines.json) and places (data/lbs/places.json), searched through
 * AMap's search (the stand-in): a route between two places, a line, a station, and a name that
 * matches nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class BusToolsTest {

    private AppRunner runner;
    private Activity tools;

    @Before
    public void setUp() throws Exception {
        // The backend is up before the runner and the fragment are created, so their searches have
        // data to answer from.
        AppRunner.startBackend();
        runner = new AppRunner();
        TMSharedPUtil.saveTMThemeColor(runner.app(), "#D81E06");
        TMSharedPUtil.saveTMNightThemeColor(runner.app(), "#333333");
        // as the discover page's service opens it (NavigateUtils)
        tools = runner.open(new Intent(runner.app(), CommonActivity.class)
                .putExtra("android_src", "com.pelnelix.ventures.tm_bus_route.view.TMBusRouteFragment")
                .putExtra("json_parameter", "{\"city\":\"西宁市\"}"));
    }

    @After
    public void tearDown() {
        AppRunner.stopBackend();
    }

    @Test
    public void routeBetweenTwoPlacesIsTheLinePassingBoth() {
        ((EditText) tools.findViewById(R.id.start_et)).setText("西宁火车站");
        ((EditText) tools.findViewById(R.id.end_et)).setText("海湖万达广场");
        // Results arrive asynchronously, so the count below is polled for up to 10 s rather than
        // read at once.
        tools.findViewById(R.id.search_route_btn).performClick();
        ListView routes = tools.findViewById(R.id.route_lv);
        // the outbound 1路 only: the return one stops at the end before the start
        assertTrue(runner.runUntil(() -> routes.getAdapter().getCount() == 1, 10000));

        routes.performItemClick(null, 0, 0);
        // Runs the app for 300 ms and returns the activity then in front, here the one the row tap
        // opened.
        Activity detail = runner.run(300);
        assertTrue(detail instanceof TMBusRouteDetailActivity);
        assertTrue(runner.runUntil(() -> AppRunner.texts(detail).contains("西宁火车站"), 10000));
        List<String> texts = AppRunner.texts(detail);
        assertTrue(texts.toString(), texts.contains("1路"));
        // The route detail shows both a stop-count-and-fare summary and a station count. Both are
        // 3 for this trip.
        assertTrue(texts.contains("3站 · 1.0元"));
        assertTrue(texts.contains("3个站"));
    }

    /**
     * The same button id opens TMBusLineOrStationActivity from the tools screen and, inside it,
     * starts the search. The helper returns without waiting for results.
     */
    private Activity search(String name) {
        tools.findViewById(R.id.search_line_btn).performClick();
        Activity search = runner.run(300);
        assertTrue(search instanceof TMBusLineOrStationActivity);
        ((EditText) search.findViewById(R.id.search_et)).setText(name);
        search.findViewById(R.id.search_line_btn).performClick();
        return search;
    }

    @Test
    public void lineIsFoundWithBothDirectionsAndItsStations() {
        Activity search = search("1路");
        ListView lines = search.findViewById(R.id.line_lv);
        // One name gives two entries, one per direction of 1路.
        assertTrue(runner.runUntil(() -> lines.getAdapter().getCount() == 2, 10000));

        lines.performItemClick(null, 0, 0);
        Activity line = runner.run(300);
        assertTrue(line instanceof TMBusLineDetailActivity);
        assertTrue(runner.runUntil(() -> AppRunner.texts(line).contains("西宁火车站 — 海湖万达广场"), 10000));
        List<String> texts = AppRunner.texts(line);
        assertTrue(texts.toString(), texts.contains("全程：10公里"));
        assertTrue(texts.contains("06:30"));
        assertTrue(texts.contains("省博物馆"));

        // the return direction: its header and its stations, from its own origin
        runner.back();
        lines.performItemClick(null, 1, 1);
        Activity back = runner.run(300);
        assertTrue(runner.runUntil(() -> AppRunner.texts(back).contains("海湖万达广场 — 西宁火车站"), 10000));
        ListView stations = back.findViewById(R.id.line_station_lv);
        // The return direction's station list starts at its own origin, so its first item is the
        // outbound end.
        assertEquals("海湖万达广场", ((BusStationItem) stations.getAdapter().getItem(0)).getBusStationName());
    }

    @Test
    public void stationIsFoundWithTheLinesThatStopThere() {
        Activity search = search("大十字");
        ListView stations = search.findViewById(R.id.station_lv);
        assertTrue(runner.runUntil(() -> stations.getAdapter().getCount() == 1, 10000));

        stations.performItemClick(null, 0, 0);
        Activity station = runner.run(300);
        assertTrue(station instanceof TMBusStationDetailActivity);
        ListView lines = station.findViewById(R.id.line_lv);
        // Read at once, since the station detail lists the lines from the search result it was
        // opened with. Four backend lines stop at 大十字.
        assertEquals(4, lines.getAdapter().getCount());
        assertTrue(AppRunner.texts(station).contains("大十字"));
    }

    @Test
    public void lineWithoutEndsInItsNameIsShownWhole() {
        // 机场专线 has no "(A--B)" after its name
        Activity search = search("曹家堡机场");
        ListView stations = search.findViewById(R.id.station_lv);
        assertTrue(runner.runUntil(() -> stations.getAdapter().getCount() == 1, 10000));
        stations.performItemClick(null, 0, 0);
        Activity station = runner.run(300);
        // A name without "(A--B)" is shown unchanged in the station's line list.
        assertTrue(AppRunner.texts(station).toString(), AppRunner.texts(station).contains("机场专线"));

        ((ListView) station.findViewById(R.id.line_lv)).performItemClick(null, 0, 0);
        Activity line = runner.run(300);
        assertTrue(line instanceof TMBusLineDetailActivity);
        // Without ends in the name, the header still reads first station — last station, here
        // "曹家堡机场 — 小峡".
        assertTrue(runner.runUntil(() -> AppRunner.texts(line).contains("曹家堡机场 — 小峡"), 10000));
        assertTrue(AppRunner.texts(line).contains("机场专线"));
    }

    @Test
    public void unknownNameIsAnsweredAsNotFound() {
        search("99路");
        // The one name runs both a line search and a station search, and each reports its own
        // not-found toast.
        assertTrue(runner.runUntil(() -> ShadowToast.showedToast("未查询到相关线路") && ShadowToast.showedToast("未查询到相关站点"), 10000));
    }
}
