/*
 * Video reference (id, source, type) that Gson fills from JSON and that can travel in a Bundle or
 * Intent as a Parcelable.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class VideoInfo implements Parcelable {
    @SerializedName("video_id")
    public int videoId;
    @SerializedName("video_src")
    public String videoSrc;
    @SerializedName("type")
    public int type;

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one order without the
     * other shifts every later value.
     */
    protected VideoInfo(Parcel in) {
        videoId = in.readInt();
        videoSrc = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoId);
        dest.writeString(videoSrc);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds the object from a Parcel through this static CREATOR, and builds typed
     * arrays of it with newArray.
     */
    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };
}
