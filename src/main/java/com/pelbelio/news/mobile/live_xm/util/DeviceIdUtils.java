package com.pelbelio.news.mobile.live_xm.util;

/**
 * The device id the reports carry (the news module's).
 */
public class DeviceIdUtils extends com.pelnelix.ventures.tm_qing_news.common.DeviceIdUtils {
}
