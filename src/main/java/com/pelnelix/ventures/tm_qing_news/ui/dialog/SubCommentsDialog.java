/*
 * Shows the replies under one comment in a full-screen DialogFragment anchored to the bottom, with
 * paged loading, a reply box with an emoticon panel, and like, delete and report actions.
 * newInstance packs the ids into arguments. onViewCreated wires the views, then onActivityCreated
 * reads the arguments, builds the list and loads page 1, and later pages come from the refresh
 * layout's load-more callback. mType chooses the information endpoints (1) or the theme endpoints
 * (any other value) for listing, replying and liking. Each request subscribes on the io scheduler,
 * delivers on the main thread and is added to disposables, which onDetach clears after it
 * unregisters the login listener.
 */
package com.pelnelix.ventures.tm_qing_news.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;
import com.pelnelix.ventures.tm_qing_news.R;
import com.pelnelix.ventures.tm_qing_news.adapter.CommentsAdapter;
import com.pelnelix.ventures.tm_qing_news.common.CommonUtils;
import com.pelnelix.ventures.tm_qing_news.common.Disposables;
import com.pelnelix.ventures.tm_qing_news.common.Logger;
import com.pelnelix.ventures.tm_qing_news.common.ToastUtils;
import com.pelnelix.ventures.tm_qing_news.config.ServerConfig;
import com.pelnelix.ventures.tm_qing_news.network.Api;
import com.pelnelix.ventures.tm_qing_news.pojo.AddCommentRes;
import com.pelnelix.ventures.tm_qing_news.pojo.BaseResult;
import com.pelnelix.ventures.tm_qing_news.pojo.Comment;
import com.pelnelix.ventures.tm_qing_news.pojo.CommentRes;
import com.pelnelix.ventures.tm_qing_news.ui.TMPhotosCommentsActivity;
import com.pelnelix.ventures.tools.TMLoginManager;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

/**
 * 评论弹窗对话框
 */
public class SubCommentsDialog extends DialogFragment {
    private CommentsAdapter adapter;
    /**
     * Holds the Disposable of every request started here; onDetach clears it.
     */
    private Disposables disposables = new Disposables();

    private static final String COMMENT_ID = "comment_id";
    private static final String INFORMATION_ID = "informationId";
    private int commentId;
    private int informationId;//资讯id或者专题id
    /**
     * The viewer's own matrix id. It comes from the arguments and is replaced by loadMatrixId
     * after a login, and delete() compares it with infoMatrixId.
     */
    private int matrixId;

    private static final String INFO_MATRIX_ID = "info_matrix_id";
    private int infoMatrixId;//资讯发布者的矩阵id，等于matrixId 时可以删除评论

    private static final String INFORMATION_TYPE = "INFORMATIONID_TYPE";
    /**
     * 1 selects the information API calls; any other value selects the theme API calls.
     */
    private int mType;
    private static final String COMMENT_LIKEID = "likeId";
    /**
     * Like state of the parent comment: any value above 0 counts as liked and shows the red icon.
     * After a successful toggle in handleLike it is 0 or 1.
     */
    private int likeId;

    private static final String MATRIX_ID = "matrix_id";
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;

    private TMPhotosCommentsActivity commentsActivity;
    private EditText etInput;
    private static final int PAGE_SIZE = 10;
    /**
     * Next page to request, starting at 1. A successful load increments it, and delete and
     * sendComment reset it to 1 so the list reloads from the start.
     */
    private int mPage = 1;
    private ImageView like;

    private ImageView imvEoji;
    private LinearLayout emojiContent;
    private Kb mKb;
    private XEmoticon xEmoticon;

    /**
     * After a login, reloads the viewer's matrix id so that delete permissions and the adapter use
     * the new account. Logout changes nothing.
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

    /**
     * Called only when the header like button toggles successfully, with the new likeId and like
     * count.
     */
    public CommentLikeListener commentLikeListener;

    public void setCommentLikeListener(CommentLikeListener commentLikeListener) {
        this.commentLikeListener = commentLikeListener;
    }

    public interface CommentLikeListener {
        void onLike(int likeId, int likeCount);
    }

    /**
     * The six values are read back only in onActivityCreated, so the matching fields stay 0 until
     * that callback runs.
     */
    public static SubCommentsDialog newInstance(int commentId, int informationId, int type, int likeId, int matrixId, int infoMatrixId) {
        SubCommentsDialog dialog = new SubCommentsDialog();
        Bundle arguments = new Bundle();
        arguments.putInt(COMMENT_ID, commentId);
        arguments.putInt(INFORMATION_ID, informationId);
        arguments.putInt(INFORMATION_TYPE, type);
        arguments.putInt(COMMENT_LIKEID, likeId);
        arguments.putInt(MATRIX_ID, matrixId);
        arguments.putInt(INFO_MATRIX_ID, infoMatrixId);
        dialog.setArguments(arguments);
        return dialog;
    }

    @Override
    public void onStart() {
        // Removes the title divider if there is one, then makes the window transparent, anchors it
        // to the bottom and makes it fill the screen. Any exception is printed and the window
        // keeps its defaults.
        super.onStart();
        try {
            // 去除标题分割线
            int dividerID = getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = getDialog().findViewById(dividerID);

            if (divider != null) {
                divider.setBackgroundColor(Color.TRANSPARENT);
            }

            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                window.setAttributes(layoutParams);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tm_qing_news_dialog_sub_comments, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        etInput = view.findViewById(R.id.et_input);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        recyclerView = view.findViewById(R.id.recycler_view);
        imvEoji = view.findViewById(R.id.emoji);
        emojiContent = view.findViewById(R.id.fl_emoji);
        like = view.findViewById(R.id.like);

        // The emoji button cycles through the panel states in setEmoji.
        imvEoji.setOnClickListener(v -> setEmoji());

        // Close asks the host activity to reload its data and then dismisses this dialog.
        view.findViewById(R.id.close).setOnClickListener(v -> {
            if (commentsActivity != null) {
                commentsActivity.refreshData();
            }
            dismiss();
        });
        // Send posts the text in etInput as a reply to commentId through sendComment.
        view.findViewById(R.id.send).setOnClickListener(v -> sendComment());
        // The host must be a TMPhotosCommentsActivity; any other host type throws
        // ClassCastException here.
        commentsActivity = (TMPhotosCommentsActivity) getActivity();
        // Registered here and unregistered in onDetach.
        TMLoginManager.registerLoginChangeListener(onLoginListener);

        // The header like button builds a Comment holding only the parent id and the current
        // likeId. handleLike uses likeId to choose between adding and removing the like, and
        // because isItemClick is false the result is copied back to this dialog.
        like.setOnClickListener(v -> {
            Comment comment = new Comment();
            comment.commentId = commentId;
            comment.likeId = likeId;
            handleLike(comment, false);
        });

        // Runs after the views are found, because the keyboard attaches to emojiContent and writes
        // into etInput.
        initEmoji();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments != null) {
            commentId = arguments.getInt(COMMENT_ID);
            informationId = arguments.getInt(INFORMATION_ID);
            mType = arguments.getInt(INFORMATION_TYPE);
            likeId = arguments.getInt(COMMENT_LIKEID);
            matrixId = arguments.getInt(MATRIX_ID);
            infoMatrixId = arguments.getInt(INFO_MATRIX_ID);
            // The like icon is set only when arguments exist; without them the layout's default
            // image stays.
            setLikeUI(likeId);
        }
        // Must run after the arguments are read, because the adapter receives infoMatrixId and
        // matrixId at this point.
        initRefreshAndRecycler(getContext());
        // First load: mPage is 1, so the list is replaced rather than appended.
        loadData();
    }

    private void setLikeUI(int likeId) {
        if (likeId > 0) {
            like.setImageResource(R.mipmap.tm_qing_news_comment_like_red);
        } else {
            like.setImageResource(R.mipmap.tm_qing_news_comment_like);
        }
    }

    /**
     * Builds one emoticon resolver that knows both sets and two pages of seven columns, one per
     * set. A tapped emoticon is inserted into etInput, and the delete operation removes one entry
     * from it.
     */
    private void initEmoji() {
        xEmoticon = new XEmoticon.Builder()
                .addResolverFactory(XlhResolverFactory.create())
                .addResolverFactory(DefResolverFactory.create()).build();

        ArrayList<Emoticon> emoticons = DefEmoticonUtils.getEmoticonList();

        ArrayList<Emoticon> xlhEmoticons = XlhEmoticonUtils.getEmoticonList();

        PageSet pageSet = new PageSet.Builder().setColumn(7).setEmoticons(emoticons).setIcon(R.mipmap.d_weixiao).build();

        PageSet xlhPageSet = new PageSet.Builder().setColumn(7).setEmoticons(xlhEmoticons).setIcon(R.mipmap.lxh_xiaohaha).build();

        mKb = new Kb.Builder(this)
                .addPageSet(pageSet)
                .addPageSet(xlhPageSet)
                .setOnEmoticonClickListener(new OnEmoticonClickListener() {
                    @Override
                    public void onEmoticonClick(Emoticon item, int position, int page) {
                        xEmoticon.insert2View(etInput, item);
                    }

                    @Override
                    public void onOperation(String operationName) {
                        // Only this operation name is handled; any other name is ignored.
                        if ("DELETE_OPERATION".equals(operationName)) {
                            XEmoticon.deleteEvent(etInput);
                        }
                    }
                }).with(emojiContent).build();
    }

    /**
     * Cycles the bottom area: with nothing open, it shows the emoticon panel and the icon switches
     * to the keyboard image. With the panel open, it opens the soft keyboard and the icon switches
     * back to the emoticon image. With the soft keyboard open, it hides the input method, closes
     * the keyboard and shows the keyboard image. Any other state does nothing.
     */
    private void setEmoji() {
        int state = mKb.getKbState();
        if (state == Kb.STATE_NONE) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            mKb.showKb();
        } else if (state == Kb.STATE_EMOTICON) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_biaoqing);
            mKb.openSoftKeyboard(etInput);
        } else if (state == Kb.STATE_SOFT) {
            imvEoji.setImageResource(R.mipmap.tm_qing_news_input);
            // The input method is hidden directly as well as through closeSoftKeyboard.
            InputMethodManager mInputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
            mKb.closeSoftKeyboard();
        }
    }

    private void initRefreshAndRecycler(Context context) {
        refreshLayout.setRefreshFooter(new ClassicsFooter(context));
        refreshLayout.setFooterHeight(80);
        refreshLayout.setEnableAutoLoadMore(true);
        refreshLayout.setEnableScrollContentWhenLoaded(true);
        refreshLayout.setDisableContentWhenRefresh(false);
        refreshLayout.setDisableContentWhenLoading(false);
        // Pull-to-refresh is off; only load-more at the bottom is used, and it starts
        // automatically near the end.
        refreshLayout.setEnableRefresh(false);
        // Load-more calls loadData with the current mPage, which the previous successful load
        // already advanced.
        refreshLayout.setOnLoadMoreListener(refreshLayout -> loadData());

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CommentsAdapter(2);
        adapter.setLikeClickListener((itemView, item, position) -> handleLike(item, true));
        adapter.setMatrixComeIn(infoMatrixId);
        adapter.setMatrixId(matrixId);
        adapter.setDeleteCommentListener((itemView, item, position) -> delete(item));
        adapter.setOnReportListener((reportContent, item) -> report(item, reportContent));
        recyclerView.setAdapter(adapter);
    }

    private void delete(Comment item) {
        // toLogin returns null when no user is available, and nothing else happens.
        TMUser tmUsr = CommonUtils.toLogin(getContext());
        if (null == tmUsr) {
            return;
        }
        // Deleting is allowed when the viewer's matrix is the publisher's or when the viewer wrote
        // the comment. For example, infoMatrixId 5 with matrixId 5 allows any comment, while
        // matrixId 3 allows only comments whose memberId equals the viewer's member id.
        if (infoMatrixId != matrixId && tmUsr.getMember_id() != item.memberId) {
            ToastUtils.showToast(getContext(), "没有删除该评论的权限");
            return;
        }
        Disposable d = Api.getInstance().service.deleteComment(item.commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // Any code other than 200 counts as failure and the list stays as it is.
                    if (baseResult.code != 200) {
                        ToastUtils.showToast(getContext(), "删除失败");
                        return;
                    }
                    ToastUtils.showToast(getContext(), "删除成功");
                    // After a delete the list reloads from page 1, replacing the rows.
                    mPage = 1;
                    loadData();
                }, throwable -> {
                    throwable.printStackTrace();
                    ToastUtils.showToast(getContext(), "删除失败");
                });
        disposables.add(d);
    }

    private void report(Comment item, String reportContent) {
        TMUser tmUsr = TMSharedPUtil.getTMUser(getContext());
        // With no user, or a member id of 0, the comment is only removed from the list with a
        // toast and no request is sent.
        if (tmUsr == null || tmUsr.getMember_id() == 0) {
            if ("不想看到此评论".equals(reportContent)) {
                ToastUtils.showToast(getContext(), "已屏蔽");
            } else {
                ToastUtils.showToast(getContext(), "举报成功");
            }
            adapter.removeComment(item);
            return;
        }
        // Sends the reporter's id and name, the comment's id, text and author, the fixed source
        // tag "fcinformation" and the chosen reason.
        Disposable d = Api.getInstance().service.report(tmUsr.getMember_id(), tmUsr.getMember_name(), item.commentId, item.content, item.memberId, item.nickname, "fcinformation", reportContent)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // Any response, whatever its code, shows the toast and removes the comment; an
                    // error is only printed.
                    if ("不想看到此评论".equals(reportContent)) {
                        ToastUtils.showToast(getContext(), "已屏蔽");
                    } else {
                        ToastUtils.showToast(getContext(), "举报成功");
                    }
                    adapter.removeComment(item);
                }, Throwable::printStackTrace);
        disposables.add(d);
    }

    private void loadData() {
        // The member id comes from ServerConfig, not from a login check, so loading also works for
        // a viewer who is not logged in.
        int memberId = ServerConfig.getUserId(getContext());
        Observable<CommentRes> ob;
        // The request asks for page mPage with PAGE_SIZE 10 rows.
        if (mType == 1) {
            ob = Api.getInstance().service.getSubCommentList(commentId, memberId, mPage, PAGE_SIZE, 1);
        } else {
            ob = Api.getInstance().service.getThemeSubCommentList(commentId, memberId, mPage, PAGE_SIZE, 1);
        }

        Disposable d = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentRes -> {
                    // Page 1 replaces the adapter's data; later pages are appended.
                    adapter.setData(commentRes.page.list, mPage != 1);
                    mPage++;
                    // mPage now points past the page that just loaded. With totalPage 3, page 1
                    // leaves mPage at 2, so more pages remain; page 3 leaves mPage at 4, which is
                    // above 3, so load-more stops. With totalPage 0, the first load already stops
                    // it.
                    if (mPage > commentRes.page.totalPage) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        // Clears any earlier no-more-data flag, because a reload from page 1 can
                        // follow a list that had ended.
                        refreshLayout.setNoMoreData(false);
                        refreshLayout.finishLoadMore(300);
                    }
                }, throwable -> {
                    // On failure mPage is unchanged, so the next load-more requests the same page
                    // again.
                    refreshLayout.finishLoadMore(false);
                    throwable.printStackTrace();
                });
        disposables.add(d);
    }

    /**
     * 发送评论
     */
    private void sendComment() {
        // Login is required; toLogin returns null when there is no user, and the send is dropped.
        TMUser user = CommonUtils.toLogin(getContext());
        if (user == null) {
            return;
        }
        int memberId = user.getMember_id();
        String content = etInput.getText().toString();
        // Empty text is ignored and the input is left as it is.
        if (TextUtils.isEmpty(content)) {
            return;
        }
        // 置空已输入内容
        etInput.setText(null);
        Observable<AddCommentRes> ob;
        if (mType == 1) {
            // The reply is attached to informationId, with commentId as the parent comment.
            ob = Api.getInstance().service.sendComment(informationId, memberId, content, commentId);
        } else {
            ob = Api.getInstance().service.sendThemeComment(informationId, memberId, content, commentId);
        }

        // 发送评论
        Disposable d = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(addCommentRes -> {
                    // A code other than 200 shows the server's own message, and the list is not
                    // reloaded.
                    if (addCommentRes.code != 200) {
                        ToastUtils.showToast(getContext(), addCommentRes.message);
                    } else {
                        Toast.makeText(getContext(), "评论成功", Toast.LENGTH_SHORT).show();
                        // On success the list reloads from page 1, so the new reply appears in
                        // server order.
                        mPage = 1;
                        loadData();
                    }
                }, throwable -> {
                    Toast.makeText(getContext(), "评论失败", Toast.LENGTH_SHORT).show();
                    throwable.printStackTrace();
                });
        disposables.add(d);
    }

    /**
     * 点赞以及取消点赞的处理
     *
     * @param item       点赞的评论
     * @param isItemClick 是否为二级列表点击处理
     */
    private void handleLike(Comment item, boolean isItemClick) {
        TMUser tmUsr = CommonUtils.toLogin(getContext());
        //判断是否登录
        if (tmUsr == null) {
            return;
        }

        int memberId = tmUsr.getMember_id();
        int commentId = item.commentId;
        Observable<BaseResult> ob;
        // A likeId of 0 means not liked, so a like is added; any other value removes it.
        if (item.likeId == 0) {
            // 未点赞，则点赞
            if (mType == 1) {
                ob = Api.getInstance().service.addLike(commentId, memberId);
            } else {
                ob = Api.getInstance().service.addThemeLike(commentId, memberId);
            }
        } else {
            // 取消点赞
            if (mType == 1) {
                ob = Api.getInstance().service.deleteLike(commentId, memberId);
            } else {
                ob = Api.getInstance().service.deleteThemeLike(commentId, memberId);
            }
        }
        Disposable d = ob.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseResult -> {
                    // When the code is not 200, the like state and count are left unchanged.
                    if (baseResult.code != 200) {
                        Logger.e("点赞或取消操作失败");
                        return;
                    }
                    // Flips the state locally instead of reloading. For example, likeId 7 with
                    // count 3 becomes likeId 0 with count 2, and likeId 0 with count 2 becomes
                    // likeId 1 with count 3.
                    if (item.likeId > 0) {
                        item.likeId = 0;
                        item.likeCount--;
                    } else {
                        item.likeId = 1;
                        item.likeCount++;
                    }

                    // Only the header like button (isItemClick false) copies the result into this
                    // dialog's likeId, its icon and commentLikeListener; list rows are redrawn
                    // through the adapter.
                    if (isItemClick) {
                        adapter.notifyDataSetChanged();
                    }
                    if (!isItemClick) {
                        likeId = item.likeId;
                        setLikeUI(likeId);
                        if (commentLikeListener != null) {
                            commentLikeListener.onLike(item.likeId, item.likeCount);
                        }
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    Logger.e("点赞或取消操作失败");
                });
        disposables.add(d);
    }

    @Override
    public void onDetach() {
        // Unregisters the login listener and clears the pending requests when the fragment leaves
        // its activity.
        TMLoginManager.unregisterLoginChangeListener(onLoginListener);
        disposables.clear();
        super.onDetach();
    }

    /**
     * Fetches the matrix id for the current user id and stores it. If the adapter already exists,
     * it receives the new id and redraws all rows.
     */
    private void loadMatrixId() {
        Disposable d = Api.getInstance().service.getMatrixId(ServerConfig.getUserId(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(matrixResp -> {
                    matrixId = matrixResp.dataResp.matrix_id;
                    if (adapter != null) {
                        adapter.setMatrixId(matrixId);
                        adapter.notifyDataSetChanged();
                    }
                }, throwable -> throwable.printStackTrace());
        disposables.add(d);
    }
}
