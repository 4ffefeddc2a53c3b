/*
 * Reads typed values from a support Fragment's arguments Bundle. It picks the Bundle getter from
 * the reified type T and returns a default when the key or the Bundle itself is absent.
 */
package org.quavetor.lib.utils.extends_

import android.os.Parcelable

fun android.support.v4.app.Fragment.hasParam(key: String): Boolean {
    // A null arguments Bundle turns the safe call into null, so the check is false.
    if (arguments?.containsKey(key) == true) {
        return true
    }
    return false
}

/**
 * @param key 获取参数的key
 * @param def 获取不到参数时的默认值
 */
private inline fun <reified T> android.support.v4.app.Fragment.getParams(key: String, def: T? = null): T? {
    arguments?.run {
        if (this.containsKey(key)) {
            val value: Any = when {
                T::class == Long::class -> {//Long
                    // Each branch uses def only when it casts to that type, and otherwise uses the
                    // type's zero value, for example 0L here.
                    this.getLong(key, if (def as? Long == null) 0L else def as Long)
                }
                T::class == String::class -> {//String
                    this.getString(key, if (def as? String == null) "" else def as String)
                }
                T::class == Int::class -> {//Int
                    this.getInt(key, if (def as? Int == null) 0 else def as Int)
                }
                T::class == Boolean::class -> {//Boolean
                    this.getBoolean(key, if (def as? Boolean == null) false else def as Boolean)
                }
                T::class == Float::class -> {//Float
                    this.getFloat(key, if (def as? Float == null) 0F else def as Float)
                }
                // Parcelable types are read without def, so a present key gives whatever
                // getParcelable returns.
                Parcelable::class.java.isAssignableFrom(T::class.java) -> {
                    this.getParcelable<Parcelable>(key)
                }
                else -> throw IllegalArgumentException("argument error")
            }
            return value as T
        }
    }

    // Reached when arguments is null or lacks the key.
    return def
}
