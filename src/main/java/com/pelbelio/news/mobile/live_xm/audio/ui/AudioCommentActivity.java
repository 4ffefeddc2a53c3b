/*
 * Shows a bottom-anchored comment sheet for the item whose id arrives as the "video_id" extra.
 * onCreate binds the views, builds one adapter for top-level comments and one for replies, sets up
 * the emoticon keyboard, and finally calls setListener, whose autoRefresh starts the first
 * refreshVideoDetail and getFirstComment. Tapping a top-level comment stores its id in mCommentId
 * and opens the reply panel; that panel's visibility then decides whether sending posts a reply
 * and which list reloads afterwards. The comment count lives in mCurrentCommentCount, is written
 * only through setCommentCount, and is broadcast on EventBus as AudioEventData. Every request's
 * Disposable goes into disposables, which onDestroy clears.
 */
package com.pelbelio.news.mobile.live_xm.audio.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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

import com.pelbelio.news.mobile.base.rep.VideoCommentResult;
import com.pelbelio.news.mobile.base.util.ToastUtil;
import com.pelbelio.news.mobile.live_xm.R;
import com.pelbelio.news.mobile.live_xm.adapter.VideoCommentAdapter;
import com.pelbelio.news.mobile.live_xm.audio.AudioEventData;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.VideoItem;
import com.pelbelio.news.mobile.live_xm.util.CommonUtils;
import com.pelbelio.news.mobile.live_xm.util.EmojiFilter;
import com.pelbelio.news.mobile.live_xm.video.utils.VideoUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.fc.musicplayer.MusicPlayer;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 音频评论
 */
public class AudioCommentActivity extends TMActivity {
    private FrameLayout frameComment;
    private ViewGroup ckbContainer;        //Emojis容器
    private EditText etInput;
    private SmartRefreshLayout mRefreshLayout;
    private TextView commentTabTv;
    private RecyclerView rvFistComment;
    private RecyclerView rvSecondComment;
    private FrameLayout llChildComment;
    private ImageView ivCloseChild;
    /**
     * Latest item detail from refreshVideoDetail; it stays null until the first detail response
     * arrives, and addComment then falls back to mCurrentCommentCount.
     */
    private VideoItem mParam;
    private int mVideoId;
    /**
     * Count last shown in the tab; delete and report lower it by one but never below zero.
     */
    private int mCurrentCommentCount;
    /**
     * Id, as a string, of the top-level comment whose replies are open; it is read only while
     * llChildComment is visible.
     */
    private String mCommentId;
    private List<VideoCommentResult.ListBean> listFirstComment;
    private List<VideoCommentResult.ListBean> listSecondComment;
    private VideoCommentAdapter mFistCommentAdapter;
    private VideoCommentAdapter mSecondCommentAdapter;

    private Kb mKb;
    private XEmoticon xEmoticon;

    private TMUser tmUser;
    /**
     * Module label passed to VideoUtils.addComment on every send.
     */
    private String moduleName = "音频";
    private Disposables disposables = new Disposables();
    /**
     * Next page index for the top-level list; it is reset to 1 before each full reload and
     * advances only when a page returns at least one item.
     */
    private int mPage = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz_live_xm_audio_comment);
        // A full-width window that wraps its content height and is pinned to the bottom makes the
        // activity look like a bottom sheet over the previous screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setFinishOnTouchOutside(true); //点击外面结束
        findId();

        Intent intent = getIntent();
        // A missing extra yields id 0, which is still sent to every request.
        mVideoId = intent.getIntExtra("video_id", 0);
        tmUser = TMSharedPUtil.getTMUser(this);
        MusicPlayer.getInstance().hideFloatingView(this); //隐藏悬浮窗

        // initAdapter needs the RecyclerViews found by findId, so the order of these calls
        // matters.
        initAdapter();

        //Emojis
        initEmoji();
        // setListener runs last because its autoRefresh starts requests whose callbacks fill the
        // adapters and the tab text built above.
        setListener();
    }

    private void findId(){
        frameComment = findViewById(R.id.frame_comment);
        ckbContainer = findViewById(R.id.ckb_face_container);
        etInput = findViewById(R.id.et_send);
        etInput.setTextColor(Color.BLACK);
        // Typed text passes through EmojiFilter before it reaches the field.
        etInput.setFilters(new InputFilter[]{new EmojiFilter()});
        mRefreshLayout = findViewById(R.id.refreshLayout_comment);
        commentTabTv = findViewById(R.id.comment_tab_tv);
        rvFistComment = findViewById(R.id.recyclerView);
        rvFistComment.setLayoutManager(new LinearLayoutManager(this));
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(this));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(this));
        rvSecondComment = findViewById(R.id.rv_child_comment);
        llChildComment = findViewById(R.id.ll_child_comment);
        ivCloseChild = findViewById(R.id.ib_close_child);
    }

    private void setListener(){
        // Load more keeps the current mPage so the next page is appended to the list.
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getFirstComment(true);
        });
        // A pull-to-refresh reloads both the count and page 1; mPage must be reset before
        // getFirstComment because the request reads it.
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshVideoDetail();
            mPage = 1;
            getFirstComment(false);
        });

        mRefreshLayout.autoRefresh();

        findViewById(R.id.send_comment_ib).setOnClickListener(v -> {
            String content = etInput.getText().toString().trim();
            // An open reply panel turns the send into a reply to mCommentId; otherwise a null
            // parent id posts a top-level comment.
            if (llChildComment.getVisibility() == View.VISIBLE){
                addComment(content, mCommentId);
            }else {
                addComment(content, null);
            }
        });

        // Closing the reply panel reloads the top-level list and the count, since replies may have
        // been added or removed meanwhile.
        ivCloseChild.setOnClickListener(v -> {
            llChildComment.setVisibility(View.GONE);
            refreshVideoDetail();
            mPage = 1;
            getFirstComment(false);
        });
    }

    private void initAdapter(){
        //一级评论
        listFirstComment = new ArrayList<>();
        mFistCommentAdapter = new VideoCommentAdapter(listFirstComment, this, true);
        // Both adapters share deleteComment and report but pass themselves along, so a removed
        // item disappears from the list that showed it.
        mFistCommentAdapter.setDeleteComment(item -> deleteComment(item, mFistCommentAdapter));
        mFistCommentAdapter.setOnReportListener((content, data) -> report(data, content, mFistCommentAdapter));
        rvFistComment.setLayoutManager(new LinearLayoutManager(this));
        rvFistComment.setAdapter(mFistCommentAdapter);
        // The position indexes listFirstComment, and the numeric id is turned into a string by
        // concatenation with an empty string.
        mFistCommentAdapter.setOnItemClickListener(position -> {
            mCommentId = listFirstComment.get(position).getComment_id() + "";
            getSecondComment(mCommentId);
        });

        //二级评论
        listSecondComment = new ArrayList<>();
        mSecondCommentAdapter = new VideoCommentAdapter(listSecondComment, this, false);
        mSecondCommentAdapter.setDeleteComment(item -> deleteComment(item, mSecondCommentAdapter));
        mSecondCommentAdapter.setOnReportListener((content, data) -> report(data, content, mSecondCommentAdapter));
        rvSecondComment.setLayoutManager(new LinearLayoutManager(this));
        rvSecondComment.setAdapter(mSecondCommentAdapter);
    }

    /**
     * A logged-in user with a nonzero member id sends the report to the server under the type
     * "fcvideo" and removes the item only on success; a failed request just prints the error and
     * leaves the item.
     */
    private void report(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter){
        TMUser tmUsr = TMSharedPUtil.getTMUser(this);
        if (tmUsr != null && tmUsr.getMember_id() != 0){
            Disposable d = Api.getInstance().service
                    .report(tmUsr.getMember_id(), tmUsr.getMember_name(), item.getComment_id(), item.getComment_content(),
                            item.getMember_id(), item.getMember_nickname(), "fcvideo", reportContent)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> reportSucceed(item, reportContent, adapter), Throwable::printStackTrace);
            disposables.add(d);
        }else {
            // Without a usable login no request is made, but the comment is still hidden locally
            // as if the report had succeeded.
            reportSucceed(item, reportContent, adapter);
        }
    }

    /**
     * 举报成功
     */
    private void reportSucceed(VideoCommentResult.ListBean item, String reportContent, VideoCommentAdapter adapter) {
        // The "不想看到此评论" choice is treated as a block and gets its own toast; any other reason
        // counts as a report.
        if("不想看到此评论".equals(reportContent)){
            ToastUtil.showToast("已屏蔽");
        }else {
            ToastUtil.showToast("举报成功");
        }
        adapter.removeComment(item);
        mCurrentCommentCount --;
        // The clamp keeps the count non-negative: a count of 0 becomes -1 and then max(0, -1) = 0.
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);
    }

    /**
     * 删除评论
     */
    private void deleteComment(VideoCommentResult.ListBean item, VideoCommentAdapter adapter){
        // A null user from CommonUtils.toLogin ends the call without a request.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser != null){
            // Only the author of a comment may delete it; the local list and count change only
            // after the server call succeeds.
            if (tmUser.getMember_id() == item.getMember_id()){
                Disposable d = Api.getInstance().service.deleteComment(item.getComment_id())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult ->{
                            ToastUtil.showToast("删除成功");
                            adapter.removeComment(item);
                            mCurrentCommentCount --;
                            mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
                            setCommentCount(mCurrentCommentCount);
                        },
                                Throwable::printStackTrace);
                disposables.add(d);
            }else {
                ToastUtil.showToast("没有删除该评论的权限");
            }
        }
    }

    /**
     * 刷新视频详情
     */
    private void refreshVideoDetail(){
        // userId stays null unless a logged-in user with a nonzero member id exists, so anonymous
        // requests carry no user.
        Integer userId = null;
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0){
            userId = tmUser.getMember_id();
        }
        Disposable d = Api.getInstance().service.getVideoDetail(mVideoId, userId, "0", 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(videoDetailRes -> {
                    // The server's count replaces any locally adjusted value, which keeps the tab
                    // from drifting after many deletes or reports.
                    mParam = videoDetailRes.videoItem;
                    int num = mParam.getComment_count();
                    setCommentCount(num);
                },
                        Throwable::printStackTrace);
        disposables.add(d);
    }

    /**
     * 获取第一层评论
     */
    public void getFirstComment(final boolean isLoadmore) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("index", mPage);
        // Top-level comments come 99 per page; for example, page 1 with 99 items moves mPage to 2,
        // and a later empty page leaves it at 2 so the same index is asked for again.
        param.put("page_size", 99);
        param.put("video_id", mVideoId);
        param.put("status", 1);
        // This refreshes the tmUser field as well, so the query reflects the current login state.
        tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0){
            param.put("login_member_id", tmUser.getMember_id());
        }
        Disposable d = Api.getInstance().service.getFirstVideoComment(param)
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRep -> {
                    // A refresh replaces the list while load more appends, and each branch
                    // finishes its own refresh-layout indicator.
                    if (!isLoadmore){
                        listFirstComment.clear();
                        mRefreshLayout.finishRefresh();
                    }else {
                        mRefreshLayout.finishLoadMore();
                    }
                    if (baseRep.getData().getList().size() > 0){
                        mPage++;
                    }
                    listFirstComment.addAll(baseRep.getData().getList());
                    mFistCommentAdapter.notifyDataSetChanged();
                },
                        throwable -> {
                            throwable.printStackTrace();
                            // On failure the indicator finishes as unsuccessful and the list keeps
                            // its previous content.
                            if (!isLoadmore){
                                mRefreshLayout.finishRefresh(false);
                            }else {
                                mRefreshLayout.finishLoadMore(false);
                            }
                        });
        disposables.add(d);
    }

    /**
     * 获取第二层评论
     */
    public void getSecondComment(String commentId) {
        HashMap<String, Object> param = new HashMap<>();
        param.put("index", 1);
        // Replies are always fetched as page 1 with a very large page size, so the whole reply
        // thread for one comment arrives in one request.
        param.put("page_size", 9999999);
        param.put("comment_id", commentId);
        param.put("video_id", mVideoId);
        param.put("status", 1);
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser != null && tmUser.getMember_id() != 0){
            param.put("login_member_id", tmUser.getMember_id());
        }
        Disposable d = Api.getInstance().service.getSecondVideoComment(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseRep -> {
                    listSecondComment.clear();
                    listSecondComment.addAll(baseRep.getData().getList());
                    mSecondCommentAdapter.notifyDataSetChanged();
                    // The panel becomes visible only after the replies have loaded, so a failed
                    // request leaves it hidden.
                    llChildComment.setVisibility(View.VISIBLE);
                },
                        Throwable::printStackTrace);
        disposables.add(d);
    }

    //发布评论,comment_id为空时发布父级评论
    public void addComment(String comment, String comment_id) {
        // The caller trims the text, so input made only of whitespace is rejected here too.
        if (TextUtils.isEmpty(comment)) {
            ToastUtil.showToast("评论内容不能为空");
            return;
        }
        // 登录信息
        TMUser user = CommonUtils.toLogin(this);
        if (user == null) {
            return;
        }
        // This is called before the request, whether or not the comment is later accepted.
        VideoUtils.addComment(mVideoId,moduleName);
        Disposable d = Api.getInstance().service.addVideoComment(mVideoId, user.getMember_id(), comment_id, comment)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addVideoCommentRes -> {
                    // A response code other than 200 shows the server's message and skips the
                    // reload and the count change.
                    if(addVideoCommentRes.code != 200){
                        ToastUtil.showToast(addVideoCommentRes.msg);
                        return;
                    }
                    // Whichever list is on screen is reloaded so the new comment appears in it.
                    if (llChildComment.getVisibility() == View.VISIBLE){
                        getSecondComment(mCommentId);
                    }else {
                        mPage = 1;
                        getFirstComment(false);
                    }
                    // The count is taken from mParam when present: a detail count of 5 becomes 6
                    // in mParam, in the tab and in the posted event.
                    int num = mParam != null ? mParam.getComment_count() : mCurrentCommentCount;
                    if (mParam != null) mParam.setComment_count(num + 1);
                    setCommentCount(num + 1);

                    etInput.setText(null);
                    ToastUtil.showToast("评论成功");
                        EventBus.getDefault().post(new AudioEventData(num + 1));
                },
                        throwable -> {
                    throwable.printStackTrace();
                            ToastUtil.showToast("评论失败");
                        }
                );
        disposables.add(d);
    }

    /**
     * This is the only place that updates the tab label and mCurrentCommentCount, and every update
     * is also posted on EventBus.
     */
    private void setCommentCount(int commentCount){
        commentTabTv.setText("全部评论(" + commentCount + ")");
        mCurrentCommentCount = commentCount;
        EventBus.getDefault().post(new AudioEventData(commentCount));
    }

    @Override
    protected void onDestroy() {
        // Subscriptions are cleared before the activity is torn down, so pending responses stop
        // reaching views that are being destroyed.
        disposables.clear();
        super.onDestroy();
    }

    /**
     * 点击弹窗外部关闭窗口
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Each new touch-down is checked against the sheet's bounds and closes the activity when
        // it lands outside, yet the event is still dispatched normally.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldFinish(v, event)) {
                finish();
            }
            return super.dispatchTouchEvent(event);
        }
        // 必不可少，否则所有的组件都不会有TouchEvent了
        if (getWindow().superDispatchTouchEvent(event)) {
            return true;
        }
        return onTouchEvent(event);
    }

    //判断是否消费弹窗触摸事件
    public boolean isShouldFinish(View view, MotionEvent ev) {
        boolean isFinish = false;

        int[] location = {0, 0};

        // The sheet's position in the window and its size give the box that a touch is tested
        // against.
        frameComment.getLocationInWindow(location);

        int left = location[0];

        int top = location[1];

        int bottom = top + frameComment.getHeight();

        int right = left + frameComment.getWidth();

        // The bounds are strict, so a touch exactly on an edge counts as outside; for example,
        // with the frame at (0, 800) and a size of 1080 by 600, a touch at y = 500 closes the
        // sheet.
        if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {

        } else {
            isFinish = true;
        }
        return isFinish;
    }

    private void initEmoji() {
        CheckBox cbEmoticons = findViewById(R.id.cb_emoticons);
        cbEmoticons.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isChecked is ignored; the keyboard state from mKb alone chooses between showing
                // the emoticon panel, opening the soft keyboard on etInput, or closing it.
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

        // Both resolver factories are registered so that insert2View can handle emoticons from
        // either set.
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> emoticons2 = XlhEmoticonUtils.getEmoticonList();

        // Each set becomes one page set of seven columns with its own tab icon, in the order they
        // are added to mKb.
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
                        // A tapped emoticon is inserted into etInput through xEmoticon.
                        xEmoticon.insert2View(etInput, item);
                    }

                    @Override
                    public void onOperation(String operationName) {
                        // Only the delete operation is handled; it removes content from etInput
                        // through XEmoticon.deleteEvent.
                        if ("DELETE_OPERATION".equals(operationName)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                .with(ckbContainer)
                .build();
    }
}
