/*
 * One photo entry: img_path and intro, both kept as strings.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class PhotoItem {
    @SerializedName("img_path")
    public String imgPath;
    @SerializedName("intro")
    public String intro;
}
