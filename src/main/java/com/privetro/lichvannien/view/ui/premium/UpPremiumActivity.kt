/*
 * Shows a full-screen upgrade screen that sells one in-app product through an anjlab
 * BillingProcessor. onCreate wires the buttons and calls setupBilling, which creates the processor
 * and starts initialization. The purchase button works only after onBillingInitialized has set
 * billingInitialized. Ownership found at initialization or after a purchase is written to the
 * IS_PRODUCT_PURCHASE preference, and AdsSettings then reloads its settings. onDestroy releases
 * the processor.
 */
package com.privetro.lichvannien.view.ui.premium

import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.Toast
import com.anjlab.android.iab.v3.BillingProcessor
import com.anjlab.android.iab.v3.PurchaseInfo
import com.leo.adsnet.AdsSettings
import com.leo.adsnet.PrefsHelper
import com.leo.adsnet.PrefsHelper.putPreference
import com.leo.palmistry.ai.R
import com.privetro.lichvannien.view.base.BaseActivity

class UpPremiumActivity : BaseActivity() {

    private var billingProcessor: BillingProcessor? = null
    private var billingInitialized = false
    private var purchased = false
    private val productType = "INAPP"


    /**
     * Product id passed to purchase and isPurchased; onBillingInitialized repeats the same
     * literal, so both must change together.
     */
    private val PRODUCT = "com.leo.palmistry.ai.pro"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.activity_up_premium)


        findViewById<ImageView>(R.id.btn_close).setOnClickListener { view -> onCloseClicked(view) }
        findViewById<Button>(R.id.btn_go_pro).setOnClickListener { view -> onProButtonClicked(view) }

        findViewById<Button>(R.id.btn_go_pro).setOnClickListener { view -> onGoProClicked(view) }

        setupBilling()

    }

    private fun onProButtonClicked(view: View) {

    }


    override fun onDestroy() {
        // Release the billing connection when the screen goes away.
        if (billingProcessor != null) billingProcessor!!.release()
        super.onDestroy()
    }


    override fun onResume() {
        super.onResume()
        //used to request if we are already purchased or not
        logPurchaseStatus()
    }


    private fun onGoProClicked(v: View) {
        // Purchases are refused until onBillingInitialized has run, because that callback is the
        // only place the flag is set.
        if (!billingInitialized) {
            showToast("Billing not initialized.")
            return
        }

        billingProcessor?.purchase(this, PRODUCT);

    }

    private fun logPurchaseStatus() {
        // Example: if the product is owned, this logs "com.leo.palmistry.ai.pro is purchased";
        // otherwise the " not" suffix gives "is not purchased".
        Log.d("BillingPro", String.format("%s is%s purchased", PRODUCT, if (billingProcessor!!.isPurchased(PRODUCT)) "" else " not"))
        Log.d("BillingPro", "Is Purchased: " + billingProcessor!!.isPurchased(PRODUCT))
    }

    private fun onCloseClicked(v: View) {
        finish()
    }


    private fun refreshPurchaseStatus() {
        logPurchaseStatus()
    }

    private fun d(text: String) {
        Log.d(productType, text)
    }

    private fun showToast(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
    }


    fun setupBilling() {

        // This only warns; setup continues, and the processor is still created and initialized.
        if (!BillingProcessor.isIabServiceAvailable(this)) {
            showToast("In-app billing service not avaiable, please update Android Market/Play version >= 3.9.16");
        }

        // Preference store that the handler callbacks write the IS_PRODUCT_PURCHASE flag into.
        val b = PrefsHelper.getPreferences(this@UpPremiumActivity);

        billingProcessor = BillingProcessor(this, licenseKey, "YOUR_MERCHANT_ID", object : BillingProcessor.IBillingHandler {
            // Runs after a successful purchase: it records ownership, reloads ad settings and
            // closes the screen.
            override fun onProductPurchased(productId: String, details: PurchaseInfo?) {


                purchased = true;
                b.putPreference("IS_PRODUCT_PURCHASE", true);
                showToast("Order successfully. Restart application to become Pro. Thank you.")
                refreshPurchaseStatus();
                AdsSettings.instance
                        .loadSettings();


                finish()



            }


            override fun onPurchaseHistoryRestored() {
                d("onPurchaseHistoryRestored")

                for (s1 in billingProcessor!!.listOwnedProducts()) {
                    d("Owned Managed Product: $s1")
                }
                for (s1 in billingProcessor!!.listOwnedSubscriptions()) {
                    d("Owned Subscription: $s1")
                }
                refreshPurchaseStatus();
            }


            override fun onBillingInitialized() {

                d("onBillingInitialized");
                billingInitialized = true;
                refreshPurchaseStatus();

                // When the product is owned, true is stored and the processor is released at once;
                // otherwise false is stored, so an earlier true is overwritten whenever the
                // product is not reported as owned.
                if (billingProcessor != null && billingProcessor!!.isPurchased("com.leo.palmistry.ai.pro")) {
                    purchased = true;
                    b.putPreference("IS_PRODUCT_PURCHASE", true);
                    billingProcessor?.release();
                } else {
                    purchased = false;
                    b.putPreference("IS_PRODUCT_PURCHASE", false);
                }

                d("isPurchased:" + billingProcessor?.isPurchased("com.leo.palmistry.ai.pro"));

                AdsSettings.instance
                        .loadSettings();


            }


            // Errors are only logged with their code; the screen stays open and billingInitialized
            // is not changed.
            override fun onBillingError(errorCode: Int, error: Throwable?) {


                d("onBillingError: " + errorCode);

            }
        });
        // Starts the billing connection; the handler callbacks above report how it turns out.
        billingProcessor?.initialize();
    }
}
