package com.pelbelio.news.mobile.live_xm.common.aes;

/**
 * AES to hex for the usage report (the news module's).
 */
public class AESUtils extends com.pelnelix.ventures.tm_qing_news.common.aes.AESUtils {
}
