/*
 * Holds server addresses and page paths. The page fragments put a domain in front of each PATH
 * value and append their query after it.
 */
package com.example.pengpai;

public class Util {
    public static final String URL = "http://203.0.113.10/application/index/app/index.html";
    public static final String PENG_PAI_URL = "http://203.0.113.10/application/zx02fppxwwz_mttai/app/index.html";
    public static final String PUBLIC_DEBUG_URL = "http://203.0.113.20:8080/debug/";
    public static final String PRIVATE_DEBUG_URL = "http://192.168.0.52:8080";

    public static final String PATH = "/application/zx02fppxwwz_mttai/app/index.html";
    public static final String PATH_XIAN = "/application/zx02fppxwwz_mttai/app/#/bannerHomepage";
    /**
     * This path already holds a query, so callers add their parameters with '&'.
     */
    public static final String PATH_QINGHAI_ASK= "/application/zx02fppxwwz_mttai/app/#/newAsk?header=0";
    /**
     * This is PATH plus a hash route, so a query appended to it falls inside the URL fragment.
     */
    public static final String PATH_QINGHAI_LIST = PATH + "#/newHomePage";
}
