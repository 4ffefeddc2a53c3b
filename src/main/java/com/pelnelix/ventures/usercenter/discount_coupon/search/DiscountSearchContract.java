/*
 * Declares the contract for the coupon search page: the view hands out the flow layouts for hot
 * words and history, shows or hides the history block, and takes adapters for suggestions and
 * results, while the presenter runs full searches, fetches suggestions for typed text, and clears
 * or reloads the history.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import com.cy.cyflowlayoutlibrary.FlowLayout;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;

/**
 * 搜索页：热门搜索、搜索历史、搜索联想、搜索结果
 */
public interface DiscountSearchContract {

    interface View {
        FlowLayout getHotSearchFlowLayout();

        FlowLayout getSearchHistoryFlowLayout();

        void hideSearchHistory();

        void showSearchHistory();

        void setSearchIndexAdapter(DiscountSearchIndexAdapter adapter);

        void setSearchResultAdapter(DiscountCardAdapter adapter);

        void showResult();

        /** 把关键字填进搜索框（不触发联想） */
        void setEditShow(String shows);
    }

    interface Presenter {
        void attachView(View view);

        void detachView();

        void start();

        void goSearch(String shows);

        void searchIndex(String text);

        void clearSearch();

        void refreshHistory();
    }
}
