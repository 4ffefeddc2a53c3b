/*
 * Parcelable so a chosen location can pass through a Parcel. The strings may be null, and the
 * coordinates default to 0.0.
 */
package org.quavetor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报料的所在位置：地点名称、地址补充、省市区与经纬度
 */
public class Poi implements Parcelable {
    public String address;
    public String addressExtra;
    public String province;
    public String city;
    public String district;
    public double latitude;
    public double longitude;

    public Poi() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one side alone shifts every later
     * field.
     */
    protected Poi(Parcel in) {
        address = in.readString();
        addressExtra = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(address);
        dest.writeString(addressExtra);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild a Poi from a Parcel.
     */
    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel in) {
            return new Poi(in);
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
