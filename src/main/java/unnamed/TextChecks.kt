/*
 * Returns true for null or a zero-length sequence, so text made only of whitespace counts as not
 * empty.
 */
package unnamed

object TextChecks {
    fun isEmptyText(text: CharSequence?): Boolean = text.isNullOrEmpty()
}
