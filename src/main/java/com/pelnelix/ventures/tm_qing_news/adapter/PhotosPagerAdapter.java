/*
 * Feeds a ViewPager with fragments, one per PhotoItemWarp: a photo fragment for entries that have
 * a photoItem, otherwise a fragment built from the entry's abouts.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.tm_qing_news.pojo.PhotoItemWarp;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosAboutFragment;
import com.pelnelix.ventures.tm_qing_news.ui.TMNewsPhotosFragment;

import java.util.List;

public class PhotosPagerAdapter extends FragmentPagerAdapter {
    private List<PhotoItemWarp> datas;

    public PhotosPagerAdapter(FragmentManager fm, List<PhotoItemWarp> datas) {
        super(fm);
        // The caller's list is kept by reference, so later changes to it show up here; a null list
        // yields zero pages.
        this.datas = datas;
    }
    public PhotoItemWarp getItemData(int position) {
        return datas == null ? null : datas.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        PhotoItemWarp item = datas.get(position);
        return item.photoItem != null ? TMNewsPhotosFragment.newInstance(item.photoItem.imgPath) : TMNewsPhotosAboutFragment.newInstance(item.abouts);
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }
}
