package com.bravanex.android.banner;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a Banner, one view per item. In a cyclic banner the first and last items are also
 * placed after the end and before the start, so that paging runs on round the loop.
 */
public abstract class Adapter<T> extends PagerAdapter {

    private final List<T> mItems = new ArrayList<>();
    private boolean mCyclic;

    /**
     * Replaces the items; null means none. Call notifyDataSetChanged afterwards.
     */
    public void setData(List<T> data) {
        mItems.clear();
        if (data != null) {
            mItems.addAll(data);
        }
    }

    public List<T> getItems() {
        return mItems;
    }

    @NonNull
    public abstract View getItemView(@NonNull ViewGroup container, @NonNull T item, int position);

    void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /**
     * True when the pages hold the two extra end pages.
     */
    boolean isLooping() {
        return mCyclic && mItems.size() > 1;
    }

    /**
     * The item shown on a page.
     */
    int toItemPosition(int page) {
        if (!isLooping()) {
            return page;
        }
        int size = mItems.size();
        return ((page - 1) % size + size) % size;
    }

    @Override
    public int getCount() {
        return isLooping() ? mItems.size() + 2 : mItems.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int page) {
        int position = toItemPosition(page);
        View view = getItemView(container, mItems.get(position), position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int page, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
