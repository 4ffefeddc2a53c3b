/*
 * Sends the discount coupon requests (categories, banners, hot search words, keyword search,
 * coupon pages and coupon clicks) through one shared TMApiManager and hands each result to the
 * caller's callback. getInstance must be called first, because its constructor is what builds the
 * manager that every request method uses. Each request method follows the same three steps: it
 * creates the TMDiscountAPIService proxy, picks a fixed path-like tag, and passes the service call
 * and a new RxSubscriber that wraps the tag and callback to tmApiManager.call. Results come back
 * only through the callback; no method returns data or keeps any per-request state.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.server;

import android.content.Context;

import com.pelnelix.ventures.api.RxSubscriber;
import com.pelnelix.ventures.api.TMApiManager;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.api.interceptor.LogInterceptor;
import com.pelnelix.ventures.config.TMServerConfig;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountBannerBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountHotWordBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxDiscountCouponCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxListCallback;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class TMDiscountModelImpl implements TMDiscountModel {

    /**
     * Declared volatile so that, under the double-checked locking in getInstance, a thread that
     * sees a non-null reference also sees the fully constructed object.
     */
    private volatile static TMDiscountModelImpl instance = null;
    /**
     * Static and assigned only in the private constructor, so all request methods share the one
     * manager created with the first instance.
     */
    private static TMApiManager tmApiManager;

    /**
     * Builds the manager from the application context rather than the given one, so the long-lived
     * singleton does not hold a caller's Activity; it uses TMServerConfig.BASE_URL, RxJava2 call
     * adaptation, Gson conversion, the LogInterceptor, and has caching turned off.
     */
    private TMDiscountModelImpl(Context context) {
        tmApiManager = new TMApiManager.Builder(context.getApplicationContext()).baseUrl(TMServerConfig.BASE_URL).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).addInterceptor(new LogInterceptor())
                .addCache(false).build();
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their context argument. The outer null check avoids locking once the instance exists, and
     * the inner one stops two threads that both passed the outer check from each building an
     * instance.
     */
    public static TMDiscountModelImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (TMDiscountModelImpl.class) {
                if (instance == null) {
                    instance = new TMDiscountModelImpl(context);
                }
            }
        }
        return instance;
    }


    @Override
    public void getCategory(RxListCallback<DiscountTitleBean> callBack) {
        // A new service proxy is created on every request; the manager and its settings are the
        // only thing reused.
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/category/index";
        // tmApiManager.call runs the service observable with an RxSubscriber that carries the tag
        // and forwards the outcome to callBack, so this method returns before any response
        // arrives.
        tmApiManager.call(tmCommentAPIService.getCategory(),
                new RxSubscriber<>(tag, callBack));
    }

    @Override
    public void getBanner(RxListCallback<DiscountBannerBean> callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/banners/index";
        tmApiManager.call(tmCommentAPIService.getBanner(),
                new RxSubscriber<>(tag, callBack));
    }

    @Override
    public void getHotSearchWord(RxListCallback<DiscountHotWordBean> callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/search/hot";
        tmApiManager.call(tmCommentAPIService.getHotSearchWord(),
                new RxSubscriber<>(tag, callBack));
    }

    /**
     * Returns the search result through a plain string callback rather than a typed list callback
     * like the other lookup methods.
     */
    @Override
    public void getSearchIndex(String keyword, RxStringCallback callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/search/index";
        tmApiManager.call(tmCommentAPIService.getSearchIndex(keyword),
                new RxSubscriber<>(tag, callBack));
    }

    /**
     * Filters by category_id; the overload below sends the same request without a category but
     * uses the same tag.
     */
    @Override
    public void getCouponList(int page_size, int page, String keyword, int category_id, int order_type, RxDiscountCouponCallback callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/coupons/index";
        tmApiManager.call(tmCommentAPIService.getCouponList(page_size, page, keyword, category_id, order_type),
                new RxSubscriber<>(tag, callBack));
    }

    @Override
    public void getCouponList(int page_size, int page, String keyword, int order_type, RxDiscountCouponCallback callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/coupons/index";
        tmApiManager.call(tmCommentAPIService.getCouponList(page_size, page, keyword, order_type),
                new RxSubscriber<>(tag, callBack));
    }

    /**
     * Reports a click on the coupon for the given sku_id, with the response delivered as a raw
     * string.
     */
    @Override
    public void discountCouponClick(int sku_id, RxStringCallback callBack) {
        TMDiscountAPIService tmCommentAPIService = tmApiManager.create(TMDiscountAPIService.class);
        String tag = "/cl01yhq_kusqs/coupons/click";
        tmApiManager.call(tmCommentAPIService.discountCouponClick(sku_id),
                new RxSubscriber<>(tag, callBack));
    }
}
