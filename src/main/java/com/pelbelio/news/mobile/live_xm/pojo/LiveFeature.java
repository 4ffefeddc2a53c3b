package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A live shown on another live's "feature" tab.
 */
public class LiveFeature {
    @SerializedName("live_id") public int liveId;
    public String title;
    public List<Attchment> attchment;

    public static class Attchment {
        @SerializedName("pic_url") public String picUrl;
    }
}
