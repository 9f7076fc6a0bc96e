/*
 * Robolectric tests of language choice and translation. The picker list stores a language and
 * opens the switch screen. That screen downloads the language's model unless the language is
 * English, then opens Home exactly once, whether the download or the Continue button comes first.
 * switchTo stores the code and builds the screen; startedHome consumes one started intent, so a
 * second call sees only a later start.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.ml.common.modeldownload.FirebaseModelManager
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.downloadModel
import unnamed.getLanguage
import unnamed.setLanguage
import unnamed.translateViews

@RunWith(RobolectricTestRunner::class)
class LanguageTest {
    @Before
    fun setUp() = AppHost.start()

    private fun switchTo(code: String): LanguageSwitchActivity {
        setLanguage(code, AppHost.app)
        return Robolectric.buildActivity(LanguageSwitchActivity::class.java).setup().get()
    }

    /**
     * The chain yields false when nothing was started, and taking the intent removes it from the
     * queue.
     */
    private fun startedHome(activity: LanguageSwitchActivity): Boolean =
        shadowOf(activity).nextStartedActivity?.component?.className == HomeActivity::class.java.name

    @Test
    fun listShowsTheLanguagesAndATapStoresOneAndOpensTheSwitch() {
        val select = Robolectric.buildActivity(SelectLanguageActivity::class.java).setup().get()
        val list = select.findViewById<RecyclerView>(R.id.recycler_view)
        assertEquals(59, list.adapter!!.itemCount)
        assertEquals(1, list.itemDecorationCount)
        // Position 1 must already be bound on screen; otherwise the view holder is null and the !!
        // throws.
        val vietnamese = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Vietnamese", vietnamese.findViewById<TextView>(R.id.txt_name).text.toString())
        assertTrue(vietnamese.findViewById<ImageView>(R.id.img_flag).drawable is BitmapDrawable)
        AppHost.screenshot(select, "languages")

        vietnamese.performClick()
        assertEquals("vi", getLanguage(AppHost.app))
        // Choosing a language also switches the JVM default locale, not only the stored code.
        assertEquals("vi", Locale.getDefault().language)
        val next = shadowOf(select).nextStartedActivity
        assertEquals(LanguageSwitchActivity::class.java.name, next.component!!.className)
        // This is plain equality, so the intent carries exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK, next.flags)
        assertTrue(select.isFinishing)
    }

    @Test
    fun englishOpensHomeWithoutAModel() {
        val switch = switchTo("en")
        assertTrue(startedHome(switch))
        assertTrue(switch.isFinishing)
    }

    @Test
    fun anotherLanguageDownloadsItsModelThenOpensHomeOnce() {
        // The model must be absent at first, so finding it afterwards shows that this screen
        // downloaded it.
        assertFalse(FirebaseModelManager.getInstance().isModelDownloaded("vi"))
        val switch = switchTo("vi")
        AppHost.waitFor("Home") { switch.isFinishing }
        assertTrue(FirebaseModelManager.getInstance().isModelDownloaded("vi"))
        // The loading panel is hidden again once the download ends.
        assertEquals(View.GONE, switch.findViewById<LinearLayout>(R.id.ll_loading).visibility)
        assertTrue(startedHome(switch))
        // Continue after Home has opened starts nothing more.
        switch.findViewById<View>(R.id.btn_contnue).performClick()
        // Home was already taken from the queue above, so anything found here would be a second
        // start.
        assertNull(shadowOf(switch).nextStartedActivity)

        // Home in Vietnamese: its menu shows the code and its texts went through the translator.
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        // The translation arrives asynchronously. The translator in this setup prefixes text with
        // the code in brackets, as the expected title shows.
        AppHost.waitFor("the translation") { home.findViewById<TextView>(R.id.lb_app).text.startsWith("[vi]") }
        assertEquals("[vi] Palmistry AI", home.findViewById<TextView>(R.id.lb_app).text.toString())
        assertTrue("vi" in AppHost.visibleTexts(home.window.decorView))
    }

    @Test
    fun continueOpensHomeBeforeTheDownloadAndHomeOpensOnlyOnce() {
        setLanguage("fr", AppHost.app)
        // Only create() runs and the looper is not idled, so Continue is tapped before the
        // download can report back.
        val controller = Robolectric.buildActivity(LanguageSwitchActivity::class.java).create()
        val switch = controller.get()
        assertFalse(switch.isFinishing)
        switch.findViewById<View>(R.id.btn_contnue).performClick()
        assertTrue(startedHome(switch))
        AppHost.waitFor("the download") { FirebaseModelManager.getInstance().isModelDownloaded("fr") }
        // The download finishing later does not start Home a second time.
        assertNull(shadowOf(switch).nextStartedActivity)
    }

    @Test
    fun translateViewsSkipsViewsTaggedIgnoreTrans() {
        setLanguage("de", AppHost.app)
        var downloaded = false
        // The callback receives whether the download worked, and translateViews is called only
        // after it has.
        downloadModel("de") { downloaded = it }
        AppHost.waitFor("the model") { downloaded }
        val root = LinearLayout(AppHost.app)
        val plain = TextView(AppHost.app).apply { text = "Life line" }
        val tagged = TextView(AppHost.app).apply { text = "Heart line"; tag = "ignore_trans" }
        // The tag on the group keeps its child from being translated, even though the child has no
        // tag of its own.
        val group = LinearLayout(AppHost.app).apply { tag = "ignore_trans"; addView(TextView(AppHost.app).apply { text = "Moon" }) }
        // A tag that is not a string, as a holder object would be, marks nothing.
        val held = TextView(AppHost.app).apply { text = "Fate line"; tag = 7 }
        listOf(plain, tagged, group, held).forEach { root.addView(it) }
        root.translateViews()
        AppHost.waitFor("the translation") { plain.text.startsWith("[de]") && held.text.startsWith("[de]") }
        assertEquals("[de] Life line", plain.text.toString())
        assertEquals("[de] Fate line", held.text.toString())
        assertEquals("Heart line", tagged.text.toString())
        assertEquals("Moon", (group.getChildAt(0) as TextView).text.toString())
    }
}
