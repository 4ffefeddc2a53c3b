/*
 * Base of all request callbacks. Subclasses must parse the body in onResponse, while the error and
 * cancel handlers do nothing unless overridden.
 */
package com.pelnelix.ventures.api.callback;

import okhttp3.ResponseBody;

/**
 * RxSubscriber 把请求结果交给回调：成功时 onResponse 解析并转给 onNext，失败 onError，取消 onCancel
 */
public abstract class ResponseCallback {
    protected static final String TAG = "ResponseCallback";

    public abstract void onResponse(Object tag, ResponseBody body) throws Exception;

    public void onError(Object tag, Throwable e) {
    }

    public void onCancel(Object tag, Throwable e) {
    }
}
