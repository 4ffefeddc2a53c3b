/*
 * Adapts an RxJava observer of raw HTTP bodies to a ResponseCallback. Each outcome carries the
 * request tag, so one callback can serve several requests.
 */
package com.pelnelix.ventures.api;

import com.pelnelix.ventures.api.callback.ResponseCallback;

import io.reactivex.observers.DisposableObserver;
import okhttp3.ResponseBody;

/**
 * 订阅一次请求，把结果连同 tag（一般是接口路径）交给回调。
 * T 只标明回调得到的数据类型，订阅的始终是原始返回体
 */
public class RxSubscriber<T> extends DisposableObserver<ResponseBody> {
    private final Object tag;
    private final ResponseCallback callback;

    public RxSubscriber(Object tag, ResponseCallback callback) {
        this.tag = tag;
        this.callback = callback;
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        if (callback == null) {
            return;
        }
        try {
            // Exceptions thrown while the callback parses the body are reported to onError with
            // the same tag. The finally block closes the body whether parsing succeeded or failed.
            callback.onResponse(tag, responseBody);
        } catch (Exception e) {
            callback.onError(tag, e);
        } finally {
            responseBody.close();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (callback == null) {
            return;
        }
        // okhttp 取消的请求以 "Canceled" 结束
        if ("Canceled".equals(e.getMessage())) {
            callback.onCancel(tag, e);
        } else {
            callback.onError(tag, e);
        }
    }

    /**
     * Nothing is done on completion, because the single result has already arrived through onNext.
     */
    @Override
    public void onComplete() {
    }
}
