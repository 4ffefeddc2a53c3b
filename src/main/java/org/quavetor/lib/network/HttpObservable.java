/*
 * Adapts a Retrofit response stream into a stream of the business payload, so subscribers receive
 * only the `data` value or an `ErrorResponse`. The constructor recasts the upstream element type,
 * and `subscribeActual` attaches a `BodyObserver` per subscriber. That observer unwraps each
 * response and turns HTTP or business failures into `onError` calls. It also rewrites upstream
 * exceptions into error codes before passing them on. Its `terminated` flag blocks a second
 * terminal event after it has already reported an error itself.
 */
package org.quavetor.lib.network;

import android.text.TextUtils;

import com.example.componentslib.R;
import com.socks.library.KLog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.greenrobot.eventbus.EventBus;
import org.quavetor.lib.context.BaseApplication;
import org.quavetor.lib.event.ConnectedFailedEvent;
import org.quavetor.lib.network.response.ErrorResponse;
import org.quavetor.lib.network.response.HttpResponse;
import org.quavetor.lib.utils.AppUtil;

import retrofit2.Response;

/**
 * Network transport layer preprocessing. The specific steps are as follows: <br>
 * <ul>
 * <li>Response<{@link HttpResponse}> exception check, that is,
 * <code>Response.isSuccessful()</code>.</li>
 * <li>Response<{@link HttpResponse}> business judgment check. Different
 * interfaces share a common Json response whose <code>data</code> attribute
 * differs, so the generic <code>HttpResponse&lt;T&gt;</code> is used. When
 * <code>HttpResponse.getCode()</code> equals <code>"200"</code>, the data is
 * delivered. Otherwise, <code>onError(new ErrorResponse(code, message))</code>.</li>
 * <li>Mapping of <code>Throwable</code> encountered in the <code>Observable</code>
 * chain to {@link ErrorResponse}: for a {@link ConnectException}, the device may
 * not be connected to the network, so a {@link ConnectedFailedEvent} is posted.</li>
 * </ul>
 */
public final class HttpObservable<T, R> extends Observable<T> {

    /**
     * Typed as responses wrapping `HttpResponse<T>`, so `BodyObserver` can read the code, message
     * and data without knowing `R`.
     */
    private final Observable<Response<HttpResponse<T>>> upstream;

    @SuppressWarnings({"unchecked", "rawtypes"})
    public HttpObservable(Observable<Response<R>> upstream) {
        // The map only changes the compile-time type through a raw cast, with no conversion. The
        // precondition is that each response body really is an `HttpResponse<T>`; otherwise
        // `ClassCastException` shows up when `BodyObserver` reads the body.
        this.upstream = upstream.map(new Function<Response<R>, Response<HttpResponse<T>>>() {
            @Override
            public Response<HttpResponse<T>> apply(Response<R> tResponse) throws Exception {
                return (Response) tResponse;
            }
        });
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        // Each subscriber gets its own `BodyObserver`, so the `terminated` flag is never shared
        // between subscriptions.
        this.upstream.subscribe(new BodyObserver<>(observer));
    }

    /**
     * Sits between the Retrofit stream and the caller's observer. It forwards data, errors and
     * completion, and rewrites the errors on the way.
     */
    private static class BodyObserver<R> implements Observer<Response<HttpResponse<R>>> {

        private final Observer<? super R> observer;
        /**
         * Set whenever this observer itself emits `onError` from `onNext`, so a later upstream
         * `onComplete` or `onError` is swallowed rather than sent as a second terminal event.
         */
        private boolean terminated;

        BodyObserver(Observer<? super R> observer) {
            this.observer = observer;
        }

        @Override
        public void onSubscribe(Disposable disposable) {
            // The upstream disposable is handed straight down, so disposing downstream also
            // cancels the HTTP call.
            this.observer.onSubscribe(disposable);
        }

        @Override
        public void onNext(Response<HttpResponse<R>> httpResponse) {
            // The branches run in this order: HTTP status, then a missing body, then the business
            // code, then missing data. For example, status 200 with body code "200" and non-null
            // data emits the data. Status 200 with body code "200" and null data becomes
            // `onError`, not an empty `onNext`.
            if (httpResponse.isSuccessful()) {
                HttpResponse<R> response = httpResponse.body();
                if (response != null) {
                    // `TextUtils.equals` tolerates a null code, which simply counts as not OK.
                    if (TextUtils.equals(response.getCode(), HttpResponse.HTTP_OK_COED)) {
                        if (response.getData() == null) {
                            this.terminated = true;
                            this.observer.onError(new ErrorResponse(HttpResponse.HTTP_OK_COED, ""));
                        } else {
                            this.observer.onNext(response.getData());
                        }
                    } else {
                        this.terminated = true;
                        // An empty or null server message is replaced by the localized
                        // unknown-error text, so the `ErrorResponse` always carries a non-empty
                        // message.
                        if (TextUtils.isEmpty(response.getMessage())) {
                            this.observer.onError(new ErrorResponse(response.getCode(), BaseApplication.instance.getString(com.example.componentslib.R.string.unknown_error)));
                        } else {
                            this.observer.onError(new ErrorResponse(response.getCode(), response.getMessage()));
                        }
                    }
                } else {
                    // A successful status with no parsable body is reported as a system exception,
                    // using the timeout text as its message.
                    this.terminated = true;
                    this.observer.onError(new ErrorResponse(HttpResponse.HTTP_SYSTEM_EXCEPTION, BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out)));
                }
            } else {
                // A non-2xx HTTP status is reported as "-1".
                this.terminated = true;
                String errorMsg = BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out);// 服务器连接超时
                this.observer.onError(new ErrorResponse(HttpResponse.HTTP_ERROR_COED, errorMsg));
            }
        }

        @Override
        public void onComplete() {
            // Completion is forwarded only if `onNext` did not already end the stream with an
            // error.
            if (!this.terminated) {
                this.observer.onComplete();
            }
        }

        @Override
        public void onError(Throwable throwable) {
            // The mapping runs even when the error will be dropped, so its logging and its event
            // post still happen after termination.
            Throwable newThrowable = operateThrowable(throwable);
            if (!this.terminated) {
                this.observer.onError(newThrowable);
            }
        }

        /**
         * Maps transport exceptions to `ErrorResponse` codes. Any throwable that matches no case
         * falls through to the system-exception code; a null input also takes that path.
         */
        private Throwable operateThrowable(Throwable throwable) {
            Throwable newThrowable = null;
            String errorMsg = BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out);
            if (throwable != null) {
                KLog.e(throwable.getMessage());
            }
            // 这些异常只会在 Throwable 中遇到
            if (throwable instanceof ConnectTimeoutException) {
                newThrowable = new ErrorResponse(HttpResponse.HTTP_REQUEST_TIMEOUT, errorMsg);// "连接超时"
            } else if (throwable instanceof ConnectException) {
                EventBus.getDefault().post(new ConnectedFailedEvent());
                // A `ConnectException` while the network is reported available leaves
                // `newThrowable` null, so the original exception is passed through unchanged.
                if (!AppUtil.INSTANCE.isNetworkAvailable()) {
                    newThrowable = new ErrorResponse(HttpResponse.HTTP_HAVE_NOT_NETWORK, BaseApplication.instance.getString(com.example.componentslib.R.string.error_server_connect_time_out));// "连接异常"
                }
            } else if (throwable instanceof SocketTimeoutException) {
                newThrowable = new ErrorResponse(HttpResponse.HTTP_RESPONSE_TIMEOUT, errorMsg);// "读写入受限"
            } else {
                newThrowable = new ErrorResponse(HttpResponse.HTTP_SYSTEM_EXCEPTION, errorMsg);
            }
            // Returns the mapped error, or the untouched original when no mapping was chosen.
            return newThrowable == null ? throwable : newThrowable;
        }
    }
}
