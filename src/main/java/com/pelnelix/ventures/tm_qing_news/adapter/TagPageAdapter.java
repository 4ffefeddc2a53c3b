/*
 * Creates one TagFragment per tag from the tag's id. POSITION_NONE makes every page be
 * re-instantiated on each notifyDataSetChanged.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.tm_qing_news.pojo.NewsTag;
import com.pelnelix.ventures.tm_qing_news.ui.TagFragment;

import java.util.List;

public class TagPageAdapter extends FragmentPagerAdapter {

    private List<NewsTag> mTagList;

    public TagPageAdapter(FragmentManager fm, List<NewsTag> tagList) {
        super(fm);
        this.mTagList = tagList;
    }

    @Override
    public Fragment getItem(int position) {
        NewsTag newsTag = mTagList.get(position);
        // getItemId is not overridden, so FragmentPagerAdapter keys fragments by position and
        // calls getItem only when that position has no cached fragment.
        return TagFragment.newInstance(newsTag.id);
    }

    @Override
    public int getCount() {
        return mTagList != null ?  mTagList.size() : 0;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
