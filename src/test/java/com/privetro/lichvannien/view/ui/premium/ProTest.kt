/*
 * Checks how the purchase state steers the app. For a free user both menu items lead to
 * UpPremiumActivity. For a Pro user Change language opens SelectLanguageActivity, and Upgrade
 * shows the Pro dialog instead of a screen. On the premium screen, billing keeps
 * IS_PRODUCT_PURCHASE false until a purchase completes. Menu clicks go through route(), which
 * returns the class name of the activity the click started, or null.
 */
package com.privetro.lichvannien.view.ui.premium

import android.view.View
import androidx.fragment.app.DialogFragment
import com.anjlab.android.iab.v3.BillingProcessor
import com.leo.adsnet.AdsSettings
import com.leo.palmistry.ai.AppHost
import com.leo.palmistry.ai.R
import com.leo.palmistry.ai.ui.main.SelectLanguageActivity
import com.leo.palmistry.ai.ui.main.dialog.ProVersionAlertDialogFragment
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
class ProTest {
    /**
     * A getter because the test instance is built before setUp runs AppHost.start, so the
     * preferences are looked up only when used.
     */
    private val prefs get() = SharedPrefs.getDefaultPrefs(AppHost.app)

    @Before
    fun setUp() = AppHost.start()

    private fun route(home: HomeActivity, item: Int): String? {
        shadowOf(home).clickMenuItem(item)
        // nextStartedActivity consumes the intent, so each call sees only what its own click
        // started, or null when nothing was started.
        return shadowOf(home).nextStartedActivity?.component?.className
    }

    @Test
    fun freeUserMenuRoutesBothItemsToTheProScreen() {
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(UpPremiumActivity::class.java.name, route(home, R.id.change_lang))
        assertEquals(UpPremiumActivity::class.java.name, route(home, R.id.up_premium))
    }

    @Test
    fun proUserChangesLanguageAndSeesTheProDialog() {
        AppHost.purchasePro()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        assertEquals(SelectLanguageActivity::class.java.name, route(home, R.id.change_lang))
        // For a Pro user up_premium starts no activity and adds the dialog tagged pro_app instead.
        assertEquals(null, route(home, R.id.up_premium))
        AppHost.waitFor("the Pro dialog") { home.supportFragmentManager.findFragmentByTag("pro_app") != null }
        val dialog = home.supportFragmentManager.findFragmentByTag("pro_app") as DialogFragment
        assertTrue(dialog is ProVersionAlertDialogFragment)
        AppHost.screenshot(dialog.requireView().rootView, "pro_dialog")
        dialog.requireView().findViewById<View>(R.id.btn_exit).performClick()
        AppHost.waitFor("the dialog to close") { home.supportFragmentManager.findFragmentByTag("pro_app") == null }
    }

    @Test
    fun purchaseFlowStaysUnpaidUntilAPurchaseCompletes() {
        // Stored as purchased up front, to show that the premium screen overwrites the value from
        // billing rather than keeping it.
        SharedPrefs.putValue(prefs, "IS_PRODUCT_PURCHASE", true)
        val premium = Robolectric.buildActivity(UpPremiumActivity::class.java).setup().get()
        // Set up, billing owns nothing: the stored state goes back to free.
        AppHost.waitFor("billing") { !prefs.getBoolean("IS_PRODUCT_PURCHASE", true) }
        // AdsSettings follows the stored flag back to free.
        assertFalse(AdsSettings.instance.isProductPurchased)

        premium.findViewById<View>(R.id.btn_go_pro).performClick()
        AppHost.waitFor("the answer") { true }
        // Clicking Go Pro without a completed purchase changes nothing: the flag stays false and
        // the screen stays open.
        assertFalse(prefs.getBoolean("IS_PRODUCT_PURCHASE", false))
        assertFalse(premium.isFinishing)
        AppHost.screenshot(premium, "up_premium")

        // The last of liveProcessors is the most recently created one. Completing the pro
        // product's purchase on it sets the stored flag and AdsSettings to purchased and finishes
        // the screen.
        BillingProcessor.liveProcessors().last().completePurchaseInTest("com.leo.palmistry.ai.pro")
        assertTrue(prefs.getBoolean("IS_PRODUCT_PURCHASE", false))
        assertTrue(AdsSettings.instance.isProductPurchased)
        assertTrue(premium.isFinishing)

        // Owned now, so the next visit keeps it; close finishes.
        val again = Robolectric.buildActivity(UpPremiumActivity::class.java).setup().get()
        AppHost.waitFor("billing") { true }
        // With billing now owning the product, the flag stays true on this visit, unlike the
        // first.
        assertTrue(prefs.getBoolean("IS_PRODUCT_PURCHASE", false))
        again.findViewById<View>(R.id.btn_close).performClick()
        // The close button finishes the premium screen.
        assertTrue(again.isFinishing)
    }
}
