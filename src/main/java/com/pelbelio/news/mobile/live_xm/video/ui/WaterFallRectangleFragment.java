/*
 * Shows one plate's videos in a two-column staggered grid with pull-to-refresh and automatic
 * load-more, drawing items through WaterRectangleAdapter with a 1dp divider. The root view is
 * built once. Only on that build does onViewCreated register with EventBus, resolve the plate id
 * from the arguments and set up the refresh layout and list. loadLazyData starts the first refresh
 * directly, with no config step. Refresh and load-more both go through loadData, which shares
 * mPage and videoItems with the EventBus handler that writes in like counts.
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
import com.pelbelio.news.mobile.live_xm.adapter.WaterRectangleAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.view.StaggeredDividerItemDecoration;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.util.UIUtils;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaterFallRectangleFragment extends LazyFragment {
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;

    private WaterRectangleAdapter waterFullAdapter;

    private View rootView;
    /**
     * Page the next loadData call requests; reset to 1 by a refresh and advanced by one after each
     * successful load.
     */
    private int mPage = 1;
    private int pageSize = 10;
    /**
     * Items loaded since the last refresh; the whole list goes to the adapter after every page.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    /**
     * Gathers every request subscription so onDestroy can clear them in one call.
     */
    private Disposables mDisposables = new Disposables();
    private static final String PLATE_ID = "plate_id";
    /**
     * Plate whose videos are requested; remains 0 when neither argument supplies an id.
     */
    private int mPlateId;
    /**
     * Set by onCreateView: true only when a new root view was inflated.
     */
    private boolean needBuild;


    @Override
    protected void loadLazyData() {
        // Loads on the first build, or again when an earlier attempt left the adapter empty; a
        // rebuilt view with items keeps them.
        if (needBuild || (waterFullAdapter != null && waterFullAdapter.getItemCount() <= 0)) {
            mRefreshLayout.autoRefresh();

        }
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView survives view recreation on the same fragment instance, so later calls return
        // it unchanged and needBuild becomes false.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.video_water_fall_rectangle_layout, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused root view already has its listeners, adapter, decoration and EventBus
        // registration, so this setup runs once per fragment instance.
        if (needBuild) {
            EventBus.getDefault().register(this);
            mRefreshLayout = view.findViewById(R.id.refreshLayout);
            mRecyclerView = view.findViewById(R.id.recycle_view);

            Bundle bundle = getArguments();
            if (bundle != null) {
                // The plate_id argument takes priority; json_parameter is parsed only when it is
                // absent or 0.
                mPlateId = bundle.getInt(PLATE_ID, 0);
                if (mPlateId == 0) {
                    String parameter = bundle.getString("json_parameter");
                    try {
                        // A null parameter gives a null resp and the error toast; a non-numeric
                        // plantId jumps to the catch, leaving mPlateId at 0 with no toast.
                        ServiceConfigResp resp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                        if (resp != null) {
                            mPlateId = Integer.parseInt(resp.plantId);
                        }
                        if (mPlateId == 0 || resp == null) {
                            ToastUtil.showToast("参数错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            // Set up during the first build, because loadData writes into the adapter and
            // autoRefresh fires the refresh listener.
            initRefreshAndLoad(getContext());
            initRecyclerView();
        }

    }


    private void initRecyclerView() {

        //两列、垂直方向的瀑布流
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        //不自动处理item之间的空隙
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        layoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setLayoutManager(layoutManager);

        //预先设置notify，防止局部刷新时，会导致闪烁
        ((DefaultItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);


        mRecyclerView.setHasFixedSize(true);
        //解决recyclerview.notifyItemChanged(i)闪烁问题
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        mRecyclerView.setItemAnimator(null);

        //这里设置列与列之间的分割线
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(getActivity(), UIUtils.dp2px(getContext(), 1.0F), 2));


        //滚动停止时重新分配span，避免出现空隙
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // One slot per column for the first fully visible position in each of the two
                // spans.
                int[] first = new int[2];
                first = layoutManager.findFirstCompletelyVisibleItemPositions(first);

                //滚动停止且第一个完整可见的item位置为1时
                if (newState == 0 && (first[0] == 1 || first[1] == 1)) {
                    //invalidateSpanAssignments()这个方法是用来处理gap的
                    layoutManager.invalidateSpanAssignments();
                }
            }
        });
        // Filled by loadData with the full accumulated list and the page number just loaded.
        waterFullAdapter = new WaterRectangleAdapter(getActivity());
        mRecyclerView.setAdapter(waterFullAdapter);




    }


    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));

        mRefreshLayout.setFooterHeight(80);
        // Load-more fires on reaching the end of the list, and the content remains usable while a
        // refresh or load runs.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);

        // A refresh always starts again at page 1, which makes loadData clear videoItems first.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage = 1;
            loadData();
        });

        // Load-more asks for whatever page mPage holds at that moment.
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
                        waterFullAdapter.addList(videoItems, mPage);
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
     * Requests page mPage, ten items at a time, for the plate and current user. Page 1 replaces
     * the list and later pages append, then mPage advances. Example: with totalPage 2, loading
     * page 1 leaves mPage at 2, and the footer closes after a 300 ms delay because 2 > 2 is false.
     * Loading page 2 leaves mPage at 3, and the footer shows no more data.
     */
    private void loadData() {
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service
                .getVideoMoreList(mPlateId, mPage, 10, userId, 1, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(videoListRes -> {
                    // A response missing its page or list is handled like an error.
                    if (videoListRes.page != null && videoListRes.page.list != null) {
                        if (mPage == 1) {
                            videoItems.clear();
                        }
                        videoItems.addAll(videoListRes.page.list);
                        // mPage is still the number of the page just received at this point.
                        waterFullAdapter.addList(videoItems, mPage);
                        mRefreshLayout.finishRefresh();
                        mPage++;
                        if (mPage > videoListRes.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // Both indicators fail because refresh and load-more share this method and
                        // the caller is unknown here.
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
     * Null when no user is stored or the stored member id is 0, so requests then carry no user.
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
        // Kept until onDestroy because the view, and the requests feeding it, live as long as the
        // fragment.
        mDisposables.clear();
        EventBus.getDefault().unregister(this);

    }

    /**
     * Takes a map of plate video id to thumbs-up count, updates every loaded item whose id
     * matches, then redraws the whole adapter once. An empty map skips both steps.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateList(Map<Integer, Integer> map) {
        if (map.size() > 0) {
            for (Map.Entry<Integer, Integer> likeMap : map.entrySet()) {
                for (VideoItem videoItem : videoItems) {
                    if (likeMap.getKey() == videoItem.getPlate_video_id()) {
                        videoItem.setThumbs_up_num(likeMap.getValue());
                    }
                }
            }
            waterFullAdapter.notifyDataSetChanged();
        }
    }


}
