/*
 * Drives Home's back press under different stored rating settings and checks which dialog appears:
 * a rating prompt with stars, or a plain exit question whose left button reads "No". Each case
 * goes through back(). It writes the three preferences before building a fresh HomeActivity and
 * pressing back, so Home sees them at creation or at the press, then finds the dialog by its
 * "exit_app" tag. The tests also check the buttons: rating opens the store and marks the app
 * rated, "No" only closes the dialog, and Exit finishes Home.
 */
package com.leo.palmistry.ai.ui.main.dialog

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.palm.HomeActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.SharedPrefs

@RunWith(RobolectricTestRunner::class)
class RatingDialogTest {
    /**
     * A getter rather than a stored value because the test instance is built before setUp runs
     * AppHost.start, so the preferences are looked up only when used.
     */
    private val prefs get() = SharedPrefs.getDefaultPrefs(AppHost.app)
    /**
     * Reassigned by every back() call, so asksToExit and the later assertions refer to the most
     * recent Home.
     */
    private lateinit var home: HomeActivity

    @Before
    fun setUp() = AppHost.start()

    /** Back on Home, with the rating mode and open count stored; the dialog's view. */
    private fun back(mode: String?, openCount: Int, rated: Boolean = false): View {
        // The mode may be null, which the second test uses for the default mode case.
        SharedPrefs.putValue(prefs, "rating_app", mode)
        SharedPrefs.putValue(prefs, "open_count", openCount)
        SharedPrefs.putValue(prefs, "is_rated", rated)
        // setup() takes the activity through create, start and resume, so Home is showing before
        // back is pressed.
        home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        home.onBackPressed()
        // The fragment is looked up only after the wait, because requireView on the next line
        // throws if the dialog has no view yet.
        AppHost.waitFor("the dialog") { home.supportFragmentManager.findFragmentByTag("exit_app") != null }
        return (home.supportFragmentManager.findFragmentByTag("exit_app") as RatingElertDialogFragment).requireView()
    }

    /**
     * True only when all three hold: the question text is exit_ask, the star row is GONE and the
     * rating button reads "No". The rating variant fails at least one of them.
     */
    private fun View.asksToExit() = findViewById<TextView>(R.id.txt_rate).text == home.getString(R.string.exit_ask) &&
        findViewById<View>(R.id.ll_rate_star).visibility == View.GONE &&
        findViewById<Button>(R.id.btn_rating).text == "No"

    @Test
    fun everyTenthOpenAsksForARatingThatOpensTheStore() {
        // Mode alway_show_rating with an open count of 10 gives the rating variant. The open_count
        // check below shows that showing it resets the count to 0, where -1 would mean the key is
        // gone.
        val dialog = back("alway_show_rating", 10)
        assertFalse(dialog.asksToExit())
        AppHost.screenshot(dialog.rootView, "rating_dialog")
        assertEquals(0, prefs.getInt("open_count", -1))
        // In this variant the button opens the store page by a market: URI with ACTION_VIEW and
        // stores is_rated as true.
        dialog.findViewById<View>(R.id.btn_rating).performClick()
        val store = shadowOf(home).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.leo.palmistry.ai", store.dataString)
        assertTrue(prefs.getBoolean("is_rated", false))
    }

    @Test
    fun otherwiseBackOnlyAsksToExit() {
        // The default mode's quiet window, since Home has just stamped the open.
        assertTrue(back(null, 10).asksToExit())
        // Each call stores fresh values and builds a new Home: a count of 9 stays below the
        // prompt, and is_rated true suppresses it even at 10.
        assertTrue(back("alway_show_rating", 9).asksToExit())
        assertTrue(back("alway_show_rating", 10, rated = true).asksToExit())
        // The show_rating_before_ads case depends on first_time, which is written here and picked
        // up by reloading AdsSettings before Home is built.
        SharedPrefs.putValue(prefs, "first_time", 1L)
        AdsSettings.instance.loadSettings()
        assertTrue(back("show_rating_before_ads", 10).asksToExit())

        // "No" closes the dialog only; Exit finishes Home.
        val dialog = back("alway_show_rating", 0)
        // In the exit variant btn_rating is the "No" button, so this click dismisses the dialog
        // while Home keeps running.
        dialog.findViewById<View>(R.id.btn_rating).performClick()
        AppHost.waitFor("the dialog to close") { home.supportFragmentManager.findFragmentByTag("exit_app") == null }
        assertFalse(home.isFinishing)
        // A fresh Home is built, and clicking Exit on its dialog marks this one finishing.
        back("alway_show_rating", 0).findViewById<View>(R.id.btn_exit).performClick()
        assertTrue(home.isFinishing)
    }
}
