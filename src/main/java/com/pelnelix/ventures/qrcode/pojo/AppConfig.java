/*
 * Gson model for the config response. whiteList stays null when the JSON has no white_list.
 */
package com.pelnelix.ventures.qrcode.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * app 配置里扫码页要用的部分：可以打开的网页域名
 */
public class AppConfig {

    @SerializedName("config_json")
    public Config config;

    public static class Config {
        @SerializedName("white_list")
        public List<String> whiteList;
    }
}
