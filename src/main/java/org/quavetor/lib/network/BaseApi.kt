/*
 * Creates the Retrofit service for the interface given as the subclass's type argument, through
 * the shared CustomClient, while the subclass is being constructed.
 */
package org.quavetor.lib.network

import java.lang.reflect.ParameterizedType

/**
 * Retrofit2请求<br></br>
 * 使用泛型，通过在接口继承本基类，用实际类型替换泛型参数，即可获得实际请求接口类型
 */
open class BaseApi<T : Any> {

    private val httpServiceClass: Class<T>?
        get() {
            val type = javaClass.genericSuperclass
            if (type is ParameterizedType) {
                //泛型数组
                val classes = type.actualTypeArguments
                // A type variable or nested generic argument is not a Class, so the lookup returns
                // null and init throws on the non-null assertion.
                if (classes != null && classes.isNotEmpty() && classes[0] is Class<*>) {
                    @Suppress("UNCHECKED_CAST") //不检查强制类型转换
                    return classes[0] as Class<T>
                }
            }
            return null
        }

    @JvmField protected var mService: T

    protected fun getMService(): T = mService

    init {
        // 通过自定义的请求Client加载服务接口实例
        mService = CustomClient.getInstance().loadService(httpServiceClass!!)
    }

}
