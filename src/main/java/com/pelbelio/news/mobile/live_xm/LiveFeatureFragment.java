/*
 * Shows the lives related to one live as a vertical list. onViewCreated reads the live id from the
 * arguments and attaches an empty adapter to the RecyclerView. loadLazyData then fetches that
 * live's feature list and hands it to the adapter. The result handler writes into mAdapter, so it
 * relies on onViewCreated having run first. Subscriptions are collected in disposables, which
 * onDestroyView clears.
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

import com.pelbelio.news.mobile.live_xm.adapter.LiveFeatureAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The "现场" tab of a live ("feature" in its tab config): the lives shown beside the one of the
 * "live_id" argument; a tap opens that live.
 */
public class LiveFeatureFragment extends LazyFragment {
    private int mLiveId;
    private LiveFeatureAdapter mAdapter;
    private final Disposables disposables = new Disposables();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout's root is itself the RecyclerView, since onViewCreated casts the whole view
        // to it.
        return inflater.inflate(R.layout.live_fragment_pic_live, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Without arguments mLiveId stays 0, and the list for id 0 is what gets requested.
        if (getArguments() != null) {
            mLiveId = getArguments().getInt("live_id");
        }
        RecyclerView recyclerView = (RecyclerView) view;
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        mAdapter = new LiveFeatureAdapter();
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void loadLazyData() {
        // The request runs on the io scheduler and the result is applied on the main thread, where
        // views may be touched. A failure is only printed, so the list keeps whatever it showed
        // before. The subscription goes into disposables so that onDestroyView can clear it.
        disposables.add(Api.getInstance().service.getLiveFeatureList(mLiveId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    mAdapter.setData(result.data);
                    mAdapter.notifyDataSetChanged();
                }, Throwable::printStackTrace));
    }

    @Override
    public void onDestroyView() {
        disposables.clear();
        super.onDestroyView();
    }
}
