/*
 * Binds a WeatherPlate into a card showing a background image, the current conditions, the
 * location, how long ago the reading was taken, and the Gregorian date plus a lunar date. The
 * background comes from the plate's image through a Glide target that sets itemView's background
 * at each stage of the load. The text fields are filled only when current-weather data exists, and
 * they are otherwise left untouched. The update age is taken from the reported time of day against
 * the current clock.
 */
package com.pelnelix.ventures.tm_discover.viewbinder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.tm_discover.calendar.Lunar;
import com.pelnelix.ventures.tm_discover.common.CommonUtils;
import com.pelnelix.ventures.tm_discover.pojo.Weather;
import com.pelnelix.ventures.tm_discover.pojo.WeatherPlate;

import me.drakeet.multitype.ItemViewBinder;

public class WeatherViewBinder extends ItemViewBinder<WeatherPlate, WeatherViewBinder.ViewHolder> {

    @NonNull
    @Override
    protected ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(com.pelnelix.ventures.tm_discover.R.layout.tm_discover_weather_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull ViewHolder holder, @NonNull WeatherPlate item) {
        holder.bind(item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * Holds the same view that the inherited itemView field refers to, and it is assigned in
         * the constructor.
         */
        private View itemView;
        private ImageView iconImage;
        private TextView temperatureText;
        private TextView airText;
        private TextView humidityText;
        private TextView locationText;
        private TextView dateText;
        private TextView updateText;

        ViewHolder(View itemView) {
            super(itemView);

            this.itemView = itemView;
            iconImage = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_icon);
            temperatureText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_temperature);
            airText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_air);
            humidityText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_humidity);
            locationText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_location);
            dateText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_date);
            updateText = itemView.findViewById(com.pelnelix.ventures.tm_discover.R.id.weather_update);
        }

        private void bind(WeatherPlate item) {
            Context context = itemView.getContext();

            // A custom target is used because the image becomes the view's background rather than
            // an ImageView's content; the placeholder drawable is shown from the start of the load
            // until the resource arrives.
            GlideApp.with(context).load(item.plate.plateImg)
                    .placeholder(com.pelnelix.ventures.tm_discover.R.drawable.tm_discover_weather_bg)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            itemView.setBackground(resource);
                        }

                        @Override
                        public void onLoadStarted(@Nullable Drawable placeholder) {
                            itemView.setBackground(placeholder);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // setBackground accepts null, which removes the background.
                            itemView.setBackground(errorDrawable);
                        }
                    });

            // Without nowWeather none of the text or icon fields are touched, so a recycled card
            // keeps the values from its previous bind.
            if (item.weather != null && item.weather.nowWeather != null) {
                Weather.NowWeather nowWeather = item.weather.nowWeather;
                GlideApp.with(context).load(nowWeather.weatherPic).into(iconImage);
                temperatureText.setText(context.getResources().getString(com.pelnelix.ventures.tm_discover.R.string.tm_discover_weather_temperature, nowWeather.temperature));
                airText.setText(context.getResources().getString(com.pelnelix.ventures.tm_discover.R.string.tm_discover_weather_air, nowWeather.aqi.quality));
                humidityText.setText(context.getResources().getString(com.pelnelix.ventures.tm_discover.R.string.tm_discover_weather_humidity, nowWeather.humidity));

                Weather.City city = item.weather.city;
                if (city != null) {
                    // Both names are shown only when they differ, for example city "A" and
                    // distinct "B" go through the two-argument location string, while "A" and "A"
                    // show just "A"; with a null city the location text is left unchanged.
                    if (!city.city.equals(city.distinct)) {
                        String locationString = context.getResources().getString(com.pelnelix.ventures.tm_discover.R.string.tm_discover_weather_location,
                                city.city, city.distinct);
                        locationText.setText(locationString);
                    } else {
                        locationText.setText(city.city);
                    }
                }

                // 更新时间格式化
                long now = System.currentTimeMillis();
                String dateString = CommonUtils.dateFormat(now, "yyyy年MM月dd日");
                // The default is written back into the model object, so later binds of the same
                // item see "00:00" as well.
                if (TextUtils.isEmpty(nowWeather.temperatureTime)) {
                    nowWeather.temperatureTime = "00:00";
                }
                // Today's date plus the reported time, or yesterday's if that time is still ahead. For example, "08:30" read at 09:15 gives
                // 45min; integer division drops the seconds.
                long update = CommonUtils.parseData(dateString + " " + nowWeather.temperatureTime, "yyyy年MM月dd日 HH:mm");
                // For example, a report of "23:50" read at 00:10 parses to 23:50 later today,
                // which is ahead of now, so one day is subtracted and the card shows 20min.
                if (update > now) {
                    update -= 24 * 60 * 60 * 1000L;
                }
                updateText.setText(context.getResources().getString(com.pelnelix.ventures.tm_discover.R.string.tm_discover_weather_update, (now - update) / (60 * 1000) + "min"));

                // 农历时间格式化
                Lunar date = new Lunar();
                // The lunar suffix is appended only after the parse above, because the parse needs
                // the bare Gregorian date; the suffix takes its year, month and day parts from a
                // Lunar built with no arguments.
                dateString += (" " + date.getGan() + date.getZhi() + "年 " + date.getMonthInChinese() + "月" + date.getDayInChinese() + "日");
                Log.d("TAG", dateString);
                dateText.setText(dateString);
            }
        }
    }
}
