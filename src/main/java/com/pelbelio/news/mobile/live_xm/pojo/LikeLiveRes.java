package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to liking a live: the like, or none when the like was taken back.
 */
public class LikeLiveRes extends BaseResult {
    public Like like;

    public static class Like {
        @SerializedName("like_id") public int likeId;
    }
}
