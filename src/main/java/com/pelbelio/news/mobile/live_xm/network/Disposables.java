package com.pelbelio.news.mobile.live_xm.network;

/**
 * The subscriptions of one screen, ended together when it goes away (the news module's).
 */
public class Disposables extends com.pelnelix.ventures.tm_qing_news.common.Disposables {
}
