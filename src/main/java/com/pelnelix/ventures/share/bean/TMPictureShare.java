/*
 * Parcelable picture share. After the base class's fields, one string goes into the parcel and is
 * read back from the same position.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;

/**
 * 图片分享：图片的本地路径或地址
 */
public class TMPictureShare extends TMBaseShare {

    private String content;

    public TMPictureShare() {
    }

    protected TMPictureShare(Parcel in) {
        super(in);
        content = in.readString();
    }

    /**
     * Without this CREATOR, unparceling would not yield a TMPictureShare. A null content passes
     * through writeString and readString unchanged.
     */
    public static final Creator<TMPictureShare> CREATOR = new Creator<TMPictureShare>() {
        @Override
        public TMPictureShare createFromParcel(Parcel in) {
            return new TMPictureShare(in);
        }

        @Override
        public TMPictureShare[] newArray(int size) {
            return new TMPictureShare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(content);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
