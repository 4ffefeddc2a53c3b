/*
 * Shows audio plates in a three-column grid with pull-to-refresh and load-more, and starts or
 * pauses playback when a card is tapped. A refresh calls getFirstData, and handleSrc flattens the
 * reply into title rows, audio items and whole plates. handleSrc also sets the shared state that
 * loadMore reads: morePlateId, mMoreStyle, PAGE_SIZE and mSmallStyleIndex. Load-more therefore
 * needs a first page to have loaded before it can continue the last plate. A tap builds a Music
 * list from the adapter's audio items. Player listeners redraw the grid only while the player's
 * list id is "audio_" plus this plate id.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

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

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.LazyFragment;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.pojo.VideoPlateResult;
import com.pelbelio.news.mobile.live_xm.video.pojo.VideoTitle;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.video.viewbinder.AudioCardViewBinder;
import com.pelbelio.news.mobile.live_xm.view.AudioView;
import com.pelbelio.news.mobile.live_xm.view.NewsRectBannerSpace;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.BaseMusicPlayer;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.fc.musicplayer.bean.Music;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

/**
 * 音乐列表
 */
public class AudioFragment extends LazyFragment implements AudioCardViewBinder.AudioCardListener, BaseMusicPlayer.OnMusicChangeListener, BaseMusicPlayer.OnStatusChangeListener {


    /**
     * Number of grid columns: getSpanSize gives video_zj items one span each, so three sit in a
     * row, and gives every other row all three spans.
     */
    private static final int SPAN_COUNT = 3;
    /**
     * Argument key for the plate id; when it is absent or 0, the id is read from the JSON string
     * under "json_parameter" instead.
     */
    private static final String PLATE_ID = "plate_id";
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private MultiTypeAdapter mAdapter;
    /**
     * Holds every request subscription so that onDetach can cancel them together.
     */
    private Disposables mDisposables = new Disposables();
    /**
     * True only when onCreateView has just inflated a new root, and false when a kept root is
     * reused.
     */
    private boolean needBuild;
    private View rootView;
    /**
     * Page size sent by loadMore; handleSrc replaces it with the last plate's configured limit.
     */
    private int PAGE_SIZE = 10;
    private static final int QUERY_STATE = 1;
    /**
     * Plate whose further pages loadMore requests; it stays -1 until handleSrc has seen a first
     * page.
     */
    private int morePlateId = -1;
    /**
     * Style of the last plate handled in handleSrc; it decides whether load-more runs and is
     * stamped on every appended item.
     */
    private String mMoreStyle;
    /**
     * Next page for loadMore, starting at 2 because getFirstData supplies the first page; each
     * refresh resets it to 2.
     */
    private int mPage = 2;
    /**
     * Running index handed to appended video_zj items, so their numbering continues from the items
     * already shown.
     */
    private int mSmallStyleIndex;
    private List<VideoItem> videoItemList = new ArrayList<>();
    private int mPlateId;

    /**
     * Refreshes only when the view was just built or the list is still empty, so returning to a
     * filled tab keeps its content.
     */
    @Override
    protected void loadLazyData() {

        if (needBuild) {
            mRefreshLayout.autoRefresh();
        } else if (mAdapter != null && mAdapter.getItemCount() <= 0) {
            mRefreshLayout.autoRefresh();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root view is kept across onCreateView calls, so inflation and most setup in
        // onViewCreated run only the first time.
        needBuild = rootView == null;
        if (needBuild) {
            rootView = inflater.inflate(R.layout.fragement_list_video_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // A reused root only needs its player listeners back, because onDestroyView removed them.
        if (!needBuild) {
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            MusicPlayer.getInstance().registerStatusChangeListener(this);
        }
        if (needBuild) {
            // The inflated root is itself the refresh layout, hence the cast.
            mRefreshLayout = (SmartRefreshLayout) view;
            mRecyclerView = view.findViewById(R.id.recycle_view);
            // initRecyclerView creates mAdapter, which loadLazyData and the player callbacks use.
            initRefreshAndLoad(getContext());
            initRecyclerView();
            //初始化
            MusicPlayer.initialize(getActivity());
            //音频改变监听
            MusicPlayer.getInstance().registerMusicChangeListener(this);
            //音频状态监听
            MusicPlayer.getInstance().registerStatusChangeListener(this);
            Bundle bundle = getArguments();
            if (bundle != null) {
                mPlateId = bundle.getInt(PLATE_ID, 0);
                // An id of 0 means the argument was missing, so the id comes from the JSON config.
                if (mPlateId == 0) {
                    String parameter = bundle.getString("json_parameter");
                    try {
                        Gson gson = new Gson();
                        ServiceConfigResp configResp = gson.fromJson(parameter, ServiceConfigResp.class);
                        if (configResp != null) {
                            // A null or non-numeric plantId throws here; the catch below swallows
                            // it, mPlateId stays 0, and no toast is shown.
                            mPlateId = Integer.parseInt(configResp.plantId);
                        }
                        if (mPlateId == 0 || configResp == null) {
                            ToastUtil.showToast("参数错误");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void initRefreshAndLoad(Context context) {
        // 刷新头的视图
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        // 刷新尾的视图
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);//开启自动加载功能（非必须）
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);//是否在加载完成时滚动列表显示新的内容
        mRefreshLayout.setDisableContentWhenRefresh(false);//是否在刷新的时候禁止列表的操作
        mRefreshLayout.setDisableContentWhenLoading(false);//是否在加载的时候禁止列表的操作
        // 开启下拉刷新功能
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // 第一页的网络请求方法
            getFirstData();

        });
        // 开启上拉加载功能
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // These styles are added as a single plate row, so load-more stops at once with no
            // more data.
            if ("banner".equals(mMoreStyle) || "horizontal".equals(mMoreStyle) || "video_bigimg".equals(mMoreStyle)) {
                mRefreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                loadMore();
            }
        });
    }

    /**
     * Requests page mPage of morePlateId and appends its items in place to the adapter's current
     * list.
     */
    private void loadMore() {
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service.getVideoMoreList(morePlateId, mPage, PAGE_SIZE, userId, QUERY_STATE,"0")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListRes -> {
                    if (videoListRes.page!=null && videoListRes.page.list != null) {
                        // The cast works because getFirstData sets the adapter's items to an Items
                        // list built by handleSrc.
                        Items items = (Items) mAdapter.getItems();
                        for (int i = 0; i < videoListRes.page.list.size(); i++) {
                            VideoItem videoItem = videoListRes.page.list.get(i);
                            // For example, with mSmallStyleIndex 6 and three new items, they get
                            // indices 6, 7 and 8, and the counter becomes 9.
                            if(mMoreStyle.equals("video_zj")){
                                videoItem.smallIndex=mSmallStyleIndex+i;
                            }
                            videoItem.style = mMoreStyle;
                            items.add(videoItem);
                        }
                        if(mMoreStyle.equals("video_zj")){
                            mSmallStyleIndex+=videoListRes.page.list.size();
                        }
                        mAdapter.notifyDataSetChanged();
                        // For example, with totalPage 3, loading page 3 makes mPage 4, which is
                        // greater than 3, so no more data is signalled.
                        mPage++;
                        if (mPage > videoListRes.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A null page or list counts as a failed load; mPage is unchanged, so the
                        // next attempt asks for the same page.
                        mRefreshLayout.finishLoadMore(false);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMore(false);
                });
        mDisposables.add(d);
    }


    /**
     * 获取第一页数据
     */
    private void getFirstData() {
        Integer userId = getUserId();
        Disposable d = Api.getInstance().service.getVideoFirstList(mPlateId,userId, QUERY_STATE,"0")
                .subscribeOn(Schedulers.io())
                .map(this::handleSrc)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(items -> {
                    // Resetting to 2 makes the next load-more follow on from this first page.
                    mPage = 2;
                    // Replaces the whole list, dropping any items appended by earlier load-more
                    // calls.
                    mAdapter.setItems(items);
                    mAdapter.notifyDataSetChanged();
                    mRefreshLayout.finishRefresh();
                }, throwable -> {
                    throwable.printStackTrace();
                    mRefreshLayout.finishRefresh(false);
                });
        mDisposables.add(d);
    }

    /**
     * Flattens the plates into adapter rows and records the load-more settings taken from the last
     * plate.
     */
    private Items handleSrc(VideoPlateResult videoListRes) {
        Items items = new Items();
        // Only the first plate's item list is checked; when the reply is empty, the earlier
        // load-more settings are left as they were.
        if (videoListRes == null || videoListRes.videoPlateList == null || videoListRes.videoPlateList.isEmpty() || videoListRes.videoPlateList.get(0) == null || videoListRes.videoPlateList.get(0).videoItemList==null) {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            return items;
        }
        // Load-more continues the last plate: with three plates the index is 2, and with one plate
        // it is 0.
        int index = 0;
        if(videoListRes.videoPlateList.size()>1){
            index = videoListRes.videoPlateList.size()-1;
        }
        VideoPlateResult.VideoPlate plate = videoListRes.videoPlateList.get(index);
        morePlateId = plate.plateId;
        try {
            // PAGE_SIZE belongs to this instance. A parse failure keeps the previous
            // value, and a value below 1 falls back to 10.
            PAGE_SIZE = Integer.parseInt(plate.templateConf.limit);
            if(PAGE_SIZE<1){
                Log.e("info", "配置的加载更多页数小于1");
                PAGE_SIZE = 10;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("info","配置的加载更多页数错误");
        }
        // Each pass overwrites mMoreStyle, so after the loop it holds the last plate's style,
        // which matches morePlateId.
        for (VideoPlateResult.VideoPlate videoPlate : videoListRes.videoPlateList) {
            mMoreStyle = videoPlate.templateConf.style;
            // A plate gets a title row only when showTitle is 1; card and list plates get
            // background 1, and all others get 2.
            if (videoPlate.showTitle == 1) {
                VideoTitle videoTitle = new VideoTitle(videoPlate.plateName, videoPlate.plateId, videoPlate.icon);
                if ("card".equals(mMoreStyle) || "list".equals(mMoreStyle)) {
                    videoTitle.setBg(1);
                } else {
                    videoTitle.setBg(2);
                }
                videoTitle.setType("audio");
                videoTitle.setBackColor(videoPlate.backColor);
                videoTitle.style=mMoreStyle;
                items.add(videoTitle);
            }


            // These styles add every item; an item keeps its own style unless it is empty, except
            // that small forces the style and sets the index to the item's position.
            if ("list".equals(mMoreStyle) || "small".equals(mMoreStyle) || "card".equals(mMoreStyle)) {

                if ("small".equals(mMoreStyle)) {
                    mSmallStyleIndex = videoPlate.videoItemList==null?0: videoPlate.videoItemList.size();
                }
                for (int i = 0; videoPlate.videoItemList != null && i < videoPlate.videoItemList.size(); i++) {
                    VideoItem videoItem = videoPlate.videoItemList.get(i);
                    if(TextUtils.isEmpty(videoItem.style)){
                        videoItem.style = mMoreStyle;
                    }
                    if(mMoreStyle.equals("small")){
                        videoItem.smallIndex=i;
                        videoItem.style = mMoreStyle;
                    }
                    items.add(videoItem);
                }
            } else if("video_zj".equals(mMoreStyle)){
                // For example, showLine 2 with 10 items adds the first six, indexed 0 to 5, and
                // sets the counter to 6; showLine 0 adds nothing.
                mSmallStyleIndex = 0;
                if(videoPlate.showLine>0){
                    int len;
                   if(videoPlate.showLine*3<=videoPlate.videoItemList.size()){
                       len= videoPlate.showLine*3;
                   }else {
                       len=videoPlate.videoItemList.size();
                   }
                    mSmallStyleIndex = len;
                    for(int i=0;i< len;i++){
                        VideoItem videoItem = videoPlate.videoItemList.get(i);
                        if(TextUtils.isEmpty(videoItem.style)){
                            videoItem.style = mMoreStyle;
                        }
                        videoItem.smallIndex=i;
                        items.add(videoItem);
                    }
                }

            }  else if("video_list".equals(mMoreStyle)){
                // Adds the first showLine items, or all of them when the plate has fewer.
                if(videoPlate.showLine>0){
                    int len;
                    if(videoPlate.showLine<=videoPlate.videoItemList.size()){
                       len= videoPlate.showLine;
                    }else {
                        len=videoPlate.videoItemList.size();
                    }
                    for(int i=0;i< len;i++){
                        VideoItem videoItem = videoPlate.videoItemList.get(i);
                        if(TextUtils.isEmpty(videoItem.style)){
                            videoItem.style = mMoreStyle;
                        }
                        videoItem.smallIndex=i;
                        items.add(videoItem);
                    }
                }
            }else if("banner".equals(mMoreStyle)||"horizontal".equals(mMoreStyle)||"video_bigimg".equals(mMoreStyle)){
                items.add(videoPlate);
            }
        }
        return items;
    }

    /**
     * Returns null when no user is stored or the member id is 0; both requests pass it on
     * unchanged.
     */
    @Nullable
    private Integer getUserId() {
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        return userId;
    }

    private void initRecyclerView() {
        // Pauses Glide image loads while the list scrolls and resumes them once it is idle.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(recyclerView.getContext()).resumeRequests();
                } else {
                    Glide.with(recyclerView.getContext()).pauseRequests();
                }
            }
        });
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), SPAN_COUNT);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        // Title and plate rows are not VideoItem, so they take the full width.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                List<?> lists = mAdapter.getItems();
                if (!lists.isEmpty() && (lists.get(position) instanceof VideoItem)) {
                    VideoItem videoItem = (VideoItem) lists.get(position);
                    if (videoItem.style.equals("video_zj")) {
                        return 1;
                    }
                }

                return 3;
            }
        });
        // The binders are registered before the adapter is attached; this fragment is passed as
        // the card tap listener.
        mAdapter = new MultiTypeAdapter();
        VideoUtils.registerTitle(mAdapter);
        VideoUtils.registerPlate(mAdapter);
        VideoUtils.registerItem(mAdapter,this);
        NewsRectBannerSpace space = new NewsRectBannerSpace(getActivity());
        mRecyclerView.addItemDecoration(space);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onDetach() {
        // Cancels pending requests so that their callbacks do not touch the views after detach.
        mDisposables.clear();
        super.onDetach();
    }

    @Override
    public void OnAudioListener(VideoItem videoItem, AudioView audioView) {
        if (!MusicPlayer.isInitialize()) {
            MusicPlayer.initialize(getActivity());
        }

        List<Music> musicList = new ArrayList<>();
        int pos = 0;
        Items items = (Items) mAdapter.getItems();
        for(int i=0;i<items.size();i++){
            if(items.get(i) instanceof VideoItem){
                VideoItem item = (VideoItem) items.get(i);
                // If an id appears more than once, the last match sets pos.
                if(item.getVideo_id()==videoItem.getVideo_id()){
                    // position within the music list, not the adapter
                    pos=musicList.size();
                }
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
        // The player's list is replaced only when it lacks some of these entries, under the id
        // that the callbacks below compare against.
        if(!musics.containsAll(musicList)){
            MusicPlayer.getInstance().setMusicList("audio_"+mPlateId, musicList);
        }

        // A tap while anything is playing pauses, whichever card was tapped; otherwise playback
        // starts at pos.
        if (MusicPlayer.getInstance().isPlaying()) {
            MusicPlayer.getInstance().pause();
        } else {
            MusicPlayer.getInstance().play(pos);
        }

    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onViewCreated; a reused view registers again there.
        MusicPlayer.getInstance().unregisterMusicChangeListener(this);
        MusicPlayer.getInstance().unregisterStatusChangeListener(this);
        super.onDestroyView();
    }

    @Override
    public void onMusicChange(int newPosition, int oldPosition) {
        // Redraws only while the player is playing this fragment's list.
        if (MusicPlayer.isInitialize()&&("audio_"+mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onStatusChange(int status) {
        if (MusicPlayer.isInitialize()&&("audio_"+mPlateId).equals(MusicPlayer.getInstance().getMusicListId())) {
            // Statuses other than 1, 2 and 4 cause no redraw.
            if (status == 1) {//播放中
                mAdapter.notifyDataSetChanged();
            } else if (status == 2 || status == 4) {//暂停或者完成状态
                mAdapter.notifyDataSetChanged();
            }
        }
    }


}
