package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * What the live's H5 page hands the app (share, play): its id, title, intro, picture and link.
 */
public class LiveH5Info {
    @SerializedName("news_id") public int newsId;
    public String title;
    public String intro;
    public String pic;
    public String url;
}
