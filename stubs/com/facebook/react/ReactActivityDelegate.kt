/*
 * Stand-in for React Native's ReactActivityDelegate, which starts the JavaScript app for its
 * activity's main component.
 */
package com.facebook.react

import android.app.Activity

open class ReactActivityDelegate(
  private val activity: Activity,
  val mainComponentName: String?
)
