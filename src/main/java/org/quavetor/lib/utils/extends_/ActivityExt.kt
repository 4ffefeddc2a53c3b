/*
 * Reads typed extras from an Activity's launch intent, returning the given default when the intent
 * or key is absent.
 */
package org.quavetor.lib.utils.extends_

import android.app.Activity
import android.os.Parcelable

fun Activity.hasParam(key: String): Boolean {
    return intent?.hasExtra(key) ?: false
}

inline fun<reified  T: Any?>  Activity.getParams(key: String,  def: T? = null): T? {
    val intent = intent
    // Branches on the reified type; for Long, Int, Boolean and Float a null default becomes zero
    // or false.
    return if (intent == null || !intent.hasExtra(key)) {
        def
    } else if (T::class == Long::class) {
        (intent.getLongExtra(key, def as? Long ?: 0)) as T
    } else if (T::class == String::class) {
        (intent.getStringExtra(key) ?: def as String) as T
    } else if (T::class == Int::class) {
        intent.getIntExtra(key, def as? Int ?: 0) as T
    } else if (T::class == Boolean::class) {
        intent.getBooleanExtra(key, def as? Boolean ?: false) as T
    } else if (T::class == Float::class) {
        intent.getFloatExtra(key, def as? Float ?: 0F) as T
    } else if (Parcelable::class.java.isAssignableFrom(T::class.java)) {
        intent.getParcelableExtra(key) as T
    } else {
        // Any other type, such as Double or a List, throws.
        throw IllegalArgumentException("argument error")
    }
}
