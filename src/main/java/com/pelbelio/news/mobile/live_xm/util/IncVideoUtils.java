/*
 * Asks the server to raise a counter of a video, such as its forward count, without using the
 * reply.
 */
package com.pelbelio.news.mobile.live_xm.util;

import android.content.Context;

import com.pelbelio.news.mobile.live_xm.network.Api;
import com.pelbelio.news.mobile.live_xm.pojo.BaseResult;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 视频相关
 */
public class IncVideoUtils {

    /**
     * 视频转发或者播放数
     *
     * @param type    计数类型，如forward_num转发
     */
    public static Disposable incVideoScan(Context context, int id, String type) {
        // With no stored user, ServerConfig.getUserId gives 0, so the request still goes out with
        // user id 0. It runs on the IO scheduler and is observed on the main thread, and failures
        // are only printed.
        Disposable d = Api.getInstance().service.incVideoNum(ServerConfig.getUserId(context), id, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResult>() {
                    @Override
                    public void accept(BaseResult baseResult) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                    }
                });

        // Returns the subscription so a caller can dispose it; ShareUtil ignores it.
        return d;
    }
}
