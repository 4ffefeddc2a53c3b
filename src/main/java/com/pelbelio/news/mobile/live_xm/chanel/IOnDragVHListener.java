package com.pelbelio.news.mobile.live_xm.chanel;

/**
 * The holder side of a channel drag (the news module's).
 */
public interface IOnDragVHListener extends com.pelnelix.ventures.tm_qing_news.common.chanel.IOnDragVHListener {
}
