/*
 * Shows a plate of videos as a paged, mixed-style grid with pull-to-refresh, scroll-driven
 * auto-play and audio playback through the shared music player. The first pass of onViewCreated
 * sets up the refresh layout, adapter, location and player listeners; loadLazyData then fetches
 * config and triggers autoRefresh, whose listener calls getFirstData. getFirstData turns the
 * response into adapter items with handleSrc, which also records the last plate's id, page size
 * and style that loadMore later uses for appended pages. The view and location client survive view
 * destruction, so listeners are registered in every onViewCreated and released in onDestroyView.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.helper.OnFragmentBack;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.player.PlayerOrientationManager;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelbelio.news.mobile.live_xm.view.NewsRectBannerSpace;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.xw.dlnaplayer.manager.ClingManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class VideoListFragment extends LazyFragment implements OnFragmentBack, AudioCardViewBinder.AudioCardListener,
        BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnStatusChangeListener {

    /**
     * Log tag used when the configured page size is bad.
     */
    private static final String TAG = VideoListFragment.class.getName();
    /**
     * Argument key for the plate id; a value of 0 means the id is read from the json_parameter
     * argument instead.
     */
    private static final String PLATE_ID = "plate_id";
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Holds every request subscription so onDestroyView can dispose them together.
     */
    private Disposables mDisposables = new Disposables();
    private MultiTypeAdapter mAdapter;
    private int mPlateId;
    private GridLayoutManager mLayoutManager;
    /**
     * Next page for loadMore; it starts at 2 because page 1 comes from getVideoFirstList, and
     * getFirstData resets it to 2 on each refresh.
     */
    private int mPage = 2;
    private NewsRectBannerSpace bannerSpace;
    /**
     * True only while the current onCreateView inflated a new root view; onViewCreated and
     * loadLazyData use it to run one-time setup.
     */
    private boolean needBuild;
    private View rootView;
    /**
     * Style of the last plate from handleSrc; loadMore stamps it on every appended item and the
     * load-more listener uses it to refuse paging.
     */
    private String mMoreStyle;//更多数据的样式
    /**
     * Adapter positions of the first and last visible rows, updated in onScrolled and read by
     * setAutoPlay.
     */
    int firstVisibleItem;
    int lastVisibleItem;

    /**
     * Grid width in spans: full-width rows take all 6, "small" items take 3 (two per row) and
     * "video_zj" items take 2 (three per row).
     */
    private static final int SPAN_COUNT = 6;//grid数量
    /**
     * Plate id passed to getVideoMoreList; stays -1 until handleSrc has read a response.
     */
    private int morePlateId = -1;//更多数据的id
    /**
     * Static, so the value parsed by one fragment's handleSrc is the starting page size for every
     * other instance as well.
     */
    private static int PAGE_SIZE = 10; //更多数据的每页数量
    /**
     * Next smallIndex for appended "small" items, so indices keep counting from where the first
     * response stopped.
     */
    private int mSmallStyleIndex = 0;//小图模式的 索引
    private AMapLocationClient mLocationClient;
    /**
     * Region code sent with both list requests; null until the one-shot location callback has run,
     * "0" if that fix failed.
     */
    private String areaCode;

    @Override
    protected void loadLazyData() {
        // Config is fetched on the first lazy load after a fresh inflation, or later when the
        // adapter is still empty; a non-empty, reused view is left alone.
        if (needBuild || null != mAdapter && mAdapter.getItemCount() <= 0) {
            getConfig();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // rootView is kept when the view is destroyed, so needBuild is true only on the first
        // inflation; later calls return the same view and onViewCreated only registers the listeners again.
        needBuild = rootView == null;
        // When needBuild is false the saved view is returned, and the adapter, layout manager and
        // refresh layout bound to it stay valid.
        if (needBuild) {
            rootView = inflater.inflate(R.layout.fragement_list_video_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        // One-time setup runs only after a fresh inflation; the else branch re-registers just the
        // listeners that onDestroyView removed.
        if (needBuild) {
            VideoUtils.initModule(getContext());
            // The layout's root view must itself be the SmartRefreshLayout, or this cast throws.
            mRefreshLayout = (SmartRefreshLayout) view;
            mRecyclerView = view.findViewById(R.id.recycle_view);
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            initLocation();
            Bundle bundle = getArguments();
            if (null != bundle) {
                mPlateId = bundle.getInt(PLATE_ID, 0);
                // Without a plate_id argument the id is taken from the plantId of the
                // json_parameter argument; a parse failure is caught and leaves mPlateId at 0.
                if (mPlateId == 0) {
                    String parameter = bundle.getString("json_parameter");
                    //bundle转对象
                    try {
                        ServiceConfigResp configResp = new Gson().fromJson(parameter, ServiceConfigResp.class);
                        if (configResp != null) {
                            mPlateId = Integer.parseInt(configResp.plantId);
                        }
                        // Shows a toast when no usable plate id was found; loading still goes
                        // ahead with id 0.
                        if (mPlateId == 0 || configResp == null) {
                            ToastUtil.showToast("参数错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reads the stored base config and sets the global float-window and full-screen
            // switches: "1" turns a switch on, any other number turns it off, a blank value leaves
            // it unchanged.
            String configString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
            ServiceConfigResp config = new Gson().fromJson(configString, ServiceConfigResp.class);
            // Any failure here, including a non-numeric value or no stored config at all, is
            // caught and leaves the switches as they were.
            try {
                if (!TextUtils.isEmpty(config.video_float_play)) {
                    ServerConfig.openFloatPlayer = Integer.parseInt(config.video_float_play) == 1;
                }
                if (!TextUtils.isEmpty(config.video_full_screen)) {
                    ServerConfig.openFullScreenPlayer = Integer.parseInt(config.video_full_screen) == 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The refresh layout and adapter must exist before loadLazyData can call autoRefresh
            // and getFirstData.
            initRefreshAndLoad(getContext());
            initRecyclerView();
            // The music player is initialized before getInstance, which the registrations here and
            // the callbacks below rely on.
            MusicPlayer.initialize(getActivity());
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            MusicPlayer.getInstance().registerStatusChangeListener(this);


        } else {
            TMLoginManager.registerLoginChangeListener(onLoginListener);
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            MusicPlayer.getInstance().registerStatusChangeListener(this);
        }
    }

    private void getConfig() {
        // Both outcomes call autoRefresh, so a config failure still loads the list; autoRefresh
        // fires the refresh listener, which calls getFirstData.
        Disposable d = VideoUtils.initConfig(getContext(), new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config config) {
                mRefreshLayout.autoRefresh();

            }

            @Override
            public void onFailder() {
                mRefreshLayout.autoRefresh();
            }
        });
        // Disposed in onDestroyView, so a late config reply cannot touch a detached view.
        mDisposables.add(d);
    }

    /**
     * 视频播放页面的 resume 和 pause处理
     */
    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
        // Pairs with onPause: under the same condition every visible row is rebound, so item
        // binders run again for the players whose orientation listeners were cleared.
        if (mAdapter != null && mAdapter.getItems().size() > 0 && ServerConfig.openFullScreenPlayer) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPause() {
        // While a floating video window exists playback is not paused, so the floating video keeps
        // playing when this page goes to the background.
        if (FloatWindow.get() == null) {
            GSYVideoManager.onPause();
        }
        /**
         * 处理方向，是否开启重力感应
         */
        PlayerOrientationManager.getInstance().disableOtherState();
        //解决重力感应需要手动经过注销处理
        if (mAdapter != null && mAdapter.getItems().size() > 0 && ServerConfig.openFullScreenPlayer) {
            List<?> items = mAdapter.getItems();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) items.get(i);
                    // Items of type 2 are skipped, as in setAutoPlay.
                    if (videoItem.getType() == 2) continue;
                    //视频显示样式为list或者为card样式才处理
                    if ((("list").equals(videoItem.style) || "card".equals(videoItem.style))) {
                        // Only rows that currently have a view can be reached; rows scrolled
                        // off-screen are skipped.
                        View itemView = mLayoutManager.findViewByPosition(i);
                        if (itemView != null) {
                            FcPlayer fcPlayer = itemView.findViewById(R.id.list_player);
                            if (fcPlayer != null) {
                                fcPlayer.mOrientationEventListener = null;
                            }
                        }
                    }
                }
            }
        }
        super.onPause();
    }

    @Override
    public boolean onKeyBack() {
        // Returns true, consuming the back press, when the player left its full-screen window;
        // otherwise back is left to the host.
        return GSYVideoManager.backFromWindowFull(getContext());
    }

    @Override
    public void onDestroyView() {
        // Cancels pending config and list requests before the listeners and players are released.
        mDisposables.clear();
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        GSYVideoManager.releaseAllVideos();
        // The list and cast players are released with the view, while the location client lives
        // until onDestroy, since initLocation runs only on the first inflation.
        ClingManager.getInstance().destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        super.onDestroy();
    }

    /**
     * After a login the first page is fetched again so the request carries the new member id;
     * logout does nothing.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getFirstData();
        }

        @Override
        public void onLogout() {
        }
    };

    /**
     * 初始化 SmartRefreshLayout
     *
     * @param context
     */
    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // Scrolling near the end triggers the load-more listener without waiting for a pull.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // 有“banner”父列表样式 不用加载更多
            if ("banner".equals(mMoreStyle) || "horizontal".equals(mMoreStyle) || "video_bigimg".equals(mMoreStyle)) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                loadMore();
            }
        });
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Remembers that the playing row left the screen while in full-screen, so the first
            // such scroll event after leaving full-screen skips the release and clears the flag.
            boolean isFull;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide image requests are paused while the list moves and resumed when it stops;
                // auto-play is checked on every scroll state change.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
                setAutoPlay();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // A negative play position means nothing is playing, so nothing is released.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if ("video_player_list".equals(GSYVideoManager.instance().getPlayTag())
                            && (position < firstVisibleItem
                            || position > lastVisibleItem)) {
                        //如果不是横屏的才释放
                        if (!GSYVideoManager.isFullState(getActivity())) {
                            if (!isFull) {
                                // When the playing row is outside the visible range and the player
                                // is not full-screen, all videos are released so playback does not
                                // continue off-screen.
                                GSYVideoManager.releaseAllVideos();
                            }
                            isFull = false;
                        } else {
                            isFull = true;
                        }
                    }
                }
            }
        });
        mLayoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        mLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                // Called by the grid for every position; a non-VideoItem row such as a title or a
                // whole plate takes the full width.
                List<?> items = mAdapter.getItems();
                if (!items.isEmpty() && items.get(position) instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) items.get(position);
                    if (("small").equals(videoItem.style)) {
                        return 3;
                    } else if ("video_zj".equals(videoItem.style)) {
                        return 2;
                    }
                }
                return SPAN_COUNT;
            }
        });
        //初始化adapter
        mAdapter = new MultiTypeAdapter();
        //初始化 title 解析，绑定
        VideoUtils.registerTitle(mAdapter);
        VideoUtils.registerPlate(mAdapter);
        //初始化 item 解析 绑定
        VideoUtils.registerItem(mAdapter, this);
        //初始化banner 分割线
        bannerSpace = new NewsRectBannerSpace(getActivity());
        mRecyclerView.addItemDecoration(bannerSpace);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Starts at most one inline player per call: the scan from firstVisibleItem stops at the first
     * list or card item, not of type 2, whose view is found.
     */
    private void setAutoPlay() {
        //设置是否自动播放
        if (AppInfoUtils.getVideoAutoPlay(getActivity())) {
            // 设置最大显示数据
            if (lastVisibleItem == 0) lastVisibleItem = mAdapter.getItemCount() > 3 ? 3 : mAdapter.getItemCount();
            // When no scroll has yet set lastVisibleItem it is set to the item count capped at 3;
            // with 5 items the scan covers positions firstVisibleItem up to 2.
            for (int i = firstVisibleItem; i < lastVisibleItem; i++) {
                List<?> items = mAdapter.getItems();
                if (!items.isEmpty() && items.get(i) instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) items.get(i);
                    if (("list").equals(videoItem.style) || "card".equals(videoItem.style)) {
                        if (videoItem.getType() != 2) {
                            View itemView = mLayoutManager.findViewByPosition(i);
                            if (itemView != null) {
                                FcPlayer fcPlayer = itemView.findViewById(R.id.list_player);
                                if (fcPlayer != null) {
                                    // 已在播放、准备或缓冲中的不重复启动
                                    if (fcPlayer.getCurrentState() != 2
                                            && fcPlayer.getCurrentState() != 1
                                            && fcPlayer.getCurrentState() != 3)
                                        fcPlayer.startPlayLogic();
                                }
                                // The break sits after the player check, so a found row ends the
                                // scan even if it already had a running player.
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 处理首次请求返回的数据
     *
     * @param plates
     * @return
     */
    private Items handleSrc(VideoPlateResult plates) {
        Items items = new Items();
        // Needs a non-empty plate list whose first plate has an item list; otherwise an empty item
        // list is returned and the footer is set to no more data.
        if (plates != null && plates.videoPlateList != null && !plates.videoPlateList.isEmpty() && plates.videoPlateList.get(0) != null && plates.videoPlateList.get(0).videoItemList != null) {
            // Picks the last plate; with 3 plates lastIndex is 2 and with 1 plate it is 0, and its
            // id becomes morePlateId.
            int lastIndex = 0;
            if (plates.videoPlateList.size() > 1) {
                lastIndex = plates.videoPlateList.size() - 1;
            }
            VideoPlateResult.VideoPlate lastplate = plates.videoPlateList.get(lastIndex);
            // 获取最后一个板块的id，即“更多”数据的板块id
            morePlateId = lastplate.plateId;
            //获取每一页显示数据的数量
            try {
                // The last plate's limit becomes the load-more page size; "0" gives 0, which is
                // reset to 10, while a non-numeric limit throws and leaves the previous value.
                PAGE_SIZE = Integer.parseInt(lastplate.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e(TAG, "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "配置的加载更多页数错误");
            }

            for (VideoPlateResult.VideoPlate p : plates.videoPlateList) {
                // Assigned on every pass, so after the loop mMoreStyle holds the last plate's
                // style, matching morePlateId.
                mMoreStyle = p.templateConf.style; // 获取板块显示样式，即后续更多数据的样式
                // A title row is added only when the plate asks for one; list and card plates get
                // title background 1, all others 2.
                if (p.showTitle == 1) {
                    VideoTitle videoTitle = new VideoTitle(p.plateName, p.plateId, p.icon);
                    // list, card样式标题栏颜色
                    if ("card".equals(mMoreStyle) || "list".equals(mMoreStyle)) {
                        videoTitle.setBg(1);
                    } else {
                        videoTitle.setBg(2);
                    }
                    videoTitle.setType("video");
                    videoTitle.setBackColor(p.backColor);
                    videoTitle.style = mMoreStyle;
                    items.add(videoTitle);
                }
                // Row styles add every item of the plate; a blank item style takes the plate's
                // style, and "small" items are always forced to "small".
                if ("list".equals(mMoreStyle) || "small".equals(mMoreStyle) || "card".equals(mMoreStyle) || "cool_big".equals(mMoreStyle) || "big_full".equals(mMoreStyle) || "title_out".equals(mMoreStyle)) {
                    if ("small".equals(mMoreStyle)) {
                        // For "small" plates the item count becomes the next smallIndex for
                        // loadMore; with 4 items the indices run 0 to 3 and loadMore starts at 4.
                        mSmallStyleIndex = p.videoItemList == null ? 0 : p.videoItemList.size();
                    }
                    for (int i = 0; p.videoItemList != null && i < p.videoItemList.size(); i++) {
                        VideoItem videoItem = p.videoItemList.get(i);
                        if (TextUtils.isEmpty(videoItem.style)) {
                            videoItem.style = mMoreStyle;
                        }
                        if (mMoreStyle.equals("small")) {
                            videoItem.smallIndex = i;
                            videoItem.style = mMoreStyle;
                        }
                        items.add(videoItem);
                    }
                } else if ("video_zj".equals(mMoreStyle)) {
                    // 直接展示
                    if (p.showLine > 0) {
                        int length;
                        if (p.showLine * 3 <= p.videoItemList.size()) {
                            length = p.showLine * 3;
                        } else {
                            length = p.videoItemList.size();
                        }
                        for (int i = 0; i < length; i++) {
                            VideoItem videoItem = p.videoItemList.get(i);
                            if (TextUtils.isEmpty(videoItem.style)) {
                                videoItem.style = mMoreStyle;
                            }
                            videoItem.smallIndex = i;
                            items.add(videoItem);
                        }
                    }
                } else if ("video_list".equals(mMoreStyle)) {
                    // 直接展示
                    if (p.showLine > 0) {
                        int length;
                        if (p.showLine <= p.videoItemList.size()) {
                            length = p.showLine;
                        } else {
                            length = p.videoItemList.size();
                        }
                        for (int i = 0; i < length; i++) {
                            VideoItem videoItem = p.videoItemList.get(i);
                            if (TextUtils.isEmpty(videoItem.style)) {
                                videoItem.style = mMoreStyle;
                            }
                            videoItem.smallIndex = i;
                            items.add(videoItem);
                        }
                    }
                } else if ("banner".equals(mMoreStyle) || "horizontal".equals(mMoreStyle) || "video_bigimg".equals(mMoreStyle)) {
                    // These styles are added as the whole plate, whose own binder lays out its
                    // items.
                    items.add(p);
                }
            }
        } else {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        return items;
    }

    /**
     * 获取更多数据
     */
    private void loadMore() {
        // Requests page mPage of morePlateId with PAGE_SIZE items, the signed-in member id or
        // null, and the current areaCode.
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service
                .getVideoMoreList(morePlateId, mPage, PAGE_SIZE, userId, 1, areaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListRes -> {
                    if (videoListRes.page != null && videoListRes.page.list != null) {
                        // Appends to the same Items list that getFirstData set on the adapter, so
                        // both share one list.
                        Items items = (Items) mAdapter.getItems();
                        for (int i = 0; i < videoListRes.page.list.size(); i++) {
                            VideoItem videoItem = videoListRes.page.list.get(i);
                            // Appended "small" items continue the index: with mSmallStyleIndex 4
                            // and 10 new items they get 4 to 13, and the counter becomes 14.
                            if (mMoreStyle.equals("small")) {
                                videoItem.smallIndex = mSmallStyleIndex + i;
                            }
                            // Every appended item takes the plate style, even if the server sent
                            // one.
                            videoItem.style = mMoreStyle;
                            items.add(videoItem);
                        }
                        if (mMoreStyle.equals("small")) {
                            mSmallStyleIndex += videoListRes.page.list.size();
                        }
                        mAdapter.notifyDataSetChanged();
                        mPage++;
                        // The page is advanced before the check: after loading page 2 with
                        // totalPage 2, mPage becomes 3, which is above 2, so the footer shows no
                        // more data.
                        if (mPage > videoListRes.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A response without a page or list counts as a failed load, and mPage is
                        // not advanced.
                        mRefreshLayout.finishLoadMore(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(d);
    }

    /**
     * 首次加载数据
     */
    private void getFirstData() {
        Integer userId = getUserId();
        // map comes after observeOn, so handleSrc runs on the main thread, where it may update the
        // refresh footer.
        Disposable d = Api.getInstance().service.getVideoFirstList(mPlateId, userId, 1, areaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::handleSrc)
                .subscribe(items -> {
                    // A successful refresh replaces every adapter item and restarts paging at page
                    // 2.
                    mPage = 2;
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure the refresh ends as failed and the current items stay on screen.
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(d);
    }

    @Nullable
    private Integer getUserId() {
        //检查是否登录
        Integer userId = null;
        // Returns the stored member id, or null when no user is stored or its id is 0, which the
        // list requests receive as no user.
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (null != tmUser) {
            if (tmUser.getMember_id() != 0) {
                userId = tmUser.getMember_id();
            }
        }
        return userId;

    }

    /**
     * 获取定位的地区编码
     */
    private void initLocation() {
        AMapLocationListener mLocationListener = new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {

                    // A successful fix stores the region code; a null location or any error code
                    // stores "0".
                    areaCode = aMapLocation.getAdCode();


                } else {
                    areaCode = "0";
                }
            }
        };
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // A single high-accuracy fix is requested, so areaCode is set once per client and later
        // requests reuse it.
        option.setOnceLocation(true);
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        // Stops any running request before starting, so the client begins from a stopped state.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    @Override
    public void OnAudioListener(VideoItem videoItem, AudioView audioView) {
        if (!MusicPlayer.isInitialize()) {
            MusicPlayer.initialize(getActivity());
        }
        List<Music> musicList = new ArrayList<>();
        Items items = (Items) mAdapter.getItems();
        int index = 0;
        int tureIndex = 0;
        // index counts only VideoItems: with rows [title, video A, title, video B], tapping B
        // gives index 1; if two rows share an id, the later one wins.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoItem) {
                VideoItem item = (VideoItem) items.get(i);
                // 记录点击的音频在播放列表中的位置
                if (item.getVideo_id() == videoItem.getVideo_id()) {
                    index = tureIndex;
                }

                tureIndex++;
                Music music = new Music();
                music.setUrl(item.getVideo_src());
                music.setMusicId(String.valueOf(item.getVideo_id()));
                music.setTitle(item.getVideo_title());
                music.setThumbnail(item.getThumbnail());
                music.setSummary(item.getVideo_title());
                musicList.add(music);
            }
        }
        List<Music> musics = MusicPlayer.getInstance().getMusicList();
        // The playlist is replaced only when the player's current list does not already contain
        // every built entry, as judged by Music equality; it is tagged "video_" plus the plate id.
        if (!musics.containsAll(musicList)) {
            MusicPlayer.getInstance().setMusicList("video_" + mPlateId, musicList);
        }
        // Any tap while audio is playing pauses it, whichever card was tapped; otherwise playback
        // starts at the tapped item's index.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        } else {

            MusicPlayer.getInstance().play(index);
        }
    }

    @Override
    public void onMusicChange(int newPosition, int oldPosition) {
        if (MusicPlayer.isInitialize()) {
            // Ignores changes for playlists that belong to other lists, so only the fragment whose
            // plate id tagged the playlist rebinds its rows.
            if (!("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
                return;
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChange(int status) {
        // Only events for this plate's playlist are handled; statuses 1, 2 and 4 rebind all rows
        // and any other status changes nothing.
        if (MusicPlayer.isInitialize()) {
            if (!("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
                return;
            }
            if (status == 1) {
                mAdapter.notifyDataSetChanged();
            } else if (status == 2 || status == 4) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }


}
