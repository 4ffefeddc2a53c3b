package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One entry of a live's picture news: newsType 1 picture, 2 or 3 video (url).
 */
public class PicLive {
    public String compere;
    public String content;
    public String img;
    public String url;
    public String time;
    @SerializedName("news_type") public int newsType;

    /** A page of entries. */
    public static class Page {
        public List<PicLive> list;
    }
}
