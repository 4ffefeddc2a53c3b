/*
 * Fills code and msg from the envelope, then deserialises only the data object into the declared
 * type, or into TMUser.
 */
package com.pelnelix.ventures.api.callback;

import com.google.gson.JsonElement;
import com.pelnelix.ventures.bean.TMUser;
import com.pelnelix.ventures.tools.GsonUtil;

import okhttp3.ResponseBody;

/**
 * 登录类接口：data 解析为 TMUser，没有 data 时为 null
 */
public abstract class TMUserCallback<T> extends RxGenericsCallback<T, ResponseBody> {

    @Override
    public T transform(String response, Class classOfT) throws ClassCastException {
        JsonElement data = readResult(response);
        // A data node that is absent, JSON null, an array or a primitive gives a null result,
        // while code and msg are still set.
        dataResponse = data == null || !data.isJsonObject() ? null
                : (T) GsonUtil.gson.fromJson(data, classOfT != null ? classOfT : TMUser.class);
        return dataResponse;
    }
}
