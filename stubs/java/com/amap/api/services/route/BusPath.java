// Stands in for AMap's search SDK (com.amap.api:search 6.9.2, served, but it asks AMap's search
// servers with a key): one bus route: its time in seconds, bus and walking metres, fare and steps
// (a walk and the ride it leads to; the last step is the walk to the end). Parcelled as its JSON.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class BusPath implements Parcelable {
    private long duration;
    private float busDistance;
    private float walkDistance;
    private float cost;
    private List<BusStep> steps = new ArrayList<>();

    public long getDuration() {
        return duration;
    }

    public float getBusDistance() {
        return busDistance;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public float getCost() {
        return cost;
    }

    public List<BusStep> getSteps() {
        return steps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<BusPath> CREATOR = new Creator<BusPath>() {
        @Override
        public BusPath createFromParcel(Parcel in) {
            return new Gson().fromJson(in.readString(), BusPath.class);
        }

        @Override
        public BusPath[] newArray(int size) {
            return new BusPath[size];
        }
    };
}
