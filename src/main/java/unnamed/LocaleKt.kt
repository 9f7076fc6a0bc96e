package unnamed

import android.content.Context
import java.util.Locale
import kotlin.reflect.KClass

/**
 * Returns the value stored under "lang", or "en" when nothing is stored. The type is fixed to
 * String, so only the getString branch runs.
 */
fun getLanguage(ctx: Context): String? {
    val preferences = SharedPrefs.getDefaultPrefs(ctx)
    val type: KClass<*> = String::class
    return (if (type == String::class)
        preferences.getString("lang", "en")
    else {
        val any: Any = "en"
        if (type == Int::class)
            preferences.getInt("lang", (any as? Int) ?: -1)
        else if (type == Boolean::class)
            preferences.getBoolean("lang", (any as? Boolean) ?: false)
        else if (type == Float::class)
            preferences.getFloat("lang", (any as? Float) ?: -1.0f)
        else if (type == Long::class)
            preferences.getLong("lang", (any as? Long) ?: -1L)
        else throw UnsupportedOperationException("Not yet implemented")
    }) as String?
}

fun setLanguage(lang: String, ctx: Context) {
    // Writes the same "lang" key that getLanguage reads.
    SharedPrefs.putValue(SharedPrefs.getDefaultPrefs(ctx), "lang", lang)
}

/**
 * Applies the locale in two places: as the JVM default and in this context's resource
 * configuration.
 */
fun setLocale(ctx: Context, s: String?) {
    val locale = Locale(s)
    Locale.setDefault(locale)
    val resources = ctx.resources
    val configuration = resources.configuration
    configuration.setLocale(locale)
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
