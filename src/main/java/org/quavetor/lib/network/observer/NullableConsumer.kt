package org.quavetor.lib.network.observer

/**
 * 可接收 null 的消费者（RxJava 的 Consumer 不允许 null）
 */
class NullableConsumer<T>(private val block: (T?) -> Unit) {

    fun accept(t: T?) {
        block(t)
    }
}
