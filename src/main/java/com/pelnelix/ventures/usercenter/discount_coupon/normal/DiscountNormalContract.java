/*
 * Declares the contract for one ordinary coupon category page: the presenter keeps a category id
 * and a sort type set through its setters, loads pages with refresh and loadMore, and reports back
 * through setAdapter and stopRefresh.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;

/**
 * 普通分类：一个分类的优惠券列表，可按默认或价格排序
 */
public interface DiscountNormalContract {

    interface View {
        void setAdapter(DiscountCardAdapter discountCardAdapter);

        void stopRefresh();
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void start();

        void refresh();

        void loadMore();

        /** 1 默认排序，2、3 价格排序 */
        void setOrderType(int orderType);

        /** 分类 id */
        void setId(int id);
    }
}
