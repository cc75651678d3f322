/*
 * Stand-in for React Native's module context and module base class (com.facebook.react.bridge).
 * The context holds the native modules that ReactInstanceManager created.
 * Events that modules emit through RCTDeviceEventEmitter are kept here, in order, as the events
 * delivered to JavaScript, since no JavaScript runtime runs on the JVM.
 */
package com.facebook.react.bridge

import android.content.Context
import android.content.ContextWrapper
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import java.util.Collections

open class ReactContext(base: Context) : ContextWrapper(base) {
  /** Each (eventName, params) emitted to JavaScript, in order; safe to read from any thread. */
  val deliveredEvents: MutableList<Pair<String, Any?>> = Collections.synchronizedList(ArrayList())

  private val eventEmitter = RCTDeviceEventEmitter { eventName, data -> deliveredEvents.add(eventName to data) }

  internal var nativeModules: List<NativeModule> = emptyList()

  fun <T> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(eventEmitter)

  /** The module whose getName() is moduleName, as JavaScript's NativeModules finds it. */
  fun getNativeModule(moduleName: String): NativeModule? = nativeModules.firstOrNull { it.getName() == moduleName }
}

class ReactApplicationContext(context: Context) : ReactContext(context)

@Target(AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class ReactMethod

interface NativeModule {
  fun getName(): String
}

abstract class ReactContextBaseJavaModule(
  @Suppress("UNUSED_PARAMETER") reactContext: ReactApplicationContext
) : NativeModule
