package com.pelbelio.news.mobile.live_xm;

/**
 * A live page that shows the comment count its comment tab loaded.
 */
public interface LivePlayCallback {
    void showCommentNum(int count);
}
