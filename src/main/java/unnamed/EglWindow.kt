/*
 * Wraps one EGL surface handle of an EglCore. Size and existence queries go through the core, and
 * the class can release or destroy that surface.
 */
package unnamed

open class EglWindow(
    private val eglCore: EglCore,
    private var eglSurface: EglSurfaceHandle,
) {
    /**
     * The value -1 means no size is cached, so width and height query EGL on every read.
     */
    private var cachedWidth = -1
    private var cachedHeight = -1

    val isCreated: Boolean
        get() = eglCore.isCreated(eglSurface)

    val width: Int
        get() {
            if (cachedWidth < 0) {
                return eglCore.querySurface(eglSurface, EglConstants.width)
            }
            return cachedWidth
        }

    val height: Int
        get() {
            if (cachedHeight < 0) {
                return eglCore.querySurface(eglSurface, EglConstants.height)
            }
            return cachedHeight
        }

    open fun releaseEglSurface() {
        eglCore.releaseSurface(eglSurface)

        // Resetting to noSurface and clearing the cache makes later size queries use noSurface
        // instead of the released handle.
        eglSurface = EglConstants.noSurface
        cachedWidth = -1
        cachedHeight = -1
    }

    fun release() {
        // Destroys the surface through the core but keeps the handle; releaseEglSurface is the
        // path that also clears it.
        eglCore.destroySurface(eglSurface)
    }
}
