/*
 * Gson-mapped record of one service: its name, a numeric type, a URL, Android source and
 * configuration strings, and ak, each read from the JSON key named above it.
 */
package com.pelnelix.ventures.tm_qing_news.pojo;

import com.google.gson.annotations.SerializedName;

public class ServiceInfo {
    @SerializedName("service_name")
    public String serviceName;
    @SerializedName("service_type")
    public int serviceType;
    @SerializedName("url")
    public String url;
    @SerializedName("android_src")
    public String androidSrc;
    @SerializedName("android_conf")
    public String androidConf;
    @SerializedName("ak")
    public String ak;
}
