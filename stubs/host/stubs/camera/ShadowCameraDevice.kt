// Stand-in for the camera device (a Robolectric shadow, so it lives on the test class path):
// Robolectric shadows only the 3-argument Camera.takePicture, while cameraview calls the
// 4-argument one. This hands over, as the device would, the JPEG bytes of the file that the
// system property "camera.photo" names.
package stubs.camera

import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import java.io.File
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowCamera

@Implements(Camera::class)
class ShadowCameraDevice : ShadowCamera() {
    @RealObject
    private lateinit var camera: Camera

    @Implementation
    protected fun takePicture(
        shutter: Camera.ShutterCallback?,
        raw: Camera.PictureCallback?,
        postview: Camera.PictureCallback?,
        jpeg: Camera.PictureCallback?
    ) {
        // Android's own Camera throws unless a preview is running, but this checks nothing and
        // always reads the named file.
        val photo = System.getProperty(PHOTO) ?: error("No photo: set the system property $PHOTO")
        val bytes = File(photo).readBytes()
        Handler(Looper.getMainLooper()).post {
            shutter?.onShutter()
            raw?.onPictureTaken(null, camera)
            postview?.onPictureTaken(null, camera)
            jpeg?.onPictureTaken(bytes, camera)
        }
    }

    companion object {
        const val PHOTO = "camera.photo"
    }
}
