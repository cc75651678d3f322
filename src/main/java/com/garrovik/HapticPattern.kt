/*
 * The haptic events of a JavaScript pattern, in the order they were given.
 */
package com.garrovik

data class HapticPattern(
  val hapticEvents: List<HapticEvent>
)
