/*
 * Loads the hot discount tab: a banner list and a paged coupon list from the shared discount
 * model, which feed the view's banner and a card adapter owned here. start() installs the adapter
 * and then loads the banner and page 1. refresh() reloads the banner and restarts at page 1, and
 * loadMore() bumps the page and asks for the next one. One page field is shared by all requests
 * and is overwritten by each response with the server's current page. Banner and card taps log a
 * StatService event and open DiscountGoodsActivity with the item URL.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.hot;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountGoodsActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountBannerBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCouponBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxDiscountCouponCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxListCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModel;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModelImpl;
import com.youth.bannertm.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class DiscountHotPresenter implements DiscountHotContract.Presenter,
        DiscountCardAdapter.OnCardItemClickListener {
    private DiscountHotContract.View mView;
    private TMDiscountModel mModel;
    private Context mContext;
    private DiscountCardAdapter adapter;

    /**
     * The page the next request sends, starting at 1.
     */
    private int page = 1;

    public DiscountHotPresenter(DiscountHotContract.View view, Context context) {
        mView = view;
        mContext = context;

        mModel = TMDiscountModelImpl.getInstance(mContext);

        adapter = new DiscountCardAdapter(mContext);
        adapter.setClickListener(this);
    }

    @Override
    public void attachView(DiscountHotContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void start() {
        // A view must be attached at this point, because this call has no null check, unlike the
        // response callbacks.
        mView.setAdapter(adapter);

        // The banner and page requests are sent together and finish independently of each other.
        refreshBanner();
        requestData();
    }

    @Override
    public void refresh() {
        refreshBanner();

        page = 1;
        requestData();
    }

    @Override
    public void loadMore() {
        // The page is raised before the request so that requestData sends the new value; onError
        // takes it back.
        page++;

        requestData();
    }

    private void refreshBanner() {
        mModel.getBanner(new RxListCallback<DiscountBannerBean>() {
            @Override
            public void onNext(Object tag, int code, String message, List<DiscountBannerBean> response) {
                // An empty banner list shows one local fallback image, which the fragment's loader
                // treats as a resource id, and no click listener is set.
                if (response.size() == 0) {
                    List<Integer> images = new ArrayList<>();
                    images.add(R.mipmap.discount_banner_error);

                    mView.getBanner().setImages(images)
                            .start();
                } else {
                    List<String> bannerImg = new ArrayList<>();

                    // Image URLs keep the response order, so banner position i maps to element i
                    // of response in the click handler.
                    for (DiscountBannerBean discountBannerBean : response) {
                        bannerImg.add(discountBannerBean.getImg());
                    }

                    mView.getBanner().setImages(bannerImg)
                            .setOnBannerListener(new OnBannerListener() {
                                @Override
                                public void OnBannerClick(int position) {
                                    // A click past the end of the list, or on a banner with an
                                    // empty URL, opens nothing.
                                    if (response.size() > position) {
                                        String url = response.get(position).getUrl();
                                        if (!TextUtils.isEmpty(url)) {
                                            StatService.onEvent(mContext, "banner_click", String.valueOf(response.get(position).getId()));
                                            Intent intent = new Intent();
                                            intent.putExtra("url", url);
                                            intent.setClass(mContext, DiscountGoodsActivity.class);
                                            mContext.startActivity(intent);
                                        }
                                    }

                                }
                            })
                            .start();
                }
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    private void requestData() {
        // Requests the current page. Where the normal tab passes its category id and its sort
        // order, this passes 0 and 1.
        mModel.getCouponList(10,
                page,
                null,
                0,
                1,
                new RxDiscountCouponCallback<DiscountCouponBean>() {
                    @Override
                    public void onNext(Object tag, int code, String message, DiscountCouponBean response) {
                        // The page is read when the response arrives: 1 replaces the list and any
                        // other value appends. After loadMore from page 2, page is 3, so the beans
                        // are appended.
                        if (page == 1) {
                            adapter.setDataList(response.getBeans());
                        } else {
                            adapter.addDataList(response.getBeans());
                        }

                        // The next loadMore continues from the page the server reports, not from
                        // the local count.
                        page = response.getCurrent_page();

                        if (mView != null) {
                            mView.stopRefresh();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        // A failed load more gives back the page it took, so the next attempt
                        // requests the same page again.
                        if (page > 1) {
                            page--;
                        }

                        if (mView != null) {
                            mView.stopRefresh();
                        }
                    }

                    @Override
                    public void onCancel(Object tag, Throwable e) {

                    }
                });
    }

    @Override
    public void onClick(String url, int id) {
        // Reports the click through the model with no callback, logs product_click with the id,
        // and opens the goods page only when the URL is non-empty.
        mModel.discountCouponClick(id, null);
        StatService.onEvent(mContext, "product_click", String.valueOf(id));
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(mContext, DiscountGoodsActivity.class);
            mContext.startActivity(intent);
        }
    }
}
