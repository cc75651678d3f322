/*
 * Pairs a haptic parameter id with its float value from a JavaScript pattern.
 */
package com.garrovik

data class HapticEventParameter(
  val parameterID: HapticEventParameterID,
  val value: Float
)
