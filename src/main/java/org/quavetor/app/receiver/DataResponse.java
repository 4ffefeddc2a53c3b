package org.quavetor.app.receiver;

/**
 * PointApi 的结果回调（在 OkHttp 的后台线程上调用）
 */
public interface DataResponse {
    void onSuccess(String content);

    void onFailer(String error);
}
