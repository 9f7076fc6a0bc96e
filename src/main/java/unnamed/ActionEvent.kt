/*
 * Wraps a single immutable action string as an event object.
 */
package unnamed

/**
 * An action posted on EventBus, such as "capture_creen". Read as action or action().
 */
class ActionEvent(val action: String) {
    fun action(): String = action
}
