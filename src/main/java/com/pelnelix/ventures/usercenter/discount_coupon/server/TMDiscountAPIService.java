/*
 * Declares the coupon mall's HTTP calls for Retrofit; each returns an RxJava Observable of the raw
 * response body, so parsing is left to the caller.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.server;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * 优惠券商城接口（Retrofit），路径相对 TMServerConfig.BASE_URL
 */
public interface TMDiscountAPIService {

    @GET("/cl01yhq_kusqs/category/index")
    Observable<ResponseBody> getCategory();

    @GET("/cl01yhq_kusqs/banners/index")
    Observable<ResponseBody> getBanner();

    @GET("/cl01yhq_kusqs/search/hot")
    Observable<ResponseBody> getHotSearchWord();

    @GET("/cl01yhq_kusqs/search/index")
    Observable<ResponseBody> getSearchIndex(@Query("keyword") String keyword);

    /**
     * Filters by category; the two overloads share one path and differ only in whether category_id
     * is sent.
     */
    @GET("/cl01yhq_kusqs/coupons/index")
    Observable<ResponseBody> getCouponList(@Query("page_size") int page_size, @Query("page") int page, @Query("keyword") String keyword,
                                           @Query("category_id") int category_id, @Query("order_type") int order_type);

    /**
     * Leaves category_id out of the query string entirely rather than sending a default value.
     */
    @GET("/cl01yhq_kusqs/coupons/index")
    Observable<ResponseBody> getCouponList(@Query("page_size") int page_size, @Query("page") int page, @Query("keyword") String keyword,
                                           @Query("order_type") int order_type);

    @GET("/cl01yhq_kusqs/coupons/click")
    Observable<ResponseBody> discountCouponClick(@Query("sku_id") int sku_id);
}
