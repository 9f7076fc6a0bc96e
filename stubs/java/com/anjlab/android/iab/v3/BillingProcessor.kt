// Stand-in for anjlab's in-app billing library (a billing service, not rebuilt here): the service
// is there and initialises, but nothing is paid here, so every purchase is answered unpaid. Only a
// test's own call, completePurchaseInTest, completes one. Owned products are kept in the app's
// preferences, as the library caches them.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingProcessor(
    context: Context,
    licenseKey: String?,
    merchantId: String?,
    private val handler: IBillingHandler?
) {
    private val owned = context.applicationContext.getSharedPreferences("billing", Context.MODE_PRIVATE)
    private val main = Handler(Looper.getMainLooper())

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: PurchaseInfo?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    fun initialize() {
        live.add(this)
        main.post { handler?.onBillingInitialized() }
    }

    fun isPurchased(productId: String): Boolean = owned.getBoolean(productId, false)

    fun listOwnedProducts(): List<String> = owned.all.keys.toList()

    /**
     * This is always empty, so no subscription is ever owned, whatever the library would list.
     */
    fun listOwnedSubscriptions(): List<String> = emptyList()

    /** Answers unpaid: the purchase is reported as cancelled. */
    fun purchase(activity: Activity, productId: String): Boolean {
        main.post { handler?.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null) }
        return false
    }

    fun release() {
        live.remove(this)
    }

    /** For tests only: the purchase of productId goes through, as a paid one would. */
    fun completePurchaseInTest(productId: String) {
        owned.edit().putBoolean(productId, true).apply()
        handler?.onProductPurchased(productId, PurchaseInfo(productId))
    }

    companion object {
        const val BILLING_RESPONSE_RESULT_USER_CANCELED = 1
        private val live = mutableListOf<BillingProcessor>()

        @JvmStatic
        fun isIabServiceAvailable(context: Context): Boolean = true

        /** The processors initialised and not released, newest last. */
        fun liveProcessors(): List<BillingProcessor> = live.toList()
    }
}

class PurchaseInfo(val productId: String)
