/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api), a billing service that
 * no machine here has. Connecting answers OK. The billing config carries the country of the
 * context's current locale, or ERROR and no config when that locale names no country. It never
 * reports a purchase.
 */
package com.android.billingclient.api

import android.content.Context

class BillingResult(val responseCode: Int)

class BillingConfig(val countryCode: String)

class Purchase

fun interface PurchasesUpdatedListener {
  fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

fun interface BillingConfigResponseListener {
  fun onBillingConfigResponse(billingResult: BillingResult, billingConfig: BillingConfig?)
}

interface BillingClientStateListener {
  fun onBillingSetupFinished(billingResult: BillingResult)
  fun onBillingServiceDisconnected()
}

class GetBillingConfigParams private constructor() {
  class Builder {
    fun build() = GetBillingConfigParams()
  }

  companion object {
    @JvmStatic
    fun newBuilder() = Builder()
  }
}

class BillingClient private constructor(private val context: Context) {

  object BillingResponseCode {
    const val OK = 0
    const val ERROR = 6
  }

  fun startConnection(listener: BillingClientStateListener) {
    listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
  }

  fun getBillingConfigAsync(params: GetBillingConfigParams, listener: BillingConfigResponseListener) {
    val country = context.resources.configuration.locales[0].country
    if (country.isEmpty()) {
      listener.onBillingConfigResponse(BillingResult(BillingResponseCode.ERROR), null)
    } else {
      listener.onBillingConfigResponse(BillingResult(BillingResponseCode.OK), BillingConfig(country))
    }
  }

  class Builder(private val context: Context) {
    fun enablePendingPurchases() = this

    /** The stand-in reports no purchases, so the listener is never called. */
    fun setListener(listener: PurchasesUpdatedListener) = this

    fun build() = BillingClient(context)
  }

  companion object {
    @JvmStatic
    fun newBuilder(context: Context) = Builder(context)
  }
}
