/*
 * Carries the goods a video links to, read from JSON and passed between screens as a Parcelable;
 * the shop address comes from the "external_url" key.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The goods a video links to: name, picture, price and the shop's address.
 */
public class GoodInfo implements Parcelable {
    public String name;
    public String img;
    public String price;
    @SerializedName("external_url")
    public String externalUrl;

    /**
     * Reads the four strings in the order writeToParcel writes them; adding or moving a field
     * means changing both, or values land in the wrong fields.
     */
    protected GoodInfo(Parcel in) {
        name = in.readString();
        img = in.readString();
        price = in.readString();
        externalUrl = in.readString();
    }

    /**
     * Android rebuilds GoodInfo through the static field named CREATOR.
     */
    public static final Creator<GoodInfo> CREATOR = new Creator<GoodInfo>() {
        @Override
        public GoodInfo createFromParcel(Parcel in) {
            return new GoodInfo(in);
        }

        @Override
        public GoodInfo[] newArray(int size) {
            return new GoodInfo[size];
        }
    };

    /**
     * 0: the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(img);
        dest.writeString(price);
        dest.writeString(externalUrl);
    }
}
