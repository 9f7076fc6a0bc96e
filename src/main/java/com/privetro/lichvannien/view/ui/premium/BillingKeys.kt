@file:JvmName("BillingKeys")

package com.privetro.lichvannien.view.ui.premium

// License key handed to the billing processor; none is set
val licenseKey: String? = null
