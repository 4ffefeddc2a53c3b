/*
 * Shows a vertical, page-at-a-time feed of short videos, seeded from an int array of video ids in
 * the launching Intent and extended from the server as the user nears the end. The adapter is
 * attached only after VideoUtils.initConfig answers, either way. The pager listener's first
 * callback then starts the selected video, fetching its details first when the item has no source
 * yet. itemIndex is shared state: paging, the comment sheet, both comment screens and result
 * handling all reach the current video through it, so callers set it before using them. Each Rx
 * subscription made here is added to mDisposables, which onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm.video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dingmouren.layoutmanagergroup.viewpager.OnViewPagerListener;
import com.dingmouren.layoutmanagergroup.viewpager.ViewPagerLayoutManager;
import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.adapter.VideoDyAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.player.FcDyPlayer;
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
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.TmDevkit;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tools.TMStatusBarUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class VideoDyItem2Activity extends TMActivity implements VideoDyAdapter.DyCommentItemClick {
    /**
     * Extra key for the int array of video ids that seeds the feed; a missing or empty array
     * leaves the list empty.
     */
    public static final String IDS_ARRAY = "video_ids_array";
    public static final String PLATE_ID = "plate_id";
    /**
     * Extra key for the starting page; onCreate resets it to 0 when it falls outside the seeded
     * list.
     */
    public static final String CURRENT_INDEX = "video_current";

    private static final String TAG = VideoDyItem2Activity.class.getName();

    /**
     * Collects every subscription made by this screen so onDestroy can clear them together.
     */
    private final Disposables mDisposables = new Disposables();
    private RecyclerView recycler_dy;
    private BottomSheetDialog sheetDialog;
    private TextView text_comm_num;
    /**
     * Plate video id to thumbs-up count. onClickListener inserts keys with 0, and onPause fills in
     * the adapter's current counts before posting the map.
     */
    private final Map<Integer, Integer> likeMap = new HashMap<>();
    private final List<VideoCommentResult.ListBean> listFirstComment = new ArrayList<>();
    /**
     * 1-based page index for first-level comments. It is reset to 1 whenever the list must be
     * reloaded, and advanced only when a page comes back non-empty.
     */
    private int commentPage = 1;
    /**
     * True when the comment dialog was opened from the feed item's text, false when opened from
     * the sheet's bottom bar; onActivityResult reloads the sheet list only in the false case.
     */
    private boolean isItemBottomTextClick = false;
    /**
     * Makes onInitComplete start the first video only once.
     */
    private boolean isInit;
    /**
     * Position of the current page; getCurrentVideo, changeCommNum and result handling all read
     * it.
     */
    private int itemIndex = 0;
    private VideoCommentAdapter videoCommentAdapter;
    private VideoDyAdapter dyAdapter;
    private int mPlateId = 0;
    /**
     * Next server page for loadMore; starts at 2 and grows by one after each response that carries
     * a list.
     */
    private int mPage = 2;
    /**
     * Blocks overlapping loadMore requests; both the success and the error handlers clear it.
     */
    private boolean isLoading = false;
    /**
     * Page size sent to the server, raised to the number of seeded ids when larger; 14 ids give
     * 14, 6 ids keep 10.
     */
    private  int pageSize = 10;
    private List<VideoItem> videoItemList = new ArrayList<>();
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Fixed value passed as "platId" to both comment screens.
     */
    private static final int PLAT_ID = 666666;
    /**
     * Count shown in the sheet header, kept in step by setCommentCount and lowered by one on each
     * report.
     */
    private int mCurrentCommentCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_dy_item);
        TmDevkit.init(this);
        TMStatusBarUtil.translucentStatusBar(this, true);
        // findID must run first because initRefreshAndLoad uses the mRefreshLayout it binds.
        findID();
        initRefreshAndLoad(this);
        //加载视频数据
        int[] ids = getIntent().getIntArrayExtra(IDS_ARRAY);
        if (ids != null && ids.length > 0) {
            // Seeded items carry only an id; source and cover are filled in later by
            // getVideoDetail.
            pageSize = Math.max(ids.length, pageSize);
            for (int id : ids) {
                VideoItem videoItem = new VideoItem();
                videoItem.setVideo_id(id);
                videoItemList.add(videoItem);
            }
        }
        itemIndex = getIntent().getIntExtra(CURRENT_INDEX, 0);
        mPlateId = getIntent().getIntExtra(PLATE_ID, 0);
        // Also covers the no-ids case: the list is empty, so any index falls back to 0.
        if (itemIndex < 0 || itemIndex >= videoItemList.size()) {
            itemIndex = 0;
        }
        //初始化
        dyAdapter = new VideoDyAdapter(this, 0);
        dyAdapter.addList(videoItemList);
        // Both callbacks attach the adapter and jump to the start page, so the feed appears
        // whether or not the config loads.
        Disposable disposable = VideoUtils.initConfig(VideoDyItem2Activity.this, new ConfigCallBack() {
            @Override
            public void onSuccess(AppConfig.Config config) {
                recycler_dy.setAdapter(dyAdapter);
                recycler_dy.scrollToPosition(itemIndex);
            }

            @Override
            public void onFailder() {
                recycler_dy.setAdapter(dyAdapter);
                recycler_dy.scrollToPosition(itemIndex);
            }
        });
        mDisposables.add(disposable);
    }

    /**
     * Sets up the outer layout for pull-up loading only. Pull-down refresh is off, auto load-more
     * is on, content stays usable while loading, and each load-more gesture calls loadMore.
     */
    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));

        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setEnableRefresh(false);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadMore();
        });
    }

    /**
     * Binds views and installs a vertical ViewPagerLayoutManager, whose listener drives playback
     * and paging.
     */
    private void findID() {
        mRefreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recycler_dy = findViewById(R.id.recycler_dy);
        ImageView imageBack = (ImageView) findViewById(R.id.image_back);
        final ViewPagerLayoutManager layoutManager = new ViewPagerLayoutManager(this, ViewPagerLayoutManager.VERTICAL);
        recycler_dy.setLayoutManager(layoutManager);

        imageBack.setOnClickListener(v1 -> {
            AutoTrackerAgent.onViewClick(v1);
            finish();
        });

        layoutManager.setOnViewPagerListener(new OnViewPagerListener() {
            @Override
            public void onInitComplete() {
                if (!isInit){
                    Log.e(TAG, "onInitComplete ");
                    VideoItem item = getCurrentVideo();
                    if (item != null) {
                        // An empty source marks a seeded placeholder, so its details are fetched
                        // first; getVideoDetail plays it on arrival if it is still current.
                        if (!TextUtils.isEmpty(item.getVideo_src())){
                            playVideo(itemIndex);
                        }else {
                            getVideoDetail(itemIndex, item.getVideo_id());
                        }
                    }
                    isInit = true;
                }
            }

            @Override
            public void onPageRelease(boolean isNext, int position) {
                Log.e(TAG, "onPageRelease " + position + " " + isNext);
                // When moving forward index 0 is checked, otherwise the released position;
                // releaseVideo only needs a laid-out view there before releasing every player.
                releaseVideo(isNext ? 0 : position);
            }

            @Override
            public void onPageSelected(int position, boolean isBottom) {
                Log.e(TAG, "onPageSelected " + position + " " + isBottom);
                // Re-selecting the current page is ignored so its video is not restarted.
                if (position == itemIndex) {
                    return;
                }
                itemIndex = position;
                final VideoItem item = getCurrentVideo();
                if (!TextUtils.isEmpty(item.getVideo_src())){
                    playVideo(position);
                }else {
                    getVideoDetail(itemIndex, item.getVideo_id());
                }

                //加载更多逻辑
                if (position > videoItemList.size() - 2) {
                    loadMore();
                }
            }
        });
    }

    /**
     * Releases all GSY players, not just the one at index, provided a view is laid out there; a
     * negative index does nothing.
     */
    private void releaseVideo(int index) {
        if (index >= 0) {
            View itemView = recycler_dy.getLayoutManager().findViewByPosition(index);
            if (itemView != null) {
                GSYVideoManager.releaseAllVideos();
            }
        }
    }

    /**
     * Does nothing until the page's view is laid out. A player without a URL gets source and cover
     * and then startPlayLogic; a player that already has one is restarted with startVideo. Both
     * starts are posted 200 ms later on the player view.
     */
    private void playVideo(int position) {
        View itemView = recycler_dy.getLayoutManager().findViewByPosition(position);
        if (itemView != null) {
            FcDyPlayer player = itemView.findViewById(R.id.fc_dy_player);
            if (player != null) {
                VideoItem videoItem = dyAdapter.getVideoItem(position);
                if (player.isEmptyUrl() && videoItem != null){
                    player.setUrl( videoItem.getVideo_src(),  videoItem.getVideo_img());
                    player.postDelayed(player::startPlayLogic, 200);
                }else {
                    player.postDelayed(player::startVideo, 200);
                }
                if (videoItem != null) {
                    //增加观看量
                    Disposable disposable = IncVideoUtils.incVideoScan(this, videoItem.getVideo_id(), "scan_num");
                    mDisposables.add(disposable);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        //遍历所有点赞，更新点赞数
        for (Map.Entry<Integer, Integer> map : likeMap.entrySet()) {
            for (int i = 0; i < dyAdapter.getItemCount(); i++) {
                VideoItem videoItem = dyAdapter.getVideoItem(i);
                if (map.getKey() == videoItem.getPlate_video_id()) {
                    likeMap.put(map.getKey(), videoItem.getThumbs_up_num());
                }
            }
        }
        //同步所有点赞
        if (likeMap.size() > 0) {
            // Posts the map instance itself, so subscribers see the same object this screen keeps
            // filling.
            EventBus.getDefault().post(likeMap);
        }

        // Pauses playback only when the current page is laid out.
        if (itemIndex > -1) {
            View itemView = recycler_dy.getLayoutManager().findViewByPosition(itemIndex);
            if (itemView != null) {
                GSYVideoManager.onPause();
            }
        }
    }

    @Override
    protected void onResume() {
        GSYVideoManager.onResume();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GSYVideoManager.releaseAllVideos();
        mDisposables.clear();
    }

    /**
     * Opens the comment sheet for the video at position. It makes that video current and resets to
     * page 1, builds the sheet on the first call and reuses it afterwards, then refreshes the
     * header count and reloads from page 1.
     */
    @Override
    public void CommItemClick(final int position) {
        commentPage = 1;
        itemIndex = position;
        VideoItem videoItem = getCurrentVideo();
        if (sheetDialog == null) {
            View mView = View.inflate(this, R.layout.dyin_dialog_layout, null);
            text_comm_num = mView.findViewById(R.id.text_comm_num);
            ImageView image_close = mView.findViewById(R.id.image_close);
            RecyclerView comm_recycler = mView.findViewById(R.id.comm_recycler);

            LinearLayout linear_bottom = mView.findViewById(R.id.linear_bottom);
            RefreshLayout btm_refresh = mView.findViewById(R.id.btm_refresh);
            btm_refresh.setRefreshHeader(new ClassicsHeader(this));
            btm_refresh.setRefreshFooter(new ClassicsFooter(this));
            btm_refresh.setEnableRefresh(false);
            // Load-more appends the next page; finishLoadMore is called at once, not when the
            // request ends.
            btm_refresh.setOnLoadMoreListener(refreshLayout -> {
                getFirstComment(true);
                refreshLayout.finishLoadMore();
            });

            sheetDialog = new BottomSheetDialog(this);
            sheetDialog.setContentView(mView);
            View parent = (View) mView.getParent();
            BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(parent);
            // measure(0, 0) passes UNSPECIFIED specs, so the peek height becomes the layout's
            // natural height.
            mView.measure(0, 0);
            bottomSheetBehavior.setPeekHeight(mView.getMeasuredHeight());
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) parent.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            parent.setLayoutParams(params);

            comm_recycler.setNestedScrollingEnabled(false);
            comm_recycler.setLayoutManager(new LinearLayoutManager(this));
            videoCommentAdapter = new VideoCommentAdapter(listFirstComment, this,
                    true, true);
            // The adapter shares listFirstComment, so getFirstComment changes what it shows by
            // editing that list and notifying.
            videoCommentAdapter.setMatrixComein(0);
            videoCommentAdapter.setDeleteComment(this::deleteComment);
            videoCommentAdapter.setOnReportListener((content, data) ->
                    report(data, content, videoCommentAdapter));
            comm_recycler.setAdapter(videoCommentAdapter);
            image_close.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                sheetDialog.dismiss();
            });
            // Opening the composer from the sheet clears the flag, so a successful post reloads
            // the sheet list.
            linear_bottom.setOnClickListener(v -> {
                AutoTrackerAgent.onViewClick(v);
                isItemBottomTextClick = false;
                showDyDialog(itemIndex);
            });
            // 打开二级评论页
            videoCommentAdapter.setOnItemClickListener(position1 -> {
                Intent intent = new Intent(this, SecondaryCommActivity.class);
                intent.putExtra("videoId", listFirstComment.get(position1).getVideo_id());
                intent.putExtra("commentId", listFirstComment.get(position1).getComment_id() + "");
                intent.putExtra("pid", listFirstComment.get(position1).getComment_id());
                intent.putExtra("platId", PLAT_ID);
                startActivityForResult(intent, 1003);
            });

            sheetDialog.setCanceledOnTouchOutside(true);
        }
        setCommentCount(videoItem.getComment_num());
        getFirstComment(false);
        sheetDialog.show();
    }

    // 删除一级评论
    private void deleteComment(VideoCommentResult.ListBean item) {
        // Acts only when CommonUtils.toLogin returns a user, and only on that member's own
        // comments.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser != null) {
            if (tmUser.getMember_id() == item.getMember_id()) {
                Disposable disposable = Api.getInstance().service.deleteComment(item.getComment_id())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            ToastUtil.showToast("删除成功");
                            VideoItem videoItem = getCurrentVideo();
                            // A deleted comment takes its replies with it: 12 total with 3 replies
                            // leaves 12 - 3 - 1 = 8.
                            int commNum = videoItem.getComment_num() - item.getChild_count() - 1;
                            videoItem.setComment_num( commNum);
                            setCommentCount(commNum);
                            changeCommNum(commNum);
                            commentPage = 1;
                            getFirstComment(false);
                        }, Throwable::printStackTrace);
                mDisposables.add(disposable);
            } else {
                ToastUtil.showToast("没有删除该评论的权限");
            }
        }
    }

    // 举报评论
    private void report(final VideoCommentResult.ListBean item, final String reportContent, VideoCommentAdapter adapter) {
        TMUser tmUsr = TMSharedPUtil.getTMUser(VideoDyItem2Activity.this);
        // With no member logged in, the comment is removed locally and no request is sent.
        if (tmUsr == null || tmUsr.getMember_id() == 0) {
            reportSucceed(item, reportContent, adapter);
            return;
        }
        String mComponents = "fcvideo";
        Disposable disposable = Api.getInstance().service.report(tmUsr.getMember_id(), tmUsr.getMember_name(),
                item.getComment_id(), item.getComment_content(), item.getMember_id(), item.getMember_nickname(),
                mComponents, reportContent).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> reportSucceed(item, reportContent, adapter), Throwable::printStackTrace);
        mDisposables.add(disposable);
    }

    /**
     * Chooses the toast by reportContent, removes the comment from the adapter and lowers the
     * header count, clamped at 0.
     */
    private void reportSucceed(final VideoCommentResult.ListBean item, final String reportContent, VideoCommentAdapter adapter) {
        if ("不想看到此评论".equals(reportContent)) {
            ToastUtil.showToast("已屏蔽");
        } else {
            ToastUtil.showToast("举报成功");
        }
        adapter.removeComment(item);
        mCurrentCommentCount--;
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);
    }

    /**
     * Opens the composer from the feed item; the flag makes a later result update the feed counter
     * but not reload the sheet.
     */
    @Override
    public void ItemTxtClick(int position) {
        itemIndex = position;
        isItemBottomTextClick = true;
        showDyDialog(itemIndex);
    }

    @Override
    public void MatrixAttent(int position, ImageView image_attent) {
    }

    /**
     * Registers the plate video id in likeMap, whose count onPause fills in, and hands the praise
     * request to VideoPlayRequest. The bounds check covers only the likeMap step.
     */
    @Override
    public void onClickListener(int position, boolean isPraise, CheckBox praiseCb, TextView praiseCountTv) {
        if(position<dyAdapter.getItemCount()){
            likeMap.put(dyAdapter.getVideoItem(position).getPlate_video_id(), 0);
        }
        new VideoPlayRequest(this, dyAdapter.getVideoItem(position))
                .videoPraiseRequest(isPraise, praiseCb, praiseCountTv, "短视频");
    }

    /**
     * Works on getCurrentVideo rather than the position argument, so callers set itemIndex first.
     * The result returns under request code 1001.
     */
    private void showDyDialog(int position) {
        VideoItem videoItem = getCurrentVideo();
        if (videoItem != null) {
            Intent intent = new Intent(this, VideoDYinDialog.class);
            intent.putExtra("videoId", videoItem.getVideo_id());
            intent.putExtra("platId", PLAT_ID);
            startActivityForResult(intent, 1001);
        }
    }

    /**
     * Requests page commentPage of first-level comments for the current video, 99 per page; a
     * load-more appends, anything else replaces. It updates videoCommentAdapter, which
     * CommItemClick creates.
     */
    public void getFirstComment(final boolean isLoadmore) {
        VideoItem item = getCurrentVideo();
        if (item != null) {
            HashMap<String, Object> param = new HashMap<>();
            param.put("index", commentPage);
            param.put("page_size", 99);
            param.put("video_id", item.getVideo_id());
            param.put("status", 1);
            param.put("login_member_id", ServerConfig.getUserId(this));
            Disposable disposable = Api.getInstance().service.getFirstVideoComment(param)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseRep -> {
                        if (!isLoadmore) {
                            listFirstComment.clear();
                        }
                        // An empty page leaves commentPage unchanged, so the next load-more asks
                        // for the same index again.
                        if (baseRep.getData().getList().size() > 0) {
                            commentPage++;
                        }
                        listFirstComment.addAll(baseRep.getData().getList());
                        videoCommentAdapter.notifyDataSetChanged();
                    }, throwable -> {
                        Log.e("test", "onError");
                        throwable.printStackTrace();
                    });
            mDisposables.add(disposable);
        }
    }

    /**
     * Reads the adapter item at itemIndex; every current-video lookup in this class goes through
     * here.
     */
    private VideoItem getCurrentVideo() {
        return dyAdapter.getVideoItem(itemIndex);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data==null){
            return;
        }
        VideoItem videoItem = getCurrentVideo();
        if (videoItem != null) {
            // Result of the composer: a successful post for the current video raises its count by
            // one. The sheet list is reloaded only when the composer was opened from the sheet,
            // while the feed counter is always updated.
            if (requestCode == 1001 && resultCode == 100011) {
                int videoId = data.getIntExtra("videoID", 0);
                if (videoItem.getVideo_id() == videoId) {
                    //更新评论数
                    videoItem.setComment_num(videoItem.getComment_num() + 1);
                    if (!isItemBottomTextClick) {
                        commentPage = 1;
                        getFirstComment(false);
                        setCommentCount(videoItem.getComment_num());
                    }
                    changeCommNum(videoItem.getComment_num());
                }
            } else if (requestCode == 1003 && resultCode == 100013) {
                String commentId = data.getStringExtra("commentId");
                int numChange = data.getIntExtra("num_change", 0);
                for (VideoCommentResult.ListBean listBean : listFirstComment) {
                    // Compares as strings because the id was sent back under "commentId" as a
                    // string.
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

    /**
     * Updates the sheet header when the sheet exists, then the stored count and the feed page's
     * counter.
     */
    private void setCommentCount(int comment_num) {
        if (text_comm_num != null) {
            text_comm_num.setText(String.format(Locale.CHINESE, "%d条评论", comment_num));
        }
        mCurrentCommentCount = comment_num;
        changeCommNum(comment_num);
    }

    /**
     * Writes the count into the comment counter of the page at itemIndex, which must be laid out.
     * A zero is skipped, so the counter keeps its previous text when the count falls to 0.
     */
    private void changeCommNum(int commentNum) {
        if (commentNum == 0) {
            return;
        }
        View view = recycler_dy.getLayoutManager().findViewByPosition(itemIndex);
        TextView textView = view.findViewById(R.id.text_comment);
        textView.setText(String.valueOf(commentNum));
    }

    /**
     * Fetches full details for a seeded item, sending a null user id when no member is logged in.
     * It replaces the placeholder at position and plays it only if that page is still current when
     * the response arrives.
     */
    private void getVideoDetail(final int position, int videoId) {
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0) {
            userId = tmUser.getMember_id();
        }
        Disposable disposable = Api.getInstance().service.getVideoDetail(videoId, userId, "0", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDetailRes -> {
                    VideoItem videoItem = videoDetailRes.videoItem;
                    if (videoItem != null) {
                        dyAdapter.replaceItem(position, videoItem);
                        dyAdapter.notifyDataSetChanged();
                        if (position == itemIndex) {
                            playVideo(position);
                        }
                    } else {
                        ToastUtil.showToast("无法获取到该视频");
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtil.showToast("无法获取到该视频");
                });
        mDisposables.add(disposable);
    }

    private void loadMore() {
        // A call made while a request is still running is dropped, not queued.
        if (isLoading) {
            return;
        }
        isLoading = true;
        Integer userId = ServerConfig.getUserId(VideoDyItem2Activity.this);
        Disposable disposable = Api.getInstance().service.getVideoDyMoreList(mPlateId, mPage, pageSize,
                userId, 1, null, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListRes -> {
                    isLoading = false;
                    if (videoListRes.page != null && videoListRes.page.list != null) {
                        videoItemList.addAll(videoListRes.page.list);
                        dyAdapter.addList(videoItemList);
                        mPage++;
                        // With totalPage 3, loading page 3 makes mPage 4 > 3, so the footer
                        // switches to its no-more-data state.
                        if (mPage > videoListRes.page.totalPage) {
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        } else {
                            mRefreshLayout.finishLoadMore(300);
                        }
                    } else {
                        // A response without a page or list, like an error, also puts the footer
                        // into its no-more-data state.
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    }
                }, throwable -> {
                    isLoading = false;
                    throwable.printStackTrace();
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                });
        mDisposables.add(disposable);
    }
}
