/*
 * A lazily loaded page fragment that keeps its inflated root view, so a recreated view reuses it
 * and the refresh layout and list are built only once. needBuild links onCreateView, onViewCreated
 * and loadLazyData: it is true only when the root was just inflated. Pull-to-refresh calls
 * loadData, which copies mPage into postBean. Load-more is switched off.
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
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.UIUtils;
import com.pelnelix.ventures.tm_qing_news.pojo.PersonalityPostBean;

import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsPersonalityFragment extends LazyFragment {

    /**
     * True only on this instance's first onCreateView. After that rootView is kept and returned
     * again.
     */
    private boolean needBuild;
    private View rootView;
    private RefreshLayout refreshLayout;
    private Disposables disposables = new Disposables();
    private MultiTypeAdapter adapter;
    /**
     * Taken once, when the views are first built.
     */
    private String requestId;
    /**
     * Starts at 1 and is not changed anywhere in this class.
     */
    private int mPage = 1;

    PersonalityPostBean postBean = new PersonalityPostBean();

    private RecyclerView recyclerView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (needBuild) {
            // The layout's root view must itself be a RefreshLayout, or this cast throws.
            refreshLayout = (RefreshLayout) view;
            recyclerView = view.findViewById(R.id.recycler_view);
            requestId = UIUtils.getRequestId();
            initRefreshAndLoad(view.getContext());
            initRecyclerView();
        }

    }

    private void loadData() {
        postBean.page = mPage;

    }

    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        CommonUtils.registerPersonality(adapter);
        recyclerView.setAdapter(adapter);
    }

    private void initRefreshAndLoad(Context context) {

        refreshLayout.setRefreshHeader(new ClassicsHeader(context));
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        // Auto load-more and load-more are both turned off (load-more below), so the footer that
        // is set here never triggers loadData.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                loadData();
            }

        });
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void onDetach() {
        // Cleared on detach rather than in onDestroyView, because the root view and its state
        // outlive view destruction.
        disposables.clear();
        super.onDetach();
    }

    @Override
    protected void loadLazyData() {
        // Refreshes when the views were just built, or when a kept list is empty. For example,
        // coming back to a page that has items skips the refresh. autoRefresh ends up calling
        // onRefresh, which calls loadData.
        if (needBuild || (adapter != null && adapter.getItemCount() <= 0)) {
            // 刷新下
            refreshLayout.autoRefresh();
        }
    }
}
