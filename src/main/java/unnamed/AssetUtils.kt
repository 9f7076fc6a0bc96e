/*
 * Reads bundled assets as text and looks up drawables by their resource name.
 */
package unnamed

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat

object AssetUtils {
    /**
     * use closes the reader, and the asset stream under it, even when reading throws. A missing
     * asset makes open throw an IOException.
     */
    fun readAsset(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }

    /**
     * The flag is the drawable of that name; null when there is none.
     */
    fun getFlagDrawable(context: Context, name: String): Drawable? {
        // getIdentifier returns 0 when no drawable has that name, and the check keys on that 0.
        val id = context.resources.getIdentifier(name, "drawable", context.packageName)
        return if (id == 0) null else ContextCompat.getDrawable(context, id)
    }
}
