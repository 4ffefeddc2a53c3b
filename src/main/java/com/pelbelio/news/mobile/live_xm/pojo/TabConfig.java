package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * One tab of a live's page: its function (comment, news, feature, introduction), its name and
 * whether it shows (1).
 */
public class TabConfig {
    @SerializedName("fuc_key") public String fucKey;
    public String name;
    @SerializedName("is_show") public int isShow;
}
