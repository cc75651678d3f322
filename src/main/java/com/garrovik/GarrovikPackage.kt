/*
 * Hands React Native the app's native modules: the gamepad module and the store information module.
 */
package com.garrovik

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

class GarrovikPackage : ReactPackage {
  override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
    listOf(GamepadAndroidModule(reactContext), StoreInfo(reactContext))
}
