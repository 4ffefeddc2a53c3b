/*
 * Shows the videos of one plate in a two-column staggered grid with pull-to-refresh and automatic
 * load-more, fetching pages from Api on an io thread and applying them on the main thread. The
 * root view is built once and then reused. onViewCreated wires the refresh layout, resolves the
 * plate id from the arguments and sets up the list, but only on that first build. loadLazyData
 * starts the first refresh, fetching the app config first when none is cached. Refresh and
 * load-more both go through loadData, which shares mPage and videoItems. Like counts posted over
 * EventBus as a Map are written into the loaded items.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.WaterFullAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterFallFragment extends LazyFragment {
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    private WaterFullAdapter waterFullAdapter;

    private View rootView;
    /**
     * Next page loadData will request; a refresh resets it to 1 and each successful load advances
     * it by one.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Every item loaded since the last refresh, in order; the whole list, not just the newest
     * page, is handed to the adapter on each load.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Collects each request subscription made here so onDestroy can clear them together.
     */
    private Disposables mDisposables = new Disposables();
    /**
     * Only checked for null in this class: a null config makes loadLazyData fetch one before
     * refreshing.
     */
    private AppConfig.Config config;
    private static final String PLATE_ID="plate_id";
    /**
     * Plate whose videos are requested; it stays 0 when the arguments yield no id.
     */
    private int mPlateId;
    /**
     * True only when onCreateView had to inflate a new root view; one-time setup and the first
     * load depend on it.
     */
    private boolean needBuild;


    @Override
    protected void loadLazyData() {
        // Loads on the first build, or later when the adapter still holds no items, for example
        // after a failed first load; otherwise coming back to the fragment keeps what is already
        // shown.
        if (needBuild || (waterFullAdapter != null && waterFullAdapter.getItemCount() <= 0)) {
            if (config != null) {
                mRefreshLayout.autoRefresh();
            } else {
                // autoRefresh is left to the config callback, so the first request waits until a
                // config exists.
                getConfig();
            }

        }
    }

    /**
     * On success the config is stored and the refresh starts; on failure only a toast appears, the
     * list stays empty, and a later loadLazyData call tries again.
     */
    private void getConfig() {
        Disposable d = VideoUtils.initConfig(getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config appConfig) {
                config = appConfig;
                mRefreshLayout.autoRefresh();
            }

            @Override
            public void onFailder() {
                ToastUtil.showToast("获取配置失败");
            }
        });
        // Tracked so onDestroy clears the config request along with the data requests.
        mDisposables.add(d);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The fragment instance keeps rootView when its view is destroyed and recreated, so the
        // same tree is returned and needBuild turns false.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.video_water_fall_layout, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Skipped for a reused root view, which keeps the listeners, adapter and EventBus
        // registration from the first build; EventBus rejects a second registration of the same
        // subscriber.
        if (needBuild) {
            EventBus.getDefault().register(this);
            mRefreshLayout = view.findViewById(R.id.refreshLayout);
            mRecyclerView = view.findViewById(R.id.recycle_view);

            config = AppConfiger.getInstance().getConfig(view.getContext());
            Bundle bundle = getArguments();
            if (bundle != null) {
                // An explicit plate_id argument wins; the JSON parameter is read only when it is
                // missing or 0.
                mPlateId = bundle.getInt(PLATE_ID, 0);
                if (mPlateId == 0) {
                    String parameter = bundle.getString("json_parameter");
                    try {
                        // A missing parameter gives a null resp and the error toast; a non-numeric
                        // plantId throws into the catch, so mPlateId stays 0 with only a stack
                        // trace.
                        ServiceConfigResp resp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                        if (resp != null) {
                            mPlateId = Integer.parseInt(resp.plantId);
                        }
                        if(mPlateId==0||resp==null){
                            ToastUtil.showToast("参数错误");
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                }
            }

            // loadData writes into the adapter and autoRefresh fires the refresh listener, so both
            // are set up here during the first build.
            initRefreshAndLoad(getContext());
            initRecyclerView();
        }

    }


    private void initRecyclerView() {

        //两列、垂直方向的瀑布流
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //不自动处理item之间的空隙
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        //预先设置notify，防止局部刷新时，会导致闪烁
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        //解决recyclerview.notifyItemChanged(i)闪烁问题
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setItemAnimator(null);

        //滚动停止时重新分配span，避免出现空隙
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Two slots, one per column, matching the span count of 2; each receives that
                // column's first fully visible position.
                int[] first = new int[2];
                first = layoutManager.findFirstCompletelyVisibleItemPositions(first);

                //滚动停止且第一个完整可见的item位置为1时
                if (newState == 0 && (first[0] == 1 || first[1] == 1)) {
                    //invalidateSpanAssignments()这个方法是用来处理gap的
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);

        // loadData passes this adapter the full accumulated list together with the page number
        // just loaded.
        waterFullAdapter = new WaterFullAdapter(getActivity());
        mRecyclerView.setAdapter(waterFullAdapter);

    }


    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));

        mRefreshLayout.setFooterHeight(80);
        // Auto load-more requests the next page when the list reaches its end, and the content
        // stays scrollable and touchable while a refresh or load is running.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);

        // A refresh always restarts from page 1; loadData then clears videoItems before adding the
        // result.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });

        // Load-more requests whichever page mPage currently points at.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void getFirstData() {
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service
                .getVideoFirstList(mPlateId, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(videoPlateResult -> {

                    if (videoPlateResult != null && videoPlateResult.videoPlateList != null && !videoPlateResult.videoPlateList.isEmpty()) {
                        VideoPlateResult.VideoPlate videoPlate = videoPlateResult.videoPlateList.get(0);
                        videoItems.clear();
                        videoItems.addAll(videoPlate.videoItemList);
                        waterFullAdapter.addList(videoItems,1);
                        mRefreshLayout.finishRefresh();
                        mPage = 2;
                    } else {
                        mRefreshLayout.finishRefresh();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(d);
    }


    /**
     * Requests page mPage of size pageSize for the plate and current user. Page 1 replaces the
     * loaded items and later pages are appended, then mPage advances. Example: with totalPage 3,
     * loading pages 1, 2 and 3 leaves mPage at 2, 3 and 4. Only after page 3 does 4 > 3 hold, so
     * the footer shows no more data; before that it closes after a 300 ms delay.
     */
    private void loadData() {
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service
                .getVideoMoreList(mPlateId, mPage, pageSize, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(videoListRes -> {
                    // A response without a page or list is treated like a failed request.
                    if (videoListRes.page != null && videoListRes.page.list != null) {
                        if (mPage == 1) {
                            videoItems.clear();
                        }
                        videoItems.addAll(videoListRes.page.list);
                        // mPage still holds the page just loaded here, since the increment comes
                        // after.
                        waterFullAdapter.addList(videoItems,mPage);
                        // Called on every success because the same method serves both refresh and
                        // load-more.
                        mRefreshLayout.finishRefresh();
                        mPage++;
                        if (mPage > videoListRes.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // Both indicators are marked failed because this method cannot tell
                        // whether a refresh or a load-more started it.
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(d);

    }


    /**
     * Returns the stored member id, or null when no user is stored or its id is 0, so the request
     * is sent without a user.
     */
    private Integer getUserId() {
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(getActivity());
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        return userId;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Done in onDestroy, not onDestroyView, because the view and its listeners are kept for
        // the whole life of the fragment.
        mDisposables.clear();
        // Pairs with the single register made during the first build.
        EventBus.getDefault().unregister(this);

    }

    /**
     * Receives maps from plate video id to new thumbs-up count. Each matching loaded item takes
     * the new count, and the adapter redraws once after all entries are applied. An empty map
     * changes nothing and skips the redraw.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList( Map<Integer, Integer> map) {
        if(map.size()>0){
            for (Map.Entry<Integer, Integer> likeMap : map.entrySet()){
                for(VideoItem videoItem:videoItems){
                    if(likeMap.getKey()==videoItem.getPlate_video_id()){
                        videoItem.setThumbs_up_num(likeMap.getValue());
                    }
                }
            }
            waterFullAdapter.notifyDataSetChanged();
        }
    }
}
