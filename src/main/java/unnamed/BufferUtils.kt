/*
 * Allocates direct buffers in the platform's native byte order; the float variant sizes its
 * backing bytes at four per float.
 */
package unnamed

import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

fun allocateByteBuffer(bytesCount: Int): ByteBuffer {
    val bb = ByteBuffer.allocateDirect(bytesCount)
    bb.order(ByteOrder.nativeOrder())
    bb.limit(bb.capacity())
    return bb
}

fun allocateFloatBuffer(floatCount: Int): FloatBuffer {
    // Example: floatCount 16 gives a 64-byte buffer, and the float view keeps the native order set
    // on the byte buffer.
    return allocateByteBuffer(floatCount * 4).asFloatBuffer()
}
