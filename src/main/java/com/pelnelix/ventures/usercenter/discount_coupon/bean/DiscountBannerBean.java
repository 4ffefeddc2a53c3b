/*
 * Holds one banner entry filled from JSON; it has getters only, so every value comes from
 * deserialization.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

/**
 * 热门页轮播图（Gson 填充）：图片 img，点击打开 url
 */
public class DiscountBannerBean {
    private int id;
    private String img;
    private String url;

    public int getId() {
        return id;
    }

    public String getImg() {
        return img;
    }

    public String getUrl() {
        return url;
    }
}
