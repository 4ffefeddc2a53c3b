/*
 * Wires the discount home screen. The constructor builds a horizontal title list and a fragment
 * pager adapter. start() hands both to the view, then asks the shared discount model for
 * categories and gives the same list to both adapters, so title i and page i describe the same
 * category. A title tap moves the pager through the view, and setSelectTitlePosition goes the
 * other way by highlighting a title and scrolling to it. start() dereferences mView, so a view
 * must be attached; detachView() leaves it null.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.home;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;

import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountFragmentPagerAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountTitleAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountTitleBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxListCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModel;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModelImpl;

import java.util.List;

public class DiscountHomePresenter implements DiscountHomeContract.Presenter,
        DiscountHomeContract.TitleClickListener {
    private DiscountHomeContract.View mView;
    private Context context;

    private TMDiscountModel tmDiscountModel;

    private DiscountTitleAdapter discountTitleAdapter;
    private LinearLayoutManager layoutManager;
    private DiscountFragmentPagerAdapter fragmentPagerAdapter;

    public DiscountHomePresenter(DiscountHomeContract.View view, Context context, Fragment fragment) {
        mView = view;
        this.context = context;

        tmDiscountModel = TMDiscountModelImpl.getInstance(context);

        discountTitleAdapter = new DiscountTitleAdapter(context);
        discountTitleAdapter.setClickListener(this);

        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);

        // The pager uses the fragment's child fragment manager, so its pages are nested inside
        // that fragment.
        fragmentPagerAdapter = new DiscountFragmentPagerAdapter(fragment.getChildFragmentManager());
    }

    @Override
    public void attachView(DiscountHomeContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void start() {
        mView.setTitleAdapter(discountTitleAdapter, layoutManager);
        mView.setViewPagerAdapter(fragmentPagerAdapter);

        // On error or cancel nothing changes, and both adapters keep what they already held, which
        // is nothing on the first load.
        tmDiscountModel.getCategory(new RxListCallback<DiscountTitleBean>() {
            @Override
            public void onNext(Object tag, int code, String message, List<DiscountTitleBean> response) {
                discountTitleAdapter.setData(response);

                fragmentPagerAdapter.setData(response);
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    /**
     * Reached through setClickListener(this) in the constructor; the view turns the title position
     * into the matching pager page.
     */
    @Override
    public void onTitleClickListener(int position) {
        mView.setPagerCurrentItem(position);
    }

    @Override
    public void setSelectTitlePosition(int position) {
        // The title is highlighted and then scrolled into view in the horizontal list.
        discountTitleAdapter.setSelectPosition(position);
        layoutManager.scrollToPosition(position);
    }
}
