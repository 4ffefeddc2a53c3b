/*
 * Carries one weather reading for the weather component and is Serializable, so it can travel in a
 * Bundle or Intent. Weather, temperature and icon address have getters only. Province, city and
 * district also have setters because they are written after the reading arrives. The temperature
 * is text, so Weather2Holder appends the unit itself.
 */
package com.quavovik.tm_own_find.server.bean;

import java.io.Serializable;

/**
 * 天气组件的数据：接口返回的天气，省市区由定位填入
 */
public class WeatherData implements Serializable {
    private String weather;         //天气
    private String temperature;     //温度
    private String weather_pic;     //天气图标
    private String province;
    private String city;
    private String district;

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getWeather_pic() {
        return weather_pic;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
