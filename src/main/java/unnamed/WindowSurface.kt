/*
 * EGL window surface created from a SurfaceTexture through the core; releasing it can also release
 * a held Surface.
 */
package unnamed

import android.graphics.SurfaceTexture
import android.view.Surface

open class WindowSurface(eglCore: EglCore, surfaceTexture: SurfaceTexture) :
    EglSurfaceBase(eglCore, eglCore.createWindowSurface(surfaceTexture)) {
    private var surface: Surface? = null
    private var releaseSurface: Boolean = false

    override fun releaseEglSurface() {
        super.releaseEglSurface()
        // The Surface is released and dropped only when releaseSurface is set, and only after the
        // EGL surface itself is released.
        if (releaseSurface) {
            surface?.release()
            surface = null
        }
    }

}
