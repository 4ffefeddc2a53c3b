/*
 * Presenter for coupon search. It keeps a search history of at most ten entries, newest first,
 * loaded from and saved to DiscountShared, and it asks TMDiscountModel for hot words, suggestions
 * and coupon results. The constructor builds both adapters and sets itself as their click
 * listener, and start() must then run to attach them to the view, draw history and request hot
 * words. A tap on a hot word, a history entry or a suggestion goes through setEditShow and then
 * goSearch, so the box shows the keyword before history is updated and results load. Errors and
 * cancellations from the model are not acted on.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.mobstat.StatService;
import com.cy.cyflowlayoutlibrary.FlowLayoutAdapter;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.api.callback.RxStringCallback;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.discount_coupon.DiscountGoodsActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountCouponBean;
import com.pelnelix.ventures.usercenter.discount_coupon.bean.DiscountHotWordBean;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxDiscountCouponCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.callback.RxListCallback;
import com.pelnelix.ventures.usercenter.discount_coupon.common.DiscountShared;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModel;
import com.pelnelix.ventures.usercenter.discount_coupon.server.TMDiscountModelImpl;

import java.util.ArrayList;
import java.util.List;

public class DiscountSearchPresenter implements DiscountSearchContract.Presenter, DiscountCardAdapter.OnCardItemClickListener, DiscountSearchIndexAdapter.SearchIndexClickListener {

    private DiscountSearchContract.View mView;
    private Context mContext;
    // 本地搜索历史
    private List<String> searchHistory;
    private DiscountSearchIndexAdapter searchAdapter;
    private DiscountCardAdapter discountCardAdapter;
    private TMDiscountModel mModel;

    public DiscountSearchPresenter(DiscountSearchContract.View view, Context context) {
        mContext = context;
        mView = view;
        mModel = TMDiscountModelImpl.getInstance(context);
        // One list is kept in memory and changed in place. It is saved after each change and also
        // backs the history flow layout.
        searchHistory = DiscountShared.getDiscountHistoryList(context);
        searchAdapter = new DiscountSearchIndexAdapter(context);
        searchAdapter.setListener(this);
        discountCardAdapter = new DiscountCardAdapter(mContext);
        discountCardAdapter.setClickListener(this);
    }

    @Override
    public void attachView(DiscountSearchContract.View view) {
        this.mView = view;
    }

    @Override
    public void detachView() {
        this.mView = null;
    }

    @Override
    public void start() {
        // Adapters are attached before any data arrives, so later setData or setDataList calls
        // fill views already on screen.
        mView.setSearchIndexAdapter(searchAdapter);
        mView.setSearchResultAdapter(discountCardAdapter);
        refreshHistory();
        mModel.getHotSearchWord(new RxListCallback<DiscountHotWordBean>() {
            @Override
            public void onNext(Object tag, int code, String message, List<DiscountHotWordBean> response) {
                // The hot-word layout is filled only when the request succeeds, with one item per
                // returned bean.
                mView.getHotSearchFlowLayout().setAdapter(new FlowLayoutAdapter<DiscountHotWordBean>(response) {
                    @Override
                    public void bindDataToView(ViewHolder holder, int position, DiscountHotWordBean bean) {
                        holder.setText(R.id.discount_search_item_tv, bean.getKeyword());
                    }

                    @Override
                    public void onItemClick(int position, DiscountHotWordBean bean) {
                        // Puts the word in the box and then searches, like the other selection
                        // paths.
                        mView.setEditShow(bean.getKeyword());
                        goSearch(bean.getKeyword());
                    }

                    @Override
                    public int getItemLayoutID(int position, DiscountHotWordBean bean) {
                        return R.layout.item_discount_search_tv;
                    }
                });
            }

            @Override
            public void onError(Object tag, Throwable e) {

            }

            @Override
            public void onCancel(Object tag, Throwable e) {

            }
        });
    }

    @Override
    public void goSearch(String shows) {
        if (!TextUtils.isEmpty(shows)) {
            // Removing before inserting keeps each keyword once and moves a repeat to the front.
            // Example: a full list [a..j] plus a search for "k" becomes eleven entries, and j is
            // dropped. A search for "c" only moves c to the front and keeps ten entries.
            searchHistory.remove(shows);
            searchHistory.add(0, shows);
            if (searchHistory.size() > 10) {
                searchHistory.remove(searchHistory.size() - 1);
            }
            // History is saved before the request, so the keyword is kept even if the search
            // fails.
            DiscountShared.setDataList(mContext, searchHistory);
            mModel.getCouponList(10, 1, shows, 1, new RxDiscountCouponCallback<DiscountCouponBean>() {
                @Override
                public void onNext(Object tag, int code, String message, DiscountCouponBean response) {
                    // On success the result panel is shown and the card list is replaced with the
                    // returned beans.
                    mView.showResult();
                    discountCardAdapter.setDataList(response.getBeans());
                }

                @Override
                public void onError(Object tag, Throwable e) {

                }

                @Override
                public void onCancel(Object tag, Throwable e) {

                }
            });
        }
    }

    @Override
    public void searchIndex(String text) {
        mModel.getSearchIndex(text, new RxStringCallback() {
            @Override
            public void onNext(Object tag, String response) {

                Gson gson = new Gson();
                // The response must be a JSON object with a "data" array of strings. If there is
                // no object or no "data" key, the suggestion list stays as it was.
                JsonObject responseObj = gson.fromJson(response, JsonObject.class);
                if (responseObj != null && responseObj.has("data")) {
                    List<String> dataResponse = new ArrayList<>();
                    JsonArray dataObj = responseObj.getAsJsonArray("data");
                    for (JsonElement jsonElement : dataObj) {
                        dataResponse.add(jsonElement.getAsString());
                    }
                    searchAdapter.setData(dataResponse);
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

    @Override
    public void clearSearch() {
        // The empty list is saved, and refreshHistory then hides the history panel.
        searchHistory.clear();
        DiscountShared.setDataList(mContext, searchHistory);
        refreshHistory();
    }

    @Override
    public void refreshHistory() {
        // When there are entries, the history layout gets a new adapter each time over the same
        // list instance.
        if (searchHistory.size() == 0) {
            mView.hideSearchHistory();
        } else {
            mView.showSearchHistory();
            mView.getSearchHistoryFlowLayout().setAdapter(new FlowLayoutAdapter<String>(searchHistory) {
                @Override
                public void bindDataToView(ViewHolder holder, int position, String bean) {
                    holder.setText(R.id.discount_search_item_tv, bean);
                }

                @Override
                public void onItemClick(int position, String bean) {
                    mView.setEditShow(bean);
                    goSearch(bean);
                }

                @Override
                public int getItemLayoutID(int position, String bean) {
                    return R.layout.item_discount_search_hot_tv;
                }
            });
        }
    }


    @Override
    public void onClick(String url, int id) {
        // A card click is reported to the model and sent as a "product_click" statistics event
        // with the id. The goods page opens only when a url is present, and it receives that url
        // as the "url" extra.
        mModel.discountCouponClick(id, null);
        StatService.onEvent(mContext, "product_click", String.valueOf(id));
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent();
            intent.putExtra("url", url);
            intent.setClass(mContext, DiscountGoodsActivity.class);
            mContext.startActivity(intent);
        }
    }

    @Override
    public void onSearchIndexClick(String shows) {
        // A tapped suggestion fills the box without running the text watcher's panel switching,
        // then searches.
        mView.setEditShow(shows);
        goSearch(shows);
    }
}
