package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A page of a picture-and-text live's entries.
 */
public class GraphicResp {
    @SerializedName("list")
    public List<GraphicInfo> graphicInfos;
}
