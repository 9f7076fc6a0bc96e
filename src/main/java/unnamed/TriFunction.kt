/*
 * Type with three parameters and a result type; it declares no method.
 */
package unnamed

interface TriFunction<P1, P2, P3, R>
