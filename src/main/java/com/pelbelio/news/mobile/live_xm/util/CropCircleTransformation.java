package com.pelbelio.news.mobile.live_xm.util;

/**
 * Round avatars (the news module's).
 */
public class CropCircleTransformation extends com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation {
}
