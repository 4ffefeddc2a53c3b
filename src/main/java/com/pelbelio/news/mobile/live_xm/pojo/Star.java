package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * What a collection or footprint stores to reopen the video or the live.
 */
public class Star {
    @SerializedName("video_id")
    public int videoId;
    @SerializedName("live_id")
    public int liveId;
}
