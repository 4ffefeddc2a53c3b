package com.ixnevex.fc.android.elive.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Lets a subscription call chain end with add(composite), so the composite disposes it with the
 * rest.
 */
fun Disposable.add(compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(this)
}

/**
 * The same for a subscription kept in a variable.
 */
@JvmName("addDisposable")
fun add(disposable: Disposable, compositeDisposable: CompositeDisposable) {
    compositeDisposable.add(disposable)
}
