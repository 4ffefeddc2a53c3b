/*
 * Gson reads class_id into a long id and show_name into showName.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class NewsTag {
    @SerializedName("class_id")
    public long id;
    @SerializedName("show_name")
    public String showName;
}
