/*
 * Small GL helpers: a bind and unbind contract, other names for GLES20 texture constants, a check
 * that turns glGetError into an exception, and a runner that keeps an object bound only while a
 * block runs.
 */
package unnamed

import android.opengl.GLES20

/**
 * Implementations pair each bind with an unbind, and bindAndRun relies on that pairing.
 */
interface GlBindable {
    fun bind()
    fun unbind()
}

object GlConstants {
    const val defaultTextureUnit = GLES20.GL_TEXTURE0
    const val defaultTarget = GLES20.GL_TEXTURE_2D
    const val textureMinFilter = GLES20.GL_TEXTURE_MIN_FILTER
    const val textureMagFilter = GLES20.GL_TEXTURE_MAG_FILTER
    const val textureWrapS = GLES20.GL_TEXTURE_WRAP_S
    const val textureWrapT = GLES20.GL_TEXTURE_WRAP_T
    const val linear = GLES20.GL_LINEAR
    const val nearest = GLES20.GL_NEAREST
    const val clampToEdge = GLES20.GL_CLAMP_TO_EDGE
}

object GlUtil {
    /** Throws when GL reports an error after op. */
    fun checkGlError(op: String) {
        val error = GLES20.glGetError()
        // Each call reads one error, and glGetError clears that error as it returns it. The value
        // is printed in hex, so an error of 1280 appears as 0x500.
        if (error != GLES20.GL_NO_ERROR) throw RuntimeException("$op: glError 0x${Integer.toHexString(error)}")
    }
}

object GlHelper {
    /** Runs block with bindable bound, and unbinds it afterwards. */
    fun bindAndRun(bindable: GlBindable, block: () -> Unit) {
        // bind runs outside the try, so unbind is skipped if bind throws. Once bind succeeds,
        // unbind runs even when the block throws.
        bindable.bind()
        try {
            block()
        } finally {
            bindable.unbind()
        }
    }
}
