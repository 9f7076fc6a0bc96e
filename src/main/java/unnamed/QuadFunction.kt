/*
 * Type with four parameters and a result type; it declares no method.
 */
package unnamed

interface QuadFunction<P1, P2, P3, P4, R>
