/*
 * Stand-in for react-native-splash-view's SplashView, whose Android part builds only with React
 * Native's Gradle plugin and AndroidX AppCompat's resources. It shows a plain dialog over the
 * activity.
 */
package com.splashview

import android.app.Activity
import android.app.Dialog

object SplashView {
  @JvmStatic
  fun showSplashView(activity: Activity) {
    Dialog(activity).show()
  }
}
