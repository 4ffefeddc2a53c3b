/*
 * Gson fills the private fields from snake_case keys through SerializedName. The getters are the
 * only way to read them, and nothing here changes them after parsing.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * An item of the recommendation service: 1 an article, 2 a video.
 */
public class RecommendInfo {
    @SerializedName("item_id")
    private int itemId;
    @SerializedName("item_type")
    private int itemType;
    @SerializedName("title")
    private String title;
    @SerializedName("url")
    private String url;
    @SerializedName("cover_url")
    private String coverUrl;
    @SerializedName("resource")
    private String resource;
    /**
     * A long, so values above the int limit of 2147483647 fit without overflow.
     */
    @SerializedName("publish_time")
    private long publishTime;

    /**
     * Primitive fields read 0 when their key is missing, so an itemType of 0 means the reply gave
     * no type.
     */
    public int getItemId() {
        return itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public String getResource() {
        return resource;
    }

    public long getPublishTime() {
        return publishTime;
    }
}
