/*
 * Keeps an estimate of server time from the Date header of each reply that passes through OkHttp.
 */
package org.quavetor.lib.network.response

import okhttp3.Interceptor
import okhttp3.Response

/**
 * 记录服务器时间：每个应答的 Date 头与本机时间之差
 */
class ServerTimeInterceptor : Interceptor {

    companion object {
        /** 服务器时间减本机时间（毫秒） */
        @Volatile
        var offset: Long = 0

        fun serverTime(): Long = System.currentTimeMillis() + offset
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        response.headers().getDate("Date")?.let {
            offset = it.time - System.currentTimeMillis()
        }
        return response
    }
}
