/*
 * Lists bus route options, one BusPath per row. Each row shows total duration, bus distance in km,
 * walking distance, station count and fare, plus a wrapping chain of line-name chips. The theme
 * colour is read once at construction and applied to every duration label. Rows are recycled
 * through a ViewHolder kept in the row's tag. Before new chips are added, the chip container is
 * cleared, so a reused row does not keep chips from its previous route.
 */
package com.pelnelix.ventures.tm_bus_route.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.RouteBusLineItem;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_bus_route.R;
import com.pelnelix.ventures.tm_bus_route.utils.ToolUtil;
import com.pelnelix.ventures.tm_bus_route.widget.LineWrapLayout;

import java.util.ArrayList;

public class TMBusRouteAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<BusPath> items;
    /**
     * Field rather than local: every getView call overwrites it with the holder of the row being
     * bound.
     */
    ViewHolder viewHolder;
    private int themeColor;


    public TMBusRouteAdapter(Context context, ArrayList<BusPath> items) {
        this.context = context;
        this.items = items;
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse, so the
        // adapter cannot be created with an invalid stored theme colour.
        themeColor = Color.parseColor(TMSharedPUtil.getTMThemeColor(context));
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
    public View getView(final int position, View convertView, ViewGroup parent) {
       if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.tm_route_list_item_layout, parent, false);
            viewHolder.line = convertView.findViewById(R.id.route_line_ll);
            viewHolder.time = convertView.findViewById(R.id.total_time_tv);
            viewHolder.distance = convertView.findViewById(R.id.distance_tv);
            viewHolder.station = convertView.findViewById(R.id.total_station_and_price_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The chip container is tagged with the position it is currently bound to. Only this
        // line sets the tag. Chips are cleared and rebuilt only while the row is bound to that
        // same position.
        viewHolder.line.setTag(position);
        // The theme colour is applied on every bind, so recycled rows always show it too.
        viewHolder.time.setTextColor(themeColor);

        BusPath item = items.get(position);
        // 每次刷新先清空线路View,防止数据叠加
        if ((Integer) viewHolder.line.getTag() == position) {
            viewHolder.line.removeAllViews();
        }
        if (item != null) {
            // 时间
            viewHolder.time.setText(formatLongToTimeStr(item.getDuration()));
            // 距离
            viewHolder.distance.setText("· " + item.getBusDistance() / 1000 + "km · 步行" + item.getWalkDistance() + "米");
            // 线路及站点数
            int totoal_station = 0;
            ArrayList<BusStep> bus_steps = new ArrayList<>();
            // The steps are copied into a new list before iterating; the loop reads only this
            // copy.
            bus_steps.addAll(item.getSteps());
            for (BusStep step : bus_steps) {
                // Steps with no bus line add neither stations nor a chip. Only the first bus line
                // of each step is counted. For example, steps passing 5 and 3 stations give a
                // total of 8.
                if (step.getBusLines().size() > 0) {
                    totoal_station += step.getBusLines().get(0).getPassStationNum();
                    if ((Integer) viewHolder.line.getTag() == position) {
                        // The chip label is the line name up to the first "(", e.g. "1路(A-B)"
                        // becomes "1路". A name without "(" is shown whole.
                        viewHolder.line.addView(createRoute(ToolUtil.lineName(step.getBusLines().get(0).getBusLineName())));
                    }
                }
            }
            if ((Integer) viewHolder.line.getTag() == position && viewHolder.line.getChildCount() > 0) {
                // Removes the trailing arrow from the last chip, so the row does not end in an
                // arrow. This is skipped when there is no chip.
                LinearLayout linearLayout = (LinearLayout) viewHolder.line.getChildAt((viewHolder.line.getChildCount() - 1));
                // In createRoute the arrow image is the last child added to each chip, so removing
                // the last child of the last chip drops only that arrow.
                linearLayout.removeViewAt((linearLayout.getChildCount() - 1));
            }

            // Shows the summed station count and the path's cost, e.g. 8 stations followed by the
            // fare.
            viewHolder.station.setText(totoal_station + "站" + " · " + item.getCost() + "元");
        }

        return convertView;
    }

    public class ViewHolder {
        TextView time, distance, station;
        LineWrapLayout line;
    }

    //生成线路条目
    private View createRoute(String route) {
        // Each chip is a horizontal row: bus icon, line-name text, then a right arrow. The chip's
        // tag holds the label text. Margins are given in pixels, and the text size of 18 is in
        // scaled pixels.
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        linearLayout.setLayoutParams(layoutParams);
        linearLayout.setGravity(Gravity.CENTER_VERTICAL);

        ImageView iv_1 = new ImageView(context);
        layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        iv_1.setLayoutParams(layoutParams);
        iv_1.setImageResource(R.mipmap.tm_route_bus_img_red);

        TextView textView = new TextView(context);
        LinearLayout.LayoutParams tvlayoutParams = new LinearLayout
                .LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        tvlayoutParams.setMargins(10, 0, 22, 0);
        textView.setLayoutParams(tvlayoutParams);
        textView.setText(route);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(Color.rgb(0, 0, 0));
        textView.setTextSize(18);

        ImageView iv_2 = new ImageView(context);
        LinearLayout.LayoutParams ivlayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        ivlayoutParams.setMargins(0, 0, 22, 0);
        iv_2.setLayoutParams(ivlayoutParams);
        iv_2.setImageResource(R.mipmap.tm_route_small_right_arrow_img);

        linearLayout.setTag(textView.getText());
        linearLayout.addView(iv_1);
        linearLayout.addView(textView);
        linearLayout.addView(iv_2);

        return linearLayout;
    }

    //转换成时间格式
    private static String formatLongToTimeStr(Long time) {
        // Converts a duration in seconds to hours and minutes, dropping leftover seconds. For
        // example, 3725 s gives minute 62, then hour 1 and minute 2, so "1小时2分". Anything under 60
        // s gives "0小时0分". A null argument throws when it is unboxed.
        int hour = 0;
        long minute = 0;
        long second = time;
        if (second >= 60) {
            minute = second / 60;         //取整
        }
        if (minute >= 60) {
            hour = (int) (minute / 60);
            minute = minute % 60;
        }
        return hour + "小时" + minute + "分";
    }


}
