/*
 * Holds one ad configuration from JSON: name, count, style, ad type and a list of VideoAdResp
 * entries. It is passed between components as a Parcelable.
 */
package com.pelbelio.news.mobile.live_xm.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AdVideoDetails implements Parcelable {

    /**
     * name : 配置名称
     * define_num : 定义数量
     * adv_type : 广告类型
     * data : 广告列表
     */

    @SerializedName("name")
    public String name;
    @SerializedName("define_num")
    public String defineNum;
    @SerializedName("style")
    public String  style;
    @SerializedName("adv_type")
    public String advType;
    @SerializedName("data")
    public List<VideoAdResp> adRespList;

    /**
     * Reads name, style, defineNum, the list, then advType. That is the order writeToParcel writes
     * them, not the order the fields are declared in, so any change must be made in both places.
     */
    protected AdVideoDetails(Parcel in) {
        name = in.readString();
        style =  in.readString();
        defineNum = in.readString();
        // A null list is written as a -1 length marker and comes back here as null, not as an
        // empty list.
        adRespList = in.createTypedArrayList(VideoAdResp.CREATOR);
        advType = in.readString();
    }

    public static final Creator<AdVideoDetails> CREATOR = new Creator<AdVideoDetails>() {
        @Override
        public AdVideoDetails createFromParcel(Parcel in) {
            return new AdVideoDetails(in);
        }

        @Override
        public AdVideoDetails[] newArray(int size) {
            return new AdVideoDetails[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(style);
        dest.writeString(defineNum);
        dest.writeTypedList(adRespList);
        dest.writeString(advType);
    }


}
