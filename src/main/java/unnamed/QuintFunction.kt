/*
 * Type with five parameters and a result type; it declares no method.
 */
package unnamed

interface QuintFunction<P1, P2, P3, P4, P5, R>
