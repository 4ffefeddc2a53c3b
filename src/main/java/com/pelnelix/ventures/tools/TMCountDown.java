/*
 * Runs one shared repeating timer on RxJava. interval cancels any earlier timer, then emits 0, 1,
 * 2 … after each period and delivers each value on the main thread until cancel is called.
 */
package com.pelnelix.ventures.tools;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 验证码倒计时：每 seconds 秒在主线程回调一次，参数为从 0 起的次数；同一时间只有一个计时
 */
public class TMCountDown {

    public interface IRxNext {
        void doNext(long number) throws Exception;
    }

    private static Disposable mDisposable;

    public static void interval(long seconds, final IRxNext next) {
        // Cancelling first keeps a single live subscription; otherwise the old timer would keep
        // firing with no handle left to stop it.
        cancel();
        mDisposable = Observable.interval(seconds, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long number) throws Exception {
                        // A null callback leaves the timer running without doing anything.
                        if (next != null) {
                            next.doNext(number);
                        }
                    }
                });
    }

    public static void cancel() {
        if (mDisposable != null && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
        mDisposable = null;
    }
}
