/*
 * Wraps the coupon mall calls behind callbacks: the category, banner and hot word calls deliver
 * typed lists, coupon pages go to a coupon-specific callback, and the suggestion and click calls
 * hand back plain strings.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.server;

import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountBannerBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountHotWordBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxDiscountCouponCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxListCallback;

/**
 * 优惠券商城的请求
 */
public interface TMDiscountModel {

    void getCategory(RxListCallback<DiscountTitleBean> callBack);

    void getBanner(RxListCallback<DiscountBannerBean> callBack);

    void getHotSearchWord(RxListCallback<DiscountHotWordBean> callBack);

    void getSearchIndex(String keyword, RxStringCallback callBack);

    void getCouponList(int page_size, int page, String keyword, int category_id, int order_type, RxDiscountCouponCallback callBack);

    /**
     * The same request without a category filter, matching the two getCouponList overloads in
     * TMDiscountAPIService.
     */
    void getCouponList(int page_size, int page, String keyword, int order_type, RxDiscountCouponCallback callBack);

    void discountCouponClick(int sku_id, RxStringCallback callBack);
}
