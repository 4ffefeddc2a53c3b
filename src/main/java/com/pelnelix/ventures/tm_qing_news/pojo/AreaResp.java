/*
 * An area record: an int id, plus code, pids and name kept as the strings sent.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class AreaResp {
    @SerializedName("id")
    public int id;
    @SerializedName("code")
    public String code;
    @SerializedName("pids")
    public String pids;
    @SerializedName("name")
    public String name;
}
