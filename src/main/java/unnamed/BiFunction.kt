/*
 * Two-argument function type that lambdas convert to; invoke lets instances be called directly.
 */
package unnamed

fun interface BiFunction<P1, P2, R> {
    operator fun invoke(p1: P1, p2: P2): R
}
