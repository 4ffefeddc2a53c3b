package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * A big-image news item that has no image: shown as the plain text item.
 */
public class BigNewsItem0Binder extends NewsItem0Binder {
}
