package com.pelbelio.news.mobile.live_xm.helper;

/**
 * A page that handles the back key itself (the news module's).
 */
public interface OnFragmentBack extends com.pelnelix.ventures.tm_qing_news.web.OnFragmentBack {
}
