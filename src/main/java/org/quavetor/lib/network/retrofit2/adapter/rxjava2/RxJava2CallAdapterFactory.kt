/*
 * Retrofit call adapter factory that hands the real call to RxJava2's stock factory with a
 * rewritten response type, then wraps the result in HttpObservable.
 */
package org.quavetor.lib.network.retrofit2.adapter.rxjava2

import com.google.gson.reflect.TypeToken
import io.reactivex.Observable
import org.quavetor.lib.network.HttpObservable
import org.quavetor.lib.network.response.HttpResponse
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * 接口方法返回 Observable<T> 时，应答体按 HttpResponse<T> 解析，经 HttpObservable 检查业务码后只发出 data
 */
class RxJava2CallAdapterFactory private constructor() : CallAdapter.Factory() {

    companion object {
        @JvmStatic
        fun create(): RxJava2CallAdapterFactory = RxJava2CallAdapterFactory()
    }

    private val rxFactory = retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create()

    override fun get(returnType: Type, annotations: Array<Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        // Returning null lets Retrofit try other factories; a bare Observable without a type
        // argument is also declined.
        if (getRawType(returnType) != Observable::class.java || returnType !is ParameterizedType) {
            return null
        }
        val envelope = TypeToken.getParameterized(HttpResponse::class.java, getParameterUpperBound(0, returnType)).type
        // For Observable<List<Category>>, this asks the stock factory for
        // Observable<Response<HttpResponse<List<Category>>>>.
        val responseObservable = TypeToken.getParameterized(Observable::class.java,
                TypeToken.getParameterized(Response::class.java, envelope).type).type
        @Suppress("UNCHECKED_CAST")
        val inner = rxFactory.get(responseObservable, annotations, retrofit) as CallAdapter<Any, Observable<Response<Any>>>
        return object : CallAdapter<Any, Observable<Any>> {
            // The converter therefore parses the whole envelope, not just the data.
            override fun responseType(): Type = inner.responseType()

            // Each call's Response stream goes to HttpObservable, which emits only the data.
            override fun adapt(call: Call<Any>): Observable<Any> = HttpObservable<Any, Any>(inner.adapt(call))
        }
    }
}
