/*
 * Minimal iterable contract; the operator iterator lets instances drive a for loop.
 */
package unnamed

interface TypedIterable<T> {
    operator fun iterator(): Iterator<T>
}
