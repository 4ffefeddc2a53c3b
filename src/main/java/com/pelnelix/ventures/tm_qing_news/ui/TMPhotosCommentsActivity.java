/*
 * Shows a photo set's detail header and a paged comment list, and lets the user post, like, delete
 * and report comments and like the set itself. The InformationDetails parcelable under INFO drives
 * every request; mType from INFO_TYPE chooses the plain endpoints when it is 1 and the theme
 * endpoints otherwise. onCreate binds views first, then registers the login listener, builds the
 * list and emoticon panel, and loads page 1; later loads go through loadData with the shared mPage
 * counter. Each request runs on the io scheduler, delivers on the main thread and is added to
 * disposables, which onDestroy clears. matrixId, filled asynchronously by loadMatrixId, is read by
 * the adapter and by delete when checking permission.
 */
package com.pelnelix.ventures.tm_qing_news.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bravanex.chatkeyboard.lib.Kb;
import cn.bravanex.chatkeyboard.lib.callback.OnEmoticonClickListener;
import cn.bravanex.chatkeyboard.lib.data.PageSet;
import cn.bravanex.emoticions.xlh.XlhEmoticonUtils;
import cn.bravanex.emoticions.xlh.XlhResolverFactory;
import cn.bravanex.emoticons.def.DefEmoticonUtils;
import cn.bravanex.emoticons.def.DefResolverFactory;
import cn.bravanex.emoticons.emoticons.Emoticon;
import cn.bravanex.emoticons.emoticons.XEmoticon;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.ixnevex.tmkit.dev.track2.AutoTrackerAgent;
import com.pelnelix.ventures.GlideApp;
import com.pelnelix.ventures.base.TMActivity;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.devkit.pojo.AppConfig;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.AppConfiger;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.CropCircleTransformation;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.common.Track;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.InformationDetails;
import com.pelnelix.ventures.tm_qing_news.ui.dialog.SubCommentsDialog;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class TMPhotosCommentsActivity extends TMActivity {
    /**
     * Intent extra key for the InformationDetails parcelable; initViews and the request methods
     * dereference mDetails without a null check, so callers must supply it.
     */
    public static final String INFO = "comment_info";
    /**
     * Intent extra key for the list type; onCreate defaults it to 1 when absent, and 1 selects the
     * non-theme endpoints.
     */
    public static final String INFO_TYPE = "comment_type";
    private CheckBox cbLike;
    private Kb mKb;

    private ImageView imvEoji;
    /**
     * Set once in onCreate; picsLike mutates its likeId and thumbsUpNum in place so later clicks
     * see the new like state.
     */
    private InformationDetails mDetails;
    /**
     * Read once in initViews and may be null; setText and initViews only apply visibility switches
     * when it is non-null.
     */
    private AppConfig.Config config;

    /**
     * 发表评论的区域
     */
    private EditText etInput;

    private TextView reporter, editor, className,countNum;
    private LinearLayout emojiContent, linearEdtorMsg,linear_content;
    private XEmoticon xEmoticon;
    /**
     * Page size sent with each comment list request and used implicitly by the total check in
     * loadData.
     */
    private static final int PAGE_SIZE = 20;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private Disposables disposables = new Disposables();
    private CommentsAdapter adapter;
    /**
     * 1-based page to fetch next; reset to 1 to reload from the start and incremented only after a
     * successful load, so a failed load retries the same page.
     */
    private int mPage = 1;
    /**
     * Mirrors the adapter's rows so the sub-comment like callback can update a row by adapter
     * position; replaced with a new list when page 1 arrives.
     */
    private List<Comment> data = new ArrayList<>();
    private int mType;
    /**
     * The current user's matrix id from loadMatrixId; stays 0 until that request succeeds, and
     * delete treats values of 0 or below as having no matrix rights.
     */
    private int matrixId;
    /**
     * Last total shown in countNum; setCommentCount keeps it in sync so reportSucceed can
     * decrement the latest value.
     */
    private int mCurrentCommentCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tm_qing_news_activity_photos_comments);
        // May be null if the extra is missing, which would fail in initViews.
        mDetails = getIntent().getParcelableExtra(INFO);
        mType = getIntent().getIntExtra(INFO_TYPE, 1);
        CommonUtils.initTitleBar(this, findViewById(R.id.title_container));

        // Must run before initRefreshAndRecycler and initEmoji because it assigns refreshLayout,
        // recyclerView, emojiContent and etInput, which those methods use.
        initViews(mDetails);
        // Lets a login that happens while the screen is open refresh matrixId; the matching
        // unregister is in onDestroy.
        TMLoginManager.registerLoginChangeListener(loginListener);
        initRefreshAndRecycler(this);
        initEmoji();
        loadData();
    }

    @Override
    public void onBackPressed() {
        // mKb.onBackPressed returning true means it handled the key, so the activity only closes
        // when it returns false.
        if (!mKb.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        // Disposing pending requests first stops their callbacks from touching views after the
        // activity is gone.
        disposables.clear();
        TMLoginManager.unregisterLoginChangeListener(loginListener);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // Reports the click to the tracking agent before dispatching by view id.
        AutoTrackerAgent.onViewClick(view);
        int id = view.getId();
        if (id == R.id.send) {
            sendComment();
        }else if (id == R.id.emoji) {
            setEmoji();
        }else if (id == R.id.like_num){
            picsLike();
        }
    }


    private void setEmoji() {
        // The icon set in each branch is chosen for the state that follows the call, so the image
        // stays in step with mKb's three states; any other state value leaves everything
        // unchanged.
        final int state = mKb.getKbState();
        if (state == Kb.STATE_NONE) {
            // 显示表情键盘
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.showKb();
        } else if (state == Kb.STATE_EMOTICON) {
            // 切换回软键盘
            imvEoji.setImageResource(R.mipmap.tm_qing_news_biaoqing);
            mKb.openSoftKeyboard(etInput);
        } else if (state == Kb.STATE_SOFT) {
            // 关闭软键盘
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.closeSoftKeyboard();
        }
    }

    private void initEmoji() {
        // Both resolver factories are registered so insert2View can handle emoticons from either
        // page set.
        xEmoticon = (new XEmoticon.Builder()).addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create())
                .build();

        ArrayList<Emoticon> defEmoticons = DefEmoticonUtils.getEmoticonList();
        ArrayList<Emoticon> xlhEmoticons = XlhEmoticonUtils.getEmoticonList();

        // Two page sets of 7 columns each, one per emoticon list, each with its own tab icon.
        PageSet defPageSet = (new PageSet.Builder())
                .setColumn(7)
                .setEmoticons(defEmoticons)
                .setIcon(R.mipmap.d_weixiao)
                .build();
        PageSet xlhPageSet = (new PageSet.Builder())
                .setColumn(7)
                .setEmoticons(xlhEmoticons)
                .setIcon(R.mipmap.lxh_xiaohaha)
                .build();

         // Relies on emojiContent already being bound by initViews; clicks insert the chosen
         // emoticon into etInput at its cursor.
         mKb = (new Kb.Builder(this))
                .addPageSet(defPageSet)
                .addPageSet(xlhPageSet)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon emoticon, int actionType, final int pageIndex) {
                        xEmoticon.insert2View(etInput, emoticon);
                    }
                    @Override
                    public void onOperation(String type) {
                        // Only the exact "DELETE_OPERATION" string deletes from etInput; other
                        // operation types are ignored.
                        if ("DELETE_OPERATION".equals(type)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                })
                 .with(emojiContent)
                .build();
    }

    /**
     * Login re-fetches matrixId so delete rights and the adapter update; logout does nothing, so
     * the last matrixId stays in place.
     */
    private TMLoginManager.OnLoginListener loginListener = new TMLoginManager.OnLoginListener() {
        @Override
        public void onLogin() {
            //登录
            loadMatrixId();
        }

        @Override
        public void onLogout() {
        }
    };

    private void initRefreshAndRecycler(Context context) {
        // Loading is footer-only: pull-to-refresh is off and auto load-more calls loadData with
        // the current mPage when the list reaches its end.
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80f);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentsAdapter(1);
        // Opens the reply dialog for a comment; the dialog reports like changes back, and the
        // callback applies them to the same row by position.
        adapter.setReplyClickListener((itemView, item, position) -> {
            SubCommentsDialog dialogFragment = SubCommentsDialog.newInstance(item.commentId,
                    mDetails.informationId, mType, item.likeId, matrixId, mDetails.matrixId);
            dialogFragment.setCommentLikeListener((likeId, likeCount) -> {
                // Skips the update when position is past the end of data, e.g. when a reload
                // shrank the list while the dialog was open; likeCount gets the reported delta
                // added.
                if (data.size() > 0 && data.size() > position) {
                    data.get(position).likeId = likeId;
                    data.get(position).likeCount += likeCount;
                    adapter.notifyItemChanged(position);
                }
            });
            dialogFragment.show(getSupportFragmentManager(), SubCommentsDialog.class.getName());
        });
        adapter.setLikeClickListener((itemView, item, position) -> {
            handleCommentsLike(item);
        });
        // At this point matrixId is usually still 0; loadMatrixId pushes the real value into the
        // adapter when it arrives.
        adapter.setMatrixComeIn(mDetails.matrixId);
        adapter.setMatrixId(matrixId);
        adapter.setDeleteCommentListener((itemView, item, position) -> {
            delete(item);
        });
        adapter.setOnReportListener((content, comment) -> {
            report(comment, content);
        });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Denies deletion only when the user is not the item's matrix owner (matrixId differs from
     * mDetails.matrixId or is 0 or below) and also not the comment's author. E.g. item matrixId 5
     * and user matrixId 5 may delete any comment; with user matrixId 0 only own comments pass.
     */
    private void delete(Comment comment) {
        // A null user ends the method with no request.
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser != null) {
            if ((mDetails.matrixId != matrixId || matrixId <= 0) && tmUser.getMember_id() != comment.memberId) {
                ToastUtils.showToast(this, "没有删除该评论的权限");
                return;
            }
            Disposable disposable = Api.getInstance().service.deleteComment(comment.commentId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        // Any code other than 200 counts as failure; success reloads from page 1
                        // so the list and total match the server.
                        if (baseResult.code != 200) {
                            ToastUtils.showToast(this, "删除失败");
                            return;
                        }
                        ToastUtils.showToast(this, "删除成功");
                        mPage = 1;
                        loadData();
                    }, throwable -> {
                        throwable.printStackTrace();
                        ToastUtils.showToast(this, "删除失败");
                    });
            disposables.add(disposable);
        }
    }

    /**
     * Without a logged-in member, or with member id 0, no request is sent and the comment is still
     * removed locally as if the report succeeded.
     */
    private void report(Comment comment, String content) {
        TMUser tmUser = TMSharedPUtil.getTMUser(this);
        if (tmUser == null || tmUser.getMember_id() == 0) {
            reportSucceed(comment, content);
            return;
        }
        // Sends reporter, comment and author details with the "fcinformation" type and the chosen
        // reason; the result body is not checked, and errors are only printed, leaving the comment
        // in the list.
        Disposable disposable = Api.getInstance().service.report(tmUser.getMember_id(), tmUser.getMember_name(),
                comment.commentId, comment.content, comment.memberId, comment.nickname, "fcinformation", content)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> reportSucceed(comment,content),Throwable::printStackTrace);

        disposables.add(disposable);
    }

    private void reportSucceed(Comment comment, String content) {
        // The reason text picks the toast: that exact option gets the block message, any other
        // reason the report message.
        if ("不想看到此评论".equals(content)) {
            ToastUtils.showToast(this, "已屏蔽");
        } else {
            ToastUtils.showToast(this, "举报成功");
        }

        // 举报成功，将当前的评论进行处理
        adapter.removeComment(comment);
        mCurrentCommentCount--;
        mCurrentCommentCount = Math.max(0, mCurrentCommentCount);
        setCommentCount(mCurrentCommentCount);
    }

    @SuppressLint("SetTextI18n")
    private void loadData() {
        int memberId = ServerConfig.getUserId(this);
        Observable<CommentRes> ob;
        if (mType == 1) {
            ob = Api.getInstance().service.getCommentList(mDetails.informationId,
                    memberId, mPage, PAGE_SIZE, 1);
        } else {
            ob = Api.getInstance().service.getThemeCommentList(mDetails.informationId, memberId, mPage,
                    PAGE_SIZE, 1);
        }
        Disposable disposable = ob
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentRes -> {
                    // Page 1 replaces data instead of appending, so reloads after posting or
                    // deleting do not duplicate rows.
                    if (mPage == 1) {
                        data = new ArrayList<>();
                    }
                    data.addAll(commentRes.page.list);
                    // The append flag is false only for page 1; it is read before mPage is
                    // incremented.
                    adapter.setData(commentRes.page.list, mPage != 1);
                    mPage++;
                    // Stops paging once the adapter holds the server total. E.g. total 45: after
                    // pages 1, 2 and 3 the count is 20, 40 and 45, and the third load ends paging.
                    if (adapter.getItemCount() >= commentRes.page.total) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishLoadMore(300);
                    }
                    setCommentCount(commentRes.page.total);
                }, throwable -> {
                    // Marks the load as failed; mPage is left unchanged so the next load-more asks
                    // for the same page.
                    refreshLayout.finishLoadMore(false);
                    throwable.printStackTrace();
                });
        disposables.add(disposable);
    }

    /**
     * 发表评论
     */
    private void sendComment() {
        // Converted to a String first so the emptiness check and the request use the same text.
        CharSequence input = etInput.getText().toString();
        if (!TextUtils.isEmpty(input)) {
            TMUser user = CommonUtils.toLogin(this);
            if (user != null) {
                int userId = user.getMember_id();
                // The field is cleared before the request is sent, so the typed text is not
                // restored if sending fails.
                etInput.setText(null);
                Observable<AddCommentRes> ob;
                if (mType == 1) {
                    ob = Api.getInstance().service.sendComment(mDetails.informationId, userId, input.toString(),
                            null);
                } else {
                    ob = Api.getInstance().service.sendThemeComment(mDetails.informationId, userId,
                            input.toString(), null);
                }
                Disposable disposable = ob
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(addCommentRes -> {
                            // On a non-200 code the server's message is shown; success reloads
                            // from page 1 so the new comment appears with the new total.
                            if (addCommentRes.code != 200) {
                                ToastUtils.showToast(this, addCommentRes.message);
                            } else {
                                Toast.makeText(this, "评论成功", Toast.LENGTH_SHORT).show();
                                mPage = 1;
                                loadData();
                                Track.senComment(mDetails.informationId);
                            }
                        }, throwable -> {
                            Toast.makeText(this, "评论失败", Toast.LENGTH_SHORT).show();
                            throwable.printStackTrace();
                        });
                disposables.add(disposable);
            }
        }
    }

    /**
     * A null user from toLogin ends the method without a request.
     */
    private void handleCommentsLike(Comment comment) {
        TMUser tmUser = CommonUtils.toLogin(this);
        if (tmUser != null) {
            int userId = tmUser.getMember_id();
            int commentId = comment.commentId;
            Observable<BaseResult> ob;
            // likeId 0 means the user has not liked the comment, so it is added; any other value
            // removes the like.
            if (comment.likeId == 0) {
                if (mType == 1) {
                    ob = Api.getInstance().service.addLike(commentId, userId);
                } else {
                    ob = Api.getInstance().service.addThemeLike(commentId, userId);
                }
            } else {
                if (mType == 1) {
                    ob = Api.getInstance().service.deleteLike(commentId, tmUser.getMember_id());
                } else {
                    ob = Api.getInstance().service.deleteThemeLike(commentId, tmUser.getMember_id());
                }
            }
            Disposable disposable = ob
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(baseResult -> {
                        if (baseResult.code != 200) {
                            ToastUtils.showToast(this, baseResult.message);
                        } else {
                            // Toggles the local state by the same likeId rule; 1 serves as a
                            // non-zero marker, and notifyDataSetChanged redraws every row because
                            // no position is passed in.
                            if (comment.likeId > 0) {
                                comment.likeId = 0;
                                comment.likeCount--;
                                ToastUtils.showToast(this, "取消点赞成功");
                            } else {
                                comment.likeId = 1;
                                comment.likeCount++;
                                ToastUtils.showToast(this, "点赞成功");
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }, throwable -> {
                        throwable.printStackTrace();
                        Logger.e("点赞或取消操作失败");
                    });
            disposables.add(disposable);
        }
    }

    /**
     * 图集点赞
     */
    private void picsLike() {
        // cbLike is already toggled when onClick runs, so each failure path restores the checked
        // state it had before the click.
        if (mDetails != null) {
            TMUser user = CommonUtils.toLogin(this);
            if (user == null) {
                // Not logged in leaves the like state unchanged and unchecks the box.
                cbLike.setChecked(false);
                return;
            }
            int informationId = mDetails.informationId;
            Disposable disposable;
            if (mDetails.likeId != 0) {
                Observable<BaseResult> ob;
                if (mType == 1) {
                    ob = Api.getInstance().service.deleteInformationLike(informationId, user.getMember_id());
                } else {
                    ob = Api.getInstance().service.deleteThemeInformationLike(informationId, user.getMember_id());
                }
                disposable = ob
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            if (baseResult.code != 200) {
                                ToastUtils.showToast(this, baseResult.message);
                                cbLike.setChecked(true);
                                return;
                            }
                            ToastUtils.showToast(this, "取消点赞成功");
                            mDetails.likeId = 0;
                            mDetails.thumbsUpNum--;
                            // Shown count is thumbsUpNum plus defaultThumbsupNum, e.g. 3 real
                            // likes and a default of 10 show 13.
                            cbLike.setText(String.valueOf(mDetails.thumbsUpNum + mDetails.defaultThumbsupNum));
                            Track.disLike(informationId);
                        }, throwable -> {
                            throwable.printStackTrace();
                            cbLike.setChecked(true);
                        });
            } else {
                Observable<BaseResult> ob;
                if (mType == 1) {
                    ob = Api.getInstance().service.addInformationLike(informationId, user.getMember_id());
                } else {
                    ob = Api.getInstance().service.addThemeInformationLike(informationId, user.getMember_id());
                }
                disposable = ob
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseResult -> {
                            if (baseResult.code != 200) {
                                ToastUtils.showToast(this, baseResult.message);
                                cbLike.setChecked(false);
                            } else {
                                ToastUtils.showToast(this, "点赞成功");
                                mDetails.likeId = 1;
                                mDetails.thumbsUpNum++;
                                cbLike.setText(String.valueOf(mDetails.thumbsUpNum + mDetails.defaultThumbsupNum));
                                Track.like(informationId);
                            }
                        }, throwable -> {
                            throwable.printStackTrace();
                            cbLike.setChecked(false);
                        });
            }
            disposables.add(disposable);

        }
    }

    @SuppressLint("SetTextI18n")
    private void initViews(InformationDetails details) {

        TextView tv_src = findViewById(R.id.tv_src);
        ImageView imv_head = findViewById(R.id.imv_head);
        TextView title = findViewById(R.id.title);
        config = AppConfiger.getInstance().getConfig(this);
        if (details.matrixId < 1) {
            // 这是内容而来的
            if (config != null) {
                tv_src.setText(config.appSiteName);
                GlideApp.with(this)
                        .load(config.siteLogo)
                        .transform(new CropCircleTransformation())
                        .into(imv_head);
            }
            title.setVisibility(View.VISIBLE);
        } else {
            tv_src.setText(details.matrixName);
            GlideApp.with(this)
                    .load(details.matrixLogo)
                    .transform(new CropCircleTransformation())
                    .into(imv_head);
            title.setVisibility(View.GONE);
            // adapter does not exist yet here, which is why loadMatrixId checks it for null.
            loadMatrixId();
        }

        ImageView back = findViewById(R.id.back);
        TextView comm_title = findViewById(R.id.comm_title);
        TextView tv_location = findViewById(R.id.tv_location);
        TextView scan_num = findViewById(R.id.scan_num);
        TextView tv_time = findViewById(R.id.tv_time);
         cbLike = findViewById(R.id.like_num);
        LinearLayout linear_scan = findViewById(R.id.linear_scan);
        linearEdtorMsg = findViewById(R.id.linear_edtor_msg);
        editor = findViewById(R.id.editor);
        reporter = findViewById(R.id.reporter);
        className = findViewById(R.id.class_name);
        this.countNum = findViewById(R.id.num);
        etInput = findViewById(R.id.et_input);
        refreshLayout = findViewById(R.id.refreshLayout);
        recyclerView = findViewById(R.id.recycler_view);
        imvEoji = findViewById(R.id.emoji);
        emojiContent = findViewById(R.id.fl_emoji);

        linear_content = findViewById(R.id.linear_content);

        CommonUtils.setImageColor(back);
        CommonUtils.setTitleColor(comm_title);

        back.setOnClickListener(v -> finish());
        findViewById(R.id.send).setOnClickListener(this);
        imvEoji.setOnClickListener(this);
        cbLike.setOnClickListener(this);


        // The avatar only opens the matrix page for items with a positive matrixId; the target
        // class is looked up by name at runtime, and any failure shows a toast instead of
        // crashing.
        imv_head.setOnClickListener(v-> {
            if (details.matrixId <= 0) {
                return;
            }
            try {
                Class<?> videoClass = Class.forName("com.ixnevex.matrixnum.utils.StartClassUtils");
                Method method = videoClass.getMethod("startPersonMatrix", Context.class, int.class);
                method.invoke(method, this, details.matrixId);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, "跳转失败");
            }
        });
        title.setText(details.informationTitle);
        scan_num.setText(String.valueOf(details.scanNum + details.defaultScanNum));
        tv_time.setText(details.getTime());
        // mDetails is the same object as details, read in onCreate.
        cbLike.setText(String.valueOf(mDetails.thumbsUpNum + mDetails.defaultThumbsupNum));
        cbLike.setChecked(details.likeId != 0);
        // Each labelled field is shown only when its value is non-empty; see setText for the
        // config switches.
        setText(editor, "编辑：" + details.editor, details.editor);
        setText(reporter, "记者：" + details.reporter, details.reporter);
        setText(className, "分类：" + details.className, details.className);
        setText(tv_location, details.location, details.location);
        setCommentCount(details.commentCount);
        // With no config the scan row and like box keep their layout defaults.
        if (config != null) {
            if (config.isEnableScanNum) {
                linear_scan.setVisibility(View.VISIBLE);
            } else {
                linear_scan.setVisibility(View.GONE);
            }
            if (config.isEnableLikeNum){
                cbLike.setVisibility(View.VISIBLE);
            }else {
                cbLike.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates both the header text and mCurrentCommentCount so later decrements start from the
     * shown total.
     */
    private void setCommentCount(int count) {
        countNum.setText("全部评论(" + count + ")");
        mCurrentCommentCount = count;
    }

    /**
     * The view is hidden when data is empty, or when config exists and any of editorSwitch,
     * reporterSwitch or classSwitch is false. It then collapses linearEdtorMsg once editor,
     * reporter and className are all gone, so those three views and the container must already be
     * bound.
     */
    private void setText(TextView tv, String text, String data) {
        if (!TextUtils.isEmpty(data)) {
            tv.setText(text);
        } else {
            tv.setVisibility(View.GONE);
        }

        if (config != null && !config.editorSwitch) {
            tv.setVisibility(View.GONE);
        }

        if (config != null && !config.reporterSwitch) {
            tv.setVisibility(View.GONE);
        }

        if (config != null && !config.classSwitch) {
            tv.setVisibility(View.GONE);
        }

        if (editor.getVisibility() == View.GONE && reporter.getVisibility() == View.GONE && className.getVisibility() == View.GONE) {
            linearEdtorMsg.setVisibility(View.GONE);
        }
    }


    /**
     * Asks the server for the user id's matrix; the result updates the field and, if the adapter
     * exists, redraws all rows. Errors are only printed and matrixId keeps its old value.
     */
    private void loadMatrixId() {
        Disposable disposable = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {
                    matrixId = matrixResp.dataResp.matrix_id;
                    if (adapter != null) {
                        adapter.setMatrixId(matrixId);
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> throwable.printStackTrace());
        disposables.add(disposable);
    }

    /**
     * Public entry for reloading from the first page, replacing data and resetting the paging
     * state.
     */
    public void refreshData() {
        mPage = 1;
        loadData();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldFinish(v, ev)) {
                mKb.closeSoftKeyboard();
                mKb.hideKb();
            }
            return super.dispatchTouchEvent(ev);
        }
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }
    /**
     * 判断触点是否在输入区域之外；在区域之外时返回true，需要隐藏键盘
     */
    public boolean isShouldFinish(View v, MotionEvent event) {
        boolean isFinish;
        int[] leftTop = { 0, 0 };
        //获取输入框当前的location位置
        linear_content.getLocationInWindow(leftTop);
        int left = leftTop[0];
        int top = leftTop[1];
        int bottom = top + linear_content.getHeight();
        int right = left + linear_content.getWidth();
        if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
            // 点在输入区域范围内，不进行隐藏
            isFinish = false;
        } else {
            // 点在输入区域范围外，进行隐藏
            isFinish = true;
        }
        return isFinish;
    }
}
