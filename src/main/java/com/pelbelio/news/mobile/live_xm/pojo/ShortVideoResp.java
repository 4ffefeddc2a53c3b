package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a matrix's short videos.
 */
public class ShortVideoResp extends BaseResult {
    @SerializedName("data")
    public List<VideoItem> videoItemList;
}
