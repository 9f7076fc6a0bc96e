/*
 * Walks a view tree depth-first and sets the app's regular typeface on every TextView it finds.
 */
package unnamed

import android.view.ViewGroup
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp

object ButtonGroupUtils {
    /**
     * Gives every label in the group the app's regular typeface.
     */
    fun setupGroup(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            // ViewGroup is tested first. TextView subclasses such as Button and EditText also take
            // the TextView branch, and all other views are skipped.
            when (val child = group.getChildAt(i)) {
                is ViewGroup -> setupGroup(child)
                is TextView -> child.typeface = LichVanNienApp.instance.regularTypeface
            }
        }
    }
}
