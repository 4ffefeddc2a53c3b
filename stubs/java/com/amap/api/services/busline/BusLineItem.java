// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): one direction of a bus line: its name ("1路(A--B)"), first and last
// stations, length in km, first and last buses, fare and stations in order. Parcelled as its JSON.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BusLineItem implements Parcelable {
    private String busLineName;
    private String originatingStation;
    private String terminalStation;
    private float distance;
    /** "HH:mm" */
    private String firstBusTime;
    private String lastBusTime;
    private float basicPrice;
    private List<BusStationItem> busStations = new ArrayList<>();

    public String getBusLineName() {
        return busLineName;
    }

    public String getOriginatingStation() {
        return originatingStation;
    }

    public String getTerminalStation() {
        return terminalStation;
    }

    public float getDistance() {
        return distance;
    }

    public Date getFirstBusTime() {
        return time(firstBusTime);
    }

    public Date getLastBusTime() {
        return time(lastBusTime);
    }

    private static Date time(String hhmm) {
        try {
            return new SimpleDateFormat("HH:mm", Locale.ROOT).parse(hhmm);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    public float getBasicPrice() {
        return basicPrice;
    }

    public List<BusStationItem> getBusStations() {
        return busStations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BusLineItem> CREATOR = new Creator<BusLineItem>() {
        @Override
        public BusLineItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BusLineItem.class);
        }

        @Override
        public BusLineItem[] newArray(int size) {
            return new BusLineItem[size];
        }
    };
}
