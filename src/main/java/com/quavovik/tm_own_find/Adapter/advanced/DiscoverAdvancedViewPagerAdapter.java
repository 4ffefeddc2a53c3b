/*
 * Serves a ViewPager's tabs from a list of Fragments built by the caller. Position n is the n-th
 * entry and the tab count is the list size. The list reference is kept as given, not copied.
 */
package com.quavovik.tm_own_find.Adapter.advanced;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 二级页面的标签页：每个标签一个 Fragment
 */
public class DiscoverAdvancedViewPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public DiscoverAdvancedViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
