/*
 * Holds the request paths used as TMAppApiServer annotation values, so they must stay compile-time
 * constants; the leading slash makes Retrofit resolve each path from the host root of the base
 * URL.
 */
package com.pelnelix.ventures.yskzhqsyiekh.server.config;

public class TMAppUrlConfig {


    public static final String GET_CONFIG = "/api/Appconf/getConfig";

    // 启动配置
    public static final String GET_START_CONFIG = "/member/Login/getStartConfig";


    //获取启动主副端点 地址
    public static final String GET_START_CONFIG_NEW = "/member/Login/getStartConfigNew";

    public static final String CHECK_UPDATE_CLIENT = "/api/system/checkUpdateClient";


    //服务器打印日志
    public static final String ADD_MONITOR_APPLOG = "/monitor/Monitorlog/addMonitorApplog";

}
