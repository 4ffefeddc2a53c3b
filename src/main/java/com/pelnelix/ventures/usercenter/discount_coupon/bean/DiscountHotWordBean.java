/*
 * Wraps a single hot search keyword read from JSON.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.bean;

/**
 * 热门搜索词（Gson 填充）
 */
public class DiscountHotWordBean {
    private String keyword;

    public String getKeyword() {
        return keyword;
    }
}
