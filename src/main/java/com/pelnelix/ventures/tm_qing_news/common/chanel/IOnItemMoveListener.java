package com.pelnelix.ventures.tm_qing_news.common.chanel;

/** The adapter side of a drag: an item moved from one adapter position to another. */
public interface IOnItemMoveListener {
    void onItemMove(int fromPosition, int toPosition);
}
