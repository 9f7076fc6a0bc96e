/*
 * Thin wrappers and constants over EGL14, plus EglCoreBase, which sets up a display and a context
 * and then creates, queries and frees window surfaces on them. The init block picks a config and a
 * context once, and createWindowSurface relies on the config it stores. release tears down the
 * context and the display, so surfaces must be released before it runs.
 */
package unnamed

import android.opengl.EGL14
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface

/** The EGL surface that EglWindow wraps. */
typealias EglSurface = EglWindow

/**
 * These are data classes, so two wrappers are equal when their wrapped EGL handles are equal.
 */
data class EglContextWrapper(val handle: EGLContext)

data class EglSurfaceHandle(val handle: EGLSurface)

data class EglDisplay(val handle: EGLDisplay)

data class EglConfig(val handle: android.opengl.EGLConfig)

/**
 * Gives the EGL14 constants other names. All of them except noSurface are compile-time ints that
 * can go straight into attribute arrays.
 */
object EglConstants {
    val noSurface = EglSurfaceHandle(EGL14.EGL_NO_SURFACE)
    const val width = EGL14.EGL_WIDTH
    const val height = EGL14.EGL_HEIGHT
    const val none = EGL14.EGL_NONE
    const val redSize = EGL14.EGL_RED_SIZE
    const val greenSize = EGL14.EGL_GREEN_SIZE
    const val blueSize = EGL14.EGL_BLUE_SIZE
    const val alphaSize = EGL14.EGL_ALPHA_SIZE
    const val surfaceType = EGL14.EGL_SURFACE_TYPE
    const val windowBit = EGL14.EGL_WINDOW_BIT
    const val pbufferBit = EGL14.EGL_PBUFFER_BIT
    const val renderableType = EGL14.EGL_RENDERABLE_TYPE
    const val openGlEs2Bit = EGL14.EGL_OPENGL_ES2_BIT
    const val openGlEs3Bit = EGLExt.EGL_OPENGL_ES3_BIT_KHR
}

/**
 * An EGL display and context (GLES 3 when flags ask for it and it is there, else 2), and the
 * window surfaces made on them.
 */
open class EglCoreBase(sharedContext: EglContextWrapper, flags: Int) {
    private val display: EGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
    private var context: EGLContext = EGL14.EGL_NO_CONTEXT
    private var config: EglConfig? = null

    init {
        val version = IntArray(2)
        // EGL writes the major version into index 0 and the minor version into index 1 of the same
        // array.
        EGL14.eglInitialize(display, version, 0, version, 1)
        val chooser = EglConfigChooser()
        // The named infix and binds more tightly than !=, so this reads as (flags and 1) != 0.
        // Flags of 0x03 set both the recordable and the GLES 3 options.
        val recordable = flags and FLAG_RECORDABLE != 0
        // With FLAG_TRY_GLES3 the loop tries version 3 and then 2, otherwise only 2. It stops at
        // the first version that yields both a config and a context.
        for (glVersion in if (flags and FLAG_TRY_GLES3 != 0) listOf(3, 2) else listOf(2)) {
            val chosen = chooser.chooseConfig(EglDisplay(display), glVersion, recordable) ?: continue
            val attributes = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, glVersion, EGL14.EGL_NONE)
            // A shared context lets the two contexts share textures and other objects, while
            // EGL_NO_CONTEXT shares nothing.
            context = EGL14.eglCreateContext(display, chosen.handle, sharedContext.handle, attributes, 0)
            // If every attempt fails, context stays EGL_NO_CONTEXT and config stays null, and
            // createWindowSurface then throws on config!!.
            if (context != EGL14.EGL_NO_CONTEXT) {
                config = chosen
                break
            }
        }
    }

    /**
     * surface must be a window object that EGL14 accepts, such as a Surface or a SurfaceTexture.
     * The empty attribute list ends with EGL_NONE.
     */
    fun createWindowSurface(surface: Any): EglSurfaceHandle = EglSurfaceHandle(
        EGL14.eglCreateWindowSurface(display, config!!.handle, surface, intArrayOf(EGL14.EGL_NONE), 0)
    )

    /**
     * Data class equality uses EGLSurface.equals, which compares native handles, so a surface
     * whose creation returned EGL_NO_SURFACE reports false.
     */
    fun isCreated(surface: EglSurfaceHandle): Boolean = surface != EglConstants.noSurface

    fun querySurface(surface: EglSurfaceHandle, what: Int): Int {
        val value = IntArray(1)
        // what is an EGL attribute such as EglConstants.width or height, and the answer is written
        // to index 0.
        EGL14.eglQuerySurface(display, surface.handle, what, value, 0)
        return value[0]
    }

    /** Leaves the surface no longer current, then destroys it. */
    fun releaseSurface(surface: EglSurfaceHandle) {
        // Unbinding first lets the destroy free the surface at once, because EGL frees a surface
        // that is still current only after it stops being current.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        destroySurface(surface)
    }

    /**
     * This does not unbind, so a surface that is still current is freed only when it stops being
     * current.
     */
    fun destroySurface(surface: EglSurfaceHandle) {
        EGL14.eglDestroySurface(display, surface.handle)
    }

    open fun release() {
        // The order is unbind, destroy the context, release this thread's EGL state, then
        // terminate the display.
        EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
        EGL14.eglDestroyContext(display, context)
        EGL14.eglReleaseThread()
        EGL14.eglTerminate(display)
        // The field is reset so the object no longer refers to the destroyed context.
        context = EGL14.EGL_NO_CONTEXT
    }

    companion object {
        /**
         * These are bit flags combined with or. FLAG_RECORDABLE or FLAG_TRY_GLES3 gives 0x03.
         */
        const val FLAG_RECORDABLE = 0x01
        const val FLAG_TRY_GLES3 = 0x02
    }
}
