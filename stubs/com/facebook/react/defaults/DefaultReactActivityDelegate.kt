/*
 * Stand-in for React Native's default activity delegate and new-architecture switch. The stand-in
 * has no Fabric renderer, so fabricEnabled is false.
 */
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

open class DefaultReactActivityDelegate(
  activity: ReactActivity,
  mainComponentName: String?,
  @Suppress("UNUSED_PARAMETER") fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
  @JvmStatic
  val fabricEnabled: Boolean = false
}
