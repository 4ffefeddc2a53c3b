/*
 * Keeps the config after its first successful fetch, so later getConfig calls answer at once. A
 * fetch also sets isShowHandleStatus and copies the values into AppCookie.
 */
package org.quavetor.app.context

import org.quavetor.app.model.ConfigResult
import org.quavetor.app.network.CommApi
import org.quavetor.lib.network.request

/**
 * 报料配置缓存：取过一次后直接使用
 */
object AppCache {
    private var config: ConfigResult? = null
    @JvmField var isShowHandleStatus = false

    fun isShowHandleStatus() = isShowHandleStatus

    /** 取配置（已有则直接回调），并写入 AppCookie；失败时回调 null */
    fun getConfig(callback: ((ConfigResult?) -> Unit)? = null) {
        // Nothing in this object clears config once it is set, so a cached value answers without a
        // request.
        config?.let {
            callback?.invoke(it)
            return
        }
        CommApi.getConfig().request({
            // A null result reaches the callback without being cached, so the next call fetches
            // again.
            it?.let { c ->
                config = c
                isShowHandleStatus = c.showHandleStatus == 1
                AppCookie.save(c)
            }
            callback?.invoke(it)
        }, {
            callback?.invoke(null)
        })
    }
}
