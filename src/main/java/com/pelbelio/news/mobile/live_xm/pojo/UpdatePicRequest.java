package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Changes or removes (content null) an entry of a picture-and-text live.
 */
public class UpdatePicRequest {
    @SerializedName("live_id") public int liveId;
    @SerializedName("imgtxt_id") public int imgtxtId;
    public List<GraphicInfo.ContentBean> content;
}
