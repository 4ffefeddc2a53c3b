/*
 * Shows one tag's news list, page by page, in a pull-to-refresh RecyclerView. The tag id comes
 * from the arguments built by newInstance. A refresh sets mPage back to 1, and both refresh and
 * load-more call loadData, which fetches PAGE_SIZE items for mPage off the main thread and then,
 * on the main thread, replaces or extends the adapter's items and advances mPage. loadLazyData
 * starts the first refresh, which needs the views bound in onViewCreated. onDestroyView clears the
 * subscriptions.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.widget.NewsRectBannerSpace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 标签列表子页
 */
public class TagFragment extends LazyFragment {

    /**
     * Count sent with each list request; when loading stops depends on the response's totalPage,
     * not on this value.
     */
    private final static int PAGE_SIZE = 10;

    private long mClassId;

    private Disposables mDisposables = new Disposables();

    private RefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MultiTypeAdapter mAdapter;

    /**
     * 1-based number of the next page to request; a refresh resets it to 1 and each successful
     * response increments it, even when that page was empty.
     */
    private int mPage = 1;

    /**
     * Stores the tag class id under "class_id", the key onViewCreated reads back; a fragment built
     * without it keeps mClassId at 0.
     */
    public static TagFragment newInstance(long classId) {
        TagFragment fragment = new TagFragment();
        Bundle bundle = new Bundle();
        bundle.putLong("class_id", classId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            mClassId = getArguments().getLong("class_id");
        }
        // The inflated root itself is cast to RefreshLayout, so the page layout's root must be a
        // refresh layout containing recycler_view.
        mRefreshLayout = (RefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.recycler_view);
        initRefreshAndLoad(view.getContext());
        initRecyclerView();
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80f);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);//关闭刷新时内容禁止拖动
        mRefreshLayout.setDisableContentWhenLoading(false);//关闭加载更多时内容禁止拖动
        // A pull-down refresh starts again from page 1; the mPage == 1 checks in loadData's
        // callbacks turn this into a clear-and-replace.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });
        // Load-more keeps mPage as advanced by the last successful response, so it asks for the
        // next page.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MultiTypeAdapter();
        // The adapter is given an Items list because loadData casts getItems back to Items and
        // changes it in place.
        mAdapter.setItems(new Items());
        CommonUtils.registerTitle(mAdapter);
        CommonUtils.registerDecoration(mAdapter);
        CommonUtils.registerInformationNoTag(mAdapter, false);
        CommonUtils.registerPlates(mAdapter, null);
        CommonUtils.registerDiscoverTitle(mAdapter);
        mRecyclerView.addItemDecoration(new NewsRectBannerSpace(getContext()));
        mRecyclerView.setAdapter(mAdapter);
    }

    private void loadData() {
        // The user id is sent with the class id, page and PAGE_SIZE; the remaining request
        // arguments are fixed.
        int memberId = ServerConfig.getUserId(getContext());
        Disposable disposable = Api.getInstance().service
                .getInformationListByClass(mClassId, mPage, memberId, PAGE_SIZE, 1, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(informationRes -> {
                    // This is the adapter's own list, so the changes below show once
                    // notifyDataSetChanged runs at the end.
                    Items items = (Items) mAdapter.getItems();
                    // Page 1 with data replaces the old rows and ends the refresh, and later pages
                    // append. An empty page 1 still clears old rows so a refresh shows none left
                    // over.
                    if (informationRes.page.list != null && !informationRes.page.list.isEmpty()) {
                        if (mPage == 1) {
                            items.clear();
                            mRefreshLayout.finishRefresh();
                        }
                        items.addAll(informationRes.page.list);
                    } else if (mPage == 1) {
                        items.clear();
                        mRefreshLayout.finishRefresh();
                    }
                    // Example: with totalPage 1, page 1 loads, mPage becomes 2, 2 > 1, so
                    // load-more is marked as having no more data; with totalPage 3, after the
                    // third page mPage is 4 and loading stops.
                    mPage++;
                    if (mPage > informationRes.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore(300);
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    // mPage is not advanced on failure, so the next refresh or load-more asks for
                    // the same page again; false marks the refresh or load as failed.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        mRefreshLayout.finishLoadMore(false);
                    }
                    throwable.printStackTrace();
                });
        mDisposables.add(disposable);
    }

    @Override
    protected void loadLazyData() {
        // Puts the layout into the refreshing state, which calls the refresh listener from
        // initRefreshAndLoad and so loads page 1.
        mRefreshLayout.autoRefresh();
    }

    @Override
    public void onDestroyView() {
        // Clears the subscriptions made by loadData before the view is torn down, since their
        // callbacks use this view's refresh layout and adapter.
        mDisposables.clear();
        super.onDestroyView();
    }
}
