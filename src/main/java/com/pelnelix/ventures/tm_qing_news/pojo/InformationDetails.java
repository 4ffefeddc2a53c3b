/*
 * Holds the full detail of one information item as Gson maps it from JSON, including a list of
 * PhotoItem and a list of Information entries, and lets it be sent through a Parcel. getTime picks
 * a display time from two of the timestamps. The Parcel constructor and writeToParcel must keep
 * identical sequences; imgArray and aboutList are not part of that sequence, so both are null on a
 * copy rebuilt from a Parcel.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class InformationDetails implements Parcelable {

    public @SerializedName("information_id") int informationId;
    public @SerializedName("information_title") String informationTitle;
    public @SerializedName("reporter") String reporter;
    public @SerializedName("editor") String editor;
    public @SerializedName("class_name") String className;
    public @SerializedName("star_count") int starCount;
    public @SerializedName("comment_count") int commentCount;
    public @SerializedName("scan_num") int scanNum;
    public @SerializedName("create_time") String createTime;
    public @SerializedName("state_time") String stateTime;
    public @SerializedName("time") String time;

    /**
     * Prefers stateTime and falls back to createTime when stateTime is null or empty, since
     * TextUtils.isEmpty treats both cases alike. For example, if stateTime is "" it returns
     * createTime, even when createTime is itself null. getTime does not read the separate time
     * field.
     */
    public String getTime() {
        if (TextUtils.isEmpty(stateTime))
            return createTime;
        else return stateTime;
    }

    public @SerializedName("img_arr") List<PhotoItem> imgArray;
    /**
     * Filled from the JSON key "longitude" and travels through the parcel as a plain string.
     */
    public @SerializedName("longitude") String location;
    public @SerializedName("star_id") int starId;
    public @SerializedName("is_reprint") int isReprint;
    public @SerializedName("is_original") int isOriginal;
    public @SerializedName("original_intro") String originalIntro;
    public @SerializedName("original_url") String originalUrl;
    public @SerializedName("thumbs_up_num") int thumbsUpNum;
    public @SerializedName("like_id") int likeId;
    public @SerializedName("default_forward_num") int defaultForwardNum;
    public @SerializedName("default_scan_num") int defaultScanNum;
    public @SerializedName("default_thumbs_up_num") int defaultThumbsupNum;
    public @SerializedName("matrix_name") String matrixName;
    public @SerializedName("matrix_logo") String matrixLogo;
    public @SerializedName("matrix_id") int matrixId;
    public @SerializedName("intro") String intro;
    /**
     * Declared as ArrayList, so Gson creates that type directly; like imgArray, it is left out of
     * the parcel layout.
     */
    public @SerializedName("about_list") ArrayList<Information> aboutList;
    public @SerializedName("h5url") String h5url;
    public @SerializedName("thumbnail") String thumbnail;


    /**
     * Reads ints and strings in the exact sequence writeToParcel writes them; inserting a field in
     * one method but not the other shifts every later value.
     */
    protected InformationDetails(Parcel in) {
        informationId = in.readInt();
        informationTitle = in.readString();
        reporter = in.readString();
        editor = in.readString();
        className = in.readString();
        starCount = in.readInt();
        commentCount = in.readInt();
        scanNum = in.readInt();
        createTime = in.readString();
        stateTime = in.readString();
        time = in.readString();
        location = in.readString();
        starId = in.readInt();
        isReprint = in.readInt();
        isOriginal = in.readInt();
        originalIntro = in.readString();
        originalUrl = in.readString();
        thumbsUpNum = in.readInt();
        likeId = in.readInt();
        defaultForwardNum = in.readInt();
        defaultScanNum = in.readInt();
        defaultThumbsupNum = in.readInt();
        matrixName = in.readString();
        matrixLogo = in.readString();
        matrixId = in.readInt();
        intro = in.readString();
        h5url = in.readString();
        thumbnail = in.readString();

    }

    /**
     * flags is not needed here because every written value is a primitive or a string.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(informationId);
        dest.writeString(informationTitle);
        dest.writeString(reporter);
        dest.writeString(editor);
        dest.writeString(className);
        dest.writeInt(starCount);
        dest.writeInt(commentCount);
        dest.writeInt(scanNum);
        dest.writeString(createTime);
        dest.writeString(stateTime);
        dest.writeString(time);
        dest.writeString(location);
        dest.writeInt(starId);
        dest.writeInt(isReprint);
        dest.writeInt(isOriginal);
        dest.writeString(originalIntro);
        dest.writeString(originalUrl);
        dest.writeInt(thumbsUpNum);
        dest.writeInt(likeId);
        dest.writeInt(defaultForwardNum);
        dest.writeInt(defaultScanNum);
        dest.writeInt(defaultThumbsupNum);
        dest.writeString(matrixName);
        dest.writeString(matrixLogo);
        dest.writeInt(matrixId);
        dest.writeString(intro);
        dest.writeString(h5url);
        dest.writeString(thumbnail);
    }

    /**
     * Returns 0 since no field carries a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds this class from a Parcel through this public static CREATOR; newArray only
     * allocates an array of nulls of the requested size.
     */
    public static final Creator<InformationDetails> CREATOR = new Creator<InformationDetails>() {
        @Override
        public InformationDetails createFromParcel(Parcel in) {
            return new InformationDetails(in);
        }

        @Override
        public InformationDetails[] newArray(int size) {
            return new InformationDetails[size];
        }
    };
}
