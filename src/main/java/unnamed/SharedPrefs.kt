/*
 * Reads and writes single typed values in SharedPreferences, picking the getter or putter from the
 * runtime type of the default or value. getDefaultPrefs supplies the app's default preferences
 * file.
 */
package unnamed

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager
import androidx.core.content.edit

object SharedPrefs {
    fun getDefaultPrefs(context: Context): SharedPreferences {
       return PreferenceManager.getDefaultSharedPreferences(context)
    }

    /**
     * Reads key with the getter that matches the default's type; a null default reads a String.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> get(preferences: SharedPreferences, key: String, default: T): T? = when (default) {
        is Boolean -> preferences.getBoolean(key, default)
        is Int -> preferences.getInt(key, default)
        is Long -> preferences.getLong(key, default)
        is Float -> preferences.getFloat(key, default)
        else -> preferences.getString(key, default as String?)
    } as T?

    fun putValue(preferences: SharedPreferences, key: String, value: Any?) {
        // Each branch opens its own edit block, which androidx applies asynchronously by default
        // instead of committing. A value is matched by its exact boxed type, so an Int is stored
        // with putInt and never as a Long.
        when (value) {
            // A null value goes through putString(key, null), which SharedPreferences treats as
            // removing the key.
            null, is String -> {
                preferences.edit {
                    putString(key, value as? String?)
                }
            }

            is Int -> {
                preferences.edit {
                    putInt(key, value)
                }
            }

            is Boolean -> {
                preferences.edit {
                    putBoolean(key, value)
                }
            }

            is Float -> {
                preferences.edit {
                    putFloat(key, value)
                }
            }

            is Long -> {
                preferences.edit {
                    putLong(key, value)
                }
            }

            else -> {
                throw UnsupportedOperationException("Not yet implemented")
            }
        }
    }
}
