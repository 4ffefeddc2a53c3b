package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * What a collection stores to reopen the item.
 */
public class Star {
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("pic_type")
    public int picType;
    @SerializedName("h5url")
    public String h5url;
    @SerializedName("ext_url")
    public int extUrl;
}
