/*
 * Shows a live session's comments in a pull-to-refresh list. Loading waits until loadLazyData
 * runs, which builds the adapter, registers the listeners and starts the first refresh.
 * Pull-to-refresh and showing the fragment again both reset mPage to 1 and replace the list, while
 * load-more appends to it. Requests run on the io scheduler and their results are applied on the
 * main thread. Each response also reports the comment total to the host activity when that
 * activity is a LivePlayCallback.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.adapter.LiveCommentAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;
import com.pelbelio.news.mobile.live_xm.pojo.LiveCommentRes;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.bean.utils.TMSharedPUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CommentFragment extends LazyFragment {
    private Disposables disposables = new Disposables();

    private SmartRefreshLayout mRefreshLayout;
    private RecyclerView mRecyclerView;

    private List<LiveCommentRes.Comment> mListData;
    private LiveCommentAdapter mAdapter;

    private int mLiveId;

    /**
     * Next page to request. It is reset to 1 before every replacing load and advanced after a
     * response whose total is positive.
     */
    private int mPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_fragment_comment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The inflated root is cast to the refresh layout, so the layout file must have a
        // SmartRefreshLayout as its root or this cast throws.
        mRefreshLayout = (SmartRefreshLayout) view;
        mRecyclerView = view.findViewById(R.id.cd_recycle_view);
        mRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        mRefreshLayout.setRefreshFooter(new ClassicsFooter(getContext()));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            mPage = 1;
            getList(false);
        }
    }

    @Override
    protected void loadLazyData() {
        // Without a "liveId" argument, mLiveId stays 0 and is sent to the server as it is.
        if (getArguments() != null) {
            mLiveId = getArguments().getInt("liveId");
        }
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mListData = new ArrayList<>();
        mAdapter = new LiveCommentAdapter(mListData);
        mRecyclerView.setAdapter(mAdapter);
        mRefreshLayout.setOnLoadMoreListener(refreshLayout -> getList(true));
        mRefreshLayout.setOnRefreshListener(refreshlayout -> {
            mPage = 1;
            getList(false);
        });
        // The refresh listener registered above performs the first page-1 load, so both listeners
        // must be set before this call.
        mRefreshLayout.autoRefresh();
    }

    private void getList (boolean loadMore) {
        TMUser tmUser = TMSharedPUtil.getTMUser(getContext());
        // memberId stays null when there is no stored user or the member id is 0, so the request
        // is sent without a member.
        Integer memberId = null;
        if (tmUser != null && tmUser.getMember_id() != 0) {
            memberId = tmUser.getMember_id();
        }
        Disposable d = Api.getInstance().service.getCommentList(mLiveId, mPage, 999, memberId, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(commentRep -> {
                    // A refresh replaces the list and a load-more appends to it; each path closes
                    // only its own indicator.
                    if (!loadMore) {
                        mListData.clear();
                        mRefreshLayout.finishRefresh();
                    } else {
                        mRefreshLayout.finishLoadMore();
                    }
                    // For example, when page 1 returns a total of 12, mPage becomes 2 and the next
                    // load-more asks for page 2. A total of 0 keeps the page where it is.
                    if (commentRep.total > 0) mPage++;
                    mListData.addAll(commentRep.commentList);
                    mAdapter.notifyDataSetChanged();
                    // The host receives the server's total, not the number of items now in the
                    // list.
                    if (getActivity() instanceof LivePlayCallback) {
                        ((LivePlayCallback) getActivity()).showCommentNum(commentRep.total);
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    // Passing false marks the refresh or load as failed; the list keeps whatever
                    // it held before.
                    if (!loadMore) {
                        mRefreshLayout.finishRefresh(false);
                    } else {
                        mRefreshLayout.finishLoadMore(false);
                    }
                });
        disposables.add(d);
    }

    @Override
    public void onDetach() {
        // Disposing pending requests here stops their callbacks from touching the views after the
        // fragment leaves its activity.
        disposables.clear();
        super.onDetach();
    }

    /**
     * 重新从第一页加载数据
     */
    public void refresh() {
        // This goes through the refresh listener, which sets mPage back to 1 before loading.
        mRefreshLayout.autoRefresh();
    }
}
