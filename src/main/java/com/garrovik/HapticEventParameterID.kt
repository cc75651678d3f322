/*
 * Names a haptic parameter from a JavaScript pattern, e.g. HapticIntensity or HapticSharpness.
 */
package com.garrovik

data class HapticEventParameterID(
  val rawValue: String
)
