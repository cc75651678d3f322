/*
 * One event of a JavaScript haptic pattern, with its start and length in milliseconds.
 */
package com.garrovik

data class HapticEvent(
  val eventType: HapticEventEventType,
  val parameters: List<HapticEventParameter>,
  val relativeTime: Long,
  val duration: Long
)
