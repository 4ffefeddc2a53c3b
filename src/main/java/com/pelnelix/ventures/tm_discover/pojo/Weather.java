/*
 * Gson maps the weather service's current conditions and city into these nested holders, keeping
 * every value as the string it receives. Humidity is read from the sd key and air quality from
 * aqiDetail.quality.
 */
package com.pelnelix.ventures.tm_discover.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * 天气接口返回的天气：当前天气和所在城市
 */
public class Weather {

    @SerializedName("now")
    public NowWeather nowWeather;
    @SerializedName("city")
    public City city;

    public static class NowWeather {
        @SerializedName("weather")
        public String weather;
        @SerializedName("weather_pic")
        public String weatherPic;
        @SerializedName("temperature")
        public String temperature;
        @SerializedName("temperature_time")
        public String temperatureTime;
        @SerializedName("sd")
        public String humidity;
        /**
         * A missing aqiDetail object leaves aqi null, so check it before reading quality.
         */
        @SerializedName("aqiDetail")
        public Aqi aqi;
    }

    public static class Aqi {
        @SerializedName("quality")
        public String quality;
    }

    public static class City {
        @SerializedName("city")
        public String city;
        @SerializedName("distinct")
        public String distinct;
    }
}
