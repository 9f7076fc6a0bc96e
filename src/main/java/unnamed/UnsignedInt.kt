package unnamed

/**
 * The raw bits are compared as unsigned, e.g. data -1 sorts above 1.
 */
@JvmInline
value class UnsignedInt(val data: Int) : Comparable<UnsignedInt> {
    companion object {}

    // Flipping the sign bit orders the values as unsigned
    override fun compareTo(other: UnsignedInt): Int =
        (data xor Int.MIN_VALUE).compareTo(other.data xor Int.MIN_VALUE)
}
