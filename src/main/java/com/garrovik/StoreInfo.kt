/*
 * Reads the store billing country for React Native. getCountryCode connects the module's
 * BillingClient, then asks for the billing config and resolves its country code. It rejects with
 * the numeric response code as a string when either step fails.
 */
package com.garrovik

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

// Use to get store information.
class StoreInfo(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

  override fun getName() = "StoreInfoModule"

  /**
   * Built once per module; the builder needs a purchases listener, so an empty one is set.
   */
  private var billingClient: BillingClient? = BillingClient.newBuilder(reactContext)
      .enablePendingPurchases()
      .setListener { _, _ -> }
      .build()

  @ReactMethod
  fun getCountryCode(promise: Promise) {
    try {
      // startConnection runs on every request and answers asynchronously, so the promise is
      // settled in the callbacks, not before this method returns.
      this.billingClient!!.startConnection(object : BillingClientStateListener {
        override fun onBillingSetupFinished(billingResult: BillingResult) {
          if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            val params = GetBillingConfigParams.newBuilder().build()
            this@StoreInfo.billingClient!!.getBillingConfigAsync(params) { result, config ->
              if (result.responseCode == BillingClient.BillingResponseCode.OK && config !== null) {
                promise.resolve(config.countryCode)
              } else {
                promise.reject(result.responseCode.toString(),"Unable to get billing config")
              }
            }
          } else {
            promise.reject(billingResult.responseCode.toString(),"Unable to connect billing client")
          }
        }
        override fun onBillingServiceDisconnected() {
        }
      })
    } catch (e: Throwable) {
      // Only failures thrown synchronously while starting the connection land here.
      promise.reject("Unable to connect billing client", e)
      return
    }
  }
}
