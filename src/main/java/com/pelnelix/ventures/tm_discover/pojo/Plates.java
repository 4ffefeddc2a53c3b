/*
 * Gson model of the discover index response: a status code and message, then a list of plates,
 * each with a template name, style, flags and its services. @SerializedName maps the JSON keys, so
 * a Java name can differ from its key, as message does from "msg". The two transient Service
 * fields are skipped by Gson and are set by the page after parsing.
 */
package com.pelnelix.ventures.tm_discover.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 发现页的板块：每个板块有模板名和它的服务列表
 */
public class Plates {

    /**
     * Status of the whole response, parsed as sent.
     */
    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String message;
    @SerializedName("data")
    public List<Plate> plateList;

    /**
     * One section of the page; templateName decides how its service list is drawn.
     */
    public static class Plate {
        @SerializedName("plate_id")
        public int plateId;
        @SerializedName("plate_name")
        public String plateName;
        /** "weather"、"banner"、"banner2" 或宫格、列表等 */
        @SerializedName("template_name")
        public String templateName;
        @SerializedName("template_conf")
        public TemplateConf templateConf;
        /** 1 显示板块标题 */
        @SerializedName("show_name")
        public int showName;
        @SerializedName("plate_img")
        public String plateImg;
        @SerializedName("service_list")
        public List<Service> serviceLists;
    }

    /**
     * Template options; only the style string is mapped.
     */
    public static class TemplateConf {
        @SerializedName("style")
        public String style;
    }

    /**
     * 一个服务：H5 服务打开 url，原生服务打开 android_src 指定的 Activity 或 Fragment（参数 android_conf）
     */
    public static class Service {
        /**
         * Fields of one service; NavigateUtils reads serviceType, androidSrc, androidConf, ak,
         * url, serviceName and img to open it.
         */
        @SerializedName("service_id")
        public int serviceId;
        @SerializedName("service_name")
        public String serviceName;
        @SerializedName("img")
        public String img;
        /** 1 原生服务，其他为网页服务 */
        @SerializedName("service_type")
        public int serviceType;
        @SerializedName("url")
        public String url;
        /**
         * Fully qualified class name that NavigateUtils loads with Class.forName.
         */
        @SerializedName("android_src")
        public String androidSrc;
        /**
         * Passed on unchanged as the "json_parameter" extra.
         */
        @SerializedName("android_conf")
        public String androidConf;
        /**
         * Sent as "auth_key" only when the service is hosted by CommonActivity.
         */
        @SerializedName("ak")
        public String ak;
        /** 所在板块的名称（或九宫格的样式名），由页面填入 */
        public transient String plateName;
        /** 本地记录的服务 */
        public transient boolean isLoc;
    }
}
