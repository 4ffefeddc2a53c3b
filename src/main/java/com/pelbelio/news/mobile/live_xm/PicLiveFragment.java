/*
 * Shows the image-text posts of one live broadcast, whose id comes from the "liveId" argument, and
 * polls for updates every 30 seconds. The lazy first load fetches the list once, and only a
 * non-empty result starts polling through refreshLiveImageTextList, which reschedules itself after
 * each response or error. onPause removes the pending poll, onResume reposts it after 400 ms once
 * polling has started, and onDetach removes it and clears queryTask. Every request asks for page
 * mPage, which stays 1, with size 999, so each result replaces the whole list.
 */
package com.pelbelio.news.mobile.live_xm;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelbelio.news.mobile.live_xm.adapter.PicLiveAdapter;
import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.network.Disposables;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class PicLiveFragment extends LazyFragment {

    /**
     * Large enough that one request is meant to bring back the whole list.
     */
    private static final int PAGE_SIZE = 999;
    private static final long DELAY_MILLIS = 30 * 1000;

    private RecyclerView recyclerView;
    private int mLiveId;
    private Disposables disposables = new Disposables();
    private Handler handler;
    /**
     * Null until the first non-empty load and again after onDetach; onResume reposts only when it
     * is set.
     */
    private Runnable queryTask;
    private PicLiveAdapter picLiveAdapter;
    private int mPage = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.live_fragment_pic_live, container, false);
    }

    public PicLiveFragment() {
        this.handler = new Handler();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mLiveId = getArguments().getInt("liveId");
        }
        // The inflated layout root is itself the RecyclerView.
        recyclerView = (RecyclerView) view;
        picLiveAdapter = new PicLiveAdapter();
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(picLiveAdapter);
    }

    /**
     * If this first fetch is empty or fails, no poll is scheduled.
     */
    private void getFirstLiveImageTextList() {
        Disposable d = Api.getInstance()
            .service
            .getLiveImageTextList(mLiveId, PAGE_SIZE, mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(picLivePageTResult -> {
                if (picLivePageTResult.data != null && picLivePageTResult.data.list != null && !picLivePageTResult.data.list.isEmpty()) {
                    picLiveAdapter.setData(picLivePageTResult.data.list);
                    picLiveAdapter.notifyDataSetChanged();
                    handler.removeCallbacks(null);
                    // queryTask is assigned before it is posted, because the later reschedules
                    // post this same field.
                    queryTask = PicLiveFragment.this::refreshLiveImageTextList;
                    handler.postDelayed(queryTask, DELAY_MILLIS);
                }
            }, Throwable::printStackTrace);
        disposables.add(d);
    }

    private void refreshLiveImageTextList() {
        // Each poll adds one subscription, so the tracked set is cleared once it reaches 30,
        // keeping it bounded.
        if (disposables.size() >= 30) {
            disposables.clear();
        }
        Disposable d = Api.getInstance()
            .service
            .getLiveImageTextList(mLiveId, PAGE_SIZE, mPage)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(picLivePageTResult -> {
                // Rescheduled before the data check, so polling continues on empty results; the
                // error path reschedules too. A poll that onResume posted meanwhile is replaced.
                handler.removeCallbacks(queryTask);
                handler.postDelayed(queryTask, DELAY_MILLIS);
                // An empty response still keeps polling, but it leaves the current list on screen.
                if (queryTask != null && picLivePageTResult.data != null && picLivePageTResult.data.list != null && !picLivePageTResult.data.list.isEmpty()) {
                    picLiveAdapter.setData(picLivePageTResult.data.list);
                    picLiveAdapter.notifyDataSetChanged();
                }
            }, throwable -> {
                // Errors reschedule the next poll after the same 30 s delay and are not logged.
                handler.removeCallbacks(queryTask);
                handler.postDelayed(queryTask, DELAY_MILLIS);
            });
        disposables.add(d);
    }

    @Override
    public void onDetach() {
        handler.removeCallbacks(queryTask);
        // Clearing the task keeps a later onResume from reposting it.
        queryTask = null;
        super.onDetach();
    }

    @Override
    protected void loadLazyData() {
        getFirstLiveImageTextList();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (queryTask != null) {
            // Removes the pending poll first, so only one is queued, then fetches 400 ms after
            // returning instead of waiting the full 30 s.
            handler.removeCallbacks(queryTask);
            handler.postDelayed(queryTask, 400);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the queued poll while the fragment is paused.
        handler.removeCallbacks(queryTask);
    }
}
