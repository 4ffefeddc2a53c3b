/*
 * Holds one stream entry of a live module together with a nested Stream that carries push and pull
 * addresses, all mapped by Gson from JSON and copyable through a Parcel. LiveModuleInfo rebuilds
 * lists of these through CREATOR. Each LiveStream in turn writes its Stream with writeParcelable,
 * which records the class name so readParcelable can find Stream.CREATOR with the given class
 * loader. Both classes keep one rule: the Parcel constructor reads exactly the sequence
 * writeToParcel writes.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class LiveStream implements Parcelable {

  public  @SerializedName("id") int id;
  public  @SerializedName("live_id") int live_id;
  public  @SerializedName("stream_id") int stream_id;
  public  @SerializedName("name") String name;
  public  @SerializedName("playback_url") String playback_url;
  public  @SerializedName("create_time") String create_time;
  public @SerializedName("update_time") String update_time;

  /**
   * May be null; writeParcelable then records a null marker and readParcelable returns null.
   */
  public  @SerializedName("stream") Stream stream;

  /**
   * Reads the seven simple fields first and the nested Stream last, the same order writeToParcel
   * uses.
   */
  protected LiveStream(Parcel in) {
    id = in.readInt();
    live_id = in.readInt();
    stream_id = in.readInt();
    name = in.readString();
    playback_url = in.readString();
    create_time = in.readString();
    update_time = in.readString();
    stream = in.readParcelable(Stream.class.getClassLoader());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(id);
    dest.writeInt(live_id);
    dest.writeInt(stream_id);
    dest.writeString(name);
    dest.writeString(playback_url);
    dest.writeString(create_time);
    dest.writeString(update_time);
    dest.writeParcelable(stream, flags);
  }

  public static final Creator<LiveStream> CREATOR = new Creator<LiveStream>() {
    @Override
    public LiveStream createFromParcel(Parcel in) {
      return new LiveStream(in);
    }

    @Override
    public LiveStream[] newArray(int size) {
      return new LiveStream[size];
    }
  };

  /**
   * Being static, it needs no enclosing LiveStream instance, so Gson and the Parcel can create it
   * on its own. It holds the stream's addresses, key, status values and timestamps, and follows
   * the same Parcel contract with its own CREATOR.
   */
  public static class Stream implements  Parcelable{
    public  @SerializedName("id") int id;
    public  @SerializedName("tenant_id") int tenant_id;
    public  @SerializedName("matrixid") int matrixid;
    public  @SerializedName("user_id") int user_id;
    public  @SerializedName("user_name") String user_name;
    public  @SerializedName("type") int type;
    public  @SerializedName("title") String title;
    public  @SerializedName("stream_key") String stream_key;
    public  @SerializedName("stream_type") int stream_type;
    /**
     * Gson fills this only from the key "sever"; changing the SerializedName value changes which
     * JSON key is read.
     */
    public @SerializedName("sever") String sever;
    public  @SerializedName("push_url") String push_url;
    public @SerializedName("pull_hls") String pull_hls;
    public @SerializedName("pull_rtmp") String pull_rtmp;
    public  @SerializedName("pull_hdl") String pull_hdl;
    public  @SerializedName("other_urls") String other_urls;
    public @SerializedName("status") int status;
    public @SerializedName("tally_state") int tally_state;
    public @SerializedName("resolution") String resolution;
    public @SerializedName("aspect") String aspect;
    public @SerializedName("create_time") String create_time;
    public @SerializedName("update_time")  String update_time;
    public @SerializedName("delete_time")  String delete_time;

    /**
     * Ints and strings follow a fixed order here. Because a Parcel stores values without names,
     * reading pull_rtmp before pull_hls, for example, would swap the two addresses without any
     * error.
     */
    protected Stream(Parcel in) {
      id = in.readInt();
      tenant_id = in.readInt();
      matrixid = in.readInt();
      user_id = in.readInt();
      user_name = in.readString();
      type = in.readInt();
      title = in.readString();
      stream_key = in.readString();
      stream_type = in.readInt();
      sever = in.readString();
      push_url = in.readString();
      pull_hls = in.readString();
      pull_rtmp = in.readString();
      pull_hdl = in.readString();
      other_urls = in.readString();
      status = in.readInt();
      tally_state = in.readInt();
      resolution = in.readString();
      aspect = in.readString();
      create_time = in.readString();
      update_time = in.readString();
      delete_time = in.readString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    /**
     * Mirrors the constructor field by field; flags is not needed because nothing nested is
     * written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeInt(id);
      dest.writeInt(tenant_id);
      dest.writeInt(matrixid);
      dest.writeInt(user_id);
      dest.writeString(user_name);
      dest.writeInt(type);
      dest.writeString(title);
      dest.writeString(stream_key);
      dest.writeInt(stream_type);
      dest.writeString(sever);
      dest.writeString(push_url);
      dest.writeString(pull_hls);
      dest.writeString(pull_rtmp);
      dest.writeString(pull_hdl);
      dest.writeString(other_urls);
      dest.writeInt(status);
      dest.writeInt(tally_state);
      dest.writeString(resolution);
      dest.writeString(aspect);
      dest.writeString(create_time);
      dest.writeString(update_time);
      dest.writeString(delete_time);
    }

    public static final Creator<Stream> CREATOR = new Creator<Stream>() {
      @Override
      public Stream createFromParcel(Parcel in) {
        return new Stream(in);
      }

      @Override
      public Stream[] newArray(int size) {
        return new Stream[size];
      }
    };
  }
}
