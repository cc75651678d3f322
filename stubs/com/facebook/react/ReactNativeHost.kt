/*
 * Stand-in for React Native's host: the application's ReactNativeHost and its ReactInstanceManager,
 * which creates one ReactApplicationContext and every package's native modules. With no JavaScript
 * runtime on the JVM, the context is created at once on the calling thread.
 */
package com.facebook.react

import android.app.Application
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext

interface ReactPackage {
  fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule>
}

interface ReactApplication {
  val reactNativeHost: ReactNativeHost
}

abstract class ReactNativeHost(private val application: Application) {
  val reactInstanceManager: ReactInstanceManager by lazy { ReactInstanceManager(application, getPackages()) }

  protected abstract fun getPackages(): List<ReactPackage>
}

class ReactInstanceManager(private val application: Application, private val packages: List<ReactPackage>) {
  var currentReactContext: ReactContext? = null
    private set

  fun createReactContextInBackground() {
    if (currentReactContext != null) return
    val reactContext = ReactApplicationContext(application)
    reactContext.nativeModules = packages.flatMap { it.createNativeModules(reactContext) }
    currentReactContext = reactContext
  }
}
