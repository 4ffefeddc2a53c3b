/*
 * Pages a list of channel fragments and titles each page with the name of the category at the same
 * index. The page count comes from the fragments list; categories only supply titles. As a
 * FragmentStatePagerAdapter, it lets pages that leave the screen be destroyed with their state
 * saved.
 */
package com.pelbelio.news.mobile.live_xm.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelbelio.news.mobile.live_xm.pojo.VideoCategory;

import java.util.List;

/**
 * The channel pages of the video, audio and live tabs: one fragment a channel, titled by its
 * name.
 */
public class ViewPagerAdapter extends FragmentStatePagerAdapter {
    private final List<? extends Fragment> fragments;
    private final List<VideoCategory> categories;

    public ViewPagerAdapter(FragmentManager fm, Context context, List<? extends Fragment> fragments,
                            List<VideoCategory> categories) {
        super(fm);
        this.fragments = fragments;
        this.categories = categories;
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
        // A null categories list, or one shorter than fragments, leaves the extra pages untitled
        // instead of throwing.
        return categories != null && position < categories.size() ? categories.get(position).getPlate_name() : null;
    }
}
