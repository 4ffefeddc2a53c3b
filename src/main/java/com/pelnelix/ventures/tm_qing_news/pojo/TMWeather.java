/*
 * Gson model of a weather reply that mirrors the JSON path data.weather.now; any level missing
 * from the JSON stays null, so readers check each step down to nowWeather.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class TMWeather {
    @SerializedName("data")
    public DataBean dataBean;

    public static class DataBean {
        @SerializedName("weather")
        public Weather weather;
    }

    public static class Weather {
        @SerializedName("now")
        public NowWeather nowWeather;
    }

    public static class NowWeather {
        @SerializedName("weather")
        public String weather;
        @SerializedName("temperature")
        public String temperature;
    }
}
