/*
 * Discount-coupon search screen that switches between three states: hot words and search history
 * while the box is empty, a suggestion list while typing, and a result list after a search. The
 * activity finds and owns the views, and sends the enter key and button clicks to a
 * DiscountSearchPresenter. The presenter calls back to fill the flow layouts, attach adapters and
 * switch panels. Typing drives the switching through afterTextChanged. The autoChange flag lets
 * text set by the presenter skip that switching, so a picked keyword does not reopen the
 * suggestion list.
 */
package com.pelnelix.ventures.usercenter.discount_coupon.search;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.cyflowlayoutlibrary.FlowLayout;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.usercenter.R;
import com.pelnelix.ventures.usercenter.base.UCBaseActivity;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountCardAdapter;
import com.pelnelix.ventures.usercenter.discount_coupon.adapter.DiscountSearchIndexAdapter;

/**
 * 搜索页面
 * 热门搜索、搜索历史、搜索联想、搜索结果
 */

public class DiscountSearchActivity extends UCBaseActivity implements DiscountSearchContract.View, TextWatcher {

    //热门词
    private FlowLayout hotWordFlowLayout;
    //搜索历史
    private FlowLayout historyWordFlowLayout;
    //搜索历史
    private View searchHistoryView;
    //搜索联想
    private RecyclerView searchIndexRv;
    //热门搜索
    private View searchHotView;
    //搜索结果
    private RecyclerView searchResultRv;
    //搜索框
    private EditText searchEt;
    //删除按钮
    private ImageView searchDeleteIv;

    //presenter
    private DiscountSearchContract.Presenter presenter;

    //标记是否自动改变搜索框
    private boolean autoChange = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discount_search);
        hotWordFlowLayout = findViewById(R.id.discount_search_hot_flow_layout);
        historyWordFlowLayout = findViewById(R.id.discount_search_history_flow_layout);
        searchHistoryView = findViewById(R.id.search_history_rl);
        searchHotView = findViewById(R.id.search_hot_ll);
        searchIndexRv = findViewById(R.id.discount_search_index_rv);
        searchEt = findViewById(R.id.discount_search_et);
        // Every change to the box, including setText calls from this class, ends in
        // afterTextChanged below.
        searchEt.addTextChangedListener(this);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Searches only when the box holds text. The returned true consumes every editor
                // action, even when nothing is searched.
                if (presenter != null && !TextUtils.isEmpty(searchEt.getText().toString())) {
                    presenter.goSearch(searchEt.getText().toString());
                }
                return true;
            }
        });
        searchResultRv = findViewById(R.id.discount_search_result_rv);
        searchDeleteIv = findViewById(R.id.discount_search_delete_iv);
        // Clicks on the delete icon and the three views below are handled in onClick, told apart
        // by view id.
        searchDeleteIv.setOnClickListener(this);

        findViewById(R.id.discount_search_tv).setOnClickListener(this);
        findViewById(R.id.discount_search_clear).setOnClickListener(this);
        findViewById(R.id.discount_search_back_iv).setOnClickListener(this);

        // The presenter is created only after every view is bound, because start() at once
        // attaches adapters, draws history and later fills the hot-word layout.
        presenter = new DiscountSearchPresenter(this, this);
        presenter.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public FlowLayout getHotSearchFlowLayout() {
        return hotWordFlowLayout;
    }

    @Override
    public FlowLayout getSearchHistoryFlowLayout() {
        return historyWordFlowLayout;
    }

    @Override
    public void hideSearchHistory() {
        searchHistoryView.setVisibility(View.GONE);
    }

    @Override
    public void showSearchHistory() {
        searchHistoryView.setVisibility(View.VISIBLE);
    }

    public void hideSearchHot() {
        searchHotView.setVisibility(View.GONE);
    }

    public void showSearchHot() {
        searchHotView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setSearchIndexAdapter(DiscountSearchIndexAdapter adapter) {
        searchIndexRv.setAdapter(adapter);
        // A new LinearLayoutManager replaces any earlier one each time an adapter is set.
        searchIndexRv.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    public void setSearchResultAdapter(DiscountCardAdapter adapter) {
        searchResultRv.setAdapter(adapter);
        searchResultRv.setLayoutManager(new LinearLayoutManager(this));
    }

    public void searchIndex(String charSequence) {
        if (presenter != null) {
            presenter.searchIndex(charSequence);
        }
    }

    @Override
    public void onClick(View view) {
        // Each click is reported to the tracker before it is dispatched by id.
        AutoTrackerAgent.onViewClick(view);
        if (view.getId() == R.id.discount_search_clear) {
            if (presenter != null) {
                presenter.clearSearch();
            }
        } else if (view.getId() == R.id.discount_search_tv) {
            if (presenter != null && !TextUtils.isEmpty(searchEt.getText().toString())) {
                presenter.goSearch(searchEt.getText().toString());
            }
        } else if (view.getId() == R.id.discount_search_back_iv) {
            finish();
        } else if (view.getId() == R.id.discount_search_delete_iv) {
            // Clearing the text goes through afterTextChanged with an empty string, which hides
            // results and suggestions and brings back the hot and history panels.
            searchEt.setText("");
        }
    }

    @Override
    public void showResult() {
        // Results take the whole screen: history, hot words and suggestions are hidden first.
        hideSearchHistory();
        hideSearchHot();
        searchIndexRv.setVisibility(View.GONE);
        searchResultRv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setEditShow(String shows) {
        // The flag must be set before setText, because setText calls afterTextChanged, which
        // clears the flag and leaves the panels as they are. The cursor then moves to the end; for
        // "shoes" the selection is 5.
        autoChange = true;
        searchEt.setText(shows);
        searchEt.setSelection(shows.length());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * 用于展示搜索联想
     */
    @Override
    public void afterTextChanged(Editable s) {
        // The flag lasts for one change only, so the next edit by the user switches panels again.
        if (autoChange) {
            autoChange = false;
        } else {
            // Any edit by the user hides the current results.
            searchResultRv.setVisibility(View.GONE);
            String str = s.toString();
            if (TextUtils.isEmpty(str)) {
                // With an empty box, refreshHistory shows or hides the history panel depending on
                // whether any entries exist.
                presenter.refreshHistory();
                showSearchHot();
                searchIndexRv.setVisibility(View.GONE);
                searchDeleteIv.setVisibility(View.GONE);
            } else {
                hideSearchHistory();
                hideSearchHot();
                // Each non-empty keystroke sends a new suggestion request through the presenter.
                searchIndex(str);
                searchIndexRv.setVisibility(View.VISIBLE);
                searchDeleteIv.setVisibility(View.VISIBLE);
            }
        }
    }

    protected GradientDrawable createSearchButton(int color) {
        // The corner radius comes from a dimension resource, converted to whole pixels.
        int round_radius = getResources().getDimensionPixelOffset(R.dimen.dimen_3);

        GradientDrawable enableDrawable = new GradientDrawable();
        enableDrawable.setCornerRadius(round_radius);
        enableDrawable.setColor(color);
        enableDrawable.setShape(GradientDrawable.RECTANGLE);
        return enableDrawable;
    }

    @Override
    protected void initTheme() {
        super.initTheme();
        // Runs when the theme is applied, giving the search button a rounded background in the
        // base class's themeColor.
        findViewById(R.id.discount_search_tv).setBackground(createSearchButton(themeColor));
    }
}
