/*
 * Defines the view–presenter contract for the coupon home page: the view takes ready-made adapters
 * for the title strip and the pager through its setters and can be told to jump to a page, while
 * the presenter is told when pages change.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.home;

import android.support.v7.widget.LinearLayoutManager;

import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountFragmentPagerAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountTitleAdapter;

/**
 * 优惠券首页：顶部分类标题条与分类页的 ViewPager
 */
public interface DiscountHomeContract {

    interface View {
        void setTitleAdapter(DiscountTitleAdapter adapter, LinearLayoutManager layoutManager);

        void setViewPagerAdapter(DiscountFragmentPagerAdapter adapter);

        void setPagerCurrentItem(int position);
    }

    interface Presenter {
        /**
         * attachView and detachView bracket the view's lifetime; DiscountHomeFragment calls
         * detachView from onDestroyView.
         */
        void attachView(View view);

        void detachView();

        void start();

        /** 翻页后选中对应的标题 */
        void setSelectTitlePosition(int position);
    }

    interface TitleClickListener {
        void onTitleClickListener(int position);
    }
}
