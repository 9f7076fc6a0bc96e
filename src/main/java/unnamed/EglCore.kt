/*
 * EGL core built on a shared context; the base class's release runs when called explicitly or at
 * finalization.
 */
package unnamed

import android.opengl.EGLContext

class EglCore(shareContext: EGLContext, flags: Int,) : EglCoreBase(EglContextWrapper(shareContext), flags) {
    companion object

    protected fun finalize() {
        releaseEglCore()
    }

    fun releaseEglCore() {
        super.release()
    }
}
