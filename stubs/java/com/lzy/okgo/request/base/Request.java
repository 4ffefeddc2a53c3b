// Stands in for OkGo (com.lzy.okgo, not served): a request with its parameters and headers, sent
// over OkHttp; the callback hears of it on the main thread (onStart, then onSuccess or onError,
// then onFinish).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.HttpUrl;

public abstract class Request<T, R extends Request> implements Serializable {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final String url;
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        if (key != null && value != null) params.put(key, value);
        return (R) this;
    }

    public R params(String key, int value) {
        return params(key, String.valueOf(value));
    }

    @SuppressWarnings("unchecked")
    public R headers(String key, String value) {
        if (key != null && value != null) headers.put(key, value);
        return (R) this;
    }

    /** The OkHttp request for this method, to the url with its query. */
    protected abstract okhttp3.Request.Builder build(HttpUrl url);

    /** Sends the request; the callback runs on the main thread. */
    public void execute(final AbsCallback<T> callback) {
        onMain(() -> callback.onStart(this));
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null) {
            fail(callback);
            return;
        }
        HttpUrl.Builder u = parsed.newBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) u.addQueryParameter(p.getKey(), p.getValue());
        okhttp3.Request.Builder b = build(u.build());
        for (Map.Entry<String, String> h : headers.entrySet()) b.header(h.getKey(), h.getValue());
        final okhttp3.Request request = b.build();
        OkGo.client().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(callback);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response raw) {
                try {
                    if (!raw.isSuccessful()) {
                        fail(callback);
                        return;
                    }
                    T body = callback.convertResponse(raw);
                    Response<T> response = new Response<>(body);
                    onMain(() -> {
                        callback.onSuccess(response);
                        callback.onFinish();
                    });
                } catch (Throwable t) {
                    fail(callback);
                } finally {
                    raw.close();
                }
            }
        });
    }

    /**
     * Failures reach onError with a Response holding only a null body, unlike OkGo, whose Response
     * also carries the exception and the raw response.
     */
    private void fail(AbsCallback<T> callback) {
        Response<T> response = new Response<>(null);
        onMain(() -> {
            callback.onError(response);
            callback.onFinish();
        });
    }

    private static void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else MAIN.post(r);
    }
}
