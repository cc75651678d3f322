/*
 * Tests GamepadAndroidModule against an InputService that acts as the device's input service, with
 * gamepads plugged and unplugged during each test. The order matters: the service is installed
 * before each test, and only then does startModule launch the app and fetch the module by name.
 * Promise-returning methods run through settle, which records how the promise was settled. Emitted
 * events are read back from the context's deliveredEvents.
 */
package com.garrovik

import android.os.VibrationEffect
import android.view.InputDevice.SOURCE_GAMEPAD
import android.view.InputDevice.SOURCE_KEYBOARD
import com.facebook.react.bridge.JavaOnlyArray
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.gartavio.babyface.JsPromise
import com.gartavio.babyface.launchApp
import com.gartavio.babyface.reactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper.idleMainLooper
import standin.device.InputService

@RunWith(RobolectricTestRunner::class)
class GamepadAndroidModuleTest {
  /**
   * JUnit makes a new instance for each test, so each test starts with its own devices and
   * vibrator log.
   */
  private val input = InputService()
  /**
   * startModule sets this, so events() and deliveredEvents can be read only after startModule has
   * run.
   */
  private lateinit var context: ReactContext

  @Before
  fun plugInTheInputService() = input.install()

  private fun startModule(): GamepadAndroidModule {
    context = launchApp().reactContext
    return context.getNativeModule("GamepadAndroidModule") as GamepadAndroidModule
  }

  /**
   * Pairs each delivered event's name with the string stored under key in its params map.
   */
  private fun events(key: String) = context.deliveredEvents.map { it.first to (it.second as ReadableMap).getString(key) }

  /**
   * Returns null if the call has not settled the promise by the time it returns.
   */
  private fun settle(call: (JsPromise) -> Unit) = JsPromise().also(call).settled

  @Test
  fun namesOnlyAGamepadThatVibrates() {
    val module = startModule()
    // Only the virtual keyboard is plugged in, so there is no name to give.
    assertEquals(listOf("resolve", null), settle(module::getCurrentlyConnectedGamepadName))

    // The keyboard is left out because it is not a gamepad, and "Still pad" because it has no
    // vibrator, so only the third device is named.
    input.plug(1, "Keyboard", SOURCE_KEYBOARD, 1)
    input.plug(2, "Still pad", SOURCE_GAMEPAD, 0)
    input.plug(3, "Pad", SOURCE_GAMEPAD, 2)
    assertEquals(listOf("resolve", "Pad"), settle(module::getCurrentlyConnectedGamepadName))
  }

  @Test
  fun reportsAConnectAboutASecondAfterPlugging_AndAtOnceWhenAlreadyPresent() {
    val module = startModule()
    module.addListener("controllerDidConnect")
    input.plug(3, "Pad", SOURCE_GAMEPAD, 1)
    // Even after the main looper has run every pending task, no event has arrived yet.
    idleMainLooper()
    val pluggedAt = System.nanoTime()
    assertEquals(0, context.deliveredEvents.size)
    // Polls every 20 ms until the first event arrives, or gives up after 5 seconds.
    while (context.deliveredEvents.isEmpty() && System.nanoTime() - pluggedAt < 5_000_000_000) Thread.sleep(20)
    assertTrue(System.nanoTime() - pluggedAt > 900_000_000)

    // A second listener gets the already-connected pad reported at once, so there are two events,
    // both naming "Pad".
    module.addListener("controllerDidConnect")
    assertEquals(List(2) { "controllerDidConnect" to "Pad" }, events("controllerName"))
  }

  @Test
  fun reportsADisconnectById_UntilListenersAreRemoved() {
    val module = startModule()
    module.addListener("controllerDidDisconnect")
    input.plug(7, "Pad", SOURCE_GAMEPAD, 1)
    input.unplug(7)
    idleMainLooper()
    // The controllerId is sent as the string "7", not as a number.
    assertEquals(listOf("controllerDidDisconnect" to "7"), events("controllerId"))

    // One removal undoes the single addListener above, so the second unplug adds no event.
    module.removeListeners(1)
    input.plug(7, "Pad", SOURCE_GAMEPAD, 1)
    input.unplug(7)
    idleMainLooper()
    assertEquals(1, context.deliveredEvents.size)
  }

  /**
   * time is Any so a test can pass a String, and parameters becomes null when none are given.
   */
  private fun event(type: String, time: Any, duration: Double, vararg parameters: Pair<String, Double>) = JavaOnlyMap.of(
    "eventType", JavaOnlyMap.of("rawValue", type), "relativeTime", time, "duration", duration,
    "parameters", if (parameters.isEmpty()) null else JavaOnlyArray.of(*parameters.map {
      JavaOnlyMap.of("parameterID", JavaOnlyMap.of("rawValue", it.first), "value", it.second)
    }.toTypedArray())
  )

  @Test
  fun loopsThePatternAsOneWaveformOnEveryVibrator_AndResolvesWithNoGamepad() {
    val module = startModule()
    assertEquals(listOf("resolve", null), settle { module.vibrateInLoop(JavaOnlyMap.of(), it) })
    input.plug(7, "Pad", SOURCE_GAMEPAD, 2)
    // The second event's relativeTime is a String and the third event has no parameters. The
    // expected waveform holds neither of them, only the first and fourth events.
    val pattern = JavaOnlyMap.of("hapticEvents", JavaOnlyArray.of(
      event("HapticContinuous", 0.0, 0.1, "HapticIntensity" to 0.5, "HapticSharpness" to 0.8),
      event("HapticTransient", "0.2", 0.1, "HapticIntensity" to 1.0),
      event("HapticTransient", 0.2, 0.1),
      event("HapticTransient", 0.3, 0.05, "HapticIntensity" to 1.0, "HapticSharpness" to 0.5)
    ))

    assertEquals(listOf("resolve", null), settle { module.vibrateInLoop(pattern, it) })
    // 0.5 * 255 * 0.8 = 102 and 1.0 * 255 * 0.5 = 127.5, truncated; the gap before the second is 300 - 100.
    val waveform = VibrationEffect.createWaveform(longArrayOf(0, 100, 200, 50), intArrayOf(0, 102, 0, 127), 0)
    val calls = input.vibratorCalls[7]!!
    // Each of the two vibrators is cancelled and then given the waveform.
    assertEquals(listOf(null, waveform, null, waveform), calls.map { it.second })
    // The first cancel and the first vibrate share one token, and the second vibrator's token is
    // different.
    assertEquals(listOf(calls[0].first, calls[0].first, calls[2].first), calls.take(3).map { it.first })
    assertTrue(calls[0].first != calls[2].first)
  }

  @Test
  fun stopCancelsEveryVibrator_AndResolvesAlsoWithNoGamepad() {
    val module = startModule()
    assertEquals(listOf("resolve", null), settle(module::stopVibration))

    input.plug(7, "Pad", SOURCE_GAMEPAD, 2)
    assertEquals(listOf("resolve", null), settle(module::stopVibration))
    // Each of the two vibrators is cancelled once, and each cancel carries its own token.
    assertEquals(2, input.vibratorCalls[7]!!.map { it.first }.distinct().size)
    assertEquals(listOf(null, null), input.vibratorCalls[7]!!.map { it.second })
  }
}
