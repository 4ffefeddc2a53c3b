/*
 * Runs the detail page for one video. It first works out which video to show from the launching
 * intent. It then fetches remote config and a one-shot location, and after that loads the video's
 * details, in some cases only after looking up a matrix id for the logged-in user. The result
 * fills the header, counters, ads, related list, album strip and main player. First-level comments
 * are paged into one adapter, and all replies to one chosen comment go into a second adapter. Both
 * lists are fetched again after posting, deleting or closing the reply panel. A separate ad player
 * plays start and end clips around the main video, coordinated through mCurrentAdType, and all
 * network subscriptions share one Disposables container.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.BounceInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.AboutVideoAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.AlbunVideoAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.common.AppConfiger;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcADVideoPlayer;
import com.pelbelio.news.mobile.live_xm.player.FcPlayer;
import com.pelbelio.news.mobile.live_xm.player.OnClicksListener;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatPlayerView;
import com.pelbelio.news.mobile.live_xm.player.floating.FloatWindow;
import com.pelbelio.news.mobile.live_xm.player.model.SwitchVideoModel;
import com.pelbelio.news.mobile.live_xm.pojo.AdVideoDetails;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.GoodInfo;
import com.pelbelio.news.mobile.live_xm.pojo.ServiceConfigResp;
import com.pelbelio.news.mobile.live_xm.pojo.Star;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.AppInfoUtils;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.CropCircleTransformation;
import com.pelbelio.news.mobile.live_xm.util.EmojiFilter;
import com.pelbelio.news.mobile.live_xm.util.FootprintUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.JsonUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.VideoPlayRequest;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.pelbelio.news.mobile.live_xm.view.AdViewFlipper;
import com.pelbelio.news.mobile.live_xm.view.ExternalH5Activity;
import com.pelbelio.news.mobile.live_xm.view.NoScollRecyclerView;
import com.pelbelio.news.mobile.live_xm.view.XRatioImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoADManager;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.devkit.view.goods.FloatingGoods;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMStatusBarUtil;
import com.xw.dlnaplayer.ui.SearchDialogActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 视频播放页面
 */
public class VideoPlayActivity extends TMActivity {

    /**
     * Values for mCurrentAdType. startAdPlay sets AD_START or AD_END when it launches a clip on
     * the ad player, and loadAdInfo resets to AD_NONE for each video shown; the player callbacks
     * in initPlayer and setAdPlayer read it to decide what happens next.
     */
    private static final int AD_START = 1;
    private static final int AD_END = 2;
    private static final int AD_NONE = -2;

    /**
     * Stays AD_END after an end clip until loadAdInfo runs again, so onPrepared does not launch
     * the start clip for a main video that is prepared again after its end ad.
     */
    private int mCurrentAdType = AD_NONE;

    private FloatingGoods mFloatingGoods;//悬浮商品

    /**
     * The video currently shown. getVideoDetail replaces it from the server and album clicks
     * replace it from videoItems; most click handlers and requests read it directly, so they
     * assume details have loaded before the user can reach them.
     */
    private VideoItem mParam;
    /**
     * The two adapters wrap listFirstComment and listSecondComment; those same list objects are
     * cleared and refilled in place, followed by notifyDataSetChanged, so the lists must not be
     * reassigned.
     */
    private VideoCommentAdapter mFistCommentAdapter;
    private VideoCommentAdapter mSecondCommentAdapter;

    private NoScollRecyclerView rvFistComment;
    private RecyclerView rvSecondComment;
    private SmartRefreshLayout mRefreshLayout;
    private FcPlayer mFcPlayer;
    private FcADVideoPlayer mAdPlayer;
    /**
     * Next album page to request, starting at 1; it is advanced only after a non-empty page, and
     * page 1 clears videoItems before adding.
     */
    private int mPage = 1;
    /**
     * Next first-level comment page to request. Full reloads reset it to 1 before calling
     * getFirstComment(false), and it only grows when a page returns items.
     */
    private int commentPage = 1;

    /**
     * Set when a reply list is shown and cleared when first-level comments reload; onBackPressed
     * reads it to decide whether closing the reply panel must reload the first page.
     */
    private boolean isNeedRefresh = false;
    private List<VideoCommentResult.ListBean> listFirstComment;
    private List<VideoCommentResult.ListBean> listSecondComment;
    private EditText etInput;
    private ImageView ivHeader;
    private TextView tvHeader;
    private TextView watchCountTv;
    private CheckBox cbPraise;
    private TextView praiseCountTv;
    private TextView commentCountTv;
    private ImageView shareIb;
    private TextView titleTv;
    private TextView publishTimeTv;
    private TextView tvLocation;
    private ImageView ivLocation;
    private TextView commentTabTv;
    /**
     * Holds every subscription this page starts so that onDestroy can clear them all at once.
     */
    private Disposables disposables = new Disposables();
    private ImageView ivCloseChild;
    private FrameLayout llChildComment;
    private TextView tv_summary;
    private ImageView show_summary;

    private boolean isShowSummary = false;
    /**
     * Id, as a string, of the first-level comment whose replies are open; reused when sending a
     * reply, reloading after a reply is posted and reloading after a reply is deleted.
     */
    private String mCommentId;

    private TextView tvBrand;
    private TextView adTitle;
    private XRatioImageView adThumbnail;
    private LinearLayout bigImageAd;
    /**
     * Defaults to the value set here and is replaced by the "moduleName" intent extra when
     * present; passed to tracking, share and comment reporting calls.
     */
    private String moduleName = "视频";
    /**
     * Holds -1 until onCreate resolves an id; the detail requests, tracking calls and view count
     * use it, while comment requests use mParam's own id.
     */
    private int mVideoId;

    /**
     * video标记该页面展示
     */
    private String mUUID;

    private TMUser tmUser;

    /**
     * Matrix id returned for the logged-in user by loadMatrixId, 0 until then. When positive it
     * picks which praise counters are shown and lets the user delete comments on videos whose
     * matrix id matches.
     */
    private int matrixId;

    private TextView tvMatrixAttent;

    private AMapLocationClient mLocationClient;
    /**
     * Administrative code from the location result, or "0" when locating fails; sent with every
     * detail request.
     */
    private String areaCode;
    private AdViewFlipper flipper;
    private RecyclerView mRecyclerAbout;
    private AboutVideoAdapter aboutVideoAdapter;
    /**
     * Album items in the order the adapter shows them, so a clicked position indexes straight into
     * this list.
     */
    private List<VideoItem> videoItems = new ArrayList<>();
    private RecyclerView albumRecycler;
    private AlbunVideoAdapter albunVideoAdapter;
    private ImageView mPlayerCover;
    /**
     * Playback position from the "current_position" extra. getVideoDetail seeks to it once and
     * then sets it back to 0 so later detail loads start from the beginning.
     */
    private int currentPosition;
    private LinearLayout linearAbout;
    /**
     * URLs of the start and end ad clips for the current video, filled by loadAdInfo; empty or
     * null means no such ad.
     */
    private String startVideoPath;
    private String endVideoPath;
    /**
     * When true, initLocation goes straight to getVideoDetail; when false it first runs
     * loadMatrixId.
     */
    private boolean isLocal = false;
    private int themeId;
    private ImageView imageScan;
    private ImageView imageComment;
    /**
     * Orientation helpers for the main player and the ad player; both are created in initPlayer or
     * setAdPlayer, so they stay null until the first details load.
     */
    private OrientationUtils orientationUtils;
    private OrientationUtils orientationUtils1;

    private ImageView imageTypeIcon;
    //前面几条评论数量值记录(不从列表取)
    private int mCurrentCommentCount;
    private TextView tvType;
    private LinearLayout linearComment;
    private ViewGroup ckbContainer;

    private XEmoticon xEmoticon;
    private Kb mKb;
    /**
     * Resource URL of the first INFO ad bound to the views. Once it is set, later INFO entries are
     * passed over, also for later videos, because loadAdInfo does not reset it.
     */
    private String infoAdString;


    /**
     * Builds the page and works out the video id. A parcelable "detail" item sets isLocal and may
     * start the album strip; otherwise the id comes from "video_id" or from JSON extras. Either
     * way getConfig starts the chain getConfig, initLocation, loadMatrixId or getVideoDetail that
     * finally binds the video.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play_detail);

        // Keeps the screen on while this page is in front so playback is not cut off by the
        // display timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        VideoUtils.initModule(this);
        //设置透明状态栏
        TMStatusBarUtil.translucentStatusBar(this, true);
        //修改标题栏高度
        int height = (int) CommonUtils.getStatusBarHeight(VideoPlayActivity.this);
        // Pads the title bar down by the status bar height so content is not drawn under the
        // translucent status bar set just above.
        View bgView = findViewById(R.id.title_container);
        bgView.setPadding(0, height, 0, 0);
        bgView.setBackgroundColor(Color.BLACK);

        // Paired with the unregister in onDestroy; a login while this page is open reloads the
        // matrix id and refreshes the counters.
        TMLoginManager.registerLoginChangeListener(onLoginListener);

        // Quits any floating player window, which onPause of a detail page may have opened, before
        // this page sets up its own player.
        FloatWindow.quitFloatWindow();

        // Music playback is only touched when its player was initialized; its service is closed
        // and its floating view hidden so the two do not play at once.
        if (MusicPlayer.isInitialize()) {
            MusicPlayer.getInstance().closePlayService();
            MusicPlayer.getInstance().hideFloatingView(this);
        }

        // One id per page instance, shared by the show event sent in onCreate and the dismiss
        // event sent by disDetails in onDestroy so the two can be matched.
        mUUID = TrackUtils.createUUID();

        // initViews must run first: initAdapter attaches to the recycler views it finds, and later
        // steps use the player and text views it stores in fields.
        initViews();
        initAdapter();


        mParam = getIntent().getParcelableExtra("detail");

        if (getIntent().hasExtra("moduleName")) {
            moduleName = getIntent().getStringExtra("moduleName");
        }

        mVideoId = -1;

        // With a parcelable item, the "video_id" extra overrides the item's own id. For example,
        // an item with id 12 and an extra of 34 gives mVideoId 34. Details are still fetched again
        // through getConfig because isLocal is set.
        if (mParam != null) {

            mVideoId = mParam.getVideo_id();

            themeId = getIntent().getIntExtra("theme_id", 0);
            mVideoId = getIntent().getIntExtra("video_id", mVideoId);

            isLocal = true;

            getConfig();


            // Album items are only loaded for a positive theme id, and loadAlbumList compares each
            // item to mParam, which is set at this point.
            if (themeId > 0) {
                loadAlbumList();
            }

        } else {

            try {

                // Without a parcelable item, the id comes from "video_id". If that is missing
                // (-1), a Star is parsed from the "paramStr" or "multi_window_arguments" JSON, and
                // a missing or zero videoId ends the page with a toast.
                mVideoId = getIntent().getIntExtra("video_id", -1);
                currentPosition = getIntent().getIntExtra("current_position", 0);

                // A positive resume position sets isLocal, so the matrix id lookup is skipped and
                // getVideoDetail runs directly.
                if (currentPosition > 0) {
                    isLocal = true;
                }

                if (mVideoId == -1) {

                    String paramStr = getIntent().getStringExtra("paramStr");
                    if (TextUtils.isEmpty(paramStr)) {
                        paramStr = getIntent().getStringExtra("multi_window_arguments");
                    }

                    Star star = JsonUtils.fromJson(paramStr, Star.class);
                    if (star == null || star.videoId == 0) {
                        ToastUtil.showToast("参数错误");
                        finish();
                        return;
                    }

                    mVideoId = star.videoId;
                }

                getConfig();


            } catch (Exception e) {
                // An exception here is only printed; if it is thrown before getConfig, no detail
                // request is made and the page stays unbound.
                e.printStackTrace();

            }



        }


        //视频详情展示统计
        VideoUtils.trackShowDetails(mVideoId, moduleName, mUUID);
        //添加浏览量
        incVideoScan(this, mVideoId);

        // Runs after initViews because the emoticon setup uses ckbContainer and etInput found
        // there.
        initEmoji();


        //设置屏幕旋转监听
        mFcPlayer.setOrientation(this, false, aBoolean -> {
            // orientationUtils is only created in initPlayer, so player callbacks that arrive
            // before details have loaded are ignored.
            if (orientationUtils != null) {
                orientationUtils.setEnable(aBoolean);
            }
        });
    }

    /**
     * Fetches page mPage of the theme's video list with a page size of 999. Page 1 ends the
     * refresh indicator and replaces videoItems, and later pages end load-more and append. The
     * item whose id matches mParam is flagged as playing, and page 1 scrolls the strip to it.
     */
    private void loadAlbumList() {

        Disposable disposable = Api.getInstance().service.listsFront(themeId, 999, mPage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(albumList -> {

                    // Treats a missing body, missing data or an empty list the same way, as
                    // handled in the else branch below.
                    if (albumList.baseRep != null && albumList.baseRep.getData() != null && !albumList.baseRep.getData().isEmpty()) {
                        if (mPage == 1) {
                            mRefreshLayout.finishRefresh();
                            videoItems.clear();
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                        albumRecycler.setVisibility(View.VISIBLE);
                        // Position of the current video within this page only. For example, if it
                        // is the third item on page 1, the strip scrolls to index 2; later pages
                        // do not scroll.
                        int index = 0;
                        for (int i = 0; i < albumList.baseRep.getData().size(); i++) {
                            VideoItem item = albumList.baseRep.getData().get(i);
                            if (item.getVideo_id() == mParam.getVideo_id()) {
                                item.setPlaying(true);
                                index = i;
                            } else {
                                item.setPlaying(false);
                            }
                            videoItems.add(item);
                        }
                        // Hands the adapter the whole accumulated list plus the server total, not
                        // just the new page.
                        albunVideoAdapter.addList(videoItems, albumList.baseRep.getTotal());

                        if (mPage == 1) {
                            albumRecycler.scrollToPosition(index);
                        }

                        mPage++;

                    } else {
                        // An empty or missing first page hides the album strip; a later empty
                        // page only ends loading and keeps the items already shown.
                        if (mPage == 1) {
                            mRefreshLayout.finishRefresh();
                            albumRecycler.setVisibility(View.GONE);
                        } else {
                            mRefreshLayout.finishLoadMore();
                        }
                    }

                }, throwable -> {
                    // On failure only the matching indicator is stopped; mPage is not advanced, so
                    // a retry asks for the same page again.
                    throwable.printStackTrace();
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                });

        disposables.add(disposable);
    }

    private void themeListener() {

        // A position equal to videoItems.size() is taken as a request for the next album page
        // rather than an item.
        albunVideoAdapter.setAlbumItemListener(position -> {

            if (position == videoItems.size()) {
                loadAlbumList();
            } else {

                // Carries the current video's ad list over to the chosen item so that loadAdInfo,
                // run from setIntentData, sees the same ads.
                List<AdVideoDetails> adList = mParam.getAdVideoDetails();
                mParam = videoItems.get(position);
                mParam.setAdVideoDetails(adList);

                if (mPlayerCover != null) {
                    Glide.with(mPlayerCover).load(mParam.getVideo_img()).into(mPlayerCover);
                }

                // Reuses the already loaded item instead of fetching details again, makes it the
                // page's video and loads its comments.
                mVideoId = mParam.getVideo_id();
                setIntentData();
                commentPage = 1;
                getFirstComment(false);

                // Leaves exactly one item flagged as playing, the clicked one, before the adapter
                // redraws.
                for (int i = 0; i < videoItems.size(); i++) {
                    if (i == position) {
                        videoItems.get(i).setPlaying(true);
                    } else {
                        videoItems.get(i).setPlaying(false);
                    }
                }

                albunVideoAdapter.notifyDataSetChanged();
            }


        });


    }

    //初始化适配器
    private void initAdapter() {

        // Both adapters are built over lists owned by this class. The first is true-flagged and
        // the second false-flagged in the adapter constructor, and the recycler views come from
        // initViews.
        listFirstComment = new ArrayList<>();
        mFistCommentAdapter = new VideoCommentAdapter(listFirstComment, this, true);
        rvFistComment.setLayoutManager(new LinearLayoutManager(this));
        rvFistComment.setAdapter(mFistCommentAdapter);

        //一级评论点击查看二级评论
        mFistCommentAdapter.setOnItemClickListener(position -> {
            // A tap on a first-level comment stores its id and requests its replies; the reply
            // panel becomes visible only once that request succeeds.
            mCommentId = listFirstComment.get(position).getComment_id() + "";
            getSecondComment(mCommentId);
        });

        //二级评论列表
        listSecondComment = new ArrayList<>();
        mSecondCommentAdapter = new VideoCommentAdapter(listSecondComment, this, false);
        rvSecondComment.setLayoutManager(new LinearLayoutManager(this));
        rvSecondComment.setAdapter(mSecondCommentAdapter);
    }

    //列表的监听
    private void setListener() {


        // Called after each successful getVideoDetail, so the listeners are re-attached and a
        // fresh comment load starts for whichever video mParam now holds. Both adapters get the
        // video's matrix id, or 0 when it has none.
        if (mParam.getMatrix_id() > 0) {
            mFistCommentAdapter.setMatrixComein(mParam.getMatrix_id());
            mSecondCommentAdapter.setMatrixComein(mParam.getMatrix_id());
        } else {
            mFistCommentAdapter.setMatrixComein(0);
            mSecondCommentAdapter.setMatrixComein(0);
        }

        // The second argument tells deleteComment which list to reload after a successful delete:
        // 1 for first-level comments, 2 for the open replies.
        mFistCommentAdapter.setDeleteComment(item -> {
            deleteComment(item, 1);
        });

        mFistCommentAdapter.setOnReportListener((content, data) -> {
            report(data, content, mFistCommentAdapter);
        });


        mSecondCommentAdapter.setDeleteComment(item -> {
            deleteComment(item, 2);
        });

        mSecondCommentAdapter.setOnReportListener((content, data) -> {
            report(data, content, mSecondCommentAdapter);
        });

        //点赞
        cbPraise.setOnClickListener(v -> {
            // Disables the box before the request; VideoPlayRequest is handed the box itself along
            // with the count view and the checked state.
            cbPraise.setEnabled(false);
            VideoPlayRequest request = new VideoPlayRequest(VideoPlayActivity.this, mParam);
            Log.d("info","=======点赞数fcvideo/video/videoInfoFront======"+mParam.thumbsUpNumFront);
            request.videoPraiseRequest(cbPraise.isChecked(), cbPraise, praiseCountTv, "视频");
        });


        // Closing the reply panel refreshes the counters and reloads first-level comments from
        // page 1, since replies may have changed the totals.
        ivCloseChild.setOnClickListener(view -> {

            llChildComment.setVisibility(View.GONE);

            refreshVideoDetail();
            commentPage = 1;
            getFirstComment(false);

        });

        //下拉刷新与加载更多
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getFirstComment(true));
        // Pull-to-refresh reloads the counters and comment page 1. Load-more calls
        // getFirstComment(true), which requests the current commentPage and appends the results.
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            //加载评论
            refreshVideoDetail();

            commentPage = 1;
            getFirstComment(false);
        });

        //刷新加载评论
        mRefreshLayout.autoRefresh();


        // 分享
        shareIb.setOnClickListener(v -> VideoUtils.hookShare(v.getContext(), mParam, moduleName));

        //收藏与开始弹幕按钮的监听回调
        mFcPlayer.setOnStartDanmuListener(new OnClicksListener() {
            @Override
            public void onStar(CheckBox cb) {
                // Sends the box's new checked state to VideoPlayRequest, which takes the same box
                // and mParam.
                new VideoPlayRequest(VideoPlayActivity.this, mParam).starVideo(cb.isChecked(), cb, mParam, "视频");
            }

            @Override
            public void onDlna() {

                //跳转dlna投屏
                mFcPlayer.onVideoPause();
                // Pauses the main player before opening the device search page with the plain
                // video_src URL, not the transcode list.
                Intent intent = new Intent(VideoPlayActivity.this, SearchDialogActivity.class);
                intent.putExtra("video_url", mParam.getVideo_src());
                VideoPlayActivity.this.startActivity(intent);
            }
        });


        // Picking a related video only changes mVideoId and runs a full getVideoDetail. That call
        // rebinds the player, views and listeners to the new video within this same page.
        aboutVideoAdapter.setOnItemClickListener((view, position) -> {

            if (mParam != null && mParam.aboutList != null && !mParam.aboutList.isEmpty()) {
                VideoItem item = mParam.aboutList.get(position);

                mVideoId = item.getVideo_id();
                getVideoDetail();

            }

        });
    }

    //评论举报
    private void report(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {

        // A logged-in user's report is sent to the server, and the comment is hidden locally only
        // after the request succeeds; if the request fails the error is only printed. With no
        // logged-in member the comment is hidden locally without any request.
        TMUser tmUsr = TMSharedPUtil.getTMUser(VideoPlayActivity.this);

        if (tmUsr != null && tmUsr.getMember_id() != 0) {
            Disposable disposable = Api.getInstance().service.report(
                    tmUsr.getMember_id(), tmUsr.getMember_name(),
                    item.getComment_id(),
                    item.getComment_content(),
                    item.getMember_id(), item.getMember_nickname(),
                    "fcvideo", reportContent)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {

                        reportSucceed(item, reportContent, adapter);
                    }, Throwable::printStackTrace);

            disposables.add(disposable);

        } else {
            reportSucceed(item, reportContent, adapter);
        }

    }

    private void reportSucceed(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {

        // The toast depends on whether the chosen reason equals this exact string; any other
        // reason counts as an ordinary report.
        if ("不想看到此评论".equals(reportContent)) {
            ToastUtil.showToast("已屏蔽");
        } else {
            ToastUtil.showToast("举报成功");
        }

        adapter.removeComment(item);

        // Lowers the local comment count but clamps it at 0. For example, a count of 0 would
        // become -1 and is set back to 0 before being shown.
        mCurrentCommentCount--;
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);

    }


    @Override
    public void onClick(View v) {
        // Tracks the click before the base class handles it; only the send button, the follow
        // button and the header image get behaviour here.
        AutoTrackerAgent.onViewClick(v);
        super.onClick(v);
        int id = v.getId();

        //评论发布按钮
        if (id == R.id.send_comment_ib) {
            // Input is trimmed before sending, so a message of only spaces is rejected by
            // addComment. While the reply panel is open the text becomes a reply to mCommentId.
            String str = etInput.getText().toString().trim();

            if (llChildComment.getVisibility() == View.VISIBLE) {
                addComment(str, mCommentId);
            } else {
                addComment(str, null);
            }

        } else if (id == R.id.matrix_video_attent) {

            // toLogin returns null when the user is not logged in, and then nothing is sent.
            TMUser tmUser = CommonUtils.toLogin(VideoPlayActivity.this);

            if (tmUser != null) {

                Observable<BaseResult> ob;

                // A follow flag of 1 sends an unfollow; any other value sends a follow.
                if (mParam.getIs_follow() == 1) {
                    ob = Api.getInstance().service.cancelFollowMatrix(mParam.getMatrix_id(), tmUser.getMember_id());
                } else {
                    ob = Api.getInstance().service.followMatrix(mParam.getMatrix_id(), tmUser.getMember_id());
                }

                Disposable disposable = ob
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {

                            // The server message is shown in both cases, but the local flag and
                            // button style flip only on code 200.
                            ToastUtil.showToast(baseResult.msg);

                            if (baseResult.code == 200) {
                                mParam.setIs_follow(mParam.getIs_follow() == 0 ? 1 : 0);
                                setTextShape(mParam.getIs_follow());
                            }
                        }, Throwable::printStackTrace);

                disposables.add(disposable);
            }

        } else if (id == R.id.iv_header && mParam.getMatrix_id() > 0) {

            try {
                // Opens the matrix page through a class looked up by name. If the class or method
                // cannot be found, or the call throws, the exception is caught and a failure toast
                // is shown.
                Class videoClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");

                Method startMethod = videoClass.getMethod("startPersonMatrix",
                        new Class[]{Context.class, int.class});

                startMethod.invoke(startMethod, VideoPlayActivity.this, mParam.getMatrix_id());

            } catch (Exception e) {
                e.printStackTrace();
                ToastUtil.showToast("跳转失败");
            }

        }
    }

    /**
     * Binds mParam to the header, counters, summary, location, type icon, ads, player source and
     * floating goods. loadAdInfo has to run before setStartAfterPrepared, because isNeedAdOnStart
     * reads the startVideoPath it sets.
     */
    private void setIntentData() {

        RequestOptions options = new RequestOptions().transform(new CropCircleTransformation());
        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);

        // A video with a matrix shows the matrix logo, name and follow button. Otherwise the
        // header shows the config site logo, or the app icon when there is none, together with the
        // app name.
        if (mParam.getMatrix_id() > 0) {
            Glide.with(VideoPlayActivity.this).load(mParam.getMatrix_logo()).apply(options).into(ivHeader);
            tvHeader.setText(mParam.getMatrix_name());
            setTextShape(mParam.getIs_follow());

            tvMatrixAttent.setVisibility(View.VISIBLE);
        } else {

            if (config != null && !TextUtils.isEmpty(config.siteLogo)) {
                Glide.with(this).load(config.siteLogo).apply(options).into(ivHeader);
            } else {
                Glide.with(this).load(AppInfoUtils.getAppBitmap(this)).apply(options).into(ivHeader);
            }
            tvHeader.setText(AppInfoUtils.getAppName(this));
        }

        // Each config flag shows or hides one counter and its icon. When config is null, the views
        // keep whatever visibility they already had.
        if (config != null) {
            if (config.isEnableCommentNum) {
                imageComment.setVisibility(View.VISIBLE);
                commentCountTv.setVisibility(View.VISIBLE);
            } else {
                imageComment.setVisibility(View.GONE);
                commentCountTv.setVisibility(View.GONE);
            }

            if (config.isEnableLikeNum) {
                praiseCountTv.setVisibility(View.VISIBLE);
                cbPraise.setVisibility(View.VISIBLE);
            } else {
                praiseCountTv.setVisibility(View.GONE);
                cbPraise.setVisibility(View.GONE);
            }

            if (config.isEnableScanNum) {
                imageScan.setVisibility(View.VISIBLE);
                watchCountTv.setVisibility(View.VISIBLE);
            } else {
                imageScan.setVisibility(View.GONE);
                watchCountTv.setVisibility(View.GONE);
            }
        }

        tv_summary.setText(mParam.getVideo_intro());
        // Views shown on the player are the real count plus the default count; for example 40 real
        // plus 100 default displays 140.
        int scan_num = mParam.getScan_num() + mParam.getDefault_scan_num();

        // Releases any video managed by the player library before the new source is set up, so an
        // earlier video stops playing.
        GSYVideoManager.releaseAllVideos();

        mFcPlayer.setParam(mParam);

        mFcPlayer.setTimeAndCount(scan_num + "", mParam.getVideo_time());


        int watchCount = mParam.getDefault_scan_num() + mParam.getScan_num();
        watchCountTv.setText(watchCount + "");

        Drawable drawable;

        // A non-zero like id means the user already liked the video; the selected icon is then
        // tinted with the theme color.
        if (mParam.getLike_id() != 0) {
            drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_praise_selected);
            drawable.setColorFilter(ServerConfig.getThemeColor(this), PorterDuff.Mode.SRC_ATOP);
        } else {
            drawable = cbPraise.getResources().getDrawable(R.mipmap.ic_live_play_right_praise);
        }
        cbPraise.setBackground(drawable);


        int praiseCount;

        // The praise count source depends on matrixId. For example, with matrixId 5, default 10
        // and real 3, the page shows 13; with matrixId 0 it shows thumbsUpNumFront.
        if (matrixId > 0) {
            praiseCount = mParam.getDefault_thumbs_up_num() + mParam.getThumbs_up_num();
        } else {
            praiseCount = mParam.thumbsUpNumFront;
        }

        praiseCountTv.setText(praiseCount + "");

        // Sets the comment counter from mParam, and setCommentCount also updates the tab title and
        // mCurrentCommentCount.
        int num = mParam.getComment_count();
        commentCountTv.setText(num + "");
        setCommentCount(num);

        titleTv.setText(mParam.getVideo_title());
        publishTimeTv.setText(mParam.getTime());

        // With no position text, both the location text and its icon are hidden.
        if (mParam.getPosition() != null && !mParam.getPosition().equals("")) {
            tvLocation.setText(mParam.getPosition() + "");
        } else {
            tvLocation.setVisibility(View.GONE);
            ivLocation.setVisibility(View.GONE);
        }


        // The type icon is shown only when a URL exists; an empty URL leaves the view's visibility
        // unchanged.
        if (!TextUtils.isEmpty(mParam.getTypeIcon())) {
            Glide.with(this).load(mParam.getTypeIcon()).into(imageTypeIcon);
            imageTypeIcon.setVisibility(View.VISIBLE);
        }

        loadAdInfo(mParam);


        // With a start ad, the main player does not start on prepare. onPrepared then launches the
        // ad, and the ad's completion callback starts the main video.
        mFcPlayer.setStartAfterPrepared(!isNeedAdOnStart());

        // Each transcode becomes one switchable definition in the player; without transcodes the
        // single video_src is used.
        if (mParam.getTransCode() != null && !mParam.getTransCode().isEmpty()) {

            List<SwitchVideoModel> list = new ArrayList<>();
            for (VideoItem.TransCode transCode : mParam.getTransCode()) {

                String source = transCode.url;
                String name = transCode.definition;

                SwitchVideoModel switchVideoModel = new SwitchVideoModel(name, source);
                list.add(switchVideoModel);
            }

            mFcPlayer.setUp(list, false, null);

        } else {
            mFcPlayer.setUp(mParam.getVideo_src(), false, null);
        }


        // Playback starts here only when the user's auto-play setting is on; otherwise it waits
        // for a tap.
        if (AppInfoUtils.getVideoAutoPlay(this)) {
            mFcPlayer.startPlayLogic();
        }

        loadFloatingGoods(mParam);
    }


    /**
     * Shows the video's goods item in the floating view, or hides the view when the video has
     * none.
     */
    private void loadFloatingGoods(VideoItem videoItem) {
        if (videoItem != null && videoItem.goodInfo != null) {
            GoodInfo goodInfo = videoItem.goodInfo;
            mFloatingGoods.setGoods(goodInfo.name, goodInfo.price, goodInfo.img, goodInfo.externalUrl);
        } else {
            mFloatingGoods.hide();
        }
    }

    /**
     * Clears the previous video's start, end, watermark and pause ads, then reads each ad group by
     * its advType. Each group uses only the first entry of its adRespList, so it expects that list
     * to have at least one entry.
     */
    private void loadAdInfo(VideoItem videoItem) {

        mCurrentAdType = AD_NONE;
        startVideoPath = null;
        endVideoPath = null;
        mFcPlayer.setWaterPath(null, null);
        mFcPlayer.setPauseAd(null, null);

        if (videoItem.getAdVideoDetails() != null && !videoItem.getAdVideoDetails().isEmpty()) {
            for (AdVideoDetails video : videoItem.getAdVideoDetails()) {

                if ("INFO".equals(video.advType)) {
                    if (TextUtils.isEmpty(infoAdString)) {
                        infoAdString = video.adRespList.get(0).getResource_url();
                        // The display ratio comes from the group's defineNum. BIGIMG style shows
                        // one large image card, and any other style uses the flipper.
                        float ratio = VideoUtils.getWidthHeight(video.defineNum);
                        if ("BIGIMG".equals(video.style)) {
                            flipper.setVisibility(View.GONE);
                            bigImageAd.setVisibility(View.VISIBLE);
                            adThumbnail.setRatioRequest(ratio);
                            adTitle.setText(video.adRespList.get(0).getName());
                            Glide.with(this).load(infoAdString).into(adThumbnail);
                            tvBrand.setText(video.adRespList.get(0).getBrand_name());
                            if (!TextUtils.isEmpty(video.adRespList.get(0).getTag())) {
                                tvType.setText(video.adRespList.get(0).getTag());
                                tvType.setVisibility(View.VISIBLE);
                            } else {
                                tvType.setVisibility(View.GONE);
                            }

                            // Tapping the large image opens the ad's external URL in the in-app H5
                            // page.
                            bigImageAd.setOnClickListener(view -> {
                                Intent intent = new Intent(this, ExternalH5Activity.class);
                                intent.putExtra("h5_url", video.adRespList.get(0).getExternal_url());
                                startActivity(intent);
                            });

                        } else {
                            flipper.updateRatioLayout(ratio);
                            flipper.setVisibility(View.VISIBLE);
                            bigImageAd.setVisibility(View.GONE);
                            flipper.setDatas(video.adRespList);

                            // The flipper rotates only when there is more than one ad; a single ad
                            // stays still.
                            if (video.adRespList.size() > 1) {
                                flipper.startFlipping();
                            } else {
                                flipper.stopFlipping();
                            }
                            flipper.setOnAdItemClickListener(info -> {
                                Intent intent = new Intent(this, ExternalH5Activity.class);
                                intent.putExtra("h5_url", info.getExternal_url());
                                startActivity(intent);
                            });
                        }
                    }
                } else if ("START".equals(video.advType)) {
                    startVideoPath = video.adRespList.get(0).getResource_url();
                } else if ("WATERMARK".equals(video.advType)) {
                    String waterVideoPath = video.adRespList.get(0).getResource_url();
                    String waterExternal = video.adRespList.get(0).getExternal_url();

                    // The watermark and pause ads go straight to the main player; the start and
                    // end clips are only stored here and are played later by startAdPlay.
                    mFcPlayer.setWaterPath(waterVideoPath, waterExternal);

                } else if ("STOP".equals(video.advType)) {

                    String pauseVideoPath = video.adRespList.get(0).getResource_url();
                    String pauseExternal = video.adRespList.get(0).getExternal_url();
                    mFcPlayer.setPauseAd(pauseVideoPath, pauseExternal);

                } else if ("END".equals(video.advType)) {
                    endVideoPath = video.adRespList.get(0).getResource_url();
                }
            }
        }
    }

    /**
     * A start ad counts as present when its URL is non-empty; isNeedAdOnEnd applies the same rule
     * to the end URL.
     */
    private boolean isNeedAdOnStart() {
        return !TextUtils.isEmpty(startVideoPath);
    }

    private boolean isNeedAdOnEnd() {
        return !TextUtils.isEmpty(endVideoPath);
    }

    private void initEmoji() {
        CheckBox cbEmoticons = (CheckBox) findViewById(R.id.cb_emoticons);
        cbEmoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each of the three state codes returned by mKb.getKbState() leads to a different
                // mKb call; any other value does nothing.
                int state = mKb.getKbState();
                if (state == 100) {
                    mKb.showKb();
                } else if (state == 101) {
                    mKb.openSoftKeyboard(etInput);
                } else if (state == 102) {
                    mKb.closeSoftKeyboard();
                }
            }
        });

        // Two resolver factories are added so that text from either emoticon set can be handled
        // when inserted into etInput.
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> emoticons2 = XlhEmoticonUtils.getEmoticonList();


        // Two page sets of 7 columns each, one per emoticon list, each with its own tab icon.
        PageSet pageSet = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons)
                .setIcon(R.mipmap.d_weixiao)
                .build();

        PageSet pageSet2 = new PageSet.Builder()
                .setColumn(7)
                .setEmoticons(emoticons2)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();

        mKb = new Kb.Builder(this)
                .addPageSet(pageSet)
                .addPageSet(pageSet2)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon item, int position, int page) {
                        //展示表情
                        xEmoticon.insert2View(etInput, item);
                    }

                    @Override
                    public void onOperation(String operationName) {
                        if ("DELETE_OPERATION".equals(operationName)) {
                            //删除表情
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(ckbContainer)
                .build();
    }

    /**
     * Back handling runs in this order: mKb gets the first chance, then an open reply panel
     * closes, then the library's window fullscreen, then ad player fullscreen, then main player
     * fullscreen. Only when none of these apply does the page finish.
     */
    @Override
    public void onBackPressed() {
        if (!mKb.onBackPressed()) {

            if (llChildComment.getVisibility() == View.VISIBLE) {
                llChildComment.setVisibility(View.GONE);
                // The first-level list is reloaded on close only if a reply list was opened since
                // the last reload.
                if (isNeedRefresh) {
                    commentPage = 1;
                    getFirstComment(false);
                }
            } else {
                if (GSYVideoManager.backFromWindowFull(this)) {
                    return;
                }

                if (mAdPlayer.getScreenState()) {
                    mAdPlayer.onBackFullscreen();
                } else if (mFcPlayer.getScreenState()) {
                    mFcPlayer.onBackFullscreen();
                } else {
                    super.onBackPressed();
                }

            }
        }
    }

    /**
     * When floating playback is enabled and the main player is playing, a floating window is
     * opened to continue the video. If a floating window already exists the method returns early,
     * which also skips GSYVideoManager.onPause.
     */
    @Override
    public void onPause() {
        super.onPause();

        // 2: 正在播放
        if (ServerConfig.openFloatPlayer && mFcPlayer != null && mFcPlayer.getCurrentState() == 2) {

            if (FloatWindow.get() != null) {
                return;
            }

            // The floating player starts from the current position with the plain video_src, so a
            // chosen transcode definition is not carried over.
            FloatPlayerView floatPlayerView = new FloatPlayerView(getApplicationContext());
            floatPlayerView.setUp(mParam.getVideo_src(),
                    mFcPlayer.getCurrentPositionWhenPlaying(), mParam.getVideo_id());

            // The width and height are given as screen fractions, so on a 1080-pixel-wide screen
            // the width factor 0.48 gives about 518 pixels.
            FloatWindow.with(getApplicationContext())
                    .setView(floatPlayerView)
                    .setWidth(0, 0.48f)
                    .setHeight(0, 0.27f)
                    .setX(0, 0f)
                    .setY(1, 0.1f)
                    .setMoveType(3)
                    .setFilter(false)
                    .setMoveStyle(500L, new BounceInterpolator())
                    .build();

            FloatWindow.get().show();
        }

        GSYVideoManager.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the player library's current video when the page returns to the foreground.
        GSYVideoManager.onResume(false);
    }

    @Override
    protected void onDestroy() {
        // Unregisters the login listener and clears the subscriptions first, so pending responses
        // are not delivered to a page whose players are being released.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();

        GSYVideoManager.releaseAllVideos();
        GSYVideoADManager.releaseAllVideos();
        // Sends the dismiss tracking event with the same video id, module and UUID that
        // trackShowDetails used in onCreate.
        VideoUtils.disDetails(mVideoId, moduleName, mUUID);

        if (orientationUtils != null) {
            orientationUtils.setEnable(false);
        }
        if (orientationUtils1 != null) {
            orientationUtils1.setEnable(false);
        }

        // Disables the main player's orientation listener and drops the reference so it stops
        // getting sensor callbacks after the page is gone.
        if (mFcPlayer.mOrientationEventListener != null) {
            mFcPlayer.mOrientationEventListener.disable();
            mFcPlayer.mOrientationEventListener = null;
        }

        // The location client exists only after initLocation has run, hence the null check.
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
        }

        super.onDestroy();
    }

    /**
     * 获取一级评论
     */
    public void getFirstComment(boolean isLoadmore) {
        // Requests page commentPage of first-level comments with a page size of 99 and status 1. A
        // logged-in member id is added when there is one, so the results can reflect that user.
        HashMap<String, Object> param = new HashMap<>();
        param.put("index", commentPage);
        param.put("page_size", 99);
        param.put("video_id", mParam.getVideo_id());
        param.put("status", 1);

        // Also stores the current user in the tmUser field, while the other methods look the user
        // up into locals.
        tmUser = TMSharedPUtil.getTMUser(VideoPlayActivity.this);

        if (tmUser != null && tmUser.getMember_id() != 0) {
            param.put("login_member_id", tmUser.getMember_id());
        }

        Disposable disposable = Api.getInstance().service.getFirstVideoComment(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRep -> {

                    // A full reload clears the list only when the response arrives, so the old
                    // comments stay visible until then.
                    if (!isLoadmore) {
                        listFirstComment.clear();
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }

                    // commentPage advances only on a non-empty page. For example, if page 2
                    // returns nothing, the next load-more asks for page 2 again.
                    if (baseRep.getData().getList().size() > 0) {
                        commentPage++;
                    }

                    // The server total replaces the locally counted number on each successful
                    // load.
                    setCommentCount(baseRep.getData().getTotal());
                    listFirstComment.addAll(baseRep.getData().getList());
                    mFistCommentAdapter.notifyDataSetChanged();
                    isNeedRefresh = false;
                }, throwable -> {
                    throwable.printStackTrace();
                    if (!isLoadmore) {
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                });

        disposables.add(disposable);
    }

    /**
     * 二级评论
     */
    public void getSecondComment(String commentId) {

        // Asks for page 1 with a very large page size so that all replies to the comment arrive in
        // one response. On success the reply list is replaced, isNeedRefresh is set and the panel
        // is shown.
        HashMap<String, Object> param = new HashMap<>();
        param.put("index", 1);
        param.put("page_size", 9999999);
        param.put("comment_id", commentId);
        param.put("video_id", mParam.getVideo_id());
        param.put("status", 1);

        TMUser tmUser = TMSharedPUtil.getTMUser(VideoPlayActivity.this);

        if (tmUser != null && tmUser.getMember_id() != 0) {
            param.put("login_member_id", tmUser.getMember_id());
        }

        Disposable disposable = Api.getInstance().service.getSecondVideoComment(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRep -> {
                    listSecondComment.clear();
                    listSecondComment.addAll(baseRep.getData().getList());
                    mSecondCommentAdapter.notifyDataSetChanged();
                    isNeedRefresh = true;
                    llChildComment.setVisibility(View.VISIBLE);
                }, Throwable::printStackTrace);

        disposables.add(disposable);
    }

    /**
     * 评论
     */
    public void addComment(String comment, String comment_id) {
        // Empty text is rejected before the login check. A null comment_id posts a first-level
        // comment, and a non-null one posts a reply to that comment.
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showToast("评论内容不能为空");
            return;
        }
        TMUser user = CommonUtils.toLogin(this);
        if (user != null) {

            //视频评论addComment
            VideoUtils.addComment(mVideoId, moduleName);

            Disposable disposable = Api.getInstance().service.addVideoComment(mParam.getVideo_id(),
                    user.getMember_id(), comment_id, comment)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(addVideoCommentRes -> {
                        // A non-200 code shows the server message and keeps the input text so the
                        // user can retry.
                        if (addVideoCommentRes.code != 200) {
                            ToastUtil.showToast(addVideoCommentRes.msg);
                        } else {

                            // Reloads whichever list is on screen: the open replies, or
                            // first-level comments from page 1.
                            if (llChildComment.getVisibility() == View.VISIBLE) {
                                getSecondComment(mCommentId);
                            } else {
                                commentPage = 1;
                                getFirstComment(false);
                            }

                            // Bumps the count by one in mParam and on screen. For example 5
                            // becomes 6; the getFirstComment reload started just above later
                            // replaces it with the server total.
                            int num = mParam.getComment_count();
                            mParam.setComment_count(num + 1);
                            setCommentCount(num + 1);
                            commentCountTv.setText(num + 1 + "");
                            etInput.setText(null);

                            ToastUtil.showToast("评论成功");
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        ToastUtil.showToast("评论失败");
                    });


            disposables.add(disposable);
        }
    }

    private void initViews() {
        // Finds and stores every view this page uses, sizes both players, sets up the album strip
        // and summary toggle, and reads the floating and fullscreen switches from the stored
        // server config.
        this.mFloatingGoods = (FloatingGoods) this.findViewById(R.id.goods_view);
        this.mFcPlayer = (FcPlayer) this.findViewById(R.id.fc_player);
        mFcPlayer.setListMode(false);
        mAdPlayer = (FcADVideoPlayer) this.findViewById(R.id.fc_ad_player);

        ckbContainer = (ViewGroup) findViewById(R.id.ckb_face_container);

        findViewById(R.id.send_comment_ib).setOnClickListener(this);
        etInput = (EditText) findViewById(R.id.et_send);
        // Input passes through EmojiFilter, while emoticons are inserted through xEmoticon.
        etInput.setFilters(new InputFilter[]{new EmojiFilter()});

        ivHeader = (ImageView) this.findViewById(R.id.iv_header);
        tvHeader = (TextView) this.findViewById(R.id.tv_header);

        watchCountTv = (TextView) this.findViewById(R.id.watch_count_tv);
        cbPraise = (CheckBox) this.findViewById(R.id.praise_count_ib);
        praiseCountTv = (TextView) this.findViewById(R.id.praise_count_tv);
        commentCountTv = (TextView) this.findViewById(R.id.comment_count_tv);
        shareIb = (ImageView) this.findViewById(R.id.share_ib);
        titleTv = (TextView) this.findViewById(R.id.title_tv);
        publishTimeTv = (TextView) this.findViewById(R.id.publish_time_tv);

        tvLocation = (TextView) this.findViewById(R.id.tv_location);
        ivLocation = (ImageView) this.findViewById(R.id.iv_location);

        commentTabTv = (TextView) this.findViewById(R.id.comment_tab_tv);
        rvFistComment = (NoScollRecyclerView) this.findViewById(R.id.cd_recycle_view);
        mRefreshLayout = (SmartRefreshLayout) this.findViewById(R.id.cd_swipe_refresh_layout);

        // A classic header and footer are set so the layout shows indicators for both
        // pull-to-refresh and load-more.
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));

        rvSecondComment = (RecyclerView) this.findViewById(R.id.rv_child_comment);
        llChildComment = (FrameLayout) this.findViewById(R.id.ll_child_comment);
        ivCloseChild = (ImageView) findViewById(R.id.ib_close_child);

        show_summary = (ImageView) this.findViewById(R.id.show_summary);
        tv_summary = (TextView) this.findViewById(R.id.tv_summary);

        tvMatrixAttent = (TextView) this.findViewById(R.id.matrix_video_attent);
        tvMatrixAttent.setOnClickListener(this);
        ivHeader.setOnClickListener(this);

        flipper = (AdViewFlipper) findViewById(R.id.flipper);

        bigImageAd = (LinearLayout) findViewById(R.id.big_image_ad);
        adTitle = (TextView) findViewById(R.id.tv_title);
        adThumbnail = (XRatioImageView) findViewById(R.id.news_thumbnail);
        tvBrand = (TextView) findViewById(R.id.tv_brand);

        linearComment = (LinearLayout) findViewById(R.id.linear_comment);
        imageScan = (ImageView) findViewById(R.id.image_scan);
        imageComment = (ImageView) findViewById(R.id.image_comment);
        tvType = (TextView) findViewById(R.id.tv_type);
        imageTypeIcon = (ImageView) findViewById(R.id.image_type_icon);

        linearAbout = (LinearLayout) findViewById(R.id.linear_about);
        mRecyclerAbout = (RecyclerView) this.findViewById(R.id.recyler_about);
        mRecyclerAbout.setLayoutManager(new LinearLayoutManager(this));
        aboutVideoAdapter = new AboutVideoAdapter();
        mRecyclerAbout.setNestedScrollingEnabled(false);
        mRecyclerAbout.setAdapter(aboutVideoAdapter);


        //设置player屏幕比例
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Both players get a height of screen width divided by 1.77. For example, a
        // 1080-pixel-wide screen gives (int)(1080 / 1.77) = 610 pixels.
        int itemWidth = wm.getDefaultDisplay().getWidth();
        ViewGroup.LayoutParams layoutParams = mFcPlayer.getLayoutParams();
        layoutParams.height = (int) (itemWidth / 1.77);
        mFcPlayer.setLayoutParams(layoutParams);

        ViewGroup.LayoutParams layoutParams1 = mAdPlayer.getLayoutParams();
        layoutParams1.height = (int) (itemWidth / 1.77);
        mAdPlayer.setLayoutParams(layoutParams1);


        albumRecycler = (RecyclerView) findViewById(R.id.album_list);
        albumRecycler.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        albumRecycler.setLayoutManager(layoutManager);
        albunVideoAdapter = new AlbunVideoAdapter();
        albumRecycler.setAdapter(albunVideoAdapter);

        // Needs albunVideoAdapter, which is created just above, and videoItems.
        themeListener();

        // Styles the follow button as not followed until details arrive and setIntentData sets the
        // real state.
        setTextShape(0);

        // Expanding shows the summary text only when mParam has a non-empty intro, but the arrow
        // and flag flip in both cases.
        show_summary.setOnClickListener(v -> {
            if (isShowSummary) {
                tv_summary.setVisibility(View.GONE);
                show_summary.setImageResource(R.mipmap.ic_live_down);
                isShowSummary = false;
            } else {

                if (mParam != null) {
                    String summary = mParam.getVideo_intro();
                    if (!TextUtils.isEmpty(summary)) {
                        tv_summary.setVisibility(View.VISIBLE);
                    }
                }

                show_summary.setImageResource(R.mipmap.ic_live_up);
                isShowSummary = true;
            }
        });

        // Reads the stored server config JSON. A value of "1" turns the matching ServerConfig
        // switch on, any other number turns it off, and an empty value leaves it as it was. A
        // parse failure, or a null config object, ends in the catch and changes nothing more.
        String configString = TMSharedPUtil.getTMBaseConfigString(this);
        Gson gson = new Gson();
        ServiceConfigResp configResp = gson.fromJson(configString, ServiceConfigResp.class);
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
    }


    /**
     * Restyles the follow button for a follow flag: 0 gets the theme color and the follow label,
     * and any other value gets a fixed grey and the followed label. mutate() keeps the change from
     * reaching other views that share the same background drawable.
     */
    private void setTextShape(int i) {

        GradientDrawable drawable = (GradientDrawable) tvMatrixAttent.getBackground().mutate();

        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(8);

        if (i == 0) {
            drawable.setColor(Color.parseColor(TMSharedPUtil.getTMThemeColor(this)));
            tvMatrixAttent.setText("关注");

        } else {
            tvMatrixAttent.setText("已关注");
            drawable.setColor(Color.parseColor("#C9C5C5"));
        }

        tvMatrixAttent.setBackground(drawable);

    }


    private void getVideoDetail() {

        // userId stays null for a guest or a member id of 0, so the request is sent without a
        // user.
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(VideoPlayActivity.this);
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }

        Disposable disposable = Api.getInstance().service.getVideoDetail(mVideoId, userId, areaCode, matrixId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDetailRes -> {

                    // A null item finishes the page. Otherwise initPlayer runs first so the cover
                    // and callbacks exist, then setIntentData sets the source, then setListener
                    // attaches handlers and starts the comment refresh.
                    mParam = videoDetailRes.videoItem;

                    if (mParam == null) {
                        ToastUtil.showToast("无法获取到该视频");
                        finish();
                    } else {
                        initPlayer();
                        setIntentData();
                        setListener();

                        // The related section is shown only when the detail has related videos and
                        // is hidden otherwise.
                        if (mParam.aboutList != null && !mParam.aboutList.isEmpty()) {
                            aboutVideoAdapter.addList(mParam.aboutList);
                            linearAbout.setVisibility(View.VISIBLE);
                        } else {
                            linearAbout.setVisibility(View.GONE);
                        }

                        // Seeks once to the position passed in through "current_position" and
                        // starts playing, whatever the auto-play setting.
                        if (currentPosition > 0) {
                            mFcPlayer.setSeekOnStart(currentPosition);
                            mFcPlayer.startPlayLogic();
                            currentPosition = 0;
                        }

                        //足迹
                        FootprintUtils.addFcvideoFootprint(this, mVideoId, mParam.getVideo_title(),
                                mParam.getVideo_title(), mParam.getThumbnail());
                    }

                }, throwable -> {
                    throwable.printStackTrace();
                    // A failed request only shows a toast; unlike a null item it does not finish
                    // the page.
                    ToastUtil.showToast("无法获取到该视频");
                });

        disposables.add(disposable);
    }

    private void initPlayer() {
        // The one-time setup is guarded by mPlayerCover being null. Later calls, for related
        // videos, only pass the new mParam and cover image to the existing player.
        if (mPlayerCover == null) {
            mPlayerCover = new ImageView(this);
            mPlayerCover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            mFcPlayer.setThumbImageView(mPlayerCover);
            mFcPlayer.setShowFullAnimation(false);
            mFcPlayer.setIsTouchWigetFull(false);
            mFcPlayer.setIsTouchWiget(false);
            mFcPlayer.setAutoFullWithSize(true);
            orientationUtils = new OrientationUtils(this, mFcPlayer);
            orientationUtils.setRotateWithSystem(false);
            orientationUtils.setEnable(false);

            // The fullscreen button turns orientation tracking on only for the time spent in
            // window fullscreen; onQuitFullscreen turns it off again.
            mFcPlayer.getFullscreenButton().setOnClickListener(v -> {
                mFcPlayer.setOpenScreenListener(false);
                orientationUtils.setEnable(true);
                mFcPlayer.startWindowFullscreen(VideoPlayActivity.this, false, true);
            });

            //关闭FcPlayer
            mFcPlayer.getBackButton().setOnClickListener(view -> {
                onBackPressed();
            });

            mFcPlayer.setVideoAllCallBack(new GSYSampleCallBack() {

                @Override
                public void onPrepared(String url, Object... objects) {
                    super.onPrepared(url, objects);

                    // Starts the start ad once the main video is prepared, unless an end ad has
                    // just played for this video.
                    if (mCurrentAdType != AD_END && isNeedAdOnStart()) {
                        startAdPlay(AD_START);
                    }
                }

                @Override
                public void onQuitFullscreen(String url, Object... objects) {
                    orientationUtils.backToProtVideo();
                    orientationUtils.setEnable(false);
                    super.onQuitFullscreen(url, objects);
                }

                @Override
                public void onAutoComplete(String url, Object... objects) {
                    super.onAutoComplete(url, objects);
                    orientationUtils.setEnable(false);

                    // After the main video ends, the end clip is played if there is one. If the
                    // main player was fullscreen, the ad player goes fullscreen and the main
                    // player leaves fullscreen.
                    if (isNeedAdOnEnd()) {
                        startAdPlay(AD_END);

                        if (mFcPlayer.getScreenState()) {
                            orientationUtils1.setEnable(true);
                            mAdPlayer.startWindowFullscreen(VideoPlayActivity.this, false, true);
                            mFcPlayer.onBackFullscreen();
                        }
                    }
                }
            });

            setAdPlayer();
        }

        this.mFcPlayer.setParam(mParam);

        if (mPlayerCover != null) {
            Glide.with(mPlayerCover).load(mParam.getVideo_img()).into(mPlayerCover);
        }
    }

    private void setAdPlayer() {

        // Sets up the ad player like the main player: its own orientation helper, off until
        // fullscreen, with back and fullscreen buttons.
        orientationUtils1 = new OrientationUtils(this, mAdPlayer);
        orientationUtils1.setRotateWithSystem(false);

        orientationUtils1.setEnable(false);

        mAdPlayer.setAutoFullWithSize(true);

        mAdPlayer.getBackButton().setOnClickListener(view -> {
            onBackPressed();
        });

        mAdPlayer.getFullscreenButton().setOnClickListener(view -> {
            orientationUtils1.setEnable(true);
            mAdPlayer.startWindowFullscreen(VideoPlayActivity.this, false, true);
        });

        mAdPlayer.setVideoAllCallBack(new GSYSampleCallBack() {

            @Override
            public void onAutoComplete(String url, Object... objects) {
                // When an ad clip ends, the pause ad is hidden and the ad player is released,
                // hidden and reset. A start ad then starts the main video; an end ad only turns
                // start-after-prepared back on for the main player.
                super.onAutoComplete(url, objects);
                mFcPlayer.hidePauseAD();
                mAdPlayer.getCurrentPlayer().release();
                mAdPlayer.setVisibility(View.GONE);
                mAdPlayer.onVideoReset();
                orientationUtils1.setEnable(false);

                if (mCurrentAdType == AD_START) {
                    mFcPlayer.getCurrentPlayer().startAfterPrepared();
                } else if (mCurrentAdType == AD_END) {
                    mFcPlayer.setStartAfterPrepared(true);
                }

                // If the ad player was in fullscreen, the main player takes over fullscreen before
                // the ad's fullscreen window is removed.
                if (mAdPlayer.getScreenState()) {
                    orientationUtils.setEnable(true);
                    mFcPlayer.startWindowFullscreen(VideoPlayActivity.this, false, true);
                }

                mAdPlayer.removeFullWindowViewOnly();

            }

            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                orientationUtils1.backToProtVideo();
                orientationUtils1.setEnable(false);
                super.onQuitFullscreen(url, objects);
            }
        });

    }

    /**
     * AD_START and AD_END load the matching stored URL and show and start the ad player. Any other
     * type fires the current listener's onAutoCompletion, if present, and resets to AD_NONE
     * without showing anything.
     */
    private void startAdPlay(int type) {
        mCurrentAdType = type;
        if (type == AD_START) {
            mAdPlayer.setUp(startVideoPath, false, null);
        } else if (type == AD_END) {
            mAdPlayer.setUp(endVideoPath, false, null);
        } else {
            if (mAdPlayer.getGSYVideoManager().listener() != null) {
                mAdPlayer.getGSYVideoManager().listener().onAutoCompletion();
            }

            mCurrentAdType = AD_NONE;
            return;
        }
        mAdPlayer.setVisibility(View.VISIBLE);
        mAdPlayer.startPlayLogic();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On each touch-down outside the comment bar, mKb.hideKb and mKb.closeSoftKeyboard are
        // called before normal dispatch. Other actions go to the window first and then to
        // onTouchEvent, which is the order Activity uses by default.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldFinish(v, event)) {
                mKb.hideKb();
                mKb.closeSoftKeyboard();
            }
            return super.dispatchTouchEvent(event);
        }
        return getWindow().superDispatchTouchEvent(event) || onTouchEvent(event);
    }

    /**
     * Returns true when the touch lies outside linearComment's bounds in window coordinates, with
     * the edges counted as outside. For example, a bar at top 1800 with height 120 contains a
     * touch at y 1850 but not one at y 1920.
     */
    public boolean isShouldFinish(View v, MotionEvent event) {

        int[] leftTop = {0, 0};
        linearComment.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + linearComment.getHeight();
        int right = left + linearComment.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Fetches the details again but only updates the view count, praise state, praise count and
     * comment count. mParam and the player are left unchanged.
     */
    private void refreshVideoDetail() {
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(VideoPlayActivity.this);
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }

        Disposable disposable = Api.getInstance()
                .service.getVideoDetail(mVideoId, userId, areaCode, matrixId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDetailRes -> {

                    VideoItem param = videoDetailRes.videoItem;
                    int watchCount = param.getDefault_scan_num() + param.getScan_num();
                    watchCountTv.setText(watchCount + "");

                    // The check state follows the server's like id, so a like made elsewhere shows
                    // up after refresh.
                    cbPraise.setChecked(param.getLike_id() != 0);

                    int praiseCount;

                    if (matrixId > 0) {
                        praiseCount = param.getDefault_thumbs_up_num() + param.getThumbs_up_num();
                    } else {
                        praiseCount = param.thumbsUpNumFront;
                    }

                    praiseCountTv.setText(praiseCount + "");

                    int num = param.getComment_count();
                    commentCountTv.setText(num + "");
                    setCommentCount(num);
                }, Throwable::printStackTrace);

        disposables.add(disposable);
    }

    /**
     * Keeps the tab title, the counter and mCurrentCommentCount in step; reportSucceed relies on
     * mCurrentCommentCount as its base.
     */
    private void setCommentCount(int num) {
        commentTabTv.setText("全部评论(" + num + ")");
        commentCountTv.setText(String.valueOf(num));

        mCurrentCommentCount = num;
    }

    private void incVideoScan(Context context, int id) {
        // The returned subscription is added to disposables so it is cleared with the rest in
        // onDestroy.
        Disposable disposable = IncVideoUtils.incVideoScan(context, id, "scan_num");
        disposables.add(disposable);
    }

    /**
     * Loads the matrix id for the current user and passes it to both adapters. It then continues
     * with refreshVideoDetail after a login, or getVideoDetail on first load, on failure as well,
     * so the page still loads without a matrix id.
     */
    private void loadMatrixId(boolean isRefreshData) {
        Disposable disposable = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {

                    matrixId = matrixResp.dataResp.matrix_id;

                    if (mFistCommentAdapter != null) {
                        mFistCommentAdapter.setMatrixId(matrixId);
                        mFistCommentAdapter.notifyDataSetChanged();
                    }

                    if (mSecondCommentAdapter != null) {
                        mSecondCommentAdapter.setMatrixId(matrixId);
                        mSecondCommentAdapter.notifyDataSetChanged();
                    }


                    if (isRefreshData) {
                        refreshVideoDetail();
                    } else {
                        getVideoDetail();
                    }

                }, throwable -> {
                    throwable.printStackTrace();

                    if (isRefreshData) {
                        refreshVideoDetail();
                    } else {
                        getVideoDetail();
                    }
                });

        disposables.add(disposable);
    }

    /**
     * A login while the page is open reloads the matrix id and refreshes only the counters, not
     * the player; logout does nothing.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            loadMatrixId(true);
        }

        @Override
        public void onLogout() {
        }
    };

    private void deleteComment(VideoCommentResult.ListBean item, int type) {
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser != null) {

            // Deletion goes ahead when the video's matrix id equals the positive matrixId loaded
            // for this user, or when the user wrote the comment. Otherwise the request is never
            // sent.
            if ((matrixId <= 0 || mParam.getMatrix_id() != matrixId) && tmUser.getMember_id() != item.getMember_id()) {
                ToastUtil.showToast("没有删除该评论的权限");
                return;
            }

            Disposable disposable = Api.getInstance().service.deleteComment(item.getComment_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        ToastUtil.showToast("删除成功");

                        // After a delete, a first-level comment reloads the counters and page 1,
                        // while a reply reloads the open reply list for mCommentId.
                        if (type == 1) {
                            refreshVideoDetail();

                            commentPage = 1;
                            getFirstComment(false);
                        } else {
                            getSecondComment(mCommentId);
                        }

                    }, Throwable::printStackTrace);

            disposables.add(disposable);
        }
    }

    /**
     * Both the success and the failure callback go on to initLocation, so a config failure does
     * not stop the page from loading.
     */
    private void getConfig() {
        Disposable disposable = VideoUtils.initConfig(this, new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config appConfig) {
                initLocation();
            }

            @Override
            public void onFailder() {
                initLocation();
            }
        });

        disposables.add(disposable);

    }

    private void initLocation() {

        // Sets areaCode from the location, or "0" on an error or null result, then continues with
        // the same isLocal choice either way.
        AMapLocationListener mLocationListener = aMapLocation -> {

            if (aMapLocation != null && aMapLocation.getErrorCode() == 0) {
                areaCode = aMapLocation.getAdCode();

                if (isLocal) {
                    getVideoDetail();
                } else {
                    loadMatrixId(false);
                }

            } else {
                areaCode = "0";
                if (isLocal) {
                    getVideoDetail();
                } else {
                    loadMatrixId(false);
                }
            }
        };

        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Requests a single high-accuracy location; the client is kept in a field so onDestroy can
        // destroy it.
        option.setOnceLocation(true);

        mLocationClient = new AMapLocationClient(this);
        mLocationClient.setLocationListener(mLocationListener);
        mLocationClient.setLocationOption(option);
        mLocationClient.stopLocation();
        mLocationClient.startLocation();
    }

}
