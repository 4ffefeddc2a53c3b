/*
 * The BaseResult envelope plus a data object holding a page count and a list of Information items
 * read from the list key.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AreaPlate extends BaseResult {
    @SerializedName("data")
    public Data data;

    public static class Data {
        @SerializedName("totalPage")
        public int totalPage;
        @SerializedName("list")
        public List<Information> informations;
    }
}
