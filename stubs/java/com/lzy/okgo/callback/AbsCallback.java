// Stands in for OkGo (com.lzy.okgo, not served): what a request tells its caller, on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public abstract class AbsCallback<T> {

    /** Before the request goes out. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** The request failed, or its answer was not a success or could not be read. */
    public void onError(Response<T> response) {
    }

    public void onFinish() {
    }

    /** Turns the raw answer into the body; runs off the main thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;
}
