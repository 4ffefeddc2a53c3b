/*
 * Holds the app's web page URLs as public static fields. Most are built from
 * TMServerConfig.BASE_URL when the class first initializes, so a later change to BASE_URL does not
 * reach them, and since none are final any code can reassign them.
 */
package com.quavovik.tm_new_time;

import com.pelnelix.ventures.config.TMServerConfig;

public class Util {
     public  static String url = "http://dev.vendor-one.example";

    public static String URL_BAOLIAO =   TMServerConfig.BASE_URL + "/application/tenma02xbl_smdva/view/h5/index.html#/";
    public static String URL_BAOLIAO2 =   TMServerConfig.BASE_URL + "/application/tenma02xbl_smdva/view/h5/index.html#/?height=33,44&isBack=2";
    public static String URL_NEWTIME =   TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/";
    public static String URL_NEWTIME2 =   TMServerConfig.BASE_URL + "/application/tenma02xsdwmjs_woryx/view/h5/index.html#/?height=33,34&isBack=2";
    /**
     * The page MainFragmentHuoDong loads first, and the URL its bridge checks compare against.
     */
    public static String URL_ACTIVITY =   TMServerConfig.BASE_URL + "/application/tenma01hdzj_bupbf/view/h5/index.html";
    public static String URL_NMG ="http://nm.client-two.example/wechat/index/show";
    public static String URL_HRZW ="http://hrzsb.bjhr.gov.cn/";
}
