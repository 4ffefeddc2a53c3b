/*
 * Holds one feed entry as Gson maps it from JSON, with fields for comment, banner, advert and
 * module data, and nests AdvertisResp, LiveModuleInfo and VideoInfo objects. The Parcel
 * constructor reads the same sequence that writeToParcel writes, including the nested list and
 * parcelables, so field order must be changed in both together. Only the fields written there
 * cross a Parcel; themeColor, isRead and informationExtend come back at their defaults after a
 * round trip.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Information implements Parcelable {
  public @SerializedName("head_pic") String headPic;
  public @SerializedName("member_nickname") String memberNickname;
  public @SerializedName("comment_content") String commentContent;
  public @SerializedName("thumbs_up_num_front") int thumbsUpNumFront;
  public @SerializedName("top") int top;
  public @SerializedName("create_user") String createUser;
  public @SerializedName("define_num") String defineNum;
  public @SerializedName("state_time") String stateTime;
  public @SerializedName("scan_num_front") int scanNumFront;
  public @SerializedName("used_id") int used_id;
  public @SerializedName("information_id") int informationId;
  public @SerializedName("information_title") String informationTitle;
  public @SerializedName("information_img") String informationImg;
  public @SerializedName("thumbnail") String thumbnail;
  public @SerializedName("key_words") String keyWords;
  public @SerializedName("tag") String tagWords;
  public @SerializedName("intro") String intro;
  public @SerializedName("url") String url;
  public @SerializedName("content") String content;
  public @SerializedName("resource") String resource;
  public @SerializedName("banner_used_id") int bannerUsedId;
  public @SerializedName("type") int type;
  public @SerializedName("banner_module_name") String bannerModuleName;
  public @SerializedName("banner_used_type") int bannerUsedType;
  public @SerializedName("module_name") String moduleName;
  public @SerializedName("banner_used_title") String bannerusedTitle;
  public @SerializedName("time") String time;
  public @SerializedName("h5url") String h5url;
  public @SerializedName("style") String style;
  public @SerializedName("is_adv") int isAdv;
  public @SerializedName("title") String title;
  public @SerializedName("class_name") String className;
  /**
   * Gson fills this from the "data" array. In a parcel it is stored as a typed list restored
   * through AdvertisResp.CREATOR, and a null list is written as a marker so it comes back as null
   * rather than empty.
   */
  public @SerializedName("data") List<AdvertisResp> advertisResps;
  public @SerializedName("module_info") LiveModuleInfo moduleInfo;
  public @SerializedName("video_info") VideoInfo videoInfo;

  @SerializedName("theme_color")
  public String themeColor;
  /**
   * Expose with both flags false keeps Gson away from this field only when the Gson instance is
   * built with excludeFieldsWithoutExposeAnnotation; otherwise the annotation has no effect and
   * the field is handled like any other.
   */
  @Expose(serialize = false,deserialize = false)
  public boolean isRead;

  /**
   * Without SerializedName, Gson uses the field name as the JSON key; this object is also not
   * written to the parcel.
   */
  public InformationExtend informationExtend;

  public  @SerializedName("module_type") String moduleType;

  /**
   * Lets an entry be created empty; every field starts as null, zero or false.
   */
  public  Information(){
  }

  /**
   * Restores fields in the exact order writeToParcel writes them. The nested moduleInfo and
   * videoInfo are read with their own class loaders so the Parcel can find their CREATORs, and
   * each comes back null if it was null when written.
   */
  protected Information(Parcel in) {
    headPic = in.readString();
    memberNickname = in.readString();
    commentContent = in.readString();
    thumbsUpNumFront = in.readInt();
    top = in.readInt();
    createUser = in.readString();
    defineNum = in.readString();
    stateTime = in.readString();
    scanNumFront = in.readInt();
    used_id = in.readInt();
    informationId = in.readInt();
    informationTitle = in.readString();
    informationImg = in.readString();
    thumbnail = in.readString();
    keyWords = in.readString();
    tagWords = in.readString();
    intro = in.readString();
    url = in.readString();
    content = in.readString();
    resource = in.readString();
    bannerUsedId = in.readInt();
    type = in.readInt();
    bannerModuleName = in.readString();
    bannerUsedType = in.readInt();
    moduleName = in.readString();
    bannerusedTitle = in.readString();
    time = in.readString();
    h5url = in.readString();
    style = in.readString();
    isAdv = in.readInt();
    title = in.readString();
    className = in.readString();
    advertisResps = in.createTypedArrayList(AdvertisResp.CREATOR);
    moduleInfo = in.readParcelable(LiveModuleInfo.class.getClassLoader());
    videoInfo = in.readParcelable(VideoInfo.class.getClassLoader());
    moduleType = in.readString();
  }

  /**
   * Writes the scalars first, then the advert list, the two nested parcelables and finally
   * moduleType; flags is passed on so the nested objects see the same write context.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(headPic);
    dest.writeString(memberNickname);
    dest.writeString(commentContent);
    dest.writeInt(thumbsUpNumFront);
    dest.writeInt(top);
    dest.writeString(createUser);
    dest.writeString(defineNum);
    dest.writeString(stateTime);
    dest.writeInt(scanNumFront);
    dest.writeInt(used_id);
    dest.writeInt(informationId);
    dest.writeString(informationTitle);
    dest.writeString(informationImg);
    dest.writeString(thumbnail);
    dest.writeString(keyWords);
    dest.writeString(tagWords);
    dest.writeString(intro);
    dest.writeString(url);
    dest.writeString(content);
    dest.writeString(resource);
    dest.writeInt(bannerUsedId);
    dest.writeInt(type);
    dest.writeString(bannerModuleName);
    dest.writeInt(bannerUsedType);
    dest.writeString(moduleName);
    dest.writeString(bannerusedTitle);
    dest.writeString(time);
    dest.writeString(h5url);
    dest.writeString(style);
    dest.writeInt(isAdv);
    dest.writeString(title);
    dest.writeString(className);
    dest.writeTypedList(advertisResps);
    dest.writeParcelable(moduleInfo, flags);
    dest.writeParcelable(videoInfo, flags);
    dest.writeString(moduleType);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  public static final Creator<Information> CREATOR = new Creator<Information>() {
    @Override
    public Information createFromParcel(Parcel in) {
      return new Information(in);
    }

    @Override
    public Information[] newArray(int size) {
      return new Information[size];
    }
  };
}
