/*
 * Declares the contract for the hot coupon page: the view exposes its Banner and accepts a card
 * adapter, and the presenter handles the first load, refresh and loading more, calling stopRefresh
 * when a load ends.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.hot;

import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.youth.bannertm.Banner;

/**
 * 热门分类：轮播图与优惠券列表
 */
public interface DiscountHotContract {

    interface View {
        Banner getBanner();

        void setAdapter(DiscountCardAdapter discountCardAdapter);

        void stopRefresh();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void start();

        void refresh();

        void loadMore();
    }
}
