/*
 * Parcelable link share. The base class writes and reads its own fields first, then this class
 * appends its four strings, so the base fields always come before these in the parcel.
 */
package com.pelnelix.ventures.share.bean;

import android.os.Parcel;

/**
 * 链接分享：标题、描述、链接和缩略图
 */
public class TMLinkShare extends TMBaseShare {

    private String title;
    private String description;
    private String url;
    private String thumb;

    public TMLinkShare() {
    }

    /**
     * The reads must match writeToParcel exactly: super first, then title, description, url and
     * thumb. Changing either order without the other shifts every value.
     */
    protected TMLinkShare(Parcel in) {
        super(in);
        title = in.readString();
        description = in.readString();
        url = in.readString();
        thumb = in.readString();
    }

    /**
     * Android looks up this static CREATOR by name to rebuild the object from a Parcel. A subclass
     * needs its own CREATOR so that the right type comes back.
     */
    public static final Creator<TMLinkShare> CREATOR = new Creator<TMLinkShare>() {
        @Override
        public TMLinkShare createFromParcel(Parcel in) {
            return new TMLinkShare(in);
        }

        @Override
        public TMLinkShare[] newArray(int size) {
            return new TMLinkShare[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeString(thumb);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }
}
