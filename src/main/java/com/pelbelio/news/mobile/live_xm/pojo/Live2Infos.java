package com.pelbelio.news.mobile.live_xm.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One section of a SaaS live channel: its template (name, style, page size, top picture) and
 * its lives.
 */
public class Live2Infos {
    public Template template;
    public List<Live2Details> details;

    public static class Template {
        public int id;
        public String name;
        @SerializedName("show_top") public int showTop;
        @SerializedName("top_img") public String topImg;
        @SerializedName("back_color") public String backColor;
        @SerializedName("template_conf") public VideoPlateResult.TemplateConf templateConf;
    }
}
