/*
 * Loads one discount category page by page into a card adapter owned here, sending the category id
 * and sort order with each request. refresh() and a change of sort order reset to page 1 and bump
 * a generation counter. Each request keeps the generation and page it was sent with: responses
 * from an older generation are dropped, and the kept page decides whether the list is replaced or
 * extended. Card taps log the click and open DiscountGoodsActivity.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.normal;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountGoodsActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCouponBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxDiscountCouponCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModel;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModelImpl;

public class DiscountNormalPresenter implements DiscountNormalContract.Presenter,
        DiscountCardAdapter.OnCardItemClickListener {
    private DiscountNormalContract.View mView;
    private Context mContext;

    private DiscountCardAdapter adapter;
    private TMDiscountModel mModel;

    private int page = 1;
    private int orderType = 1;
    /**
     * Counts resets; a callback acts only if its saved value still equals this field.
     */
    private int generation;
    /**
     * Category id, which stays 0 unless setId is called; it is read again each time a request is
     * built.
     */
    private int id;

    public DiscountNormalPresenter(DiscountNormalContract.View view, Context context) {
        mView = view;
        mContext = context;

        adapter = new DiscountCardAdapter(mContext);
        adapter.setClickListener(this);

        mModel = TMDiscountModelImpl.getInstance(context);
    }

    @Override
    public void attachView(DiscountNormalContract.View view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void start() {
        mView.setAdapter(adapter);

        requestData();
    }

    @Override
    public void refresh() {
        page = 1;
        generation++;

        requestData();
    }

    @Override
    public void setOrderType(int orderType) {
        // The same order causes no reload. A new order reloads from page 1, and any responses
        // still in flight are ignored.
        if (this.orderType != orderType) {
            this.orderType = orderType;
            page = 1;
            generation++;
            requestData();
        }
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public void loadMore() {
        // No generation bump here, so responses to earlier pages from the same generation are
        // still applied.
        page++;

        requestData();
    }

    private void requestData() {
        final int requestGeneration = generation;
        final int requestPage = page;
        mModel.getCouponList(10,
                page,
                null,
                id,
                orderType,
                new RxDiscountCouponCallback<DiscountCouponBean>() {
                    @Override
                    public void onNext(Object tag, int code, String message,
                                       DiscountCouponBean response) {
                        // Responses to requests made before the last reset are dropped.
                        if (requestGeneration != generation) {
                            return;
                        }
                        // Decided by the requested page. A value of 1 replaces the list, and
                        // any other page appends.
                        if (requestPage == 1) {
                            adapter.setDataList(response.getBeans());
                        } else {
                            adapter.addDataList(response.getBeans());
                        }

                        // The next loadMore continues from the page the server reports.
                        page = response.getCurrent_page();
                        if (mView != null) {
                            mView.stopRefresh();
                        }
                    }

                    @Override
                    public void onError(Object tag, Throwable e) {
                        if (requestGeneration != generation) {
                            return;
                        }
                        // The page is rolled back only if it still holds the failed page, so a
                        // page moved by a later call or response is not undone. For example, if
                        // page 3 fails while page is 3, page becomes 2 and the next loadMore asks
                        // for 3 again.
                        if (requestPage > 1 && page == requestPage) {
                            page = requestPage - 1;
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
        // and opens the goods page only for a non-empty URL.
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
