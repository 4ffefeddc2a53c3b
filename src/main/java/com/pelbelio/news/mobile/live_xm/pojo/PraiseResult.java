package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a star: the new star's id.
 */
public class PraiseResult extends BaseResult {
    public Data data;

    public static class Data {
        @SerializedName("star_id") public String starId;
    }
}
