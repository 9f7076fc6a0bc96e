package unnamed

import android.util.LruCache

/**
 * Keeps at most maxSize entries, dropping the least recently used first.
 */
open class BoundedCache<K : Any, V : Any>(maxSize: Int) : LruCache<K, V>(maxSize)
