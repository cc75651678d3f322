/*
 * Stand-in for React Native's ReactActivityDelegate, which starts the JavaScript app for its
 * activity's main component through the application's ReactNativeHost.
 */
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(
  private val activity: Activity,
  val mainComponentName: String?
) {
  open fun onCreate(savedInstanceState: Bundle?) {
    (activity.application as ReactApplication).reactNativeHost.reactInstanceManager.createReactContextInBackground()
  }
}
