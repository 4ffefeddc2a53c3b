/*
 * Fills a weather card from the section: temperature with a ℃ suffix, city name and a condition
 * icon, all taken from the section's weather data. The background comes from the section's image
 * if there is one, otherwise from its background colour, and otherwise it is plain white. Whenever
 * an image or a non-white colour is used, the weather row gets 10dp margins on the left and right.
 * With a white or missing background, the margins stay at 0.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelnelix.ventures.tools.TMFontUtil;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.server.bean.WeatherData;
import com.quavovik.tm_own_find.utils.CommonUtil;

public class Weather1Holder extends BaseViewHolder<AdvancedStyleData> {

    private final Context context;

    public Weather1Holder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {

        TextView tvTemperature = itemView.findViewById(R.id.tvTemperature);//温度
        TextView tvAddress = itemView.findViewById(R.id.tvAddress);
        ImageView ivWeather = itemView.findViewById(R.id.ivWeather);//天气状态图标
        ImageView ivWeatherBg = itemView.findViewById(R.id.ivWeatherBg);
        ImageView ivLocation = itemView.findViewById(R.id.ivLocation);
        LinearLayout llWeather = itemView.findViewById(R.id.llWeather);

        ivLocation.setColorFilter(Color.BLACK);//设置定位图标为黑色

        // Both text views get the medium font style on every bind.
        TMFontUtil.getInstance().setTextStyle(context,tvTemperature, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_MEDIUM);
        TMFontUtil.getInstance().setTextStyle(context,tvAddress, TMFontUtil.TMFONT_TEXT_STYLE.TM_FONT_MEDIUM);

        //设置天气数据
        WeatherData weatherData = item.getWeather();
        // With no weather data, the temperature, city and icon views are not changed on this bind.
        if (weatherData != null) {
            tvTemperature.setText(weatherData.getTemperature() + "℃");
            tvAddress.setText(weatherData.getCity());
            Glide.with(context).load(weatherData.getWeather_pic()).into(ivWeather);
        }


        // The margins are reset to 0 first, so a recycled card that had a coloured background does
        // not keep its 10dp inset.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) llWeather.getLayoutParams();
        layoutParams.leftMargin = 0;
        layoutParams.rightMargin = 0;

        // Image, colour and white are tried in that order; an image wins even when a background
        // colour is also set.
        if (!TextUtils.isEmpty(item.getImg_src())) {

            layoutParams.leftMargin = CommonUtil.dip2px(context, 10);
            layoutParams.rightMargin = CommonUtil.dip2px(context, 10);
            llWeather.setLayoutParams(layoutParams);

            Glide.with(context).load(item.getImg_src()).into(ivWeatherBg);
        } else if (!TextUtils.isEmpty(item.getBackground_color())) {

            // The margins are added only when transferColor gives something other than
            // Color.WHITE. A colour string that converts to white leaves the row flush with the
            // edges.
            int color = CommonUtil.transferColor(item.getBackground_color());
            if (color != Color.WHITE){
                layoutParams.leftMargin = CommonUtil.dip2px(context, 10);
                layoutParams.rightMargin = CommonUtil.dip2px(context, 10);
                llWeather.setLayoutParams(layoutParams);
            }

            // Any Glide image left from an earlier bind is cleared so it cannot hide the solid
            // colour set next.
            Glide.with(context).clear(ivWeatherBg);
            ivWeatherBg.setBackgroundColor(color);
        } else {
            // With neither image nor colour, the old image is cleared and the background falls
            // back to white with no margins.
            Glide.with(context).clear(ivWeatherBg);
            ivWeatherBg.setBackgroundColor(Color.WHITE);
        }
    }
}
