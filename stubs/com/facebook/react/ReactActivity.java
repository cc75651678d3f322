/*
 * Stand-in for React Native's ReactActivity, the activity that hosts a JavaScript app. It is Java,
 * as React Native's is, so that a Kotlin subclass can read getMainComponentName() back as
 * mainComponentName.
 */
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {

  /** The name of the JavaScript component that this activity shows. */
  protected String getMainComponentName() {
    return null;
  }

  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName());
  }
}
