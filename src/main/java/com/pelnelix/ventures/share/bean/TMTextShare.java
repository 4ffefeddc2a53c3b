/*
 * Text share that adds one string to the base parcel layout, written and read after the base
 * fields.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;

/**
 * 文字分享：分享的文字
 */
public class TMTextShare extends TMBaseShare {

    private String content;

    public TMTextShare() {
    }

    protected TMTextShare(Parcel in) {
        super(in);
        content = in.readString();
    }

    /**
     * Android finds this CREATOR by name to unparcel the subclass. newArray only creates an empty
     * array of this type.
     */
    public static final Creator<TMTextShare> CREATOR = new Creator<TMTextShare>() {
        @Override
        public TMTextShare createFromParcel(Parcel in) {
            return new TMTextShare(in);
        }

        @Override
        public TMTextShare[] newArray(int size) {
            return new TMTextShare[size];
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
