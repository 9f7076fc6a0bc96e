/*
 * Abstract EglSurface that passes the core and surface handle through unchanged.
 */
package unnamed

abstract class EglSurfaceBase(
    eglCore: EglCore,
    eglSurface: EglSurfaceHandle,
) : EglSurface(eglCore, eglSurface)
