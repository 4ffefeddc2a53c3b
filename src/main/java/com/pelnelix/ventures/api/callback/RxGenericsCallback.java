/*
 * Turns a response body into a typed result in a fixed order: onResponse reads the body text,
 * resolves the class from the subclass's generic declaration, lets transform parse it, then passes
 * the tag, code, msg and result to onNext. Transforms use readResult to fill the shared code and
 * msg fields.
 */
package com.pelnelix.ventures.api.callback;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelnelix.ventures.tools.GsonUtil;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * 把返回体转换成 T 再回调。transform 负责填 code、msg 并返回数据；
 * classOfT 取子类声明的第一个类型参数（如 RxListCallback&lt;Bean&gt; 的 Bean）
 */
public abstract class RxGenericsCallback<T, E> extends ResponseCallback {
    /**
     * code and msg are kept across responses on the same instance, so a response that lacks them
     * leaves the previous values in place.
     */
    protected int code;
    protected String msg;
    protected T dataResponse;

    @Override
    public void onResponse(Object tag, ResponseBody body) throws Exception {
        // body.string() consumes the body; it cannot be read a second time.
        T data = transform(body.string(), classOfT());
        onNext(tag, code, msg, data);
    }

    public abstract T transform(String response, Class classOfT) throws ClassCastException;

    public abstract void onNext(Object tag, int code, String msg, T response);

    /**
     * 读出顶层的 code、msg，返回 data 节点（没有时为 null）
     */
    protected JsonElement readResult(String response) {
        JsonObject obj = GsonUtil.gson.fromJson(response, JsonObject.class);
        if (obj == null) {
            return null;
        }
        if (obj.has("code") && !obj.get("code").isJsonNull()) {
            // getAsInt throws on a non-numeric code. RxSubscriber catches that and reports it
            // through onError.
            code = obj.get("code").getAsInt();
        }
        if (obj.has("msg") && !obj.get("msg").isJsonNull()) {
            msg = obj.get("msg").getAsString();
        }
        return obj.get("data");
    }

    /**
     * Resolves only from the direct generic superclass. For example, an anonymous new
     * TMUserCallback<TMUser>(){} yields TMUser, and List<Bean> yields List. A type-variable
     * argument or a raw subclass yields null, and the transforms then fall back to their default
     * class.
     */
    private Class classOfT() {
        Type type = getClass().getGenericSuperclass();
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class) arg;
            }
            if (arg instanceof ParameterizedType) {
                return (Class) ((ParameterizedType) arg).getRawType();
            }
        }
        return null;
    }
}
