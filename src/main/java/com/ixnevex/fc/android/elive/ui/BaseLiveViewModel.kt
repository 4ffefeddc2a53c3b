/*
 * A base ViewModel whose subclasses add RxJava subscriptions to mCompositeDisposable, which
 * onCleared clears when the ViewModel is cleared.
 */
package com.ixnevex.fc.android.elive.ui

import android.app.Application
import android.arch.lifecycle.AndroidViewModel

import io.reactivex.disposables.CompositeDisposable

/**
 * 描述：只支持对加入Disposable内容的生命周期管理，对于其他继承ViewModel的用法还是要遵循原则
 */
open class BaseLiveViewModel(application: Application) : AndroidViewModel(application) {

    protected val mCompositeDisposable = CompositeDisposable()

    override fun onCleared() {
        mCompositeDisposable.clear()
        super.onCleared()
    }
}
