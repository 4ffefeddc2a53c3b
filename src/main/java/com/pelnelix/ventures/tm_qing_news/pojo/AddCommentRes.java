package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class AddCommentRes extends BaseResult {
    @SerializedName("data")
    public int commentId;
}
