/*
 * Builds one pager page per DiscountTitleBean, in the same order as the titles. An id of 0 gives a
 * DiscountHotFragment; any other id gives a DiscountNormalFragment that receives the id under
 * "fragment_id". Each setData call rebuilds the whole page list.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.hot.DiscountHotFragment;
import com.pelnelix.ventures.usercenter.discount_coupon.normal.DiscountNormalFragment;

import java.util.ArrayList;
import java.util.List;

public class DiscountFragmentPagerAdapter  extends FragmentPagerAdapter {

    private List<Fragment> fragments;

    public DiscountFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        fragments = new ArrayList<>();
    }

    public void setData(List<DiscountTitleBean> titles) {
        fragments.clear();
        for (DiscountTitleBean sdt : titles) {
            int id = sdt.getId();
            if(id == 0) {
                fragments.add(new DiscountHotFragment());
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("fragment_id", id);
                fragments.add(DiscountNormalFragment.newInstance(bundle));
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public Fragment getItem(int i) {
        // An index past the end returns null instead of throwing.
        if(fragments.size() <= i){
            return null;
        }
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

}
