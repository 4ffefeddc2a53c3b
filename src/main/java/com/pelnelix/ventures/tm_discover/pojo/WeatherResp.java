/*
 * Gson unwraps the weather reply through data.weather; a missing data object leaves dataBean null,
 * so check it before reading weather.
 */
package com.pelnelix.ventures.tm_discover.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 天气接口的返回：data.weather
 */
public class WeatherResp {
    @SerializedName("data")
    public DataBean dataBean;

    public static class DataBean {
        @SerializedName("weather")
        public Weather weather;
    }
}
