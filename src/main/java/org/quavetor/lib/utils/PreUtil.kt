/*
 * Stores and reads values in named SharedPreferences files, using Gson JSON for anything that is
 * not a Long, String, Int, Boolean or Float. The companion functions build a fresh PreUtil for the
 * given file name on every call and delegate to it; the file defaults to SP_COOKIE. Each instance
 * opens its preferences lazily on first use. Reads choose a typed getter from the requested class,
 * so a key must be read back with the same type it was written with, or SharedPreferences throws
 * ClassCastException.
 */
package org.quavetor.lib.utils

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.lang.reflect.Type

import kotlin.reflect.KClass

import org.quavetor.lib.context.BaseApplication

class PreUtil(preName: String) {

    companion object {
        const val SP_COOKIE = "SP_COOKIE"
        fun <T : Any?> setValue(key: String, value: T, preName: String = SP_COOKIE) {
            return PreUtil(preName).setValue(key, value)
        }

        // Collection types are read through a TypeToken, everything else by class
        inline fun <reified T : Any?> getValue(key: String, o: T? = null, preName: String = SP_COOKIE): T? {
            // A TypeToken captures the full reified type, so Gson sees element types that generic
            // erasure would otherwise lose; for example, List<User> yields User items.
            if (Collection::class.java.isAssignableFrom(T::class.java)) {
                return PreUtil(preName).getList<T>(key, object : TypeToken<T>() {}.type)
            } else {
                // o serves only as the default for primitive and String reads; object reads ignore
                // it.
                return PreUtil(preName).getValue<T>(key, T::class, o)
            }

        }

        fun removeKey(key: String, preName: String = SP_COOKIE) {
            return PreUtil(preName).removeKey(key)
        }

        fun clear(preName: String = SP_COOKIE) {
            return PreUtil(preName).clear()
        }
    }

    private val prefs: SharedPreferences by lazy { BaseApplication.getInstance().getSharedPreferences(preName, Context.MODE_PRIVATE) }

    fun <T> getValue(key: String, tClass: KClass<*>, def: Any?): T? {
        return when (tClass) {
            // A default of the wrong type, or null, falls back to the type's zero value: 0L, "",
            // 0, false or 0.0f.
            Long::class -> prefs.getLong(key, (def as? Long) ?: 0L) as T
            String::class -> prefs.getString(key, (def as? String) ?: "") as T
            Int::class -> prefs.getInt(key, (def as? Int) ?: 0) as T
            Boolean::class -> prefs.getBoolean(key, (def as? Boolean) ?: false) as T
            Float::class -> prefs.getFloat(key, (def as? Float) ?: 0.0f) as T
            else -> getObj(key, tClass.java) as T
        }
    }

    private fun <T> getObj(key: String, clazz: Class<T>): T? {
        val type = prefs.getString(key, "")
        // An absent key reads as "", which Gson turns into null instead of throwing.
        return Gson().fromJson(type, clazz)
    }

    fun <T> getList(key: String, type: Type): T? {
        val json = prefs.getString(key, "")
        return Gson().fromJson<T>(json, type)
    }

    @SuppressLint("CommitPrefEdits")
    private fun <T> setValue(key: String, value: T) {
        // The matching put is staged inside apply {}, and the trailing apply() writes
        // asynchronously. A null value reaches the else branch and is stored as the JSON text
        // "null".
        prefs.edit().apply {
            when (value) {
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                is Int -> putInt(key, value)
                is Boolean -> putBoolean(key, value)
                is Float -> putFloat(key, value)
                else -> putString(key, Gson().toJson(value))
            }
        }.apply()
    }

    private fun removeKey(key: String) {
        prefs.edit().apply {
            remove(key)
        }.apply()
    }

    /**
     * This removes every key in this preferences file only; other named files are untouched.
     */
    private fun clear() {
        prefs.edit().apply {
            clear()
        }.apply()
    }

}
