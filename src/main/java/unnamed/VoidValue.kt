/*
 * Singleton whose string form matches that of Kotlin's Unit.
 */
package unnamed

object VoidValue {
    override fun toString(): String {
        return "kotlin.Unit"
    }
}
