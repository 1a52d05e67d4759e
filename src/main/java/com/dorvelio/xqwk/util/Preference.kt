/*
 * Stores delegated properties in one private SharedPreferences file, picking the getter and putter
 * from the runtime type of the default or of the value. Only Long, String, Int, Boolean and Float
 * are handled; any other type throws IllegalArgumentException. The companion functions clear or
 * check keys in the same file.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.content.SharedPreferences
import com.dorvelio.xqwk.base.BaseApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * A property delegate kept in the app's SharedPreferences under [name]; reading a key never
 * written gives [default].
 */
class Preference<T>(val name: String, private val default: T) : ReadWriteProperty<Any?, T> {

    companion object {
        private const val FILE_NAME = "xqwk_file"

        /**
         * Looked up on every access through the application context, so any class can use it
         * without holding a Context.
         */
        private val prefs: SharedPreferences
            get() = BaseApplication.context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

        /** Removes every stored key (logout). */
        fun clearPreference() {
            // Clears the whole file, including keys written by other code; apply writes to disk in
            // the background.
            prefs.edit().clear().apply()
        }

        /** Removes one stored key. */
        fun clearPreference(key: String) {
            prefs.edit().remove(key).apply()
        }

        /** Whether [key] has been written. */
        fun contains(key: String): Boolean = prefs.contains(key)
    }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = getSharedPreferences(name, default)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) = putSharedPreferences(name, value)

    @Suppress("UNCHECKED_CAST")
    private fun getSharedPreferences(name: String, default: T): T = with(prefs) {
        // The default's type picks the branch: Preference("uid", 0L) reads a Long. A null default
        // falls to else and throws.
        val res: Any = when (default) {
            is Long -> getLong(name, default)
            is String -> getString(name, default) ?: default
            is Int -> getInt(name, default)
            is Boolean -> getBoolean(name, default)
            is Float -> getFloat(name, default)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }
        res as T
    }

    /**
     * The value's own type picks the putter. SharedPreferences getters throw ClassCastException
     * when a key holds another type, so a key must keep one type.
     */
    private fun putSharedPreferences(name: String, value: T) = with(prefs.edit()) {
        when (value) {
            is Long -> putLong(name, value)
            is String -> putString(name, value)
            is Int -> putInt(name, value)
            is Boolean -> putBoolean(name, value)
            is Float -> putFloat(name, value)
            else -> throw IllegalArgumentException("This type can't be saved into Preferences")
        }.apply()
    }
}
