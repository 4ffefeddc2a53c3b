/*
 * Gson model of the page info that updateJsInfo receives; int fields act as flags or ids, with 0
 * meaning off or absent.
 */
package com.pelnelix.ventures.tm_qing_news.web;

import com.google.gson.annotations.SerializedName;

public class JSInfo {
    @SerializedName("url")
    public String url;
    @SerializedName("information_id")
    public int informationId;
    @SerializedName("is_reprint")
    public int isReprint;
    @SerializedName("star_id")
    public int starId;
    @SerializedName("type")
    public int type;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("is_show_share")
    public int isShowShare;
    @SerializedName("is_show_star")
    public int isShowStar;
    @SerializedName("share_pic")
    public String share_pic;//分享图片

    /**
     * Copies every field except url, so the target keeps its own url; a null argument throws
     * NullPointerException.
     */
    public void update(JSInfo jsInfo) {
        this.isReprint = jsInfo.isReprint;
        this.informationId = jsInfo.informationId;
        this.starId = jsInfo.starId;
        this.type = jsInfo.type;
        this.title = jsInfo.title;
        this.description = jsInfo.description;
        this.isShowShare = jsInfo.isShowShare;
        this.isShowStar = jsInfo.isShowStar;
        this.share_pic = jsInfo.share_pic;
    }
}
