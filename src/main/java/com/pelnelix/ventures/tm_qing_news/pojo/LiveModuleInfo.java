/*
 * Describes one live module as Gson maps it from JSON, with a watermark setting and a list of
 * LiveStream entries, and can be copied through a Parcel inside Information. The parcel carries
 * the fields from id to liveStreams in a fixed order; source, sourceLogo and isPlaying are not
 * written, so a rebuilt copy has them null or false.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LiveModuleInfo implements Parcelable {

  public  @SerializedName("id") int id;
  public @SerializedName("tenant_id") int tenantId;
  public  @SerializedName("type") int type;
  public  @SerializedName("name") String name;
  public  @SerializedName("live_cover") String liveCover;
  public @SerializedName("minicode") String minicode;
  public  @SerializedName("start_time") String startTime;
  public  @SerializedName("end_time") String endTime;
  public  @SerializedName("view_count") int viewCount;
  public  @SerializedName("comment_count") int commentCount;
  public  @SerializedName("favour_count") int favourCount;
  public  @SerializedName("status") int status;
  public  @SerializedName("share_url") String share_url;
  public  @SerializedName("category_name") String categoryName;

  public  @SerializedName("watermark_config") Watermark watermark_config;
  public  @SerializedName("source") String source;
  public  @SerializedName("source_logo") String sourceLogo;
  public  @SerializedName("liveStream") List<LiveStream> liveStreams;

  /**
   * Has no SerializedName, so Gson maps it from a key named isPlaying if one is present; it is not
   * part of the parcel layout.
   */
  public boolean isPlaying;

  /**
   * Reads the watermark and the stream list last, matching writeToParcel; a watermark or list that
   * was null when written comes back as null here.
   */
  protected LiveModuleInfo(Parcel in) {
    id = in.readInt();
    tenantId = in.readInt();
    type = in.readInt();
    name = in.readString();
    liveCover = in.readString();
    minicode = in.readString();
    startTime = in.readString();
    endTime = in.readString();
    viewCount = in.readInt();
    commentCount = in.readInt();
    favourCount = in.readInt();
    status = in.readInt();
    share_url = in.readString();
    categoryName = in.readString();
    watermark_config = in.readParcelable(Watermark.class.getClassLoader());
    liveStreams = in.createTypedArrayList(LiveStream.CREATOR);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes liveStreams with writeTypedList, so each LiveStream is flattened without its class name
   * and later restored through LiveStream.CREATOR.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(tenantId);
    dest.writeInt(type);
    dest.writeString(name);
    dest.writeString(liveCover);
    dest.writeString(minicode);
    dest.writeString(startTime);
    dest.writeString(endTime);
    dest.writeInt(viewCount);
    dest.writeInt(commentCount);
    dest.writeInt(favourCount);
    dest.writeInt(status);
    dest.writeString(share_url);
    dest.writeString(categoryName);
    dest.writeParcelable(watermark_config, flags);
    dest.writeTypedList(liveStreams);
  }

  public static final Creator<LiveModuleInfo> CREATOR = new Creator<LiveModuleInfo>() {
    @Override
    public LiveModuleInfo createFromParcel(Parcel in) {
      return new LiveModuleInfo(in);
    }

    @Override
    public LiveModuleInfo[] newArray(int size) {
      return new LiveModuleInfo[size];
    }
  };
}
