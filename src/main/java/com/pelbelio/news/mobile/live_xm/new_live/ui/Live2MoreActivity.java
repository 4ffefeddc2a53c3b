/*
 * Shows one plate's details as a paged list, opened with a title and a plate id taken from the
 * intent. Pull-to-refresh resets mPage to 1 and load-more keeps it, and both go through loadData.
 * loadData replaces the list on page 1 and appends on later pages. The adapter's Items list is
 * created in initRecyclerView before the first autoRefresh, and loadData casts it and changes it
 * in place.
 */
package com.pelbelio.news.mobile.live_xm.new_live.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api2;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.config.TMServerConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 查看更多列表的 Activity
 */
public class Live2MoreActivity extends TMActivity {
    private static final int PAGE_SIZE = 10;
    private Disposables mDisposables = new Disposables();
    private int mPlateId;

    /**
     * Next page to request. At 1, a response replaces the list instead of extending it.
     */
    private int mPage = 1;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecycler;
    private MultiTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        String title = getIntent().getStringExtra("live2_title_more");
        // The plate id is 0 when the intent carries no "plate_id".
        mPlateId = getIntent().getIntExtra("plate_id", 0);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mRecycler = findViewById(R.id.recycler_view);
        ImageView backImageView = findViewById(R.id.back); // 返回按钮
        backImageView.setOnClickListener(this::onBackClick);
        TextView titleTV = findViewById(R.id.title);
        titleTV.setText(title);

        CommonUtils.setTitleColor(titleTV);
        CommonUtils.setImageColor(backImageView);
        initRefreshAndLoad(this);
        initRecyclerView();
        // Called after both init methods, so the refresh listener and the Items list exist when
        // page 1 loads.
        mRefreshLayout.autoRefresh();
    }

    final void onBackClick(View view) {
        finish();
    }

    private void initRecyclerView() {
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // 正常状态
                    // Resume requests
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else { // 正在滑动
                    // Pause requests
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(manager);
        mAdapter = new MultiTypeAdapter();
        // Set here so the casts of getItems() to Items in loadData hold from the first response.
        Items items = new Items();
        mAdapter.setItems(items);
        VideoUtils.registerLive(mAdapter);
        mRecycler.setAdapter(mAdapter);
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));

        mRefreshLayout.setFooterHeight(80f);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);

        // A refresh restarts at page 1. Load-more requests whatever page mPage already points to.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void loadData() {
        // Requests 10 items of page mPage for the plate.
        Disposable disposable = Api2.getService()
                .getPlateLiveMore(TMServerConfig.BASE_URL, mPlateId, mPage, 10L)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(live2Reps -> {
                    if (live2Reps == null ||
                            live2Reps.getData() == null ||
                            live2Reps.getData().isEmpty()) {
                        // An empty later page leaves the current items in place; an empty first page clears them.
                        if (mPage == 1) {
                            ((Items) mAdapter.getItems()).clear();
                            mAdapter.notifyDataSetChanged();
                            mRefreshLayout.finishRefresh();
                        }
                        // Also closes any load-more in progress as unsuccessful.
                        mRefreshLayout.finishLoadMore(false);
                    } else {
                        Items items = (Items) mAdapter.getItems();
                        if (mPage == 1) {
                            items.clear();
                            mRefreshLayout.finishRefresh();
                        }
                        items.addAll(live2Reps.getData());
                        mAdapter.notifyDataSetChanged();
                        // Example: with total 2, page 1 makes mPage 2 and more loading stays on.
                        // Page 2 makes it 3, which is above 2, so loading is marked finished.
                        mPage ++;
                        if (mPage > live2Reps.getTotal()) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // mPage is unchanged on error, so a retry fetches the same page. A page-1
                    // failure also ends the refresh as unsuccessful.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    }
                    mRefreshLayout.finishLoadMore();
                });
        mDisposables.add(disposable);
    }
}
