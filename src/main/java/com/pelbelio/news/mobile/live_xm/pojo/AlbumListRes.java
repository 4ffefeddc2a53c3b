package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;
import com.pelbelio.news.mobile.base.rep.BaseRep;

import java.util.List;

/**
 * An audio album's items, a page at a time (data.data, data.total).
 */
public class AlbumListRes extends BaseResult {
    @SerializedName("data")
    public BaseRep<List<VideoItem>> baseRep;
}
