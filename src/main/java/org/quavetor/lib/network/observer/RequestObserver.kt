/*
 * Wraps a NullDataObserver for an Rx request and shows a loading dialog while the request runs.
 * Exceptions thrown by the wrapped callbacks are turned into ErrorResponse errors with code "-1".
 * The object is itself an AtomicReference that holds the upstream Disposable. onSubscribe sets
 * that reference once. onError and onComplete mark it disposed, so later events are dropped. The
 * dialog is dismissed on onNext, on each terminal event and on dispose.
 */
package org.quavetor.lib.network.observer

import android.support.v4.app.FragmentManager
import com.example.componentslib.R
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.disposables.DisposableHelper
import io.reactivex.internal.functions.Functions
import io.reactivex.observers.LambdaConsumerIntrospection
import org.quavetor.lib.context.BaseApplication
import org.quavetor.lib.network.response.ErrorResponse
import org.quavetor.lib.network.response.HttpResponse
import org.quavetor.lib.ui.LoadingDialogFragment
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicReference

class RequestObserver<T>(private val innerObserver: NullDataObserver<T>,
                         val fm: FragmentManager? = null)
    : AtomicReference<Disposable>(), Observer<T>, Disposable, LambdaConsumerIntrospection {

    /**
     * The dialog is held weakly and is created only when a FragmentManager is passed in, so
     * requests without one show no dialog.
     */
    private var loading: WeakReference<LoadingDialogFragment>? = null

    init {
        this.fm?.let {
            loading = WeakReference(LoadingDialogFragment())
        }
    }

    override fun onSubscribe(s: Disposable) {
        // setOnce accepts only the first Disposable, so a second subscription does not show the
        // dialog or reach the inner observer. loading is set only when fm is non-null, which is
        // what fm!! relies on.
        if (DisposableHelper.setOnce(this, s)) {
            loading?.get()?.show(fm!!)
            try {
                innerObserver.onSubscribe(s)
            } catch (ex: Throwable) {
                s.dispose()
                // The suffix marks which callback threw: "~" for onSubscribe, "!" for onNext, and
                // "!!" for onError and onComplete.
                innerObserver.onError(ErrorResponse(HttpResponse.HTTP_ERROR_COED, BaseApplication.instance.getString(R.string.unknown_error) + "~"))
            }
        }
    }

    override fun onNext(t: T) {
        // The dialog closes on the first item, even if the stream keeps emitting.
        loading?.get()?.dismiss()
        if (!isDisposed()) {
            try {
                innerObserver.onNext(t)
            } catch (ex: Throwable) {
                get().dispose()
                ex.printStackTrace()
                innerObserver.onError(ErrorResponse(HttpResponse.HTTP_ERROR_COED, BaseApplication.instance.getString(R.string.unknown_error) + "!"))
            }
        }
    }

    override fun onError(throwable: Throwable) {
        loading?.get()?.dismiss()
        if (!isDisposed()) {
            // The reference is marked disposed before delivery, so any event arriving after this
            // terminal one is ignored.
            lazySet(DisposableHelper.DISPOSED)
            try {
                innerObserver.onError(throwable)
            } catch (ex: Throwable) {
                ex.printStackTrace()
                // If the fallback error handler also throws, that second failure is only printed.
                try {
                    innerObserver.onError(ErrorResponse(HttpResponse.HTTP_ERROR_COED, BaseApplication.instance.getString(R.string.unknown_error) + "!!"))
                } catch (ex2: Throwable) {
                    ex2.printStackTrace()
                }
            }
        }
    }

    override fun onComplete() {
        loading?.get()?.dismiss()
        if (!isDisposed()) {
            lazySet(DisposableHelper.DISPOSED)
            try {
                innerObserver.onComplete()
            } catch (ex: Throwable) {
                // This fallback call has no catch of its own, so an exception thrown from it
                // propagates to the caller.
                innerObserver.onError(ErrorResponse(HttpResponse.HTTP_ERROR_COED, BaseApplication.instance.getString(R.string.unknown_error) + "!!"))
            }
        }
    }

    override fun dispose() {
        loading?.get()?.dismiss()
        // This swaps in the DISPOSED marker and disposes the upstream Disposable it held.
        DisposableHelper.dispose(this)
    }

    override fun isDisposed(): Boolean {
        return get() === DisposableHelper.DISPOSED
    }

    override fun hasCustomOnError(): Boolean {
        // Compares the handler against RxJava's placeholder for a missing onError.
        return innerObserver.onError !== Functions.ON_ERROR_MISSING
    }

    /**
     * Passes each event to its lambdas. The onNext consumer accepts null, so a success that
     * carries no data can still reach it.
     */
    class NullDataObserver<R>(
            private val onNext: NullableConsumer<in R>,
            val onError: Consumer<in Throwable>,
            private val onComplete: Action,
            private val onSubscribe: Consumer<in Disposable>)
        : Observer<R> {

        override fun onSubscribe(s: Disposable) {
            onSubscribe.accept(s)
        }

        override fun onNext(t: R) {
            onNext.accept(t)
        }

        override fun onError(throwable: Throwable) {
            // A success code arriving as an error means the response had no data
            if (throwable is ErrorResponse && throwable.code == HttpResponse.HTTP_OK_COED) {
                onNext.accept(null)
            } else {
                onError.accept(throwable)
            }
        }

        override fun onComplete() {
            onComplete.run()
        }

    }
}
