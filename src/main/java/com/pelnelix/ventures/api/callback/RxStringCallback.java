/*
 * Reads the body to a String and passes it with the tag to onNext. A failure while reading reaches
 * onError through RxSubscriber.
 */
package com.pelnelix.ventures.api.callback;

import okhttp3.ResponseBody;

/**
 * 返回原始字符串，由调用方自己解析 code/msg/data
 */
public abstract class RxStringCallback extends ResponseCallback {

    @Override
    public void onResponse(Object tag, ResponseBody body) throws Exception {
        onNext(tag, body.string());
    }

    public abstract void onNext(Object tag, String response);
}
