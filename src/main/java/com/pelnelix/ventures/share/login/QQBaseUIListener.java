/*
 * Subclasses override doComplete to get the raw response, which onComplete passes on unchanged and
 * uncast.
 */
package com.pelnelix.ventures.share.login;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * QQ 回调的基类：成功结果交给 doComplete，错误和取消默认不处理，由子类覆盖
 */
public class QQBaseUIListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        doComplete(response);
    }

    protected void doComplete(Object values) {
    }

    @Override
    public void onError(UiError e) {
    }

    @Override
    public void onCancel() {
    }
}
