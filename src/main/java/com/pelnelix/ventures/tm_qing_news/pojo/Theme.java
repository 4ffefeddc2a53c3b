/*
 * Gson model of one page of a theme: the theme's details, the page count and that page's items.
 * info stays raw JSON and is not bound at parse time; Info holds the theme's name, image, key
 * words and description under their JSON names.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of a theme's items, with the theme itself in "info".
 */
public class Theme {
    @SerializedName("info")
    public JsonElement info;
    @SerializedName("totalPage")
    public int totalPage;
    @SerializedName("list")
    public List<Information> list;

    public static class Info {
        @SerializedName("theme_name")
        public String themeName;
        @SerializedName("theme_img")
        public String themeImg;
        @SerializedName("key_words")
        public String keyWords;
        @SerializedName("description")
        public String description;
    }
}
