/*
 * Camera screen for photographing a palm. adjustLayoutForScreen sizes the preview and the hand
 * overlay to the screen width at a fixed ratio. The shutter button calls takePicture, and the
 * CameraView listener passes the result to saveCapturedPhoto. That method writes the bytes to
 * cacheDir/photo.jpg, decodes them, scales the longest side to 512, pads the image to 512×512 and
 * writes it as hand.jpg. It then starts PalmScaningAndPredictActivity with both paths. A switch
 * button flips the hand label and mirrors the overlay image, and a permission grant reopens the
 * camera if it is closed.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.leo.palmistry.ai.LichVanNienApp
import com.leo.palmistry.ai.R
import com.privetro.lichvannien.view.base.BaseActivity
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraLogger
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import unnamed.loadBitmap
import unnamed.pad
import unnamed.translateViews

class PalmCaptureActivity : BaseActivity() {
    /**
     * 0 means left and 1 means right, going by updateHandLabel. Here the value only drives the
     * label and the mirroring.
     */
    private var selectedHand = 0
    private fun onBackButtonClick(view: View?) {
        finish()
    }

    private fun takePhoto(view: View?) {
        findViewById<CameraView>(R.id.camera).takePicture()
    }

    private fun toggleHand(view: View?) {
        if (selectedHand == 0) {
            selectedHand = 1
        } else {
            selectedHand = 0
        }
        updateHandLabel(selectedHand)
    }

    private fun updateHandLabel(selectedHand: Int) {
        if (selectedHand == 0) {
            findViewById<TextView>(R.id.txt_hand).text = "Left Hand"
            findViewById<ImageView>(R.id.img_hand).rotationY = 0f
        } else {
            findViewById<TextView>(R.id.txt_hand).text = "Right Hand"
            // A 180° Y rotation mirrors the hand outline horizontally for the right hand.
            findViewById<ImageView>(R.id.img_hand).rotationY = 180f
        }
    }
    fun adjustLayoutForScreen() {
        val displaymetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displaymetrics)


        val width = displaymetrics.widthPixels
        // The height is 1.1333 times the width, truncated. Example: a width of 1080 gives 1223.96,
        // stored as 1223.
        val height = (width * 1.1333).toInt()
        var params2 = LinearLayout.LayoutParams(width, height)
        findViewById<CameraView>(R.id.camera).layoutParams = params2
        var params = FrameLayout.LayoutParams(width, height)
        // The camera and the hand cover get the same width × height, so the overlay lines up with
        // the preview.
        findViewById<LinearLayout>(R.id.ll_hand_cover).layoutParams = params

    }

    fun saveCapturedPhoto(result: PictureResult) {
        val bytes = result.data

        // Save to file
        val file = File(cacheDir, "photo.jpg")
        try {
            // use closes the stream even when write throws.
            FileOutputStream(file.path).use { it.write(bytes) }
        } catch (e: IOException) {
            e.printStackTrace()
            // Without a whole photo there is nothing to scan; the user stays here to take another.
            return
        }

        val path = file.path
        val uri = Uri.fromFile(File(path))
        // A null decode result throws at !! and ends this method.
        val bitmap = loadBitmap(this@PalmCaptureActivity, uri)!!
        val squarePath = saveSquareHandImage(bitmap, 512)
        // If the square image could not be written, the user stays on this screen.
        if (squarePath != null) {
            val intent = Intent(this@PalmCaptureActivity, PalmScaningAndPredictActivity::class.java)
            // The next screen receives both the full photo and the 512×512 square.
            intent.putExtra("path", path)
            intent.putExtra("square_path", squarePath)
            startActivity(intent)
        }
    }

    fun saveSquareHandImage(
        selectedImage: Bitmap,
        size: Int,
    ): String? {
        var dstWidth: Int
        var dstHeight: Int
        // The longer side becomes 512 and the shorter side shrinks by the same factor. Example: a
        // 3000×4000 image has scale 4000/512 = 7.8125, giving a width of 384 and a height of 512,
        // which is then padded to 512×512.
        if (selectedImage.width > selectedImage.height) {
            val scale = selectedImage.width.toDouble() / size
            dstHeight = (selectedImage.height / scale).toInt()
            dstWidth = 512 // hard input image 512
        } else {
            val scale = selectedImage.height.toDouble() / size
            dstWidth = (selectedImage.width / scale).toInt()
            dstHeight = 512 // hard input image 512
        }
        // With filter false, the scaling skips bilinear filtering.
        val newImage = Bitmap.createScaledBitmap(selectedImage, dstWidth, dstHeight, false)
        val padImg = newImage.pad(512, 512)
        try {
            val file = File(cacheDir, "hand.jpg")
            // JPEG quality 100 keeps compression loss to a minimum for the padded square.
            FileOutputStream(file.path).use { out -> padImg.compress(Bitmap.CompressFormat.JPEG, 100, out) }
            return file.path
        } catch (ex: IOException) {
            ex.printStackTrace()
        }
        // null reports a failed write to saveCapturedPhoto.
        return null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_palm_capture)
        findViewById<TextView>(R.id.lb_note).setTypeface(LichVanNienApp.instance.boldTypeface)
        findViewById<Button>(R.id.btn_back).setOnClickListener { view: View? -> onBackButtonClick(view) }
        findViewById<Button>(R.id.btn_capture).setOnClickListener { view: View? -> takePhoto(view) }
        adjustLayoutForScreen()

        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE)
        // Binding the CameraView to this activity's lifecycle lets the library open and close the
        // camera with it.
        findViewById<CameraView>(R.id.camera).setLifecycleOwner(this)
        findViewById<CameraView>(R.id.camera).addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                saveCapturedPhoto(result)
            }
        })
        (window.decorView as ViewGroup).translateViews()
        findViewById<ImageView>(R.id.btn_switch).setOnClickListener { view: View ->
            toggleHand(
                view
            )
        }
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        val allPermissionsGranted =
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }

        if (allPermissionsGranted) {
            // The isOpened check keeps an already running camera from being opened again.
            if (!findViewById<CameraView>(R.id.camera).isOpened) {
                findViewById<CameraView>(R.id.camera).open()
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }
}
