/*
 * Picks an EGL framebuffer configuration with 8-bit red, green, blue and alpha that can back
 * window and pbuffer surfaces, optionally marked recordable on Android. chooseConfig builds the
 * attribute list through buildAttribList, asks EGL for at most one match and wraps it in
 * EglConfig.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLExt
import android.util.Log

open class EglConfigChooser {
    fun chooseConfig(
        display: EglDisplay,
        glVersion: Int,
        recordable: Boolean,
    ): EglConfig? {
        val eglAttributes = buildAttribList(glVersion, recordable)
        val numConfigs = IntArray(1)
        // Room for a single result, so only EGL's first-ranked match is ever considered.
        val configs = arrayOfNulls<EGLConfig>(1)
        val result: Boolean = EGL14.eglChooseConfig(
            display.handle,
            eglAttributes,
            0,
            configs,
            0,
            configs.size,
            numConfigs,
            0,
        )

        return if (result) {
            // If EGL succeeds but matches nothing, the slot stays null, the list is [null] and
            // firstOrNull returns null.
            configs.indices.map { i ->
                val c = configs[i]
                if (c == null) {
                    null
                } else {
                    EglConfig(c)
                }
            }
        } else {
            // A failed call logs a warning and yields null, the same as no match, so callers
            // cannot tell the two apart.
            Log.w(TAG, "Unable to find RGB8888 / $glVersion EGLConfig")
            null
        }?.firstOrNull()
    }
    companion object

    fun buildAttribList(version: Int, recordable: Boolean): IntArray {
         // Version 3 or higher accepts configs renderable as ES2 or ES3; version 2 asks for ES2
         // only.
         val renderableType = if (version >= 3) {
            (EglConstants.openGlEs2Bit or EglConstants.openGlEs3Bit)
        } else {
            EglConstants.openGlEs2Bit
        }

        // Key and value pairs handed to eglChooseConfig; the recordable pair carries the Android
        // recordable flag with value 1 only when recordable is true.
        return intArrayOf(
            EglConstants.redSize, 8,
            EglConstants.greenSize, 8,
            EglConstants.blueSize, 8,
            EglConstants.alphaSize, 8,
            EglConstants.surfaceType, EglConstants.windowBit or EglConstants.pbufferBit,
            EglConstants.renderableType, renderableType,
            if(recordable) EGLExt.EGL_RECORDABLE_ANDROID else EglConstants.none, if(recordable)  1 else 0,
            EglConstants.none,
        )
    }
}

private const val TAG = "EglConfigChooser"
