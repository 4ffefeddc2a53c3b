/*
 * Binds one weather component row. The adapter passes the row view and its AdvancedStyleData, and
 * convert fills the temperature line, the place name and the icon from the nested WeatherData. It
 * then paints the row with the component's background colour when one is set. If the weather is
 * null or the colour is empty, those views keep whatever a reused row showed before.
 */
package com.quavovik.tm_own_find.Adapter.advanced.viewHolder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.quavovik.tm_own_find.R;
import com.quavovik.tm_own_find.server.bean.AdvancedStyleData;
import com.quavovik.tm_own_find.server.bean.WeatherData;
import com.quavovik.tm_own_find.utils.CommonUtil;

/**
 * 天气组件样式 2：一行显示所在区县、天气和温度，背景为组件的背景色
 */
public class Weather2Holder extends BaseViewHolder<AdvancedStyleData> {

    /**
     * Used only to tie Glide image loads to this context.
     */
    private final Context context;

    public Weather2Holder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    @Override
    public void convert(View itemView, int position, AdvancedStyleData item) {
        TextView tvTemperature = itemView.findViewById(R.id.tvTemperature);
        TextView tvAddress = itemView.findViewById(R.id.tvAddress);
        ImageView ivWeather = itemView.findViewById(R.id.ivWeather);

        WeatherData weatherData = item.getWeather();
        if (weatherData != null) {
            // A weather text gets a trailing space to set it apart from the temperature, and an
            // empty one adds nothing. For example, "Sunny" and "25" give "Sunny 25℃", while an
            // empty weather and "25" give "25℃".
            String weather = TextUtils.isEmpty(weatherData.getWeather()) ? "" : weatherData.getWeather() + " ";
            tvTemperature.setText(weather + weatherData.getTemperature() + "℃");
            // The district is preferred; the city is used only when the district is null or empty.
            tvAddress.setText(TextUtils.isEmpty(weatherData.getDistrict()) ? weatherData.getCity() : weatherData.getDistrict());
            Glide.with(context).load(weatherData.getWeather_pic()).into(ivWeather);
        }
        if (!TextUtils.isEmpty(item.getBackground_color())) {
            itemView.setBackgroundColor(CommonUtil.transferColor(item.getBackground_color()));
        }
    }
}
