/*
 * Stand-in for React Native's DeviceEventManagerModule: only its JavaScript event emitter, which
 * ReactContext.getJSModule hands out.
 */
package com.facebook.react.modules.core

class DeviceEventManagerModule {
  fun interface RCTDeviceEventEmitter {
    fun emit(eventName: String, data: Any?)
  }
}
