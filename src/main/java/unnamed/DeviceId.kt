/*
 * Creates one device id string when first needed and saves it.
 */
package unnamed

import com.leo.palmistry.ai.LichVanNienApp
import java.util.UUID

/**
 * A random id made on first use and kept in the default preferences, so it is stable per install.
 */
fun getDeviceId(): String? {
    val prefs = SharedPrefs.getDefaultPrefs(LichVanNienApp.instance)
    // The elvis branch runs only when nothing is stored. The new id is saved and returned, so
    // later calls read the same value back.
    return prefs.getString("device_id", null)
        ?: UUID.randomUUID().toString().also { SharedPrefs.putValue(prefs, "device_id", it) }
}
