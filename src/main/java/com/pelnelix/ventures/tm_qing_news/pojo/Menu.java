/*
 * A BaseResult envelope whose data object Gson reads into a MenuResp.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class Menu extends BaseResult {
    @SerializedName("data")
    public MenuResp menuResp;
}
