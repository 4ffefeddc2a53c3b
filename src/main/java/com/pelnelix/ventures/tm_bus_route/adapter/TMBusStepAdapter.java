/*
 * Turns the bus steps of one route into list rows. Each step is wrapped in an entity that carries
 * its expanded flag. getView shows a walk leg only when its origin and destination differ, and
 * fills the leg's start and end names by asynchronous reverse geocoding. It also shows the ride on
 * the step's first bus line, with a collapsible list of the stations that line passes. The row's
 * expand button flips the flag, asks the hosting TMBusRouteDetailActivity to recompute the list
 * height and rebinds every row. The last row gets the end marker, geocodes the final destination
 * and takes its walk start from the previous step's arrival station.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.amap.api.services.route.RouteBusWalkItem;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;
import com.pelnelix.ventures.tm_bus_route.entity.BusStepEntity;
import com.pelnelix.ventures.tm_bus_route.view.TMBusRouteDetailActivity;

import java.util.ArrayList;
import java.util.List;

public class TMBusStepAdapter extends BaseAdapter {

    /**
     * Must be a TMBusRouteDetailActivity, because the expand button casts it to that class; any
     * other context fails with ClassCastException on the first click.
     */
    private Context context;
    /**
     * Holds one entity per step, in the order the steps were passed in. The position given to
     * getView indexes this list, and each entity keeps the expanded flag so the flag survives row
     * recycling.
     */
    private ArrayList<BusStepEntity> items;

    /**
     * Builds a new list rather than holding the caller's one, wrapping each step so per-step state
     * can sit next to it.
     */
    public TMBusStepAdapter(Context context, ArrayList<BusStep> steps) {
        this.context = context;
        items = new ArrayList<>();
        for (BusStep step : steps) {
            BusStepEntity item = new BusStepEntity();
            item.setBusStep(step);
            items.add(item);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Final so that the click listener created below can reach the same holder, and through it
        // the row's current position.
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated only when the list has no view to recycle; the holder built here is stored
            // as the view's tag and reused on later binds.
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_route_step_list_item_view, parent, false);
            holder.walkRl = (RelativeLayout) convertView.findViewById(R.id.walk_step_ll);
            holder.walkStart = (TextView) convertView.findViewById(R.id.walk_start_point_tv);
            holder.walkEnd = (TextView) convertView.findViewById(R.id.walk_end_point_tv);
            holder.walkDuration = (TextView) convertView.findViewById(R.id.walk_duration_tv);
            holder.busStart = (TextView) convertView.findViewById(R.id.bus_start_point_tv);
            holder.busLine = (TextView) convertView.findViewById(R.id.bus_line_tv);
            holder.stationTv = (TextView) convertView.findViewById(R.id.station_extend_tv);
            holder.stationIv = (ImageView) convertView.findViewById(R.id.station_extend_iv);
            holder.busDuration = (TextView) convertView.findViewById(R.id.bus_duration_tv);
            holder.busRl = (RelativeLayout) convertView.findViewById(R.id.bus_step_ll);
            holder.startRound = (ImageView) convertView.findViewById(R.id.start_round);
            holder.endRound = (ImageView) convertView.findViewById(R.id.end_round);
            holder.line = (LinearLayout) convertView.findViewById(R.id.extend_ll);
            // The listener is attached once per inflated view. It reads the position from the
            // station container's tag, which every bind resets, so a recycled view flips the flag
            // of the step it shows now, not the step it was created for.
            convertView.findViewById(R.id.station_extend_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AutoTrackerAgent.onViewClick(v);
                    // A visible container means the step is expanded, so the click collapses it,
                    // and otherwise expands it. Only the entity's flag changes here; the container
                    // follows on the rebind triggered by notifyDataSetChanged.
                    if (holder.line.getVisibility() == View.VISIBLE) {
                        items.get((int) holder.line.getTag()).setVisible(false);
                    } else {
                        items.get((int) holder.line.getTag()).setVisible(true);
                    }
                    TMBusRouteDetailActivity activity = (TMBusRouteDetailActivity) TMBusStepAdapter.this.context;
                    activity.setListHeight();
                    notifyDataSetChanged();
                }
            });
            // Tag views with the position they are bound to; only matching views are updated below
            holder.walkRl.setTag(position);
            holder.busRl.setTag(position);
            holder.line.setTag(position);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.walkRl.setTag(position);
        holder.busRl.setTag(position);
        holder.line.setTag(position);
        if ((int) holder.line.getTag() == position) {
            // Station rows are added on every bind, so the container is emptied first; otherwise a
            // recycled view would keep its previous step's stations above the new ones.
            holder.line.removeAllViews();
        }
        BusStepEntity item = items.get(position);
        BusStep busStep = item.getBusStep();
        if (busStep != null) {
            if ((int) holder.walkRl.getTag() == position) {
                // Two reverse-geocode searches are made per bind, one for the walk start and one
                // for the walk end. Their callbacks write into this holder's labels when the
                // results arrive.
                final GeocodeSearch startGeocodeSearch = new GeocodeSearch(context);
                startGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        // A missing result or address, or an address with no POIs, leaves the
                        // label unchanged; otherwise the first POI's title is shown.
                        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                            return;
                        }
                        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                        List<PoiItem> poiItems = address.getPois();
                        if (poiItems == null || poiItems.isEmpty()) {
                            return;
                        }
                        String addressName = poiItems.get(0).getTitle();
                        holder.walkStart.setText(addressName);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                RegeocodeQuery startQuery;
                final GeocodeSearch endGeocodeSearch = new GeocodeSearch(context);
                endGeocodeSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                        if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                            return;
                        }
                        RegeocodeAddress address = regeocodeResult.getRegeocodeAddress();
                        List<PoiItem> poiItems = address.getPois();
                        if (poiItems == null || poiItems.isEmpty()) {
                            return;
                        }
                        String addressName = poiItems.get(0).getTitle();
                        holder.walkEnd.setText(addressName);
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                    }
                });
                RegeocodeQuery endQuery;
                RouteBusWalkItem walkItem = busStep.getWalk();
                // Equal coordinates at origin and destination are treated as no walk, and the walk
                // row is hidden.
                if (walkItem.getOrigin().getLatitude() == walkItem.getDestination().getLatitude()
                        && walkItem.getOrigin().getLongitude() == walkItem.getDestination().getLongitude()) {
                    holder.walkRl.setVisibility(View.GONE);
                } else {
                    holder.walkRl.setVisibility(View.VISIBLE);
                    // On the last step of two or more the walk starts where the previous step's bus arrives. Its
                    // name is read from the arrival station of the first line in step size-2, so
                    // this branch needs at least two steps.
                    if (position != items.size() - 1 || position == 0) {
                        // Taken for every step but the last, and also for a one-step list, since
                        // position 0 is then the last as well. The query searches around the walk
                        // origin with a radius of 500.
                        startQuery = new RegeocodeQuery(walkItem.getOrigin(), 500, "autonavi");
                        startGeocodeSearch.getFromLocationAsyn(startQuery);
                    } else {
                        // With three steps, position 2 shows the arrival station of step 1's first
                        // bus line as its walk start.
                        holder.walkStart.setText(items.get(items.size() - 2).getBusStep().getBusLines().get(0).getArrivalBusStation().getBusStationName());
                    }
                    holder.walkDuration.setText("步行" + walkItem.getDistance() + "米");
                }
                // Runs whether or not the walk row is shown, so the last step always shows the end
                // marker and geocodes its destination. Other rows switch to the start marker and
                // hide the end marker.
                if (position == items.size() - 1) {
                    // The bus section below may make the container visible again if the step's
                    // flag is set and the step has a bus line.
                    holder.line.setVisibility(View.GONE);
                    holder.startRound.setImageResource(R.mipmap.tm_route_mid_round);
                    holder.endRound.setVisibility(View.VISIBLE);
                    holder.walkEnd.setVisibility(View.VISIBLE);
                    endQuery = new RegeocodeQuery(walkItem.getDestination(), 500, "autonavi");
                    endGeocodeSearch.getFromLocationAsyn(endQuery);
                } else {
                    holder.startRound.setImageResource(R.mipmap.tm_route_start_round);
                    holder.endRound.setVisibility(View.GONE);
                }
            }
            if ((int) holder.busRl.getTag() == position) {
                // A step with no bus lines hides the bus row; otherwise only the step's first bus
                // line is shown.
                if (busStep.getBusLines().size() > 0) {
                    // The stored flag, not the view's earlier state, sets the arrow and the
                    // container's visibility, so recycled rows show each step's own expansion.
                    if (item.isVisible()) {
                        holder.stationIv.setImageResource(R.mipmap.tm_route_up_arrow);
                        holder.line.setVisibility(View.VISIBLE);
                    } else {
                        holder.stationIv.setImageResource(R.mipmap.tm_route_down_arrow);
                        holder.line.setVisibility(View.GONE);
                    }
                    holder.busRl.setVisibility(View.VISIBLE);
                    List<BusStationItem> stationItems = busStep.getBusLines().get(0).getPassStations();
                    // Adds one row per passed station, in the order the line lists them.
                    for (BusStationItem stationItem : stationItems) {
                        if ((int) holder.line.getTag() == position) {
                            holder.line.addView(createRoute(stationItem.getBusStationName()));
                        }
                    }
                    // A bar 100 by 15 dp, with a negative right margin and the solid-line
                    // background, is appended after the station rows.
                    View line = new View(context);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp2px(100), dp2px(15));
                    params.setMargins(dp2px(11), 0, dp2px(-43), 0);
                    line.setLayoutParams(params);
                    line.setBackgroundResource(R.drawable.bg_solid_line);
                    if ((int) holder.line.getTag() == position) {
                        holder.line.addView(line);
                    }
                    RouteBusLineItem firstLine = busStep.getBusLines().get(0);
                    if (firstLine != null) {
                        holder.busStart.setText(firstLine.getDepartureBusStation()
                                .getBusStationName());
                        // The text is cut at the first "(", e.g. "12路(A—B)" becomes "12路". A
                        // name without "(" is shown whole.
                        holder.busLine.setText(ToolUtil.lineName(firstLine.getBusLineName()));
                        holder.busDuration.setText((formatLongToTimeStr(firstLine
                                .getDuration())));
                        holder.stationTv.setText(firstLine.getPassStationNum() + "个站");
                    }
                } else {
                    holder.busRl.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    /**
     * Scales dp by the screen density and adds 0.5 so the int cast rounds to the nearest pixel: 15
     * dp at density 1.5 gives 22.5 + 0.5 = 23 px.
     */
    private int dp2px(float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * Builds one station row 34 dp tall: a station icon indented 57 dp, then the name on a gray
     * band that fills the rest. The row is tagged with its name text.
     */
    private View createRoute(String bus) {
        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(34)));
        ll.setGravity(Gravity.CENTER_VERTICAL);
        ImageView iv = new ImageView(context);
        LinearLayout.LayoutParams ivlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        ivlayoutParams.setMargins(dp2px(57), 0, 0, 0);
        iv.setLayoutParams(ivlayoutParams);
        iv.setImageResource(R.mipmap.tm_bus_route_station_img);
        TextView tv = new TextView(context);
        LinearLayout.LayoutParams tvlayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        tvlayoutParams.setMargins(dp2px(15), 0, dp2px(15), 0);
        tv.setLayoutParams(tvlayoutParams);
        tv.setText(bus);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(dp2px(10), 0, 0, 0);
        tv.setTextColor(context.getResources().getColor(android.R.color.black));
        tv.setBackgroundColor(context.getResources().getColor(R.color.common_gray_text_bg));
        tv.setTextSize(14);
        ll.setTag(tv.getText());
        ll.addView(iv);
        ll.addView(tv);
        return ll;
    }

    /**
     * Shows whole minutes, rounded down, and only for a duration above 60 seconds. For example,
     * 150 gives 2.5, cast to 2, so the text reads "车程约2分钟"; a duration of 60 or less gives 0
     * minutes.
     */
    private static String formatLongToTimeStr(float duration) {
        int minute = 0;
        float min = 0;
        if (duration > 60) {
            min = duration / 60;
            minute = (int) min;
        }

        return "车程约" + minute + "分钟";
    }

    /**
     * Caches the row's views so that a recycled view skips the lookups; the holder is kept as the
     * row view's tag.
     */
    public class ViewHolder {

        RelativeLayout walkRl;
        TextView walkStart;
        TextView walkEnd;
        TextView walkDuration;

        TextView busStart;
        TextView busLine;
        TextView stationTv;
        ImageView stationIv;
        TextView busDuration;
        RelativeLayout busRl;

        ImageView startRound;
        ImageView endRound;

        /**
         * Receives the station rows built by createRoute. Its tag holds the bound position that
         * the expand button reads.
         */
        LinearLayout line;
    }
}
