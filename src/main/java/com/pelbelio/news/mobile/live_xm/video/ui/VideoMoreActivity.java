/*
 * Shows a paged, pull-to-refresh list of videos for one plate id taken from the launching Intent,
 * along with a title and a style. onCreate reads the extras and wires up the refresh layout and
 * the recycler, then calls autoRefresh. That starts the refresh listener, which resets mPage to 1
 * and calls loadData. loadData fetches PAGE_SIZE items on the io scheduler and handles the result
 * on the main thread. It appends the items to the adapter's shared Items list, clearing the list
 * first for page 1, then advances mPage. Load-more repeats the fetch with the advanced page. A
 * scroll listener releases the playing video once its row leaves the screen, and lifecycle
 * callbacks forward back, pause, resume and destroy to GSYVideoManager.
 */
package com.pelbelio.news.mobile.live_xm.video.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import me.drakeet.multitype.Items;
import me.drakeet.multitype.MultiTypeAdapter;

public class VideoMoreActivity extends TMActivity {

    public static final String TITLE = "video_more_title";

    public static final String PLATE_ID = "video_more_plateid";

    public static final String STYLE = "video_style";

    private static final int PAGE_SIZE = 10;

    private static final int QUERY_STATE=1;


    //Data
    private int mPlateId;

    private String mStyle;

    private Disposables mDisposables=new Disposables();

    /**
     * Next page to request, counted from 1. It is reset to 1 on refresh and incremented only after
     * a page arrives with a list, so it points one past the last loaded page.
     */
    private int mPage=1;

    //UI
    private SmartRefreshLayout mRefreshLayout;

    private RecyclerView mRecycler;

    private LinearLayoutManager mLayoutManager;

    private MultiTypeAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_more);
        CommonUtils.initTitleBar(this,findViewById(R.id.title_container));
        String title=getIntent().getStringExtra(TITLE);
        mPlateId=getIntent().getIntExtra(PLATE_ID,0);
        mStyle=getIntent().getStringExtra(STYLE);

        mRefreshLayout=(SmartRefreshLayout)findViewById(R.id.refreshLayout);
        mRecycler=(RecyclerView)findViewById(R.id.recycler_view);
        ImageView mBack=(ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        TextView mTitle=(TextView)findViewById(R.id.title);
        mTitle.setText(title);
        CommonUtils.setTitleColor(mTitle);
        CommonUtils.setImageColor(mBack);
        initRefreshAndLoad(this);
        initRecyclerView();
        // Must come after initRefreshAndLoad so the refresh listener is already set, because the
        // refresh started here performs the first load.
        mRefreshLayout.autoRefresh();
    }

    private void initRecyclerView(){
        mRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            boolean isFull;/*标识全屏，全屏退出时，把isFull置为false*/
            int firstVisibleItem;
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //不滚动时加载图片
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

                if (GSYVideoManager.instance().getPlayPosition() >= 0) {
                    // 当前播放的位置
                    int position = GSYVideoManager.instance().getPlayPosition();
                    // 对应的播放列表TAG
                    String playTag = GSYVideoManager.instance().getPlayTag();
                    // Acts only for a player tagged video_player_list whose row lies outside
                    // firstVisibleItem..lastVisibleItem. For example, playing position 2 with rows
                    // 5 to 9 visible qualifies.
                    if ("video_player_list".equals(playTag)
                            && (position < firstVisibleItem || position > lastVisibleItem)) {
                        // 如果拖动进度条滑动recycler的时候，进入了全屏
                        if (GSYVideoManager.isFullState(VideoMoreActivity.this)) {
                            isFull = true;
                            return;
                        }
                        if (!isFull) {
                            GSYVideoManager.releaseAllVideos();
                        }
                        isFull = false;
                    }
                }
            }
        });

        // The scroll listener above reads mLayoutManager only when a scroll happens, so it can be
        // assigned after the listener is added.
        mLayoutManager=new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycler.setLayoutManager(mLayoutManager);
        mAdapter=new MultiTypeAdapter();
        Items items=new Items();
        // loadData casts getItems() back to Items and changes this same list in place, so the
        // adapter must keep this instance.
        mAdapter.setItems(items);
        //注册item
        VideoUtils.registerItem(mAdapter,null);
        mRecycler.setAdapter(mAdapter);
    }
    private void initRefreshAndLoad(Context context){
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        // A refresh restarts from page 1. The old rows stay until the first page arrives, because
        // loadData clears them only then.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            mPage=1;
            loadData();
        });
        // Load-more reuses the current mPage, which already points at the page after the last one
        // loaded.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            loadData();
        });
    }



    private void loadData(){
        // Null when no user is stored or the member id is 0, and passed to the request as is.
        Integer userId = getUserId_2();
        Disposable disposable=Api.getInstance().service.getVideoMoreList(mPlateId,mPage,PAGE_SIZE,userId,QUERY_STATE,null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoListRes -> {
                    // A response without page or page.list is handled like an error: refresh and
                    // load-more both finish as failed, and mPage stays unchanged, so a retry asks
                    // for the same page.
                    if(videoListRes.page!=null&&videoListRes.page.list!=null){
                        Items items=(Items)mAdapter.getItems();
                        if(mPage==1)items.clear();
                        for(VideoItem videoItem:videoListRes.page.list){
                            // Each item gets the style from the Intent, which is null if that
                            // extra was absent.
                            videoItem.style=mStyle;
                            items.add(videoItem);
                        }
                        mAdapter.notifyDataSetChanged();
                        mRefreshLayout.finishRefresh();
                        mPage++;
                        // mPage is advanced before the comparison. After page 3 of 3, mPage
                        // becomes 4, which exceeds 3, so load-more is closed with no more data.
                        // With totalPage 5, it becomes 4 and load-more finishes after 300 ms.
                        if(mPage>videoListRes.page.totalPage){
                            mRefreshLayout.finishLoadMoreWithNoMoreData();
                        }else{
                            mRefreshLayout.finishLoadMore(300);
                        }

                    }else{
                        //加载错误
                        mRefreshLayout.finishRefresh(false);
                        mRefreshLayout.finishLoadMore(false);
                    }
                },throwable->{
                    throwable.printStackTrace();
                    // A thrown error finishes both refresh and load-more as failed and leaves the
                    // list and mPage untouched.
                    mRefreshLayout.finishRefresh(false);
                    mRefreshLayout.finishLoadMore(false);
                });
        // Collected in mDisposables, which onDestroy clears.
        mDisposables.add(disposable);
    }
    private Integer getUserId_2() {
        TMUser tuser = TMSharedPUtil.getTMUser(this);
        Integer userId = null;
        if (tuser != null) {
            // A member id of 0 counts the same as having no user.
            if (tuser.getMember_id() == 0) {
                userId = null;
            } else {
                userId = tuser.getMember_id();
            }
        }
        return userId;
    }

    @Override
    public void onBackPressed() {
        // When GSYVideoManager handles back for a full-window player, the activity stays open.
        if (GSYVideoManager.backFromWindowFull(this)) {
            return;
        }
        super.onBackPressed();
    }
    @Override
    protected void onDestroy() {
        // The request set is cleared and all players are released before the superclass teardown
        // runs.
        mDisposables.clear();
        GSYVideoManager.releaseAllVideos();
        super.onDestroy();
    }
    @Override
    public void onClick(View v) {
        // Every click is reported to AutoTrackerAgent, and only the back button is acted on here.
        AutoTrackerAgent.onViewClick(v);
        int id = v.getId();
        if(id == R.id.back) {
            this.finish();
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        GSYVideoManager.onResume(false);
    }
    @Override
    public void onPause() {
        // The player is paused before super.onPause, while onResume resumes it only after
        // super.onResume.
        GSYVideoManager.onPause();
        super.onPause();
    }
}
