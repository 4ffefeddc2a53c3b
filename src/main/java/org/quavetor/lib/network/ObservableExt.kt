/*
 * Extension functions that start an Observable as a request. Each shorter overload fills its
 * missing callbacks with RxJava no-op defaults and calls the next longer one, until the call
 * reaches the overload that takes all four callbacks. That overload subscribes on the io
 * scheduler, observes on the Android main thread, and wraps the callbacks in a
 * RequestObserver.NullDataObserver inside a RequestObserver. It then subscribes that observer and
 * returns it as the Disposable. The FragmentManager overloads take the same path but also pass fm
 * to the RequestObserver, and top-level functions named requestWith on the JVM take the observable
 * as their first argument and forward to the extensions.
 */
package org.quavetor.lib.network

import android.support.v4.app.FragmentManager
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import org.quavetor.lib.network.observer.NullableConsumer
import org.quavetor.lib.network.observer.RequestObserver

/**
 * Wraps the Kotlin lambda in a NullableConsumer so the call reaches the NullableConsumer
 * overloads; the lambda's parameter is T?, so it must handle a null value.
 */
fun <T> Observable<T>.request(onNext: (@ParameterName("t") (T?)) -> Unit): Disposable =
        this.request(NullableConsumer(onNext))

/**
 * The error lambda becomes an RxJava Consumer through its SAM constructor before delegating.
 */
fun <T> Observable<T>.request(onNext: (@ParameterName("t") (T?)) -> Unit, onError: (Throwable) -> Unit): Disposable =
        this.request(NullableConsumer(onNext), Consumer(onError))

/**
 * The completion lambda likewise becomes an Action, so all three callbacks reach the typed
 * overload in one step.
 */
fun <T> Observable<T>.request(onNext: (@ParameterName("t") (T?)) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit): Disposable =
        this.request(NullableConsumer(onNext), Consumer(onError), Action(onComplete))

/**
 * With no error handler given, a no-op consumer from Functions is passed on, so an error reaches a
 * handler that does nothing with it.
 */
fun <T> Observable<T>.request(onNext: NullableConsumer<in T>): Disposable =
        this.request(onNext, Functions.emptyConsumer<Throwable>())

/**
 * Completion defaults to Functions.EMPTY_ACTION, which does nothing.
 */
fun <T> Observable<T>.request(onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>): Disposable =
        this.request(onNext, onError, Functions.EMPTY_ACTION)

/**
 * onSubscribe defaults to a no-op Disposable consumer, so every overload without fm ends in the
 * scheduled overload below.
 */
fun <T> Observable<T>.request(onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>, onComplete: Action): Disposable =
        this.request(onNext, onError, onComplete, Functions.emptyConsumer<Disposable>())

/**
 * Subscribes on the io scheduler and delivers results on the main thread.
 */
fun <T> Observable<T>.request(onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>, onComplete: Action, onSubscribe: Consumer<in Disposable>): Disposable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .run {
                    // The caller gets the RequestObserver as the Disposable rather than the
                    // Observable. Here this is the rescheduled chain, so subscribing happens after
                    // the io and main thread schedulers are attached.
                    RequestObserver(RequestObserver.NullDataObserver(onNext, onError, onComplete, onSubscribe))
                            .also { this.subscribe(it) }
                }


/**
 * Mirrors the lambda overloads above, keeping fm in first place at each step until the scheduled
 * fm overload is reached.
 */
fun <T> Observable<T>.request(fm: FragmentManager, onNext: (@ParameterName("t") (T?)) -> Unit): Disposable =
        this.request(fm, NullableConsumer(onNext))

fun <T> Observable<T>.request(fm: FragmentManager, onNext: (@ParameterName("t") (T?)) -> Unit, onError: (Throwable) -> Unit): Disposable =
        this.request(fm, NullableConsumer(onNext), Consumer(onError))

fun <T> Observable<T>.request(fm: FragmentManager, onNext: (@ParameterName("t") (T?)) -> Unit, onError: (Throwable) -> Unit, onComplete: () -> Unit): Disposable =
        this.request(fm, NullableConsumer(onNext), Consumer(onError), Action(onComplete))

/**
 * As in the overloads without fm, missing error, completion and subscribe callbacks become
 * Functions no-ops.
 */
fun <T> Observable<T>.request(fm: FragmentManager, onNext: NullableConsumer<in T>): Disposable =
        this.request(fm, onNext, Functions.emptyConsumer<Throwable>())

fun <T> Observable<T>.request(fm: FragmentManager, onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>): Disposable =
        this.request(fm, onNext, onError, Functions.EMPTY_ACTION)

fun <T> Observable<T>.request(fm: FragmentManager, onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>, onComplete: Action): Disposable =
        this.request(fm, onNext, onError, onComplete, Functions.emptyConsumer<Disposable>())

/**
 * Subscribes on the io scheduler and delivers results on the main thread,
 * handing the fragment manager to the observer.
 */
fun <T> Observable<T>.request(fm: FragmentManager, onNext: NullableConsumer<in T>, onError: Consumer<in Throwable>, onComplete: Action, onSubscribe: Consumer<in Disposable>): Disposable =
        subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .run {
                    // Same as the overload without fm: this hands back the observer, which also
                    // holds fm.
                    RequestObserver(RequestObserver.NullDataObserver(onNext, onError, onComplete, onSubscribe), fm)
                            .also { this.subscribe(it) }
                }

/**
 * The same requests called with the observable as the first argument.
 */
@JvmName("requestWith")
fun <T> request(observable: Observable<T>, onNext: (T?) -> Unit): Disposable = observable.request(onNext)

/**
 * These functions share the JVM name requestWith, and their differing parameter lists keep the JVM
 * signatures distinct. Each forwards to the matching extension, so the scheduling is the same as
 * calling the extension directly.
 */
@JvmName("requestWith")
fun <T> request(observable: Observable<T>, onNext: (T?) -> Unit, onError: (Throwable) -> Unit): Disposable =
        observable.request(onNext, onError)

/**
 * Forwards with fm, so the RequestObserver also receives the fragment manager.
 */
@JvmName("requestWith")
fun <T> request(observable: Observable<T>, fm: FragmentManager, onNext: (T?) -> Unit): Disposable =
        observable.request(fm, onNext)

/**
 * Goes through the fm error overload, so the error lambda is wrapped as a Consumer there.
 */
@JvmName("requestWith")
fun <T> request(observable: Observable<T>, fm: FragmentManager, onNext: (T?) -> Unit, onError: (Throwable) -> Unit): Disposable =
        observable.request(fm, onNext, onError)
