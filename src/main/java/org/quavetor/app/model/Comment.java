/*
 * Parcelable so a comment or reply can pass through a Parcel together with its like state. The
 * parcel constructor reads fields in exactly the order writeToParcel writes them, so both sides
 * must change together.
 */
package org.quavetor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报料的评论或回复（parent_id 为所回复评论的 id）
 */
public class Comment implements Parcelable {
    public String comment_id;
    public String news_id;
    public String uid;
    public String photo;
    public String nickname;
    public String content;
    public String to_uid;
    public String to_nickname;
    public String parent_id;
    public String created_at;
    /**
     * Starts at 0 but is boxed, so null can still be assigned; writeValue and readValue carry that
     * null across the parcel.
     */
    public Integer reply_count = 0;
    public int praise_num;
    /** 1: 当前用户已赞 */
    public int praise_status;
    public boolean expended;

    public Comment() {
    }

    /**
     * Only praise_status 1 counts as liked; 0 or any other value gives false.
     */
    public boolean liked() {
        return praise_status == 1;
    }

    protected Comment(Parcel in) {
        comment_id = in.readString();
        news_id = in.readString();
        uid = in.readString();
        photo = in.readString();
        nickname = in.readString();
        content = in.readString();
        to_uid = in.readString();
        to_nickname = in.readString();
        parent_id = in.readString();
        created_at = in.readString();
        // readValue returns an Object, and the cast keeps a null count as null.
        reply_count = (Integer) in.readValue(Integer.class.getClassLoader());
        praise_num = in.readInt();
        praise_status = in.readInt();
        // The boolean travels as an int: true is written as 1, and any value other than 1 reads
        // back as false.
        expended = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(comment_id);
        dest.writeString(news_id);
        dest.writeString(uid);
        dest.writeString(photo);
        dest.writeString(nickname);
        dest.writeString(content);
        dest.writeString(to_uid);
        dest.writeString(to_nickname);
        dest.writeString(parent_id);
        dest.writeString(created_at);
        dest.writeValue(reply_count);
        dest.writeInt(praise_num);
        dest.writeInt(praise_status);
        // Written as 1 or 0 to match the int read in the parcel constructor.
        dest.writeInt(expended ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Comment> CREATOR = new Creator<Comment>() {
        @Override
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        @Override
        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };
}
