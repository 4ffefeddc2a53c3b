/*
 * Plain data holder for a track's five string fields that can be flattened into a Parcel and
 * rebuilt from one. The Parcel constructor and writeToParcel together define the wire format, so
 * they must list the fields in the same order.
 */
package com.ixnevex.fc.musicplayer.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of the player's list. Parcelable, since lists of it cross the IMusicPlayerBridge
 * binder between BaseMusicPlayer and MusicPlayService.
 */
public class Music implements Parcelable {

    private String musicId;
    private String title;
    private String summary;
    private String url;
    private String thumbnail;

    public Music() {
    }

    /**
     * Reads in exactly the order writeToParcel writes: musicId, title, summary, url, thumbnail.
     * Moving one read would shift every later value into the wrong field without any error.
     */
    protected Music(Parcel in) {
        musicId = in.readString();
        title = in.readString();
        summary = in.readString();
        url = in.readString();
        thumbnail = in.readString();
    }

    /**
     * The Parcelable framework finds this static CREATOR by name when unparceling; newArray only
     * sizes the array.
     */
    public static final Creator<Music> CREATOR = new Creator<Music>() {
        @Override
        public Music createFromParcel(Parcel in) {
            return new Music(in);
        }

        @Override
        public Music[] newArray(int size) {
            return new Music[size];
        }
    };

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(musicId);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeString(url);
        dest.writeString(thumbnail);
    }
}
