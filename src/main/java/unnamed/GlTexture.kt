/*
 * Wraps one OpenGL ES texture object. It either adopts an existing id, or generates a new one and
 * sets its sampling parameters. Setup runs inside GlHelper.bindAndRun, so bind and unbind put the
 * texture on its unit and then restore the defaults. A GL context must be current on the calling
 * thread for construction, bind, unbind and delete.
 */
package unnamed

import android.opengl.GLES20

class GlTexture private constructor(
    private val textureUnit: Int,
    val target: Int,
    textureId: Int?,
    val width: Int?,
    val height: Int?,
    val format: Int?,
    internalFormat: Int?,
    val type: Int?,
) :
    GlBindable {

    /**
     * Public entry point: it leaves size and format null, so no storage is allocated through
     * glTexImage2D here.
     */
    @JvmOverloads
    constructor(
        textureUnit: Int = GlConstants.defaultTextureUnit,
        target: Int = GlConstants.defaultTarget,
        textureId: Int? = null,
    ) : this(textureUnit, target, textureId, null, null, null, null, null)

    val textureId: Int

    init {
        // A supplied id is used as is; otherwise one name is generated and checked for errors.
        this.textureId = textureId ?: run {
            val textures = intArrayOf(0)
            GLES20.glGenTextures(1, textures, 0)
            GlUtil.checkGlError("glGenTextures")
            textures[0]
        }

        // Only a generated texture is configured; an adopted id keeps whatever state it already
        // has.
        if (textureId == null) {
            GlHelper.bindAndRun(this) {
                // Storage is allocated only when all five size and format values are present; the
                // null pixel pointer leaves the contents undefined.
                if (width != null && height != null && format != null && internalFormat != null && type != null) {
                    GLES20.glTexImage2D(
                        target,
                        0,
                        internalFormat,
                        width,
                        height,
                        0,
                        format,
                        type,
                        null,
                    )
                }

                // Linear minification, nearest magnification and clamp-to-edge on both axes, so
                // lookups outside [0,1] repeat the edge texels.
                GLES20.glTexParameterf(
                    target,
                    GlConstants.textureMinFilter,
                    GlConstants.linear.toFloat(),
                )
                GLES20.glTexParameterf(
                    target,
                    GlConstants.textureMagFilter,
                    GlConstants.nearest.toFloat(),
                )
                GLES20.glTexParameteri(
                    target,
                    GlConstants.textureWrapS,
                    GlConstants.clampToEdge,
                )
                GLES20.glTexParameteri(
                    target,
                    GlConstants.textureWrapT,
                    GlConstants.clampToEdge,
                )
                GlUtil.checkGlError("glTexParameter")
            }
        }
    }

    override fun bind() {
        // The unit must be activated first because glBindTexture attaches to the active unit,
        // which makes textureUnit a GL texture-unit enum and not an index.
        GLES20.glActiveTexture(textureUnit)
        GLES20.glBindTexture(target, textureId)
        GlUtil.checkGlError("bind")
    }

    override fun unbind() {
        GLES20.glBindTexture(target, 0)
        // Binds 0 on the target before returning to the default unit, which leaves the default
        // unit active.
        GLES20.glActiveTexture(GlConstants.defaultTextureUnit)
        GlUtil.checkGlError("unbind")
    }

    fun delete() {
        // Frees the single GL texture name held in textureId.
        val textures = intArrayOf(textureId)
        GLES20.glDeleteTextures(1, textures, 0)
    }
}
