package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to starring a live: the star, or none when the star was taken back.
 */
public class StarLiveRes extends BaseResult {
    public Star star;

    public static class Star {
        @SerializedName("star_id") public int starId;
    }
}
