/*
 * Supplies one fragment page per category. CategoryHelper.newInstance builds each page from the
 * context, the category and a type string, which stays null with the three-argument constructor.
 * The category list is held by reference and resetData refills it in place. getItemPosition makes
 * the pager rebuild every page after a reset, and getItemId keys each cached fragment by plateId.
 */
package com.pelnelix.ventures.tm_qing_news.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.tm_qing_news.common.CategoryHelper;
import com.pelnelix.ventures.tm_qing_news.pojo.PCategory;

import java.util.List;

public class TMNewsMainAdapter extends FragmentPagerAdapter {

    private List<PCategory.Category> categoryList;
    private Context context;
    private String type;

    public TMNewsMainAdapter(Context context, FragmentManager fm, List<PCategory.Category> categoryList) {
        super(fm);
        this.categoryList = categoryList;
        this.context = context;
    }

    public TMNewsMainAdapter(Context context, FragmentManager fm, List<PCategory.Category> categoryList, String publicNum) {
        super(fm);
        this.categoryList = categoryList;
        this.context = context;
        this.type = publicNum;
    }

    /**
     * Changes the list given to the constructor, so its owner sees the new tabs too. If either
     * list is null, nothing changes.
     */
    public void resetData(List<PCategory.Category> tabs) {
        if (categoryList != null && tabs != null) {
            categoryList.clear();
            categoryList.addAll(tabs);
            notifyDataSetChanged();
        }
    }

    @Override
    public Fragment getItem(int position) {
        PCategory.Category category = categoryList.get(position);
        return CategoryHelper.newInstance(context, category,type);
    }

    @Override
    public int getCount() {
        return categoryList == null ? 0 : categoryList.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as stale on notifyDataSetChanged, so the ViewPager
        // re-instantiates them all.
        return POSITION_NONE;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags cached fragments with this id, so a category with the same
        // plateId keeps its fragment across resets, even at a new position.
        return categoryList == null ? position : categoryList.get(position).plateId;
    }
}
