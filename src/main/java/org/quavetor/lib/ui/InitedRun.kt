/*
 * Gates the callback on the fragment's mInited flag, read at the moment of the call; a call made
 * before then is not queued.
 */
package org.quavetor.lib.ui

/**
 * 列表页初始化完成（适配器已建立）后才执行 block，之前的调用什么也不做
 */
fun initedRun(fragment: BaseListFragment<*>, block: () -> Unit) {
    if (fragment.mInited) {
        block()
    }
}
