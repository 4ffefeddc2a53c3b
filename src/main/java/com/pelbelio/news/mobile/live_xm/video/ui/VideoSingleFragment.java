/*
 * Shows one video plate as a paged grid with pull-to-refresh and automatic load-more, and plays
 * its items as audio through a shared music player. When the view is created it reads the stored
 * base config to choose the plate id and the player switches, sets up the refresh layout and a
 * six-span grid, registers music and login listeners, and starts a single location request. The
 * location callback stores an area code and calls autoRefresh, whose listener runs getFirstData.
 * That request's result is flattened by handleSrc into adapter items and also sets the plate id,
 * page size and style that loadMore then uses to append pages starting at page 2. onDestroyView
 * cancels pending requests, unregisters the listeners and releases the video players.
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

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.helper.OnFragmentBack;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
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
import com.pelnelix.ventures.base.TMFragment;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class VideoSingleFragment extends TMFragment implements OnFragmentBack,
        BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnStatusChangeListener, AudioCardViewBinder.AudioCardListener {

    private static final String TAG = VideoSingleFragment.class.getName();

    /**
     * Argument key read in onViewCreated; a missing key or a value of 0 makes the fragment fall
     * back to the config's videoPlantId.
     */
    private static final String PLATE_ID = "plate_id";
    // 查询播放状态
    private static final int QUERY_STATE = 0x0001;

    //加载更多一页的条数，默认10条
    private static int PAGE_SIZE = 10;

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    /**
     * Six spans let "small" items take 3 spans (two per row) and "video_zj" items take 2 spans
     * (three per row), while every other item fills a row.
     */
    private static final int SPAN_COUNT = 6;

    private Disposables mDisposables = new Disposables();
    /**
     * Next page for loadMore to request; the first request covers page 1, so this restarts at 2
     * after each refresh and goes up by one after each successful load-more.
     */
    private int mPage = 2;
    private MultiTypeAdapter mAdapter;
    private NewsRectBannerSpace bannerSpace;
    private int mPlateId;
    /**
     * Plate whose pages loadMore requests; it stays -1 until handleSrc has processed a result.
     */
    private int morePlateId = -1;
    /**
     * Template style of the last plate handled by handleSrc; it decides whether load-more runs and
     * which style appended items get.
     */
    private String mMoreStyle;

    private AMapLocationClient mLocationClient;
    /**
     * Set by the location callback before the first autoRefresh, "0" when location fails, and sent
     * with both list requests.
     */
    private String areaCode;
    private int mSmallStyleIndex = 0;    //客户端从零开始的索引，非后台设置的索引，主要是进入排列索引使用

    public VideoSingleFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragement_list_video_layout, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        VideoUtils.initModule(getContext());
        // The cast holds only because the inflated layout's root view is the SmartRefreshLayout.
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycle_view);
        // A login reloads the first page, so the request is sent again with the new member id.
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPlateId = bundle.getInt(PLATE_ID,0);
        }

        String configString = TMSharedPUtil.getTMBaseConfigString(view.getContext());
        ServiceConfigResp configResp = new Gson().fromJson(configString, ServiceConfigResp.class);
        // The config's plate id is used only when the arguments gave none; it must parse as an
        // integer.
        if (mPlateId == 0){
            mPlateId = Integer.parseInt(configResp.videoPlantId);
        }
        // A value of "1" turns a switch on and any other number turns it off, while an empty value
        // keeps the current global setting. A non-numeric value is logged, and if the first switch
        // fails to parse, the second is skipped.
        try {
            if (!TextUtils.isEmpty(configResp.video_float_play)) {
                ServerConfig.openFloatPlayer = Integer.parseInt(configResp.video_float_play) == 1;
            }
            if (!TextUtils.isEmpty(configResp.video_full_screen)) {
                ServerConfig.openFullScreenPlayer = Integer.parseInt(configResp.video_full_screen) == 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        initRefreshAndLoad(getContext());
        initRecyclerView();

        // The player is initialised before getInstance is used to register this fragment for music
        // and status callbacks.
        MusicPlayer.initialize(getActivity());
        MusicPlayer.getInstance().registerMusicChangeListener(this);
        MusicPlayer.getInstance().registerStatusChangeListener(this);
        // Runs last because its callback calls autoRefresh on the refresh layout configured above;
        // this callback is what starts the first data load.
        initLocation();
    }

    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            getFirstData();
        }

        @Override
        public void onLogout() {

        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the shared GSY video player that onPause paused.
        GSYVideoManager.onResume(false);
    }

    @Override
    public void onPause() {
        // While a floating window exists, the video keeps playing in it when this fragment pauses.
        if (FloatWindow.get() == null) {
            GSYVideoManager.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Cancels in-flight list requests so their callbacks no longer reach the adapter or the
        // refresh layout.
        mDisposables.clear();
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }
        GSYVideoManager.releaseAllVideos();
        super.onDestroyView();
    }

    @Override
    public boolean onKeyBack() {
        // The result reports whether this back press took a player out of full-screen mode.
        return GSYVideoManager.backFromWindowFull(getContext());
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> getFirstData());
        mRefreshLayout.setOnLoadMoreListener(refreshLayout->{
            // Banner, horizontal and video_bigimg plates are each added as a single item with no
            // page list, so load-more ends with no more data. Any other style calls loadMore.
            if (!"banner".equals(mMoreStyle) && !"horizontal".equals(mMoreStyle) && !"video_bigimg".equals(mMoreStyle)) {
                loadMore();
                return;
            }

            mRefreshLayout.finishLoadMoreWithNoMoreData();
        });
    }

    private void initRecyclerView() {
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Kept between scroll callbacks; isFull records that the player was seen in
            // full-screen mode.
            int firstVisibleItem, lastVisibleItem;
            boolean isFull;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Glide image requests pause while the list moves and resume once it is idle.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                firstVisibleItem = mLayoutManager.findFirstVisibleItemPosition();
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // A player from the "video_player_list" tag that has scrolled outside the visible
                // range is released unless it is in full screen. After full screen has been seen,
                // the next off-screen scroll only clears isFull, and the scroll after that
                // releases the player.
                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    //当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    //对应的播放列表TAG
                    if ("video_player_list".equals(GSYVideoManager.instance().getPlayTag())
                            && (position < firstVisibleItem || position > lastVisibleItem)) {
                        if (!GSYVideoManager.isFullState(getActivity())) {
                            if (!isFull)
                                GSYVideoManager.releaseAllVideos();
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
                // {@link MultiTypeAdapter#getItems} avoid allocating new object unnecessary
                // just access the underlying reference
                List items = mAdapter.getItems();
                // Titles and plate items take the full row. Example: a "small" VideoItem returns
                // 3, so two of them share one six-span row.
                if (!items.isEmpty() && items.get(position) instanceof VideoItem) {
                    VideoItem videoItem = (VideoItem) items.get(position);
                    if ("small".equals(videoItem.style)) {
                        return 3;
                    } else if("video_zj".equals(videoItem.style)){
                        return 2;
                    }
                }
                return SPAN_COUNT;
            }

        });
        mAdapter = new MultiTypeAdapter();
        VideoUtils.registerTitle(mAdapter);
        VideoUtils.registerPlate(mAdapter);
        // The adapter's item binders are registered by VideoUtils, and this fragment is passed in
        // as the AudioCardListener for audio cards.
        VideoUtils.registerItem(mAdapter, this);
        bannerSpace = new NewsRectBannerSpace(getActivity());
        mRecyclerView.addItemDecoration(bannerSpace);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

    }

    /**
     * Runs on the main thread through map in getFirstData. A null or empty result, or a first plate
     * without items, gives an empty list and ends load-more.
     */
    private Items handleSrc(VideoPlateResult videoPlateResult) {
        Items items = new Items();
        // Only the first plate is checked for a missing item list; later plates are not checked
        // here.
        if (videoPlateResult == null || videoPlateResult.videoPlateList == null || videoPlateResult.videoPlateList.isEmpty() || videoPlateResult.videoPlateList.get(0) == null || videoPlateResult.videoPlateList.get(0).videoItemList == null) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        } else {
            // Load-more settings come from the last plate. Example: with 3 plates, moreIndex is 2;
            // with one plate it stays 0.
            int moreIndex = 0;
            if (videoPlateResult.videoPlateList.size() > 1) {
                //加载更多使用最后一个频道的配置
                moreIndex = videoPlateResult.videoPlateList.size() - 1;
            }
            VideoPlateResult.VideoPlate tp = videoPlateResult.videoPlateList.get(moreIndex);
            morePlateId = tp.plateId;
            try {
                PAGE_SIZE = Integer.parseInt(tp.templateConf.limit);
                if (PAGE_SIZE < 1) {
                    Log.e(TAG, "配置的加载更多页数小于1");
                    PAGE_SIZE = 10;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG,"配置的加载更多页数错误");
            }

            for (VideoPlateResult.VideoPlate v : videoPlateResult.videoPlateList) {
                //添加title
                mMoreStyle = v.templateConf.style;
                if (v.showTitle == 1) {
                    VideoTitle videoTitle = new VideoTitle(v.plateName, v.plateId, v.icon);
                    //list、card的背景颜色不一样
                    if ("card".equals(mMoreStyle) || "list".equals(mMoreStyle)) {
                        videoTitle.setBg(1);
                    } else {
                        videoTitle.setBg(2);
                    }
                    videoTitle.setType("video");
                    videoTitle.setBackColor(v.backColor);
                    videoTitle.style = mMoreStyle;
                    items.add(videoTitle);
                }
                // These three styles add every item. Items without a style take the plate's style,
                // and "small" items are always forced to "small" and numbered from 0.
                if ("list".equals(mMoreStyle) || "small".equals(mMoreStyle) || "card".equals(mMoreStyle)) {
                    if ("small".equals(mMoreStyle)) {
                        // Lets loadMore continue the numbering. Example: a plate with 6 small
                        // items makes appended items start at smallIndex 6.
                        mSmallStyleIndex = v.videoItemList == null ? 0 : v.videoItemList.size();
                    }
                    for (int i=0; v.videoItemList != null && i<v.videoItemList.size(); i++){
                        VideoItem vi = v.videoItemList.get(i);
                        if (TextUtils.isEmpty(vi.style)) {
                            vi.style = mMoreStyle;
                        }
                        if (mMoreStyle.equals("small")){
                            vi.smallIndex = i;
                            vi.style = mMoreStyle;
                        }
                        items.add(vi);
                    }
                } else if ("video_list".equals(mMoreStyle)) {
                    // At most showLine items are shown, and a showLine of 0 or less shows none.
                    if (v.showLine > 0) {
                        int boundary = v.showLine <= v.videoItemList.size() ? v.showLine : v.videoItemList.size();
                        for (int i = 0; i < boundary; i++) {
                            VideoItem vi = v.videoItemList.get(i);
                            if (TextUtils.isEmpty(vi.style)) {
                                vi.style = mMoreStyle;
                            }
                            vi.smallIndex = i;
                            items.add(vi);
                        }
                    }
                } else if ("video_zj".equals(mMoreStyle)) {
                    if (v.showLine > 0) {
                        //每行三个，最多显示showLine行
                        int boundary = v.showLine * 3 <= v.videoItemList.size() ? v.showLine * 3 : v.videoItemList.size();

                        for (int i = 0; i < boundary; i++) {
                            VideoItem vi = v.videoItemList.get(i);
                            if (TextUtils.isEmpty(vi.style)) {
                                vi.style = mMoreStyle;
                            }
                            vi.smallIndex = i;
                            items.add(vi);
                        }
                    }
                } else if ("banner".equals(mMoreStyle)) {
                    // Banner, horizontal and video_bigimg plates go into the list as one plate
                    // object, drawn by the plate binder. Other styles add only their title, if
                    // any.
                    items.add(v);
                } else if ("horizontal".equals(mMoreStyle)) {
                    items.add(v);
                } else if ("video_bigimg".equals(mMoreStyle)){
                    items.add(v);
                }
            }
        }
        return items;
    }


    private void loadMore() {
        // Null when no logged-in member is stored.
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service.getVideoMoreList(morePlateId, mPage, PAGE_SIZE, userId, 1, areaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListRes -> {
                    // A missing page fails this load without advancing mPage, so the next attempt
                    // requests the same page.
                    if (videoListRes.page == null || videoListRes.page.list == null){
                        mRefreshLayout.finishLoadMore(false);
                        return ;
                    }
                    // Appends to the adapter's own Items list; the cast holds because getFirstData
                    // installs an Items.
                    Items items = (Items) mAdapter.getItems();
                    for (int i=0; i<videoListRes.page.list.size(); i++){
                        VideoItem videoItem = videoListRes.page.list.get(i);
                        // Small items continue the numbering. Example: mSmallStyleIndex 6 and 4
                        // new items give indexes 6 to 9, and then the counter becomes 10.
                        if (mMoreStyle.equals("small")){
                            videoItem.smallIndex = mSmallStyleIndex + i;
                        }
                        // Each appended item takes the plate style, replacing any style it came
                        // with.
                        videoItem.style = this.mMoreStyle;
                        items.add(videoItem);
                    }
                    if (mMoreStyle.equals("small")){
                        mSmallStyleIndex += videoListRes.page.list.size();
                    }
                    mAdapter.notifyDataSetChanged();
                    // Example: with totalPage 3, loading page 2 makes mPage 3 and more remain;
                    // loading page 3 makes mPage 4 and ends with no more data.
                    mPage++;
                    if (mPage > videoListRes.page.totalPage) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                        return;
                    }
                    // Completes the load-more after a 300 ms delay, with more pages still
                    // available.
                    mRefreshLayout.finishLoadMore(300);
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(d);
    }

    private void getFirstData(){
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service.getVideoFirstList(mPlateId, userId, 1, areaCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(this::handleSrc)
                .subscribe(items -> {
                    // A new first page restarts paging at page 2.
                    mPage = 2;
                    // Replaces the whole list, dropping pages loaded earlier.
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    // On failure the refresh is marked as failed and the current items stay on
                    // screen.
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(d);
    }

    @Nullable
    private Integer getUserId() {
        Integer userId = null;
        TMUser user = TMSharedPUtil.getTMUser(getContext());
        // A member id of 0 counts as no user, so the requests are sent without an id.
        if (user != null && user.getMember_id() != 0) {
            userId = user.getMember_id();
        }
        return userId;
    }

    private void initLocation(){
        //声明定位回调监听器
        AMapLocationListener mLocationListener = aMapLocation -> {
            // An error code of 0 means the fix succeeded, and its administrative area code is
            // stored.
            if (null != aMapLocation && aMapLocation.getErrorCode() == 0) {
                areaCode = aMapLocation.getAdCode();
            } else {
                areaCode = "0";
            }
            // Because the location is requested only once, this refresh runs once per view unless
            // a later request is started.
            mRefreshLayout.autoRefresh();
        };
        //初始化定位参数
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        //设置定位模式为高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //单次定位
        mLocationOption.setOnceLocation(true);
        mLocationClient = new AMapLocationClient(getContext());
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(mLocationOption);
        // Stopping first restarts the one-shot request from a clean state.
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

    @Override
    public void OnAudioListener(VideoItem videoItem, AudioView audioView) {
        if(!MusicPlayer.isInitialize()) {
            MusicPlayer.initialize(getActivity());
        }
        List<Music> musicList = new ArrayList<>();
        // The index counts only VideoItems so that it matches the position in musicList. Example:
        // for items [title, v1, v2], tapping v2 gives index 1, although its adapter position is 2.
        int index = 0;
        int tureIndex = 0;
        Items items = (Items) mAdapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof VideoItem) {
                VideoItem videoBean = (VideoItem) items.get(i);
                // If video ids repeat, the last match sets the index.
                if (videoBean.getVideo_id() == videoItem.getVideo_id()) {
                    index = tureIndex;
                }
                tureIndex++;
                Music music = new Music();
                music.setUrl(videoBean.getVideo_src());
                music.setMusicId(String.valueOf(videoBean.getVideo_id()));
                music.setTitle(videoBean.getVideo_title());
                music.setThumbnail(videoBean.getThumbnail());
                music.setSummary(videoBean.getVideo_title());
                musicList.add(music);
            }
        }
        List<Music> musics = MusicPlayer.getInstance().getMusicList();
        // The player list is replaced under the id "video_" + plate id only when it lacks some of
        // the built entries; otherwise the current list and its order stay.
        if (!musics.containsAll(musicList)) { // 不含在播放的列表中
            MusicPlayer.getInstance().setMusicList("video_" + mPlateId, musicList);
        }
        // This acts as a toggle: if anything is playing, a tap pauses it whichever card was
        // tapped; otherwise playback starts at the tapped item.
        if(MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        }else{
            MusicPlayer.getInstance().play(index);
        }
    }


    @Override
    public void onMusicChange(int newPosition, int oldPosition) {
        if(!MusicPlayer.isInitialize()) {
            return;
        }
        // Only a playing list that belongs to this plate redraws the cards.
        if (("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChange(int status) {
        if(!MusicPlayer.isInitialize()) {
            return;
        }
        if(("video_" + mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            // Statuses 1, 2 and 4 redraw the list, and other values are ignored.
            if (status == 1) {
                mAdapter.notifyDataSetChanged();
            } else if (status == 2 || status == 4) {
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
