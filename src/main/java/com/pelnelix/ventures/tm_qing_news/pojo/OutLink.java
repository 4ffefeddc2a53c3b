/*
 * A link record: the information_id it belongs to, an app_id string and a url.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class OutLink {
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("app_id")
    public String appId;
    @SerializedName("url")
    public String url;
}
