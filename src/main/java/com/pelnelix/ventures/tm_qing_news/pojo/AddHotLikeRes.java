/*
 * Gson reads the reply's like_id into likeId, which stays 0 when absent.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class AddHotLikeRes {
    @SerializedName("like_id")
    public int likeId;
}
