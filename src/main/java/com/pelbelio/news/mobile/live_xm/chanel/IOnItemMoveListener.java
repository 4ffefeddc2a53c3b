package com.pelbelio.news.mobile.live_xm.chanel;

/**
 * The adapter side of a channel drag (the news module's).
 */
public interface IOnItemMoveListener extends com.pelnelix.ventures.tm_qing_news.common.chanel.IOnItemMoveListener {
}
