package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The publish menu of a matrix account: who the member is and what they may publish.
 */
public class MenuResp {
    @SerializedName("identity")
    public int identity;
    @SerializedName("effect")
    public int effect;
    @SerializedName("matrix_id")
    public int matrix_id;
    @SerializedName("menu")
    public List<MenuData> menuDataList;

    public static class MenuData {
        @SerializedName("type")
        public int type;
        @SerializedName("title")
        public String title;

        public MenuData(int type, String title) {
            this.type = type;
            this.title = title;
        }
    }
}
