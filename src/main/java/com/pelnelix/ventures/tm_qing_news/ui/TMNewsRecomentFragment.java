/*
 * Shows a pull-to-refresh list of recommended articles, fetched page by page from the recommend
 * endpoint and drawn through a multi-type adapter. The root view is inflated once and kept in
 * rootView, so the setup in onViewCreated runs only on a fresh build, and loadLazyData then starts
 * an automatic refresh when the page is new or its list is empty. Pull-to-refresh and load-more
 * both go through loadData, and the shared state field tells the response handler whether to put
 * the new page in front of infos or after it; the adapter's items are rebuilt from infos after
 * every response. A login listener resets paging and swaps the user code, and it is unregistered
 * along with pending requests in onDetach.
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

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.ixnevex.tmkit.dev.track2.Tracker;
import com.ixnevex.tmkit.dev.track2.model.UserInfo;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.RecommendInfo;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsRecomentFragment extends LazyFragment {

    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private SmartRefreshLayout refreshLayout;

    private Disposables disposables = new Disposables();

    /**
     * Next page to request, starting at 1; it goes up after each successful response and returns
     * to 1 after the last page, on login or on logout.
     */
    private int mPage = 1;
    private String userCode;
    private String mAppId;
    private String mDeviceUUID;
    // 1 刷新，2 加载新数据
    private int state = 1;

    /**
     * All articles gathered across requests; the adapter items are cleared and refilled from this
     * list each time a response arrives.
     */
    private List<RecommendInfo> infos = new ArrayList<>();
    private View rootView;
    /**
     * True only when onCreateView inflated a new root, so one-time setup is skipped when the
     * fragment's view is rebuilt from the kept rootView.
     */
    private boolean needBuild;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A kept rootView is returned as is, which keeps the list, adapter and listeners from the
        // first build.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.tm_qing_news_fragment_page, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        if (needBuild) {
            refreshLayout = (SmartRefreshLayout) view;
            recyclerView = view.findViewById(R.id.recycler_view);
            mAppId = Tracker.getInstance().getAppId();
            mDeviceUUID = Tracker.getInstance().getDeviceUUID();
            // Registered only on the first build, which keeps it to one registration per fragment;
            // onDetach removes it.
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            UserInfo user = Tracker.getInstance().getUser();
            // With no user, userCode stays null and is sent to the request as null until a login
            // or logout sets it.
            if (user != null) {
                userCode = user.userCode;
            }
            initRefreshAndLoad(view.getContext());
            initRecyclerView();
        }
    }

    private void initRecyclerView() {
        // 初始化 recycle view
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MultiTypeAdapter();
        Items items = new Items();
        adapter.setItems(items);
        // 注册数据类型对应的item视图
        CommonUtils.registerRecommend(adapter);
        recyclerView.setAdapter(adapter);
    }


    private void initRefreshAndLoad(Context ctx) {
        refreshLayout.setRefreshHeader(new ClassicsHeader(ctx));
        refreshLayout.setRefreshFooter(new ClassicsFooter(ctx));
        refreshLayout.setFooterHeight(80);
        // With auto load off, the next page is fetched only when the user pulls up the footer.
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setEnableScrollContentWhenLoaded(true);// 是否在加载完成时滚动列表显示新的内容
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                state = 1;
                loadData();
            }
        });
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> {
            state = 2;
            loadData();
        });
    }

    @Override
    protected void loadLazyData() {
        // A refresh runs on the first build, or again later if the adapter is empty (for example
        // after a failed first load); otherwise the shown list is kept.
        if (needBuild || (adapter != null && adapter.getItemCount() <= 0)) {
            refreshLayout.autoRefresh();
        }
    }

    private void loadData() {
        /**
         * 获取推荐文章列表
         */
        Disposable disposable = Api.getInstance().service.recommendList(ServerConfig.SERVICE_URL + "/api/Recommend/recommendList", mAppId, "CFPredict", mDeviceUUID, userCode, mPage).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(recommendResp -> {
            // The refresh or load-more indicator is stopped before the null check, so it also
            // stops when the response holds no article list.
            if (state == 1) {
                refreshLayout.finishRefresh();
                if (mPage == 1) {
                    infos.clear();
                }
            } else {
                refreshLayout.finishLoadMore();
            }
            // An empty response returns here and leaves the adapter items and mPage as they were.
            if (recommendResp == null || recommendResp.data.infos == null) return;
            MultiTypeAdapter adapter = TMNewsRecomentFragment.this.adapter;
            Items items = (Items) adapter.getItems();
            items.clear();
            // A refresh puts the new page ahead of the stored list: with infos [A, B] and a
            // response [C] the result is [C, A, B]; on page 1 infos was cleared above, so it
            // becomes just the response.
            if (state == 1) {
                //刷新
                List<RecommendInfo> arrayList = new ArrayList<>();
                arrayList.addAll(recommendResp.data.infos);
                arrayList.addAll(infos);
                infos.clear();
                infos.addAll(arrayList);
            } else {
                infos.addAll(recommendResp.data.infos);
            }
            items.addAll(infos);
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
            // mPage 索引从 1 开始
            if (mPage >= recommendResp.data.totalPage) {
                refreshLayout.finishLoadMoreWithNoMoreData();
                mPage = 1;
            } else {
                mPage++;
            }
        }, throwable -> {
            // On failure only the indicator stops; mPage is unchanged, so the next attempt asks
            // for the same page again.
            throwable.printStackTrace();
            if (state == 1) {
                refreshLayout.finishRefresh();
            } else {
                refreshLayout.finishLoadMore();
            }
        });
        disposables.add(disposable);
    }

    @Override
    public void onDetach() {
        // Removing the listener and disposing requests here stops callbacks from reaching a
        // detached fragment.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    /**
     * Login changes only take effect on the next refresh or load-more, since this listener resets
     * paging and the user code but fetches nothing itself.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            mPage = 1;
            userCode = String.valueOf(ServerConfig.getUserId(getContext()));
        }

        @Override
        public void onLogout() {
            mPage = 1;
            userCode = "0";
        }
    };
}
