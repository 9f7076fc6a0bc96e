/*
 * Declares an open ClassCastException subtype that carries only a message.
 */
package unnamed

open class CastMismatchException(message: String): ClassCastException(message)
