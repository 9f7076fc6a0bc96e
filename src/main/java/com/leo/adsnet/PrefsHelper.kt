/*
 * Returns the default SharedPreferences and adds a put extension that picks the editor method by
 * the value's runtime type.
 */
package com.leo.adsnet

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit

object PrefsHelper {

    fun getPreferences(context: Context): SharedPreferences {
        return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * A null value falls into the String branch, so putString receives null. Types other than
     * String, Int, Boolean, Float or Long throw.
     */
    fun SharedPreferences.putPreference(key: String, value: Any?) {
        when (value) {
            null,
            is String -> this.edit { putString(key, value as String?) }
            is Int -> this.edit { putInt(key, value) }
            is Boolean -> this.edit { putBoolean(key, value) }
            is Float -> this.edit { putFloat(key, value) }
            is Long -> this.edit { putLong(key, value) }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }
}
