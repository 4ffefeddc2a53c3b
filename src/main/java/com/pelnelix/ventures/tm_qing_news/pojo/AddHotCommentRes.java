/*
 * Gson reads the reply's comment_id into commentId, which stays 0 when absent.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class AddHotCommentRes {
    @SerializedName("comment_id")
    public int commentId;
}
