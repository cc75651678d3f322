/*
 * Names a haptic event's type from a JavaScript pattern, e.g. HapticContinuous or HapticTransient.
 */
package com.garrovik

data class HapticEventEventType(
  val rawValue: String
)
