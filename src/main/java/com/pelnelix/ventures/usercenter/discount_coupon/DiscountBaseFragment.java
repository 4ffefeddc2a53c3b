package com.pelnelix.ventures.usercenter.discount_coupon;

import com.pelnelix.ventures.base.TMFragment;

/**
 * 优惠券商城各分类页的基类（热门、普通分类），它们的点击都经 TMFragment 的 onClick
 */
public class DiscountBaseFragment extends TMFragment {
}
