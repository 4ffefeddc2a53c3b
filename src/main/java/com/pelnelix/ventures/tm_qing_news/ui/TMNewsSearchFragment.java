/*
 * Shows search results for a keyword passed in the arguments, paging through an information list
 * with load-more only, as pull-to-refresh is turned off. onActivityCreated reads the keyword and
 * requests the first page; each later page is requested by the footer's load-more, which fires on
 * its own when the list is scrolled to the end. Each response adds Information items to the
 * adapter's list, raises mPage, and marks the footer as finished once mPage passes totalPage. A
 * linker picks one of three item layouts by the number of thumbnails.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem0Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem1Binder;
import com.pelnelix.ventures.tm_qing_news.viewbinder.NewsItem3Binder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsSearchFragment extends Fragment {

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private MultiTypeAdapter resAdapter;

    private Disposables disposables = new Disposables();

    /**
     * Next page to request; it goes up after every successful response, even one with no items.
     */
    private int mPage = 1;

    /**
     * Number of results asked for per request.
     */
    private static final int PAGE_SIZE = 10;

    private String keyword;

    /**
     * Keeping the keyword in the arguments Bundle lets it be read back in onActivityCreated, also
     * after the fragment is recreated.
     */
    public static TMNewsSearchFragment newInstance(String keyword) {
        TMNewsSearchFragment fragment = new TMNewsSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("keyword", keyword);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_fragment_search, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        refreshLayout = (SmartRefreshLayout) view;
        recyclerView = view.findViewById(R.id.search_res_rv);
        initRefreshAndRecycler(view.getContext());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString("keyword");
        }
        loadData();
    }

    @Override
    public void onDetach() {
        // Disposing here stops a late response from touching views of a detached fragment.
        disposables.clear();
        super.onDetach();
    }

    private void initRefreshAndRecycler(Context ctx) {
        refreshLayout.setRefreshFooter(new ClassicsFooter(ctx));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener((refreshLayout) -> loadData());
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        resAdapter = new MultiTypeAdapter();
        Items items = new Items();
        resAdapter.setItems(items);
        // The returned index picks a binder by its order in to(...): an empty thumbnail gives 0,
        // "a.jpg" gives 1, and "a.jpg,b.jpg" gives 2; "a.jpg," also gives 1 because split drops
        // trailing empty strings.
        resAdapter.register(Information.class).to(new NewsItem0Binder(), new NewsItem1Binder(), new NewsItem3Binder()).withLinker((i, item) -> {
            String[] thumbnails = null;
            if (!TextUtils.isEmpty(item.thumbnail)) {
                thumbnails = item.thumbnail.split(",");
            }
            if (thumbnails == null) {
                //v0
                return 0;
            } else if (thumbnails.length <= 1) {
                //v1
                return 1;
            }else {
                //v3
                return 2;
            }
        });
        recyclerView.setAdapter(resAdapter);
    }

    private void loadData() {
        // The user id is read on every call, so a login between pages is used by the next request.
        int userId = ServerConfig.getUserId(getContext());
        // Results arrive on the main thread, where the adapter's item list is changed and redrawn.
        Disposable disposable = Api.getInstance().service.getInformationList(null, mPage, userId, PAGE_SIZE, 1, keyword, null).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(informationRes -> {
            MultiTypeAdapter adapter = TMNewsSearchFragment.this.resAdapter;
            Items items = (Items) adapter.getItems();
            if (informationRes.page.list != null && !informationRes.page.list.isEmpty()) {
                items.addAll(informationRes.page.list);
            }
            // With totalPage 2, the first response makes mPage 2 and finishes the footer normally;
            // the second makes it 3, which is more than 2, so the footer shows no more data.
            mPage++;
            // mPage 索引从 1 开始
            if (mPage > informationRes.page.totalPage) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(300);
            }
            adapter.notifyDataSetChanged();
        }, throwable -> {
            // Failure marks the load as unsuccessful and leaves mPage as is, so the next load-more
            // asks for the same page.
            refreshLayout.finishLoadMore(false);
            throwable.printStackTrace();
        });

        disposables.add(disposable);
    }

    private void loadVideoFont() {
        Disposable disposable = Api.getInstance().service.videoListFront(mPage, keyword).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(informationRes -> {
            MultiTypeAdapter adapter = TMNewsSearchFragment.this.resAdapter;
            Items items = (Items) adapter.getItems();
            if (informationRes.page.list != null && !informationRes.page.list.isEmpty()) {
                items.addAll(informationRes.page.list);
            }
            mPage++;
            // mPage 索引从 1 开始
            if (mPage > informationRes.page.totalPage) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore(300);
            }
            adapter.notifyDataSetChanged();
        }, throwable -> {
            refreshLayout.finishLoadMore(false);
            throwable.printStackTrace();
        });

        disposables.add(disposable);
    }
}
