package com.pelbelio.news.mobile.live_xm;

/**
 * A pager page that loads once it is shown (the news module's).
 */
public abstract class LazyFragment extends com.pelnelix.ventures.tm_qing_news.ui.LazyFragment {
}
