/*
 * Pages a fixed list of fragments in order, taking each page's title from a parallel list of
 * strings matched by index. The page count comes from the fragments alone.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Fixed pages with their titles (none: the navigator titles them).
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {
    private final List<? extends Fragment> fragments;
    private final List<String> titles;

    public MainViewPagerAdapter(FragmentManager fm, List<? extends Fragment> fragments, List<String> titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // titles may be null or shorter than fragments. For example, with three fragments and two
        // titles, page 2 gets a null title instead of an index error.
        return titles != null && position < titles.size() ? titles.get(position) : null;
    }
}
