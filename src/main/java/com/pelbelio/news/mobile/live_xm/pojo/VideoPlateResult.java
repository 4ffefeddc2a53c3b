package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A channel's first page (its sections, each with its first items) or one page of a section's
 * items.
 */
public class VideoPlateResult extends BaseResult {
    @SerializedName("plate_list")
    public List<VideoPlate> videoPlateList;
    @SerializedName("data")
    public Page page;

    /** A section of a channel: its title bar, its style and page size, its first items. */
    public static class VideoPlate {
        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        @SerializedName("icon")
        public String icon;
        @SerializedName("back_color")
        public String backColor;
        @SerializedName("show_title")
        public int showTitle;
        @SerializedName("show_line")
        public int showLine;
        @SerializedName("template_conf")
        public TemplateConf templateConf;
        @SerializedName("video_list")
        public List<VideoItem> videoItemList;
    }

    /** How a section shows its items ("list", "card", "small", "banner", ...) and how many a page. */
    public static class TemplateConf {
        public String style;
        public String limit;
    }

    /** One page of items and the number of pages. */
    public static class Page {
        public List<VideoItem> list;
        public int total;
        @SerializedName("totalPage")
        public int totalPage;
    }
}
