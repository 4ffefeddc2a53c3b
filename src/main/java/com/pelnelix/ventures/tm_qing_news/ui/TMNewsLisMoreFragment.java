/*
 * Shows a paged, pull-to-refresh news list for one plate in a 60-span grid, filled from the
 * information-list API. The refresh listener resets mPage to 1 and the load-more listener keeps
 * it, and both call loadData. loadData fetches a page, attaches read history on the io thread,
 * then on the main thread tags each item with style-specific extend data and replaces or appends
 * to the adapter's Items. The scroll listener records the visible range that setAutoPlay reads,
 * releases a played video once it leaves that range, and pauses Glide while scrolling.
 * onDestroyView cancels pending requests and releases videos.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.BaseVideoViewHolder;
import com.pelnelix.ventures.tm_qing_news.common.AppInfoUtils;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.db.History;
import com.pelnelix.ventures.tm_qing_news.db.HistoryHelper;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.Information;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationExtend;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationResWrap;
import com.pelnelix.ventures.tm_qing_news.widget.NewsItemPlayer;
import com.pelnelix.ventures.tm_qing_news.widget.NewsRectBannerSpace;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Map;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class TMNewsLisMoreFragment extends LazyFragment {



    /**
     * These key strings equal the activity's own constants of the same names, so a bundle built
     * with either set is read here.
     */
    public static final String PLATE_ID = "plate_id";
    public static final String PLATE_STYLE = "plate_style";
    public static final String JX_ROW = "jx_banner_row";
    public static final String JX_WH = "jx_banner_wh";

    /**
     * Each grid line is 60 spans wide; an item takes 60 divided by its row count, so row 3 gives
     * 20 spans and three items per line.
     */
    private static final int SPAN_COUNT = 60;
    /**
     * Sent with every request as the number of items wanted per page.
     */
    private static final int PAGE_SIZE = 10;


    private int plateId;
    /**
     * Plate-wide style, copied into any loaded item whose own style is empty.
     */
    private String mStyle;
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private MultiTypeAdapter mAdapter;
    private GridLayoutManager layoutManager;
    private Disposables mDisposables = new Disposables();


    /**
     * Next page to request; while it is 1, the next success clears the list first. It only grows
     * after a successful response.
     */
    private int mPage = 1;
    /**
     * Both stay 1 when arguments are missing or either string is empty; if the row parses but the
     * ratio throws, mRow keeps its new value and mJXWH stays 1.
     */
    private int mRow = 1;
    private float mJXWH = 1;

    /**
     * Written by onScrolled and read by setAutoPlay; both stay 0 until the first scroll callback.
     */
    int firstVisibleItem;
    int lastVisibleItem;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root must be a SmartRefreshLayout, because onViewCreated casts the whole
        // view to one.
        return inflater.inflate(R.layout.tm_qing_news_fragment_list_more, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // A missing id falls back to 0 and is still sent to the API.
            plateId = arguments.getInt(PLATE_ID, 0);
            mStyle = arguments.getString(PLATE_STYLE);
            String rowStr = arguments.getString(JX_ROW);
            String jxWH = arguments.getString(JX_WH);
            // Row and ratio are parsed only as a pair; if one is empty, neither is read.
            if (!TextUtils.isEmpty(rowStr) && !TextUtils.isEmpty(jxWH)) {
                try {
                    mRow = Integer.parseInt(rowStr);
                    mJXWH = Float.parseFloat(jxWH);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.recycler_view);
        // Both setups must finish before any refresh fires, since loadData writes into mAdapter
        // and finishes the refresh layout.
        initRefreshAndLoad(view.getContext());
        initRecyclerView();

    }


    @Override
    protected void loadLazyData() {
        // autoRefresh runs the refresh listener, so the first lazy load requests page 1.
        mRefreshLayout.autoRefresh();
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // 列表滑动到底部时自动加载更多
        mRefreshLayout.setEnableAutoLoadMore(true);
        // 是否在加载完成时滚动列表显示新的内容
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        // 是否在刷新的时候禁止列表的操作
        mRefreshLayout.setDisableContentWhenRefresh(false);
        // 是在在加载的时候禁止列表的操作
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // Resetting to 1 makes the response replace the list instead of appending to it.
            mPage = 1;
            loadData();
        });
        // Load-more reuses mPage as left by the last successful response, so it requests the
        // following page.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
    }

    private void initRecyclerView() {
        layoutManager = new GridLayoutManager(getContext(), SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the adapter's live Items; anything that is not a matching Information
                // takes the full 60 spans.
                Items items = (Items) mAdapter.getItems();
                Object item = items.get(position);
                int spanSize = SPAN_COUNT;
                if (item instanceof Information) {
                    Information informationItem = (Information) item;
                    if ("jx_banner".equals(((Information) item).style) || "news_service16".equals(((Information) item).style)) {
                        // loadData always gives these two styles an informationExtend with row
                        // set, so it is present here; with mRow 2 each takes 30 spans.
                        spanSize = SPAN_COUNT / informationItem.informationExtend.row;
                    } else if ("live_horizontally".equals(((Information) item).style) || "live_vertical".equals(((Information) item).style)) {
                        // Live items take half a line, two per row, matching the row value of 2
                        // set in loadData.
                        spanSize = 30;
                    }
                }
                return spanSize;
            }
        });
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new MultiTypeAdapter();
        Items items = new Items();
        mAdapter.setItems(items);
        CommonUtils.registerAll(mAdapter, null);
        mRecyclerView.addItemDecoration(new NewsRectBannerSpace(getContext()));
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers that the last out-of-view check found full screen, so the first
            // out-of-view scroll after leaving full screen keeps the video and only clears the
            // flag.
            boolean isFull;

            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                //大于等于0说明有播放
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if (GSYVideoManager.instance().getPlayTag().equals(BaseVideoViewHolder.TAG)
                            && (position < firstVisibleItem || position > lastVisibleItem)) {
                        //如果滑动超出了可视区域
                        if (!GSYVideoManager.isFullState(getActivity())) {
                            // Trace: a full-screen check sets isFull; the next out-of-view scroll
                            // in normal mode skips the release and clears it; the one after that
                            // releases all videos.
                            if (!isFull) {
                                GSYVideoManager.releaseAllVideos();
                            }
                            isFull = false;
                        } else {
                            isFull = true;
                        }
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Image loads are paused while dragging or flinging and resumed once the list
                    // is idle.
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                // Runs on every scroll state change, not only when the list settles.
                setAutoPlay();
            }
        });
    }


    /**
     * Auto-starts at most one fcvideo item of type 0 between firstVisibleItem (inclusive) and
     * lastVisibleItem (inclusive), if the setting is on.
     */
    private void setAutoPlay() {
        if (AppInfoUtils.getVideoAutoPlay(getActivity())) {
            List<?> itemList = mAdapter.getItems();
            // lastVisibleItem is still 0 before the first scroll event, so positions up to
            // min(count, 5) are used instead. With 8 items, positions 0 to 5 are checked.
            if (lastVisibleItem == 0) {
                lastVisibleItem = mAdapter.getItemCount() <= 5 ? mAdapter.getItemCount() : 5;
            }
            // Both bounds are needed, since the fallback lastVisibleItem can equal the item count
            // and point past the end.
            for (int i = firstVisibleItem; i <= lastVisibleItem && i < itemList.size(); i++) {
                if (!itemList.isEmpty() && itemList.get(i) instanceof Information) {
                    Information information = (Information) itemList.get(i);
                    if (information == null) continue;
                    if (information.type == 0 && "fcvideo".equals(information.moduleName)) {
                        // A position in range may have no attached view yet; such items are
                        // skipped.
                        View itemView = layoutManager.findViewByPosition(i);
                        if (itemView == null) continue;
                        NewsItemPlayer newsItemPlayer = itemView.findViewById(R.id.news_player);
                        // 自动播放第一个未在播放的视频
                        if (newsItemPlayer != null && newsItemPlayer.getCurrentState() != NewsItemPlayer.CURRENT_STATE_PLAYING) {
                            // An item already playing is passed over and the search continues; the
                            // first one started ends the loop.
                            newsItemPlayer.startAuto();
                            break;
                        }
                    }
                }
            }
        }
    }


    private void loadData() {
        // The current user id goes with each request along with plate, page and page size.
        int userId = ServerConfig.getUserId(getContext());
        Disposable disposable = Api.getInstance().service.getInformationList(
                plateId, mPage, userId, PAGE_SIZE, 1, null, null
        ).subscribeOn(Schedulers.io())
                .map(new Function<InformationRes, InformationResWrap>() {
                    @Override
                    public InformationResWrap apply(InformationRes informationRes) {
                        // Runs on the io scheduler, so the history read happens off the main
                        // thread together with the network call.
                        InformationResWrap resWrap = new InformationResWrap();
                        resWrap.informationRes = informationRes;
                        resWrap.historyMap = HistoryHelper.getAllHistory();
                        return resWrap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(informationResWrap -> {
                    InformationRes informationRes = informationResWrap.informationRes;
                    Items items = (Items) mAdapter.getItems();
                    // Page 1 replaces the whole list, even when it is empty; later pages append to
                    // it. An empty later page leaves the list unchanged.
                    if (mPage == 1) {
                        items.clear();
                        // Only page 1 ends the refresh animation; later pages end the load-more
                        // footer below.
                        mRefreshLayout.finishRefresh();
                    }
                    if (null != informationRes.page.list && !informationRes.page.list.isEmpty()) {
                        Map<Long, History> tempHistoryMap = informationResWrap.historyMap;
                        for (int i = 0; i < informationRes.page.list.size(); i++) {
                            Information info = informationRes.page.list.get(i);
                            // Items without a style inherit the plate style, so the checks below
                            // can match it.
                            if (TextUtils.isEmpty(info.style)) {
                                info.style = mStyle;
                            }
                            if ("jx_banner".equals(info.style)) {
                                //精选模块
                                info.informationExtend = new InformationExtend();
                                // posInGroup is the index within this page only, so the first item
                                // of page 2 also gets 0.
                                info.informationExtend.posInGroup = i;
                                info.informationExtend.row = mRow;
                                info.informationExtend.widthHeight = mJXWH;
                            } else if ("three_image".equals(info.style)) {
                                //3图新闻
                                info.style = "";
                            } else if ("live_horizontally".equals(info.style) || "live_vertical".equals(info.style)) {
                                //直播
                                info.informationExtend = new InformationExtend();
                                info.informationExtend.posInGroup = i;
                                info.informationExtend.row = 2;
                            } else if ("news_service16".equals(info.style)) {
                                info.informationExtend = new InformationExtend();
                                info.informationExtend.posInGroup = i;
                                info.informationExtend.row = mRow;
                                info.informationExtend.widthHeight = mJXWH;
                            }
                            // Marks the item's read state from the history map fetched in the map
                            // step.
                            HistoryHelper.setReadState(tempHistoryMap, info);
                            items.add(info);
                        }
                    }
                    // Advances even when the page was empty. With totalPage 3, page 3 makes mPage
                    // 4, which exceeds 3 and shows the no-more-data footer.
                    mPage++;
                    if (mPage > informationRes.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Ends the load-more footer after a 300 ms delay.
                        mRefreshLayout.finishLoadMore(300);
                    }
                    // A full refresh is used because page 1 clears the list before adding.
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    // mPage is not advanced on failure, so the next refresh or load-more asks for
                    // the same page again.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        mRefreshLayout.finishLoadMore(false);
                    }
                    throwable.printStackTrace();
                });
        // Kept so onDestroyView can cancel a request that is still running.
        mDisposables.add(disposable);
    }

    @Override
    public void onDestroyView() {
        // Cancelling first stops a late response from touching the refresh layout or adapter of a
        // destroyed view.
        mDisposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }
}
