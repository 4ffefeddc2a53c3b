package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;
import com.pelbelio.news.mobile.base.entity.Live;

import java.util.List;

/**
 * A live in the lists and on its page: liveStatus 0 not started, 1 on air, 2 over; showType 1
 * opens the native live room, any other value the H5 page (h5LiveUrl).
 */
public class LiveDetailsRes extends Live {
    @SerializedName("live_status") public int liveStatus;
    @SerializedName("start_time") public String startTime;
    @SerializedName("end_time") public String endTime;
    @SerializedName("h5_live_url") public String h5LiveUrl;
    @SerializedName("share_url") public String shareUrl;
    @SerializedName("preview_url") public String previewUrl;
    @SerializedName("show_type") public int showType;
    @SerializedName("plate_id") public long plateId;
    @SerializedName("platelive_id") public long plateliveId;
    @SerializedName("like_id") public int likeId;
    @SerializedName("start_id") public int startId;
    @SerializedName("open_subscribe") public int openSubscribe;
    @SerializedName("tab_configs") public List<TabConfig> tabConfigs;
    public int is_count_down;
    public int is_panorama;
    /** Milliseconds left before the start, counted down by the list. */
    public long countdown;
}
