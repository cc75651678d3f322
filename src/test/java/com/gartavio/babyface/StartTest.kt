package com.gartavio.babyface

import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.garrovik.GamepadAndroidModule
import com.garrovik.StoreInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Launches MainActivity as Android does, through the application that the manifest names. */
fun launchApp(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

/** The context that the app's React Native host created, which JavaScript reaches the modules through. */
val MainActivity.reactContext: ReactContext
  get() = (application as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!

/** A promise as JavaScript's side hands it in; keeps how the module settled it. */
class JsPromise : Promise {
  var settled: List<Any?>? = null

  override fun resolve(value: Any?) { settled = listOf("resolve", value) }
  override fun reject(throwable: Throwable) { settled = listOf("reject", throwable) }
  override fun reject(code: String, message: String?) { settled = listOf("reject", code, message) }
  override fun reject(code: String, throwable: Throwable?) { settled = listOf("reject", code, throwable) }
}

@RunWith(RobolectricTestRunner::class)
class StartTest {
  @Test
  fun launchShowsTheSplashAndStartsBothModules() {
    val activity = launchApp()

    assertTrue(activity.application is MainApplication)
    assertTrue(ShadowDialog.getLatestDialog().isShowing)
    assertEquals("babyface", activity.reactActivityDelegate.mainComponentName)
    assertTrue(activity.reactContext.getNativeModule("GamepadAndroidModule") is GamepadAndroidModule)
    assertTrue(activity.reactContext.getNativeModule("StoreInfoModule") is StoreInfo)
  }
}
