// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): a bus station: its name and (in a station search) the lines that
// stop there. Parcelled as its JSON.
package com.amap.api.services.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BusStationItem implements Parcelable {
    private String busStationName;
    private List<BusLineItem> busLineItems = new ArrayList<>();

    public String getBusStationName() {
        return busStationName;
    }

    public List<BusLineItem> getBusLineItems() {
        return busLineItems;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BusStationItem> CREATOR = new Creator<BusStationItem>() {
        @Override
        public BusStationItem createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BusStationItem.class);
        }

        @Override
        public BusStationItem[] newArray(int size) {
            return new BusStationItem[size];
        }
    };
}
