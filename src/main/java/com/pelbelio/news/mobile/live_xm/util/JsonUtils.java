package com.pelbelio.news.mobile.live_xm.util;

/**
 * Gson in and out (the news module's).
 */
public class JsonUtils extends com.pelnelix.ventures.tm_qing_news.common.JsonUtils {
}
