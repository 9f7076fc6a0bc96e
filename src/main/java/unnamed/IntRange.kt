/*
 * Models a closed Int range with step one on top of IntProgression, whose internal constructor the
 * suppression makes reachable; every empty range compares equal and hashes to -1.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

class IntRange(start: Int, endInclusive: Int) : IntProgression(start, endInclusive, 1), ClosedRange<Int> {

    companion object {
        /**
         * First exceeds last, so isEmpty holds.
         */
        val EMPTY: IntRange = IntRange(1, 0)
    }

    public override val endInclusive: Int get() = last
    public override val start: Int get() = first
    override fun isEmpty(): Boolean = first > last

    override fun equals(other: Any?): Boolean =
        other is IntRange && (isEmpty() && other.isEmpty() ||
                first == other.first && last == other.last)

    override fun hashCode(): Int =
        if (isEmpty()) -1 else 31 * first + last

    override fun toString(): String = "$first..$last"
}
