package com.pelnelix.ventures.tm_qing_news.callback;

/**
 * A banner page shows: its head colour, the colour of the page it leaves and how far the swipe is.
 */
public interface BannerSelectListener {
    void onSelected(String color, String lastColor, float positionOffset);
}
