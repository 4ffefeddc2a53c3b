/*
 * Captures code and msg, then deserialises the whole response into the declared type, or into
 * TMResponse when no type resolves.
 */
package com.pelnelix.ventures.api.callback;

import com.pelnelix.ventures.api.TMResponse;
import com.pelnelix.ventures.tools.GsonUtil;

import okhttp3.ResponseBody;

/**
 * 整个返回体解析为 TMResponse，code、msg 取自其中
 */
public abstract class RxResultCallback<T> extends RxGenericsCallback<T, ResponseBody> {

    @Override
    public T transform(String response, Class classOfT) throws ClassCastException {
        readResult(response);
        // The entire body is parsed, not only data, and the cast to T is unchecked.
        dataResponse = (T) GsonUtil.gson.fromJson(response, classOfT != null ? classOfT : TMResponse.class);
        return dataResponse;
    }
}
