/*
 * Shows a paged list of hot comments for one chosen day, with liking, replying and link sharing
 * from each row. onCreate wires the views, then the refresh layout calls loadData, which fetches
 * the page in mPage for the date in mDate and advances mPage on success. Row callbacks from the
 * adapter lead to the like, reply and share helpers; each updates the shared HotComment object in
 * place and redraws the list. A global layout listener tracks the visible window bottom to place
 * the reply bar above the keyboard. Every request's Disposable goes into mDisposables, which
 * onDestroy clears.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.share.bean.TMLinkShare;
import com.pelnelix.ventures.share.util.TMShareUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.HotCommentListAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.InputUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.HotComment;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import me.bravanex.android.devkit.QuickDrawable;
import me.bravanex.android.rvhelper.adapter.ext.DelegateAdapter;
import me.bravanex.android.rvhelper.decoration.SimpleDivider;
import me.bravanex.android.views.pickerview.DatePicker;

/**
 * 热门评论列表
 */
public class HotCommentListActivity extends TMActivity {
    /**
     * Number of comments asked for per request; also sets how fast the loaded count reaches the
     * server total.
     */
    private static final int PAGE_SIZE = 10;

    /**
     * Query date as year-month-day with two-digit month and day; set by initTime and by the date
     * picker, read by loadData.
     */
    private String mDate;
    private TextView mTvTime;
    private ImageView mImvArrow;
    private RecyclerView mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private DelegateAdapter<HotCommentListAdapter> mAdapter;
    private final Disposables mDisposables = new Disposables();
    /**
     * Next 1-based page to request; a refresh resets it to 1 and each successful load adds one.
     */
    private int mPage = 1;
    private DatePicker mDatePicker;
    private View mInputLayout;
    private EditText etInput;
    private TextView tvSend;
    /**
     * Comment the open reply bar answers; set when a row's comment button is tapped, and a null
     * value makes sendHotComment do nothing.
     */
    private HotComment mHotComment;
    private ViewGroup rootView;
    /**
     * Last seen bottom of the visible window frame; 0 means no reading yet, so the first layout
     * pass only records a baseline.
     */
    private int mGlobalBottom = 0;

    /**
     * The title extra is what setToolbar later shows in the title bar.
     */
    public static void start(Context context, String title) {
        Intent intent = new Intent(context, HotCommentListActivity.class);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_hot_comment_list);
        mRecyclerView = findViewById(R.id.recycler_view);
        mTvTime = findViewById(R.id.tv_time);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mImvArrow = findViewById(R.id.imv_arrow);
        mInputLayout = findViewById(R.id.input_layout);
        etInput = findViewById(R.id.et_input);
        tvSend = findViewById(R.id.tv_send);
        tvSend.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            String content = etInput.getText().toString();
            sendHotComment(mHotComment, content);
            InputUtils.closeInput(this);
        });

        rootView = findViewById(R.id.root_view);
        // The listener is removed in onDestroy, so it lives only as long as this activity.
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        setToolbar();
        initRecyclerView();
        initRefreshAndLoad(this);
        initTime();

        // Must stay after initTime so mDate holds today's date before the first query is made.
        mRefreshLayout.autoRefresh();
    }


    private void setToolbar(){
        ImageView back = (ImageView) findViewById(R.id.back);
        TextView tvTitle = findViewById(R.id.title);
        tvTitle.setText(getIntent().getStringExtra("title"));

        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));
        CommonUtils.setImageColor(back);
        CommonUtils.setImageColor(mImvArrow);
        CommonUtils.setTitleColor(tvTitle);
        CommonUtils.setTitleColor(mTvTime);
        CommonUtils.setTitleColor(tvSend);

        int themeColor = ServerConfig.getThemeColor(this);
        Drawable drawable = new QuickDrawable().corner(10).color(themeColor).build();
        tvSend.setBackground(drawable);

        back.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            onBackPressed();
        });
    }

    private void initRefreshAndLoad(Context context) {
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(context));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(context));
        mRefreshLayout.setFooterHeight(80);
        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableScrollContentWhenLoaded(true);
        mRefreshLayout.setDisableContentWhenRefresh(false);
        mRefreshLayout.setDisableContentWhenLoading(false);
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            // A pull-to-refresh always restarts from page 1; loadData then clears the list because
            // mPage is 1.
            mPage = 1;
            loadData();
        });
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            // Load-more keeps the current mPage, which the last successful load has already
            // advanced.
            loadData();
        });
    }

    private void initTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        final int y = calendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so one is added to get the 1-based month used in both
        // strings and the picker.
        final int m = calendar.get(Calendar.MONTH) + 1;
        final int d = calendar.get(Calendar.DATE);

        // With %02d, month 3 and day 7 come out as "03" and "07", giving the fixed-width form the
        // server query receives.
        mDate = String.format(Locale.CHINESE, "%d-%02d-%02d", y, m, d);
        mTvTime.setText(String.format(Locale.CHINESE, "%d年%02d月%02d日", y, m, d));

        // The picker allows January 1 of the previous year up to today and opens on today.
        mDatePicker = new DatePicker.Builder(this)
                .setCurrentTime(y, m, d)
                .setEndTime(y, m, d)
                .setStartTime(y - 1, 1, 1)
                .setOnDateSelectedListener((year, month, dayOfMonth) -> {
                    mDate = String.format(Locale.CHINESE, "%d-%02d-%02d", year, month, dayOfMonth);
                    mTvTime.setText(String.format(Locale.CHINESE, "%d年%02d月%02d日", year, month, dayOfMonth));
                    // A new date starts a full refresh, which resets mPage to 1 and replaces the
                    // list.
                    mRefreshLayout.autoRefresh();
                }).setTitle("选择时间").create();
        mImvArrow.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mDatePicker.show();
        });
        mTvTime.setOnClickListener(v -> {
            AutoTrackerAgent.onViewClick(v);
            mDatePicker.show();
        });
    }

    private void initRecyclerView() {
        mAdapter = new DelegateAdapter<>(new HotCommentListAdapter());
        mAdapter.getAdapter().setOnHotCommentListener(new HotCommentListAdapter.OnHotCommentListener() {
            @Override
            public void onClickLike(HotComment hotComment) {
                // A positive likeId marks the comment as liked by this user, so the button toggles
                // between removing and adding the like.
                if (hotComment.likeId > 0) {
                    deleteHotLike(hotComment);
                } else {
                    addHotLike(hotComment);
                }
            }

            @Override
            public void onClickComment(HotComment hotComment) {
                // The bar is shown here and also by the layout listener once the keyboard moves
                // the window bottom.
                mInputLayout.setVisibility(View.VISIBLE);
                InputUtils.showInput(etInput);
                mHotComment = hotComment;
            }

            @Override
            public void onClickShare(HotComment hotComment) {
                share(hotComment);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addItemDecoration(new SimpleDivider(Color.parseColor("#E8E8E8")).setDividerHeight(2));
    }

    private void loadData() {
        Disposable d = Api.getInstance().service.queryHotComment(mDate, mPage, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(res -> {
                    // The mPage checks here use the page just requested, since the increment comes
                    // later.
                    if (mPage == 1) {
                        mAdapter.getAdapter().clear();
                        mRefreshLayout.finishRefresh();
                    }
                    mAdapter.getAdapter().setData(res.data.data);
                    // The empty state is shown only when the first page has no rows; an empty
                    // later page leaves earlier rows in place.
                    if (mPage == 1 && (res.data.data == null || res.data.data.isEmpty())) {
                        mAdapter.empty();
                    }
                    // Advanced only on success; after an error mPage is unchanged, so the next
                    // load asks for the same page again.
                    mPage++;
                    // Stops paging once the adapter reports at least the server total; with a
                    // total of 23 and 10 per page, that happens after the count reaches 23.
                    if (mAdapter.getAdapter().getItemCount() >= res.data.total) {
                        mRefreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        mRefreshLayout.finishLoadMore(300);
                    }
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    // The page number tells which gesture failed: page 1 came from a refresh, any
                    // later page from load-more.
                    if (mPage == 1) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        mRefreshLayout.finishLoadMore(false);
                    }
                    throwable.printStackTrace();
                });
        mDisposables.add(d);
    }

    private void sendHotComment(HotComment comment, String content) {
        // Returns without sending when toLogin gives no user or when no comment is selected.
        TMUser user = CommonUtils.toLogin(this);
        if (user == null || comment == null) {
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "评论为空", Toast.LENGTH_SHORT).show();
            return;
        }

        Disposable d = Api.getInstance().service.addHotComment(comment.informationId, user.getMember_id(), comment.commentId, content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addHotCommentResTResult -> {
                    // children may be null for a comment with no replies yet, so the list is
                    // created before inserting.
                    if (comment.children == null) {
                        comment.children = new ArrayList<>();
                    }
                    HotComment hotComment = new HotComment();
                    hotComment.commentContent = content;
                    // The nickname is used when present; otherwise the member name stands in as
                    // the author shown.
                    if (!TextUtils.isEmpty(user.getMember_nickname())) {
                        hotComment.memberNickname = user.getMember_nickname();
                    } else {
                        hotComment.memberNickname = user.getMember_name();
                    }
                    hotComment.commentId = addHotCommentResTResult.data.commentId;
                    // The new reply goes in at index 0 of the local list, so it shows without
                    // reloading; only the id comes from the server reply.
                    comment.children.add(0, hotComment);
                    mAdapter.notifyDataSetChanged();
                }, throwable -> {
                    throwable.printStackTrace();
                    Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
                });
        mDisposables.add(d);
    }

    private void addHotLike(HotComment comment) {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null || comment == null) {
            return;
        }
        Disposable d = Api.getInstance().service.addHotLike(user.getMember_id(), comment.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addHotLikeResTResult -> {
                    // Any response code other than 200 leaves the count and likeId untouched, so
                    // the button state does not change.
                    if (addHotLikeResTResult.code != 200) {
                        return;
                    }
                    comment.likeCount++;
                    // Storing the server's likeId makes the next tap on this row call
                    // deleteHotLike.
                    comment.likeId = addHotLikeResTResult.data.likeId;
                    mAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
        mDisposables.add(d);
    }

    private void deleteHotLike(HotComment comment) {
        TMUser user = CommonUtils.toLogin(this);
        if (user == null || comment == null) {
            return;
        }
        Disposable d = Api.getInstance().service.deleteHotLike(user.getMember_id(), comment.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (result.code != 200) {
                        return;
                    }
                    // Clamped so a count that is already 0 stays at 0 instead of going negative.
                    comment.likeCount = Math.max(comment.likeCount - 1, 0);
                    // Resetting likeId to 0 makes the next tap on this row call addHotLike again.
                    comment.likeId = 0;
                    mAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace);
        mDisposables.add(d);
    }

    private void share(HotComment hotComment){
        String desStr;
        // The share text falls back to the article title when the comment has no intro.
        if (TextUtils.isEmpty(hotComment.intro)) {
            desStr = hotComment.informationTitle;
        } else {
            desStr = hotComment.intro;
        }
        String titleStr = hotComment.informationTitle;
        String url = hotComment.h5Url;
        String thum = hotComment.thumbnail;

        AppConfig.Config config = AppConfiger.getInstance().getConfig(this);
        // A configured share logo wins over the comment's own images; otherwise the first
        // comma-separated thumbnail is used, so "a.jpg,b.jpg" gives "a.jpg".
        if (config != null && !TextUtils.isEmpty(config.shareLogo)) {
            thum = config.shareLogo;
        } else if (!TextUtils.isEmpty(hotComment.thumbnail)) {
            String[] thumbnails = hotComment.thumbnail.split(",");
            if (thumbnails.length >= 1) {
                thum = thumbnails[0];
            }
        }

        TMLinkShare linkShare = new TMLinkShare();
        linkShare.setDescription(desStr);
        linkShare.setTitle(titleStr);
        linkShare.setUrl(url);
        linkShare.setThumb(thum);
        TMShareUtil tmShareUtil = TMShareUtil.getInstance(this);
        tmShareUtil.shareLink(linkShare, new PlatformActionListener() {
                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                        // Only a completed share is logged; errors and cancels are ignored.
                        Log.d("info", "===分享成功==");
                    }

                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                    }
            }
        );
    }

    /**
     * Infers the keyboard from changes in the visible window bottom: a smaller bottom means it
     * opened, a larger one means it closed.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            Window window = getWindow();
            if (window != null) {
                Rect r = new Rect();
                window.getDecorView().getWindowVisibleDisplayFrame(r);
                // Skips the first reading, while the baseline is still 0, and any pass where the
                // bottom did not move.
                if (mGlobalBottom != 0 && r.bottom != mGlobalBottom) {
                    if (r.bottom > mGlobalBottom) {
                        // Keyboard closed: the bar is hidden and its unsent text is dropped.
                        mInputLayout.setVisibility(View.INVISIBLE);
                        etInput.setText(null);
                    } else {
                        mInputLayout.setVisibility(View.VISIBLE);
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mInputLayout.getLayoutParams();
                        // The margin is the height the bottom moved by; going from 1920 to 1100
                        // lifts the bar by 820 pixels. It is measured from the previous reading,
                        // not a fixed full-window value.
                        lp.bottomMargin = mGlobalBottom - r.bottom;
                        mInputLayout.setLayoutParams(lp);
                    }
                }
                // Stored on every pass so the next layout change is compared with the latest
                // frame.
                mGlobalBottom = r.bottom;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The listener and pending requests are released before super.onDestroy, so no callback
        // touches the views of a destroyed activity.
        rootView.getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        mDisposables.clear();
        super.onDestroy();
    }
}
