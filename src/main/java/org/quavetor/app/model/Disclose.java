/*
 * Parcelable so a whole disclosure, including its attachment list, can pass through a Parcel.
 * liked, disliked and collected turn the status fields into booleans. The parcel constructor must
 * read fields in exactly the order writeToParcel writes them, since any mismatch shifts every
 * later field.
 */
package org.quavetor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 报料：发布人、内容、附件（图片或视频）、专栏与分类、处理状态、阅读/评论/赞/踩/收藏
 */
public class Disclose implements Parcelable {
    /**
     * Values for type: 1 means images, 2 means video.
     */
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    public String news_id;
    public String uid;
    public String photo;
    public String nickname;
    public String burst_content;
    public Integer category_id;
    public String categoryName;
    public Integer type;
    public String address;
    /**
     * May be null; the parcel code keeps a null list distinct from an empty one.
     */
    public List<Attchment> attchment;
    public String cover_map;
    public int anonymous;
    public String special_column_id;
    public String special_column_title;
    public String share_url;
    public String created_at;
    public String statusText;
    public int handel_status;
    public String handel_options;
    public int view_count;
    public int commentCount;
    public int agree;
    public int oppose;
    /** 1: 已表态；fabulousStatusType 1 赞, 2 踩 */
    public Integer fabulousStatus;
    public Integer fabulousStatusType;
    public int collectionStatus;
    public int shelf;
    public int status;
    public String notice;

    public Disclose() {
    }

    public boolean liked() {
        // Both fields are boxed and may be null, so each is checked before unboxing. For example,
        // status 1 with type 1 gives true, status 1 with type 2 gives false, and a null status
        // gives false.
        return fabulousStatus != null && fabulousStatus == 1 && fabulousStatusType != null && fabulousStatusType == 1;
    }

    public boolean disliked() {
        // Same checks as liked but for type 2, so liked and disliked are never both true.
        return fabulousStatus != null && fabulousStatus == 1 && fabulousStatusType != null && fabulousStatusType == 2;
    }

    public boolean collected() {
        // Only 1 counts as collected; 0 or any other value gives false.
        return collectionStatus == 1;
    }

    public int getCollectionStatus() {
        return collectionStatus;
    }

    /**
     * Stores the raw value that collected reads, so setting 1 marks the disclosure as collected.
     */
    public void setCollectionStatus(int collectionStatus) {
        this.collectionStatus = collectionStatus;
    }

    /**
     * Field order here mirrors writeToParcel one for one, including the presence flag before the
     * attachment list.
     */
    protected Disclose(Parcel in) {
        news_id = in.readString();
        uid = in.readString();
        photo = in.readString();
        nickname = in.readString();
        burst_content = in.readString();
        // Boxed fields go through readValue, which gives back null wherever writeValue wrote null.
        category_id = (Integer) in.readValue(Integer.class.getClassLoader());
        categoryName = in.readString();
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        address = in.readString();
        // Reads the flag that writeToParcel writes first: 1 means a list follows, and 0 leaves
        // attchment null rather than empty.
        if (in.readInt() == 1) {
            attchment = new ArrayList<>();
            // Attchment.CREATOR rebuilds each element in the order the elements were written.
            in.readTypedList(attchment, Attchment.CREATOR);
        }
        cover_map = in.readString();
        anonymous = in.readInt();
        special_column_id = in.readString();
        special_column_title = in.readString();
        share_url = in.readString();
        created_at = in.readString();
        statusText = in.readString();
        handel_status = in.readInt();
        handel_options = in.readString();
        view_count = in.readInt();
        commentCount = in.readInt();
        agree = in.readInt();
        oppose = in.readInt();
        fabulousStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        fabulousStatusType = (Integer) in.readValue(Integer.class.getClassLoader());
        collectionStatus = in.readInt();
        shelf = in.readInt();
        status = in.readInt();
        notice = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(news_id);
        dest.writeString(uid);
        dest.writeString(photo);
        dest.writeString(nickname);
        dest.writeString(burst_content);
        dest.writeValue(category_id);
        dest.writeString(categoryName);
        dest.writeValue(type);
        dest.writeString(address);
        // The flag comes before the list so the reader knows whether a list follows; a null list
        // writes only 0.
        dest.writeInt(attchment == null ? 0 : 1);
        if (attchment != null) {
            // An empty list still writes flag 1 and reads back as an empty list, not null.
            dest.writeTypedList(attchment);
        }
        dest.writeString(cover_map);
        dest.writeInt(anonymous);
        dest.writeString(special_column_id);
        dest.writeString(special_column_title);
        dest.writeString(share_url);
        dest.writeString(created_at);
        dest.writeString(statusText);
        dest.writeInt(handel_status);
        dest.writeString(handel_options);
        dest.writeInt(view_count);
        dest.writeInt(commentCount);
        dest.writeInt(agree);
        dest.writeInt(oppose);
        // writeValue is used because both fields may be null, which writeInt could not carry.
        dest.writeValue(fabulousStatus);
        dest.writeValue(fabulousStatusType);
        dest.writeInt(collectionStatus);
        dest.writeInt(shelf);
        dest.writeInt(status);
        dest.writeString(notice);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Disclose> CREATOR = new Creator<Disclose>() {
        @Override
        public Disclose createFromParcel(Parcel in) {
            return new Disclose(in);
        }

        @Override
        public Disclose[] newArray(int size) {
            return new Disclose[size];
        }
    };
}
