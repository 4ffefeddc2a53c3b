/*
 * Shows a vertically paged, full-screen feed of short videos, one per page. Items load page by
 * page from one of two server endpoints, chosen by whether the intent carries a positive platId.
 * onCreate reads the intent, sets up the pager and the load-more layout, then fetches config and
 * the first page. When that page arrives it looks for the requested video, and the pager callbacks
 * start playback on the selected page and release the page that leaves. A bottom-sheet dialog
 * lists first-level comments for the item at itemIndex, with paging, delete, report and a link to
 * a reply screen. Comment counts come back through onActivityResult into both the dialog header
 * and the page's counter, and every RxJava subscription is kept in mDisposables until onDestroy.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.pelbelio.news.mobile.base.entity.APIResult;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.VideoDyAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.IncVideoUtils;
import com.pelbelio.news.mobile.live_xm.util.ServerConfig;
import com.pelbelio.news.mobile.live_xm.video.utils.ConfigCallBack;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.TrackUtils;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMLoginManager;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoDyItemActivity extends TMActivity implements VideoDyAdapter.DyCommentItemClick {
    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView recycler_dy;
    private VideoDyAdapter dyAdapter;
    private ViewPagerLayoutManager layoutManager;
    /**
     * Holds every item loaded so far; loadData appends each new page here and then passes the
     * whole accumulated list to the adapter.
     */
    private List<VideoItem> videoItemList = new ArrayList<>() ;
    /**
     * Video id from the "indexId" extra that the feed should open on; the first page is searched
     * for it, and the short-video path drops it from later pages.
     */
    private int indexVideoId ;
    /**
     * Position of indexVideoId in the first loaded page, or -1 until it is found; gotoPosition
     * turns a missing video into 0.
     */
    private int indexNum = -1;
    private BottomSheetDialog sheetDialog;
    private RecyclerView comm_recycler ;
    private VideoCommentAdapter videoCommentAdapter ;
    private TextView text_comm_num ;
    private ImageView image_close  ;
    private List<VideoCommentResult.ListBean> listFirstComment = new ArrayList<>() ;
    private String mUUID ;
    /**
     * Next feed page to request; it advances only after a non-empty response.
     */
    private int mPage = 1;
    /**
     * Next comment page to request; it is reset to 1 whenever the dialog opens, a comment is
     * deleted or a new comment is posted.
     */
    private int commentPage =1 ;
    /**
     * Replaced in onCreate by the incoming page times 10, so the first request covers everything
     * the caller had shown, e.g. page 3 gives 30 items per request.
     */
    private int pageSize = 10 ;
    private LinearLayout linear_bottom ;
    /**
     * True when the comment composer was opened from the page's text field rather than from inside
     * the dialog; onActivityResult then skips reloading the dialog list.
     */
    private boolean isItemBottomTextClick = false ;
    private ImageView image_back ;
    /**
     * Position that the comment dialog, changeCommNum and the final tracking in onDestroy act on;
     * it is set by page selection and by item clicks.
     */
    private int itemIndex = 0;
    private Disposables mDisposables = new Disposables();
    private int platId = 0;
    /**
     * Keys are plate_video_id values of items liked in the platId path; onPause fills the values
     * with the current thumbs-up counts and posts the map.
     */
    private Map<Integer, Integer> likeMap =new HashMap<>();
    /**
     * Page currently playing, or -1 before anything has played.
     */
    private int nowPlayIndex = -1;
    /**
     * Comes from the intent, or is replaced by loadMatrixId for the logged-in user; a value below
     * 1 makes playVideo use the IncVideoUtils view counter.
     */
    private int matrixId ;
    private int mediaCls, mediaType;
    /**
     * Last count written to the dialog header; reportSucceed decrements it when a comment is
     * hidden.
     */
    private int mCurrentCommentCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dy_item);
        // The devkit is initialised before any of the views or requests that follow are set up.
        TmDevkit.init(this);
        TMStatusBarUtil.translucentStatusBar(this,true);
        findID();
        initRefreshAndLoad(this);
        TMLoginManager.registerLoginChangeListener(onLoginListener);
        // Tracking id that groups the detail, play and stop events of one viewing; playVideo
        // replaces it on each play.
        mUUID = TrackUtils.createUUID() ;
        indexVideoId = getIntent().getIntExtra("indexId"  ,  0);
        platId = getIntent().getIntExtra("platId" , 0) ;
        matrixId = getIntent().getIntExtra("matrix_id", 0);
        int incomePage = getIntent().getIntExtra("page", 1);
        // The page number only scales the request size; mPage itself still starts at 1.
        pageSize = incomePage * 10;
        // Created after findID, so the recycler already has its ViewPagerLayoutManager when the
        // adapter is attached.
        dyAdapter = new VideoDyAdapter(this, matrixId);
        recycler_dy.setAdapter(dyAdapter) ;
        // A positive platId uses the plate list endpoint; otherwise cls and type select the
        // short-video list, and the user's matrix id is requested at the same time as the config.
        if (platId > 0) {
            getConfig();
        } else {
            mediaCls = getIntent().getIntExtra("cls", 0);
            mediaType = getIntent().getIntExtra("type", 0);
            loadMatrixId();
            getConfig();
        }
        setClick();
    }

    private void getConfig() {
        // loadData runs on both success and failure, so the config only delays the first page and
        // never blocks it.
        Disposable disposable = VideoUtils.initConfig(this, new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config config) {
                loadData();
            }

            @Override
            public void onFailder() {
                loadData();
            }
        });
        mDisposables.add(disposable);
    }

    private void gotoPosition(){
        // The requested video was not in the first page, so a toast is shown and the feed starts
        // at the top instead.
        if (indexNum<0){
            ToastUtil.showToast("该视频已被删除或已下架");
            indexNum=0;
        }
        // Position 0 is already on screen, so a scroll is needed only for a positive index inside
        // the list.
        if(indexNum>0&&indexNum<videoItemList.size()){
           recycler_dy.scrollToPosition(indexNum);
        }
        // The size check skips tracking when the list is empty, for example when indexNum fell
        // back to 0.
        if (indexNum < videoItemList.size()) {
            VideoUtils.trackShowDetails(videoItemList.get(indexNum).getVideo_id(), "视频", mUUID);
        }
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        // Auto load-more calls loadData as the end of the list comes near, without waiting for a
        // drag.
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // Pull-to-refresh is off; the layout only appends pages through the load-more footer.
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }

    private void setClick(){
        image_back.setOnClickListener(v -> finish());
        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                // Fires once the first page is laid out; a found start index becomes the playing
                // page, otherwise the previous nowPlayIndex is used.
                if(indexNum>=0) {
                    nowPlayIndex = indexNum;
                }
                playVideo(nowPlayIndex);
            }
            @Override
            public void onPageRelease(boolean isNext, int position) {
                int index = 0;
                // Both branches pass position unchanged, so the page that leaves the screen is the
                // one released.
                if (isNext) {
                    index = position;
                } else {
                    index = position;
                }
                releaseVideo(index);
            }
            @Override
            public void onPageSelected(int position, boolean isBottom) {
                // After starting the new page, nowPlayIndex and itemIndex both move to it, so
                // pausing, comments and the destroy tracking all follow the visible page.
                playVideo(position);
                nowPlayIndex = position;
                itemIndex = position;
            }

        });
    }

    private void findID() {
        mRefreshLayout = findViewById(R.id.refreshLayout);
        recycler_dy = findViewById(R.id.recycler_dy) ;
        image_back = findViewById(R.id.image_back) ;

        // The vertical ViewPagerLayoutManager shows one item per screen and provides the page
        // callbacks wired in setClick.
        layoutManager = new ViewPagerLayoutManager(this, OrientationHelper.VERTICAL);
        recycler_dy.setLayoutManager(layoutManager);
    }

    private void releaseVideo(int index) {
        // Negative positions, and pages whose views are no longer laid out, are ignored.
        if (index < 0)
            return;
        View itemView = recycler_dy.getLayoutManager().findViewByPosition(index);
        if (itemView == null)
            return;
        // This stops every GSY player at once, not only the one at index.
        GSYVideoManager.releaseAllVideos();
        // Sends the dismiss-details and stop events with the current mUUID, matching the id that
        // playVideo used when this item started.
        if(videoItemList!=null&&videoItemList.size()>0) {
            VideoUtils.disDetails(videoItemList.get(index).getVideo_id(), "视频", mUUID);
            VideoUtils.stopVideo(videoItemList.get(index).getVideo_id(), "视频", mUUID);
        }
    }

    private void playVideo(int position) {
        // Playback starts only if the page's view exists; pages not yet laid out are skipped.
        View itemView = recycler_dy.getLayoutManager().findViewByPosition(position);
        if (itemView == null)
            return;
        FcDyPlayer player = itemView.findViewById(R.id.fc_dy_player);
        // The start is posted with a 200 ms delay on the player view itself.
        player.postDelayed(() -> player.startVideo(), 200);

        // A fresh id is made for each play, so all events of this viewing share it until the next
        // play replaces it.
        mUUID = TrackUtils.createUUID();
        VideoItem videoItem = videoItemList.get(position);
        if (videoItem != null) {
            VideoUtils.trackShow(videoItem.getVideo_id(), "视频");
            VideoUtils.trackShowDetails(videoItem.getVideo_id(), "视频",mUUID );
            VideoUtils.playVideo(videoItem.getVideo_id(), "视频", mUUID);
            // Without a matrix id the view count goes through IncVideoUtils; otherwise
            // scanShortVideo records it for the user, ignores the result and prints any error.
            if (matrixId<1) {
                Disposable disposable = IncVideoUtils.incVideoScan(this, videoItem.getVideo_id(), "scan_num");
                mDisposables.add(disposable);
            } else {
                Disposable disposable = Api.getInstance().service.scanShortVideo(videoItem.getVideo_id(), ServerConfig.getUserId(this)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseResult -> {
                }, (Throwable throwable) -> throwable.printStackTrace());
                mDisposables.add(disposable);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //检查修改点赞数
        for (Map.Entry<Integer, Integer> map : likeMap.entrySet()) {
            for (int i = 0; i < videoItemList.size(); i++) {
                if (map.getKey() == videoItemList.get(i).getPlate_video_id()) {
                    likeMap.put(map.getKey(), videoItemList.get(i).getThumbs_up_num());
                }
            }
        }
        if(likeMap!=null&&likeMap.size()>0) {
            // The whole map goes to EventBus subscribers each time the screen pauses with at least
            // one like recorded.
            EventBus.getDefault().post(likeMap);
        }
        // GSY playback is paused only when the playing page's view is still laid out; otherwise
        // the method returns first.
        if (nowPlayIndex > -1) {
            View itemView = recycler_dy.getLayoutManager().findViewByPosition(nowPlayIndex);
            if (itemView == null)
                return;
            GSYVideoManager.onPause();
        }
    }

    @Override
    protected void onResume() {
        // The GSY player resumes before the activity's own onResume runs.
        GSYVideoManager.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        // Sends the final dismiss and stop events for the item at itemIndex, which page selection
        // keeps on the visible page.
        if(videoItemList!=null&&!videoItemList.isEmpty()){
            VideoUtils.disDetails( videoItemList.get(itemIndex).getVideo_id(), "视频", mUUID);
            VideoUtils.stopVideo(videoItemList.get(itemIndex).getVideo_id(), "视频", mUUID);
        }
        // Clearing the container disposes every pending request, so no callback touches this
        // activity's views after destruction.
        mDisposables.clear();
    }

    @Override
    public void CommItemClick(int position) {
        // Each opening starts the comment list again from page 1 for the tapped item.
        commentPage = 1 ;
        itemIndex = position;
        VideoItem videoItem = videoItemList.get(itemIndex);
        // The sheet and its views are built once and reused for every item; state that depends on
        // the item is set again after this block.
        if(sheetDialog==null) {
            View mView = View.inflate(this, R.layout.dyin_dialog_layout, null);
            text_comm_num = (TextView) mView.findViewById(R.id.text_comm_num);
            image_close = (ImageView) mView.findViewById(R.id.image_close);
            comm_recycler = (RecyclerView) mView.findViewById(R.id.comm_recycler);
            linear_bottom = mView.findViewById(R.id.linear_bottom);
            RefreshLayout btm_refresh = (RefreshLayout) mView.findViewById(R.id.btm_refresh);
            btm_refresh.setRefreshHeader(new ClassicsHeader(this));
            btm_refresh.setRefreshFooter(new ClassicsFooter(this));
            btm_refresh.setEnableRefresh(false);
            // Load-more appends the next comment page; the footer is finished at once rather than
            // when the response arrives.
            btm_refresh.setOnLoadMoreListener(refreshLayout -> {
                getFirstComment(true);
                refreshLayout.finishLoadMore();
            });

            //加载对话框
            sheetDialog = new BottomSheetDialog(this);
            sheetDialog.setContentView(mView);

            View parent = (View) mView.getParent();
            BottomSheetBehavior behavior = BottomSheetBehavior.from(parent);
            // Measuring with 0 specs (MeasureSpec.UNSPECIFIED) gives the content's natural height,
            // which becomes the peek height so the sheet opens at full size.
            mView.measure(0, 0);
            behavior.setPeekHeight(mView.getMeasuredHeight());//高度
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            // Anchors the sheet container to the top centre of the coordinator.
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);
            comm_recycler.setNestedScrollingEnabled(false);
            comm_recycler.setLayoutManager(new LinearLayoutManager(this));
            videoCommentAdapter = new VideoCommentAdapter(listFirstComment, this, true, true);
            // The plate path passes 0 as the matrix value; otherwise the adapter gets the video's
            // matrix id and the user's own matrixId.
            if (platId > 0) {
                videoCommentAdapter.setMatrixComein(0);
            } else {
                videoCommentAdapter.setMatrixComein(videoItem.getMatrix_id());
                videoCommentAdapter.setMatrixId(matrixId);
            }
            videoCommentAdapter.setDeleteComment(item -> {
                deleteComment(item);
            });
            videoCommentAdapter.setOnReportListener((content, data) -> {
                report(data, content, videoCommentAdapter);
            });
            comm_recycler.setAdapter(videoCommentAdapter);
            image_close.setOnClickListener(v -> sheetDialog.dismiss());
            // Opening the composer from the dialog clears the flag, so a posted comment reloads
            // the list.
            linear_bottom.setOnClickListener(v -> {
                isItemBottomTextClick = false;
                showDyDialog(itemIndex);
            });
            // Opens the reply screen with request code 1003; onActivityResult applies any change
            // it reports to the reply count.
            videoCommentAdapter.setOnItemClickListener(position1 -> {
                Intent intent = new Intent(this, SecondaryCommActivity.class);
                intent.putExtra("videoId", listFirstComment.get(position1).getVideo_id());
                intent.putExtra("commentId", listFirstComment.get(position1).getComment_id() + "");
                intent.putExtra("platId", platId);
                intent.putExtra("pid", listFirstComment.get(position1).getComment_id());
                intent.putExtra("video_matrixId", videoItemList.get(itemIndex).getMatrix_id());
                intent.putExtra("matrix_id", matrixId);
                startActivityForResult(intent, 1003);
            });
            sheetDialog.setCanceledOnTouchOutside(true);
        }
        // The dialog is shared across items, so the video's matrix id is set again on every
        // opening.
        if (platId <= 0) {
            videoCommentAdapter.setMatrixComein(videoItem.getMatrix_id());
        }
        // The header and the page counter get the item's known count before the list itself loads.
        setCommentCount(videoItem.getComment_num());
        getFirstComment(false);
        sheetDialog.show();
    }

    private void deleteComment(VideoCommentResult.ListBean item) {
        // toLogin yields null when nobody is logged in, and the delete is then dropped.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) {
            return;
        }
        // Deleting is refused only when the video is not from the user's matrix and the comment is
        // not the user's own.
        if (videoItemList.get(itemIndex).getMatrix_id() != matrixId && tmUser.getMember_id() != item.getMember_id()) {
            ToastUtil.showToast("没有删除该评论的权限");
        } else {
            Disposable disposable = Api.getInstance().service.deleteComment(item.getComment_id())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        ToastUtil.showToast("删除成功");
                        VideoItem videoItem = videoItemList.get(itemIndex);
                        // Removing a first-level comment also removes its replies, e.g. a count of
                        // 12 with child_count 3 becomes 8.
                        int commNum = videoItem.getComment_num() - item.getChild_count() - 1;
                        videoItem.setComment_num(commNum);
                        setCommentCount(commNum);
                        changeCommNum(commNum);
                        // The list reloads from page 1 so the removed comment disappears and the
                        // paging stays in step.
                        commentPage = 1;
                        getFirstComment(false);
                    }, Throwable::printStackTrace);
            mDisposables.add(disposable);
        }
    }

    private void report(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {
        TMUser tmUsr = TMSharedPUtil.getTMUser(this);
        // Without a logged-in member no request is sent, and the comment is simply hidden on this
        // device.
        if (tmUsr == null || tmUsr.getMember_id() == 0) {
            reportSucceed(item, reportContent, adapter);
            return;
        }
        String mComponents;
        // The component name sent with the report depends on whether the adapter holds a positive
        // matrixId.
        if(adapter.matrixId>0){
            mComponents = "fcmatrix";
        }else{
            mComponents = "fcvideo";
        }
        Disposable disposable = Api.getInstance().service.report(tmUsr.getMember_id(), tmUsr.getMember_name(),
                item.getComment_id(), item.getComment_content(), item.getMember_id(), item.getMember_nickname(), mComponents, reportContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // The comment is removed locally only after the server call succeeds; errors
                    // are printed and the comment stays.
                    reportSucceed(item, reportContent, adapter);
                }, Throwable::printStackTrace);
        mDisposables.add(disposable);
    }

    private void reportSucceed(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {
        // One specific report phrase gets its own toast; any other reason gets the generic one.
        if ("不想看到此评论".equals(reportContent)) {
            ToastUtil.showToast("已屏蔽");
        } else {
            ToastUtil.showToast("举报成功");
        }
        adapter.removeComment(item);
        mCurrentCommentCount--;
        // The count is clamped, so hiding more comments than were counted never shows a negative
        // number.
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);
    }

    @Override
    public void ItemTxtClick(int position) {
        itemIndex = position;
        // Marks that the composer came from the page, so onActivityResult updates the counts
        // without reloading the dialog list.
        isItemBottomTextClick = true ;
        showDyDialog(itemIndex);
    }

    @Override
    public void  onClickListener(int position, boolean isPraise, CheckBox praiseCb, TextView praiseCountTv) {
        if(platId>0) {
            if(position<videoItemList.size()) {
                // Records the item's plate_video_id with a placeholder 0; onPause replaces it with
                // the real count.
                likeMap.put(videoItemList.get(position).getPlate_video_id(), 0);
            }
            // The plate path and the short-video path use different praise requests, each given
            // the checkbox and the count view to update.
            new VideoPlayRequest(this, videoItemList.get(position)).videoPraiseRequest( isPraise,  praiseCb,  praiseCountTv,"短视频");
        }else{
            new VideoPlayRequest(this, videoItemList.get(position)).videoShortPraise( isPraise,  praiseCb,  praiseCountTv,"短视频");
        }
    }

    @Override
    public void MatrixAttent(int position, ImageView image) {
        // Following needs a logged-in user; toLogin returns null otherwise and nothing is sent.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser == null) {
            return;
        }
        VideoItem mParam = videoItemList.get(position);
        Observable<BaseResult> ob ;
        // An is_follow of 1 means already followed, so the tap cancels; any other value follows.
        if (mParam.getIs_follow() == 1) {
            ob = Api.getInstance().service.cancelFollowMatrix(mParam.getMatrix_id(), tmUser.getMember_id());
        } else {
            ob = Api.getInstance().service.followMatrix(mParam.getMatrix_id(), tmUser.getMember_id());
        }
        Disposable disposable = ob.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    ToastUtil.showToast(baseResult.msg);
                    // The state flips only when the server replies with code 200; the message is
                    // shown as a toast either way.
                    if (baseResult.code == 200) {
                        mParam.setIs_follow(mParam.getIs_follow() == 0 ? 1 : 0);
                        // Every loaded item from the same matrix gets the new follow state, then
                        // the whole feed is redrawn.
                        for(int i=0 ;i<videoItemList.size() ;i++){
                            if(videoItemList.get(i).getMatrix_id()==mParam.getMatrix_id()){
                                videoItemList.get(i).setIs_follow(mParam.getIs_follow());
                            }
                        }
                        dyAdapter.notifyDataSetChanged();
                    }
                }, Throwable::printStackTrace);
        mDisposables.add(disposable);

    }

    private void showDyDialog(int position) {
        // Opens the comment composer with request code 1001; a result of 100011 means a comment
        // was posted.
        Intent intent = new Intent(this, VideoDYinDialog.class);
        intent.putExtra("videoId", videoItemList.get(position).getVideo_id());
        intent.putExtra("platId", platId);
        startActivityForResult(intent,1001);
    }

    //获取一级评论
    public void getFirstComment(boolean isLoadmore) {
        // The plate path sends a parameter map asking for 99 comments per page; the other path
        // requests 10 per page.
        if (platId > 0) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("index", commentPage);
            param.put("page_size", 99);
            param.put("video_id", videoItemList.get(itemIndex).getVideo_id());
            param.put("status", 1);
            param.put("login_member_id", ServerConfig.getUserId(this));
            Disposable disposable = Api.getInstance().service.getFirstVideoComment(param).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<APIResult<VideoCommentResult>>() {
                @Override
                public void accept(APIResult<VideoCommentResult> baseRep) throws Exception {
                    // A fresh load replaces the list, while load-more appends to it.
                    if (!isLoadmore) {
                        listFirstComment.clear();
                    }
                    // The page number advances only on a non-empty page, so the next load-more
                    // asks for the same page again.
                    if (baseRep.getData().getList().size() > 0) {
                        commentPage++;
                    }
                    listFirstComment.addAll(baseRep.getData().getList());
                    videoCommentAdapter.notifyDataSetChanged();
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    Log.e("test", "onError");
                    throwable.printStackTrace();
                }
            });
            mDisposables.add(disposable);
        } else {
            int userId = ServerConfig.getUserId(this);
            Disposable disposable = Api.getInstance().service.getVideoComments(videoItemList.get(itemIndex).getVideo_id(),
                    0, userId, commentPage, 10).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRep -> {
                        if (!isLoadmore) {
                            listFirstComment.clear();
                        }
                        // Same paging rule as the plate path: an empty response leaves commentPage
                        // unchanged.
                        if (baseRep.listBeanList.size() > 0) {
                            commentPage++;
                        }
                        listFirstComment.addAll(baseRep.listBeanList);
                        videoCommentAdapter.notifyDataSetChanged();
                    }, Throwable::printStackTrace);
            mDisposables.add(disposable);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VideoItem videoItem = videoItemList.get(itemIndex);
        // A posted comment adds 1 to the item's count only when the returned video id matches the
        // item at itemIndex.
        if (requestCode == 1001 && resultCode == 100011) {
            if (data != null) {
                int videoId = data.getIntExtra("videoID", 0);
                if (videoItem.getVideo_id() == videoId) {
                    videoItem.setComment_num(videoItem.getComment_num() + 1);
                    // When the composer came from the dialog, the list reloads from page 1 and the
                    // header is updated.
                    if (!isItemBottomTextClick) {
                        commentPage = 1;
                        getFirstComment(false);
                        setCommentCount(videoItem.getComment_num());
                    }
                    changeCommNum(videoItem.getComment_num());
                }
            }
        } else if (requestCode == 1003 && resultCode == 100013) {
            if (data != null) {
                String commentId = data.getStringExtra("commentId");
                int numChange = data.getIntExtra("num_change", 0);
                // Matching is done by string comparison of comment ids and stops at the first hit;
                // the adapter is redrawn whether or not one matched.
                for (VideoCommentResult.ListBean listBean : listFirstComment) {
                    if (commentId.equals(listBean.getComment_id() + "")) {
                        listBean.setChild_count(listBean.getChild_count() + numChange);
                        videoItem.setComment_num(videoItem.getComment_num() + numChange);
                        setCommentCount(videoItem.getComment_num());
                        changeCommNum(videoItem.getComment_num());
                        break;
                    }
                }
                videoCommentAdapter.notifyDataSetChanged();
            }
        }
    }

    private void setCommentCount(int comment_num){
        // The header view exists only once the dialog has been built; before that, only the stored
        // count and the page counter change.
        if(text_comm_num!=null) {
            text_comm_num.setText(comment_num + "条评论");
        }
        mCurrentCommentCount = comment_num;
        // Also updates the counter on the feed page, so both displays show the same number.
        changeCommNum(comment_num);
    }

    private void changeCommNum(int commentNum){
        // A count of zero is skipped, so the page counter keeps its previous text when the last
        // comment goes.
        if(commentNum != 0) {
            View view = recycler_dy.getLayoutManager().findViewByPosition(itemIndex);
            TextView textView = view.findViewById(R.id.text_comment);
            textView.setText(String.valueOf(commentNum));
        }
    };

    private void loadData() {
        Integer userId = ServerConfig.getUserId(this);
        if (platId > 0) {
            Disposable disposable = Api.getInstance().service.getVideoDyMoreList(platId, mPage, pageSize, userId, 1, null, 1)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(videoListRes -> {
                        // A response without a page or list ends load-more for good.
                        if (videoListRes.page != null && videoListRes.page.list != null) {
                            videoItemList.addAll(videoListRes.page.list);
                            dyAdapter.addList(videoItemList);
                            // Only the first page is searched for the starting video; then
                            // gotoPosition scrolls to it and tracks it.
                            if (mPage == 1) {
                                for (int i = 0; i < videoItemList.size(); i++) {
                                    if (indexVideoId == videoItemList.get(i).getVideo_id()) {
                                        indexNum = i;
                                        break;
                                    }
                                }
                                gotoPosition();
                            }
                            mPage++;
                            // Stops load-more once the pages run out, e.g. with totalPage 3,
                            // fetching page 3 moves mPage to 4 and no more data is shown.
                            if (mPage > videoListRes.page.totalPage) {
                                mRefreshLayout.finishLoadMoreWithNoMoreData();
                            } else {
                                // Finishes the footer animation after 300 ms, leaving load-more
                                // enabled.
                                mRefreshLayout.finishLoadMore(300);
                            }
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    });
            mDisposables.add(disposable);
        } else {
            // This endpoint receives indexVideoId as well, together with cls, type and matrixId.
            Disposable disposable = Api.getInstance().service.getShortVideoItems(mediaCls, mediaType, matrixId, userId, indexVideoId, mPage, pageSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(shortVideoResp -> {
                        if (shortVideoResp.videoItemList != null && !shortVideoResp.videoItemList.isEmpty()) {
                            if (mPage > 1) {//第二页起，需去掉indexId视频
                                // An iterator is used so items can be removed while the list is
                                // being walked.
                                Iterator<VideoItem> iterator = shortVideoResp.videoItemList.iterator();
                                while (iterator.hasNext()) {
                                    if(indexVideoId == iterator.next().getVideo_id()) iterator.remove();
                                }
                            }
                            videoItemList.addAll(shortVideoResp.videoItemList);
                            dyAdapter.addList(videoItemList);
                            if (mPage == 1) {
                                for (int i = 0; i < videoItemList.size(); i++) {
                                    if (indexVideoId == videoItemList.get(i).getVideo_id()) {
                                        indexNum = i;
                                        break;
                                    }
                                }
                                gotoPosition();
                            }
                            // This path has no page total, so only an empty response ends
                            // load-more.
                            mPage++;
                            mRefreshLayout.finishLoadMore();
                        } else {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    });
            mDisposables.add(disposable);
        }

    }

    private void loadMatrixId() {
        Disposable disposable = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {
                    // Overwrites matrixId with the logged-in user's matrix id; the comment adapter
                    // is updated too if the dialog has already been built.
                    matrixId = matrixResp.dataResp.matrix_id;
                    if (videoCommentAdapter != null) {
                        videoCommentAdapter.setMatrixId(matrixId);
                        videoCommentAdapter.notifyDataSetChanged();
                    }
                }, throwable -> throwable.printStackTrace());
        mDisposables.add(disposable);
    }

    /**
     * A new login fetches the matrix id again so the comment permissions follow the new user;
     * logging out changes nothing.
     */
    private TMLoginManager.OnLoginListener onLoginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            loadMatrixId();
        }

        @Override
        public void onLogout() {

        }
    };
}
