/*
 * Reads code and msg, then deserialises the entire response into the declared type, or into
 * TMValidateCode, whose own code and msg fields mirror the envelope.
 */
package com.pelnelix.ventures.api.callback;

import com.pelnelix.ventures.bean.TMValidateCode;
import com.pelnelix.ventures.tools.GsonUtil;

import okhttp3.ResponseBody;

/**
 * 发送验证码的结果：整个返回体解析为 TMValidateCode
 */
public abstract class TMValidateCodeCallback<T> extends RxGenericsCallback<T, ResponseBody> {

    @Override
    public T transform(String response, Class classOfT) throws ClassCastException {
        readResult(response);
        dataResponse = (T) GsonUtil.gson.fromJson(response, classOfT != null ? classOfT : TMValidateCode.class);
        return dataResponse;
    }
}
