package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * A video's (or an audio's) details.
 */
public class VideoDetailRes extends BaseResult {
    @SerializedName("data")
    public VideoItem videoItem;
}
