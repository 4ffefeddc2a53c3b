/*
 * Adapts Retrofit's own Gson converter factory under this package name. The private constructor
 * makes create() the only way to get one. Every body conversion is passed unchanged to one wrapped
 * factory that uses a default Gson.
 */
package org.quavetor.lib.network.retrofit2.converter.gson

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

/**
 * 请求与应答体的 Gson 转换
 */
class GsonConverterFactory private constructor() : Converter.Factory() {

    companion object {
        @JvmStatic
        fun create(): GsonConverterFactory = GsonConverterFactory()
    }

    /**
     * Built once for each instance. Both overrides delegate to it, so request and response bodies
     * share one configuration.
     */
    private val gson = retrofit2.converter.gson.GsonConverterFactory.create()

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
            gson.responseBodyConverter(type, annotations, retrofit)

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>,
                                      methodAnnotations: Array<Annotation>, retrofit: Retrofit): Converter<*, RequestBody>? =
            gson.requestBodyConverter(type, parameterAnnotations, methodAnnotations, retrofit)
}
