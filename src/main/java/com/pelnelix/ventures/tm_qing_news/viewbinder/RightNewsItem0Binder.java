package com.pelnelix.ventures.tm_qing_news.viewbinder;

/**
 * A right-image news item that has no image: shown as the plain text item.
 */
public class RightNewsItem0Binder extends NewsItem0Binder {
}
