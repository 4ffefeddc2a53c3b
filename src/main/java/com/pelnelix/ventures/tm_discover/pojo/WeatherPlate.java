/*
 * Pairs one plate with its weather; either stays null until it is set.
 */
package com.pelnelix.ventures.tm_discover.pojo;

/**
 * 天气板块：板块本身和定位后取到的天气
 */
public class WeatherPlate {
    public Plates.Plate plate;
    public Weather weather;
}
