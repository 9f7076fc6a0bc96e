/*
 * Robolectric tests of the palm questionnaire: its own launcher entry, backend groups as tabs,
 * answers kept in user_selected as values joined by '|', the full-screen sample, the results
 * screen and the guide. The helpers find a view by its exact text, depth-first. They take that
 * text's parent as the option row and read the one CompoundButton directly inside that row. A
 * layout change that moves the button or the label therefore breaks these helpers first.
 */
package com.leo.palmistry.ai.ui.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.tabs.TabLayout
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.boichitay.BoichitayActivity
import com.leo.palmistry.ai.ui.main.widget.GoodBadItemView
import com.privetro.lichvannien.model.ApiRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
class PalmTestTest {
    private val prefs get() = SharedPrefs.getDefaultPrefs(AppHost.app)
    /**
     * An absent answer string reads as empty.
     */
    private val selected get() = prefs.getString("user_selected", "")

    @Before
    fun setUp() = AppHost.start()

    /** The palm test from its own launcher entry, with the groups loaded into tabs. */
    private fun open(): PalmTestActivity {
        val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(AppHost.app.packageName)
        // single throws unless exactly one launcher entry carries the label Palm Test.
        val entry = AppHost.app.packageManager.queryIntentActivities(launcher, 0)
            .single { it.loadLabel(AppHost.app.packageManager) == "Palm Test" }
        // The intent gets that entry's class name, so the activity sees the same launcher intent
        // the home screen would send.
        val test = Robolectric.buildActivity(PalmTestActivity::class.java,
            launcher.setClassName(AppHost.app, entry.activityInfo.name)).setup().get()
        AppHost.waitFor("the tabs") { test.findViewById<TabLayout>(R.id.tabs).tabCount > 0 }
        return test
    }

    private fun View.withText(text: String): TextView? = when {
        this is TextView && this.text.toString() == text -> this
        // The search is depth-first in child order. The first exact match wins, and a view whose
        // text merely contains the words does not match.
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).withText(text) }
        else -> null
    }

    /** The row of the option labelled text: its own check box, or the group row that holds it. */
    private fun View.option(text: String): ViewGroup = withText(text)!!.parent as ViewGroup

    /**
     * single throws unless the row holds exactly one CompoundButton as a direct child.
     */
    private fun ViewGroup.checked() = (0 until childCount).map { getChildAt(it) }
        .filterIsInstance<CompoundButton>().single().isChecked

    @Test
    fun groupsFromTheBackendBecomeTabsAfterTheSpinnerAndTheAdConfigIsRefreshed() {
        var token = false
        ApiRepository.getInstance().invokeFeatchAnoToken({}) { token = true }
        // Before any token the backend refuses the config, so a token is fetched first.
        AppHost.waitFor("a token") { token }
        val test = open()
        AppHost.waitFor("the ad config") { prefs.getString("ads", null) != null }
        // The interstitial id comes from the config this screen fetched, because nothing was
        // stored under ads before.
        assertEquals("ca-app-pub-3940256099942544/1033173712", AdsSettings.instance.interstitialAdUnitId)
        val tabs = test.findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Palm shape", "Lines"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(View.GONE, test.findViewById<View>(R.id.spin_kit).visibility)
        AppHost.screenshot(test, "palm_test")
    }

    @Test
    fun groupsLoadWithinTheDayOfHomesAdConfigWhichIsNotFetchedAgain() {
        var token = false
        ApiRepository.getInstance().invokeFeatchAnoToken({}) { token = true }
        AppHost.waitFor("a token") { token }
        // Home stamps the day when it fetches the ad config.
        SharedPrefs.putValue(prefs, "last_time_config_check", System.currentTimeMillis())
        val tabs = open().findViewById<TabLayout>(R.id.tabs)
        assertEquals(listOf("Palm shape", "Lines"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // waitFor throws when the 2 s run out, so runCatching turns "never fetched within 2 s"
        // into a failed result.
        val fetched = runCatching { AppHost.waitFor("the ad config", 2) { prefs.getString("ads", null) != null } }.isSuccess
        assertFalse(fetched)
    }

    @Test
    fun answersAreKeptAsOneJoinedString() {
        val root = open().window.decorView
        root.option("Square").performClick()
        assertEquals("palm_square", selected)
        // A radio choice replaces its group's earlier value.
        root.option("Long").performClick()
        assertEquals("palm_long", selected)
        assertTrue(root.option("Long").checked() && !root.option("Square").checked())
        // This option shares the radio choice with Square and Long, so no_choose replaces
        // palm_long.
        root.option("Không chọn").performClick()
        assertEquals("no_choose", selected)
        // Check boxes add their value and remove it again.
        root.option("A star").findViewById<CheckBox>(R.id.btncheck).performClick()
        root.option("Heart line").performClick()
        // Values are appended in the order they were ticked, joined with '|'.
        assertEquals("no_choose|mark_star|line_heart", selected)
        root.option("A star").findViewById<CheckBox>(R.id.btncheck).performClick()
        root.option("Heart line").performClick()
        // Unticking removes each value again and leaves the earlier choice in place.
        assertEquals("no_choose", selected)
    }

    @Test
    fun storedAnswersComeBackChecked() {
        SharedPrefs.putValue(prefs, "user_selected", "palm_long|mark_cross|line_head|line_life_double")
        val root = open().window.decorView
        assertTrue(root.option("Long").checked() && !root.option("Square").checked())
        assertTrue(root.option("A cross").findViewById<CheckBox>(R.id.btncheck).isChecked)
        assertTrue(root.option("Head line").checked() && !root.option("Heart line").checked())
        // A stored value that contains another option's value checks only its own option.
        assertTrue(root.option("Double life line").checked() && !root.option("Life line").checked())
        // Changes carry on from the stored answers, and unticking leaves the values that contain it.
        root.option("Life line").performClick()
        // Worked case: ticking Life line appends line_life at the end, even though
        // line_life_double already contains that text.
        assertEquals("palm_long|mark_cross|line_head|line_life_double|line_life", selected)
        root.option("Life line").performClick()
        assertEquals("palm_long|mark_cross|line_head|line_life_double", selected)
    }

    @Test
    fun anImageOpensFullScreen() {
        val test = open()
        val group = test.findViewById<View>(R.id.palm_group)
        group.findViewById<View>(R.id.img1).performClick()
        AppHost.waitFor("the image") { test.supportFragmentManager.findFragmentByTag("Sample Fragment") != null }
        val dialog = test.supportFragmentManager.findFragmentByTag("Sample Fragment") as DialogFragment
        val image = dialog.requireView().findViewById<ImageView>(R.id.img)
        // createdFromResId tells which resource the drawable came from, here the palm shape
        // sample.
        assertEquals(R.drawable.palm_shape, shadowOf(image.drawable).createdFromResId)
        // The action row is hidden in this full-screen view.
        assertEquals(View.GONE, dialog.requireView().findViewById<View>(R.id.ll_action).visibility)
    }

    @Test
    fun theRoundButtonPostsTheAnswersAndListsEachResult() {
        val test = open()
        test.findViewById<View>(R.id.fab).performClick()
        val next = shadowOf(test).nextStartedActivity
        // The answers are replaced after the click but before the results screen is built, so that
        // screen reads them when it is created. Only two titles are expected for these three
        // values.
        SharedPrefs.putValue(prefs, "user_selected", "palm_square|mark_star|unknown")
        val detail = Robolectric.buildActivity(PalmTestDetailActivity::class.java, next).setup().get()
        val rows = detail.findViewById<ViewGroup>(R.id.ll_rs)
        // The rows arrive after the results request returns, hence the wait.
        AppHost.waitFor("the results") { rows.childCount > 0 }
        assertEquals(View.GONE, detail.findViewById<View>(R.id.spin_kit).visibility)
        val texts = (0 until rows.childCount).map { (rows.getChildAt(it) as GoodBadItemView).findViewById<TextView>(R.id.txt_tit).text.toString() }
        // The titles are compared as sets, so the order of the rows is not checked.
        assertEquals(setOf("A square palm: practical and steady.", "A star: a sign of sudden success."), texts.toSet())
        AppHost.screenshot(detail, "palm_test_results")
        // The up arrow is fed in directly as the home menu item.
        detail.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(detail.isFinishing)
    }

    @Test
    fun helpOpensTheGuideWhoseUpArrowGoesBack() {
        val test = open()
        test.findViewById<View>(R.id.btn_help).performClick()
        val guide = Robolectric.buildActivity(BoichitayActivity::class.java, shadowOf(test).nextStartedActivity).setup().get()
        // The infix and binds tighter than !=, so this tests the DISPLAY_HOME_AS_UP bit of the
        // display options.
        assertTrue(guide.supportActionBar!!.displayOptions and androidx.appcompat.app.ActionBar.DISPLAY_HOME_AS_UP != 0)
        // The title must use the same typeface instance as the app's bold one.
        assertEquals(AppHost.app.boldTypeface, guide.findViewById<TextView>(R.id.txt_ngaythang).typeface)
        guide.onOptionsItemSelected(RoboMenuItem(android.R.id.home))
        assertTrue(guide.isFinishing)
    }
}
