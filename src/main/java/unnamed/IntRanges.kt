/*
 * Int helpers that share their names with standard Kotlin ones: clamping, descending and half-open
 * ranges, and the larger or smaller of two ints. Same-package declarations take priority over
 * default imports, so code in this package, such as the 0 until childCount loops, calls these
 * versions rather than the kotlin ones.
 */
package unnamed

fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    // An inverted range cannot hold any value, so it fails rather than picking one bound.
    if (minimumValue > maximumValue) {
        throw IllegalArgumentException(
            "Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue."
        )
    }
    // Bounds are inclusive, so 5.coerceIn(5, 9) returns 5 unchanged.
    if (this < minimumValue) {
        return minimumValue
    }
    if (this > maximumValue) {
        return maximumValue
    }
    return this
}

infix fun Int.downTo(to: Int): IntProgression {
    // Step -1, so 5 downTo 3 gives 5, 4, 3, and it is empty when to is larger.
    return IntProgression.fromClosedRange(this, to, -1)
}

infix fun Int.until(to: Int): IntRange {
    // to - 1 would overflow at MIN_VALUE, so the empty range is returned instead.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    // 0 until 3 gives 0..2, and 0 until 0 gives the empty range 0..-1.
    return IntRange(this, to - 1)
}

fun maxOf(a: Int, b: Int): Int {
    // When the two values are equal, a is returned.
    return if (a < b) b else a
}

fun minOf(a: Int, b: Int): Int {
    return if (a > b) b else a
}
