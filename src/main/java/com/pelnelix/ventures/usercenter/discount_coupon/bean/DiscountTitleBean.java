package com.pelnelix.ventures.usercenter.discount_coupon.bean;

/**
 * 优惠券分类（Gson 按 data 数组的一项填充）；id 为 0 的是热门
 */
public class DiscountTitleBean {
    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
