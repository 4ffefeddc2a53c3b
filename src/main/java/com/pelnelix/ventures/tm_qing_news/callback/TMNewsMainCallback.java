package com.pelnelix.ventures.tm_qing_news.callback;

/** What a channel page asks of the news tab that holds it. */
public interface TMNewsMainCallback {
    void scrollItem(int position, boolean smoothScroll);

    void refreshTitle(String title);
}
