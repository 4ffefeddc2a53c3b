/*
 * A total count and one list of HotComment read from data.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotCommentPage {
    @SerializedName("total")
    public int total;
    @SerializedName("data")
    public List<HotComment> data;
}
