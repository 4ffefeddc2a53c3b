package com.pelbelio.news.mobile.live_xm.chanel;

/**
 * Drags the user's channels among themselves (the news module's); no channel is fixed here.
 */
public class ItemDragHelperCallback extends com.pelnelix.ventures.tm_qing_news.common.chanel.ItemDragHelperCallback {
    public ItemDragHelperCallback() {
        super(0);
    }
}
