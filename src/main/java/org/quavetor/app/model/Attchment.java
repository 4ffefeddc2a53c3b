/*
 * Parcelable so an attachment can pass through a Parcel, including inside Disclose's attachment
 * list.
 */
package org.quavetor.app.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 报料附件：id、类型（1 图片, 2 视频）、地址与缩略图，完整地址（fullPath）
 */
public class Attchment implements Parcelable {
    public String id;
    public Integer type;
    public String url;
    public String thumb;
    public String fullPath;

    public Attchment() {
    }

    public Attchment(String id, Integer type, String url) {
        this.id = id;
        this.type = type;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; changing one side alone shifts
     * every later field.
     */
    protected Attchment(Parcel in) {
        id = in.readString();
        // type is a boxed Integer, so it goes through readValue and writeValue, which carry a null
        // across the parcel.
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        url = in.readString();
        thumb = in.readString();
        fullPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(type);
        dest.writeString(url);
        dest.writeString(thumb);
        dest.writeString(fullPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this static field to rebuild instances, and Disclose passes it to
     * readTypedList for its list.
     */
    public static final Creator<Attchment> CREATOR = new Creator<Attchment>() {
        @Override
        public Attchment createFromParcel(Parcel in) {
            return new Attchment(in);
        }

        @Override
        public Attchment[] newArray(int size) {
            return new Attchment[size];
        }
    };
}
