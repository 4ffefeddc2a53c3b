package com.pelnelix.ventures.tm_qing_news.common.chanel;

/** The holder side of a drag: picked up and dropped. */
public interface IOnDragVHListener {
    void onItemSelected();

    void onItemFinish();
}
