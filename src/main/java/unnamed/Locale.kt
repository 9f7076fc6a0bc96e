/*
 * Stores the chosen language code in the default preferences and applies it as a Locale.
 * getLanguage and setLanguage share the "lang" key. setLocale turns a code into a Locale and sets
 * it both as the JVM default and on the given context's resources.
 */
package unnamed

import android.content.Context
import java.util.Locale

/**
 * Returns the value stored under "lang", or "en" when nothing is stored.
 */
fun getLanguage(ctx: Context): String? {
    val preferences = SharedPrefs.getDefaultPrefs(ctx)
    // The "en" default applies only when the key is absent, so callers receive "en" rather than
    // null on first run.
    return preferences.getString("lang", "en")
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
    // The Locale constructor throws NullPointerException when given null, so s must be set.
    val locale = Locale(s)
    Locale.setDefault(locale)
    val resources = ctx.resources
    val configuration = resources.configuration
    configuration.setLocale(locale)
    // Only this context's resources are updated. Views that are already inflated keep the strings
    // they were given until they are recreated.
    resources.updateConfiguration(configuration, resources.displayMetrics)
}
