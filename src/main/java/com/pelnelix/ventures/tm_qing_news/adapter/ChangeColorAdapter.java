package com.pelnelix.ventures.tm_qing_news.adapter;

import com.bravanex.android.banner.Adapter;

/**
 * Pages of a ChangeColorBanner: the Banner's adapter.
 */
public abstract class ChangeColorAdapter<T> extends Adapter<T> {
}
