/*
 * Hosts the React Native component "babyface" in an Android activity, taking the Fabric flag from
 * the default entry point and showing a splash view before the activity is created.
 */
package com.gartavio.babyface

import android.os.Bundle
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.splashview.SplashView

class MainActivity : ReactActivity() {

   override fun getMainComponentName(): String = "babyface"

   override fun createReactActivityDelegate(): ReactActivityDelegate =
       DefaultReactActivityDelegate(
           this,
           mainComponentName,
           DefaultNewArchitectureEntryPoint.fabricEnabled,
       )

   override fun onCreate(savedInstanceState: Bundle?) {
       SplashView.showSplashView(this)
       // Passing null means saved instance state is never handed to the superclass when the
       // activity is recreated.
       super.onCreate(null)
   }
}
