/*
 * Carries one video-list advert as five strings that can cross between Android components in a
 * Parcel. writeToParcel writes name, tag, brand_name, resource_url and external_url in that order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order. The
 * class has getters but no setters, and in the shown code only that constructor fills the fields.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An advert shown among the videos: its picture, title, tag, brand and the link it opens.
 */
public class VideoAdResp implements Parcelable {
    private String name;
    private String tag;
    private String brand_name;
    private String resource_url;
    private String external_url;

    public VideoAdResp() {
    }

    /**
     * Reads in exactly the order writeToParcel writes; swapping two reads would put, say, the tag
     * into brand_name without any error.
     */
    protected VideoAdResp(Parcel in) {
        name = in.readString();
        tag = in.readString();
        brand_name = in.readString();
        resource_url = in.readString();
        external_url = in.readString();
    }

    public static final Creator<VideoAdResp> CREATOR = new Creator<VideoAdResp>() {
        @Override
        public VideoAdResp createFromParcel(Parcel in) {
            return new VideoAdResp(in);
        }

        @Override
        public VideoAdResp[] newArray(int size) {
            return new VideoAdResp[size];
        }
    };

    @Override
    public int describeContents() {
        // Nothing written here is a file descriptor, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(tag);
        dest.writeString(brand_name);
        dest.writeString(resource_url);
        dest.writeString(external_url);
    }

    public String getName() {
        return name;
    }

    public String getTag() {
        return tag;
    }

    public String getBrand_name() {
        return brand_name;
    }

    public String getResource_url() {
        return resource_url;
    }

    public String getExternal_url() {
        return external_url;
    }
}
