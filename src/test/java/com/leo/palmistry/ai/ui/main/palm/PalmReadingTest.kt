/*
 * Exercises the palm flow under Robolectric. The capture screen takes and squares a photo, and the
 * scan screen uploads it and polls for a reading. The result fragment then shows contours, number
 * labels and either reading panels or upgrade panels, depending on the purchase state. setUp
 * starts the host, installs the camera with the bundled hand photo and reloads AdsSettings; tests
 * that need Pro call purchasePro before building any screen. Most tests skip the camera by going
 * through scan(), which makes the square image itself and starts the scan screen directly.
 * reading() then waits for the result fragment and returns its view.
 */
package com.leo.palmistry.ai.ui.main.palm

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.flexbox.FlexboxLayout
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.PictureResult
import com.privetro.lichvannien.view.ui.premium.UpPremiumActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.camera.ShadowCameraDevice
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowCameraDevice::class])
class PalmReadingTest {
    /**
     * The bundled hand photo from test resources; the !! throws when the test class is built if
     * the resource is absent, which fails every test.
     */
    private val photo = File(javaClass.getResource("/hand_photo.jpg")!!.toURI())

    @Before
    fun setUp() {
        AppHost.start()
        AppHost.installCamera(photo)
        // As at the app's start: the purchase state comes from this run's preferences.
        AdsSettings.instance.loadSettings()
    }

    /** The scan screen for the 512 x 512 hand.jpg that the capture screen makes of the photo. */
    private fun scan(square: String? = null): PalmScaningAndPredictActivity {
        // Only create(), not setup(): the capture activity is needed just for saveSquareHandImage
        // and as the intent's context, not to show its camera.
        val capture = Robolectric.buildActivity(PalmCaptureActivity::class.java).create().get()
        // A null square means the 512 px square is made from the photo now. A given path, even one
        // to a missing file, is passed through unchanged, and the upload failure test relies on
        // that.
        val intent = Intent(capture, PalmScaningAndPredictActivity::class.java).putExtra("path", photo.path)
            .putExtra("square_path", square ?: capture.saveSquareHandImage(BitmapFactory.decodeFile(photo.path), 512))
        // setup() resumes the scan screen, which works from the path and square_path extras.
        return Robolectric.buildActivity(PalmScaningAndPredictActivity::class.java, intent).setup().get()
    }

    private fun reading(scan: PalmScaningAndPredictActivity): View {
        // ll_fragment turning VISIBLE marks that the reading has arrived. Only then is
        // fragment_result looked up, and the !! fails if it is absent.
        AppHost.waitFor("the reading") { scan.findViewById<View>(R.id.ll_fragment).visibility == View.VISIBLE }
        return scan.supportFragmentManager.findFragmentById(R.id.fragment_result)!!.requireView()
    }

    /**
     * True only for VISIBLE, so both INVISIBLE and GONE count as hidden.
     */
    private fun View.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /**
     * Each layer holds its own fr_contours group, so the id is looked up under the layer's root to
     * reach the right one.
     */
    private fun contours(root: View, layer: Int) =
        root.findViewById<View>(layer).findViewById<ViewGroup>(R.id.fr_contours)

    @Test
    fun captureSavesThePhotoAndA512PaddedHandThenOpensTheScan() {
        val capture = Robolectric.buildActivity(PalmCaptureActivity::class.java).setup().get()
        // Switching hands flips the guide: the label reads Right Hand and the image is mirrored by
        // a 180 degree rotation about Y.
        capture.findViewById<View>(R.id.btn_switch).performClick()
        assertEquals("Right Hand", capture.findViewById<TextView>(R.id.txt_hand).text.toString())
        assertEquals(180f, capture.findViewById<ImageView>(R.id.img_hand).rotationY)

        AppHost.createSurfaces(capture.window.decorView)
        AppHost.waitFor("the camera") { capture.findViewById<CameraView>(R.id.camera).isOpened }
        capture.findViewById<Button>(R.id.btn_capture).performClick()
        // peek leaves the started intent in place so that nextStartedActivity below can take it.
        AppHost.waitFor("the scan screen") { shadowOf(capture).peekNextStartedActivity() != null }

        val next = shadowOf(capture).nextStartedActivity
        assertEquals(PalmScaningAndPredictActivity::class.java.name, next.component!!.className)
        // Equal lengths show the photo was written unchanged to the path extra.
        assertEquals(photo.length(), File(next.getStringExtra("path")!!).length())
        val hand = BitmapFactory.decodeFile(next.getStringExtra("square_path"))
        assertEquals(512, hand.width)
        assertEquals(512, hand.height)
        // 600 x 800 scales to 384 x 512: 64 px of white padding on each side.
        assertEquals(Color.WHITE, hand.getPixel(20, 256) or 0x030303)
        // OR-ing with 0x030303 sets the two low bits of each channel, so a channel from 252 to 255
        // becomes 255. A near-white JPEG pixel thus equals Color.WHITE, while the pixel at (256,
        // 400) falls on the hand and must not.
        assertNotEquals(Color.WHITE, hand.getPixel(256, 400) or 0x030303)
    }

    @Test
    fun aPhotoThatCannotBeWrittenLeavesTheUserOnTheCaptureScreen() {
        val capture = Robolectric.buildActivity(PalmCaptureActivity::class.java).setup().get()
        // A directory created where cacheDir/photo.jpg would go is what makes the photo unwritable
        // in this test.
        File(capture.cacheDir, "photo.jpg").mkdirs()
        AppHost.createSurfaces(capture.window.decorView)
        val camera = capture.findViewById<CameraView>(R.id.camera)
        AppHost.waitFor("the camera") { camera.isOpened }
        var taken = false
        // The test's own listener shows the picture was really taken, so no started activity below
        // is due to the failed write, not to a missing picture.
        camera.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) { taken = true }
        })
        capture.findViewById<Button>(R.id.btn_capture).performClick()
        AppHost.waitFor("the picture") { taken }
        // nextStartedActivity gives null when nothing was started.
        assertNull(shadowOf(capture).nextStartedActivity)
        assertFalse(capture.isFinishing)
    }

    @Test
    fun scanRefreshesAStaleTokenPollsUntilReadyAndShowsTheFreeReading() {
        // BackendServer answers with 401 for any token it did not hand out, so the app has to get
        // a new one before the reading.
        SharedPrefs.putValue(SharedPrefs.getDefaultPrefs(AppHost.app), "ano_token", "stale")
        val scan = scan()
        val root = reading(scan)
        // After the reading, the stored token has been replaced.
        assertNotEquals("stale", SharedPrefs.getDefaultPrefs(AppHost.app).getString("ano_token", null))
        // The expected counts are those of the reading served for the bundled photo: 5 labels, and
        // 5, 4 and 7 contours on the three layers.
        assertEquals(5, root.findViewById<FlexboxLayout>(R.id.ll_label1).childCount)
        assertEquals(5, contours(root, R.id.imgl1).childCount)
        assertEquals(4, contours(root, R.id.imgl2).childCount)
        assertEquals(7, contours(root, R.id.imgl3).childCount)
        // containsAll, so other texts may be shown as well.
        assertTrue(AppHost.visibleTexts(root).containsAll(listOf("Earth hand", "Thumb", "Moon", "A firm thumb: strong will.")))
        // Free: lines and mounts give way to upgrade panels, which open the Pro screen.
        assertTrue(root.shown(R.id.ll_premium2) && !root.shown(R.id.ll_rs2))
        assertTrue(root.shown(R.id.ll_premium3) && !root.shown(R.id.ll_rs3))
        root.findViewById<View>(R.id.btn_premium3).performClick()
        assertEquals(UpPremiumActivity::class.java.name, shadowOf(scan).nextStartedActivity.component!!.className)
        // The contours show over the photo: pure green where the finger outlines run.
        val shot = AppHost.screenshot(root, "reading")
        // getPixels copies the whole screenshot row by row, with the width as stride.
        val pixels = IntArray(shot.width * shot.height).also { shot.getPixels(it, 0, shot.width, 0, 0, shot.width, shot.height) }
        // More than 500 pixels with green above 200 and red and blue below 60 count as the contour
        // colour being drawn.
        assertTrue(pixels.count { Color.green(it) > 200 && Color.red(it) < 60 && Color.blue(it) < 60 } > 500)
        // Under them, the photo in its own colours.
        val photo = root.findViewById<View>(R.id.imgl1).findViewById<ImageView>(R.id.img_bg).drawable as BitmapDrawable
        // The background bitmap must equal the square image at a hand pixel, so nothing is tinted
        // or filtered over the photo.
        val hand = BitmapFactory.decodeFile(scan.intent.getStringExtra("square_path"))
        assertEquals(hand.getPixel(256, 400), photo.bitmap.getPixel(256, 400))
    }

    @Test
    fun numberButtonsToggleTheirContourAndTheLineViewsSwitch() {
        val root = reading(scan())
        // Child 2 of the label row is the third number button, which toggles contour child 2 on
        // imgl3. Child 1 is checked to show that the other contours stay visible.
        val button = root.findViewById<ViewGroup>(R.id.ll_label3).getChildAt(2)
        button.performClick()
        assertEquals(View.GONE, contours(root, R.id.imgl3).getChildAt(2).visibility)
        assertEquals(View.VISIBLE, contours(root, R.id.imgl3).getChildAt(1).visibility)
        button.performClick()
        assertEquals(View.VISIBLE, contours(root, R.id.imgl3).getChildAt(2).visibility)

        // btn_list shows split lines, and pressing it again keeps them, so it sets rather than
        // toggles; btn_grid goes back to merged lines.
        root.findViewById<View>(R.id.btn_list).performClick()
        assertTrue(root.shown(R.id.ll_split_lines) && !root.shown(R.id.ll_merged_lines))
        root.findViewById<View>(R.id.btn_list).performClick()
        assertTrue(root.shown(R.id.ll_split_lines))
        root.findViewById<View>(R.id.btn_grid).performClick()
        assertTrue(root.shown(R.id.ll_merged_lines) && !root.shown(R.id.ll_split_lines))
    }

    @Test
    fun proUserSeesLinesAndMountsInsteadOfUpgradePanels() {
        // Pro is bought before the scan is built, so the fragment sees the Pro state when it lays
        // out.
        AppHost.purchasePro()
        val root = reading(scan())
        assertTrue(root.shown(R.id.ll_rs2) && !root.shown(R.id.ll_premium2))
        assertTrue(root.shown(R.id.ll_rs3) && !root.shown(R.id.ll_premium3))
        assertEquals(5, root.findViewById<ViewGroup>(R.id.ll_rs2).childCount)
        // Split lines: the life line panel holds text group 1, the fate panel groups 2 and 4.
        assertEquals(listOf("Life line: a long curve, good health and energy."),
            AppHost.visibleTexts(root.findViewById(R.id.ll_rs2x1)))
        assertEquals(2, root.findViewById<ViewGroup>(R.id.ll_rs2x4).childCount)
        // The split life line layer draws just one contour.
        assertEquals(1, contours(root, R.id.imgl2x1).childCount)
    }

    @Test
    fun uploadFailureShowsTheErrorCardWhichClosesTheScreen() {
        // A square path to a file that does not exist makes the upload fail before any reading is
        // fetched.
        val scan = scan(square = File(photo.parentFile, "missing.jpg").path)
        AppHost.waitFor("the error card") { scan.findViewById<View>(R.id.card_err).visibility == View.VISIBLE }
        // The scanning view is hidden once the error card shows.
        assertEquals(View.GONE, scan.findViewById<View>(R.id.rl_scanning).visibility)
        scan.findViewById<View>(R.id.card_err).performClick()
        assertTrue(scan.isFinishing)
    }

    @Test
    fun aStaleTokenThatCannotBeRenewedShowsTheErrorCard() {
        SharedPrefs.putValue(SharedPrefs.getDefaultPrefs(AppHost.app), "ano_token", "stale")
        // The flag makes BackendServer answer the token request with 503, so the stale token
        // cannot be replaced. The finally clears it so that later tests see a working service.
        AppHost.backend.tokenServiceDown = true
        try {
            val scan = scan()
            AppHost.waitFor("the error card") { scan.findViewById<View>(R.id.card_err).visibility == View.VISIBLE }
        } finally {
            AppHost.backend.tokenServiceDown = false
        }
    }

    @Test
    fun captureButtonSavesTheReadingAndOpensItToSaveAndShare() {
        val scan = scan()
        reading(scan)
        scan.findViewById<View>(R.id.btn_capture_creen).performClick()
        // "Sample Fragment" is the tag of the dialog showing the saved reading.
        AppHost.waitFor("the saved reading") { scan.supportFragmentManager.findFragmentByTag("Sample Fragment") != null }
        val dialog = scan.supportFragmentManager.findFragmentByTag("Sample Fragment") as Fragment
        val path = dialog.requireArguments().getString("path")!!
        // The image is saved under cacheDir/Palmistry with the palm_predict_ prefix.
        assertTrue(path.startsWith(scan.cacheDir.absolutePath + "/Palmistry/palm_predict_"))
        // The whole scroll content, scaled down to fit: as tall as 1.25 x its width.
        val content = (reading(scan) as ViewGroup).getChildAt(0)
        // For example, content 1080 px wide gives an expected height of 1350 px; toInt truncates
        // any fraction.
        assertEquals((content.width * 1.25).toInt(), BitmapFactory.decodeFile(path).height)

        dialog.requireView().findViewById<View>(R.id.btn_share).performClick()
        val chooser = shadowOf(scan).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the share intent in EXTRA_INTENT, and its stream Uri's string equals
        // the saved path.
        val share = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(path, share.getParcelableExtra(Intent.EXTRA_STREAM, android.net.Uri::class.java).toString())

        dialog.requireView().findViewById<View>(R.id.btn_save).performClick()
        // Saving is checked through the content resolver's recorded inserts: the last must target
        // external images.
        val inserts = shadowOf(scan.contentResolver).insertStatements
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, inserts.last().uri)
    }
}
