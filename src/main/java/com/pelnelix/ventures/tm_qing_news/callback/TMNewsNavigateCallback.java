package com.pelnelix.ventures.tm_qing_news.callback;

/** What a page asks of the screen that opened it on its own. */
public interface TMNewsNavigateCallback {
    void finishNavigate();
}
