/*
 * Static helpers that treat a plain IntArray as UInt storage and convert by reinterpreting the
 * bits. JvmStatic and JvmName expose them to Java under plain names.
 */
package unnamed

abstract class IntArrayStorage : Collection<UInt> {
    companion object {
        @JvmStatic
        @JvmName("size")
        fun size(storage: IntArray): Int = storage.size

        @JvmStatic
        @JvmName("get")
        fun get(storage: IntArray, index: Int): UInt = storage[index].toUInt()

        /**
         * Example: setting 4294967295u stores -1, and get at that index returns 4294967295u again.
         */
        @JvmStatic
        @JvmName("set")
        fun set(storage: IntArray, index: Int, value: UInt) = run { storage[index] = value.toInt() }

        @JvmStatic
        @JvmName("wrap")
        fun wrap(storage: IntArray): IntArray = storage

        @JvmStatic
        @JvmName("create")
        fun create(size: Int): IntArray {
            // The new array is zero-filled and returned unchanged by wrap.
            return wrap(IntArray(size))
        }
    }
}
