/*
 * Checks that StoreInfo's getCountryCode resolves with the billing config's country, and rejects
 * when the locale qualifier names no country. Each call launches a fresh app.
 */
package com.garrovik

import com.gartavio.babyface.JsPromise
import com.gartavio.babyface.launchApp
import com.gartavio.babyface.reactContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class StoreInfoTest {
  private fun countryCode() =
    JsPromise().also { (launchApp().reactContext.getNativeModule("StoreInfoModule") as StoreInfo).getCountryCode(it) }.settled

  @Test
  @Config(qualifiers = "en-rGB")
  fun resolvesTheBillingCountry() = assertEquals(listOf("resolve", "GB"), countryCode())

  @Test
  @Config(qualifiers = "en")
  fun rejectsWithTheResponseCodeWhenTheLocaleNamesNoCountry() =
    assertEquals(listOf("reject", "6", "Unable to get billing config"), countryCode())
}
