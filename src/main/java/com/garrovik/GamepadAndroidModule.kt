/*
 * Exposes a connected gamepad's vibrators and connection changes to React Native JavaScript. Every
 * operation finds the device through getFirstConnectedGamepadWithVibratorDevice, so only a gamepad
 * with at least one vibrator counts. addListener registers InputManager listeners that turn device
 * add and remove callbacks into controllerDidConnect and controllerDidDisconnect events.
 * removeListeners drops both listeners. vibrateInLoop turns a JavaScript pattern map into
 * HapticEvent objects, then into one repeating waveform played on every vibrator, which
 * stopVibration cancels.
 */
package com.garrovik

import android.content.Context
import android.hardware.input.InputManager
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.InputDevice

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.UnexpectedNativeTypeException
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class GamepadAndroidModule(
  private val reactContext: ReactApplicationContext
) : ReactContextBaseJavaModule(reactContext) {

  private val inputManager = reactContext.getSystemService(Context.INPUT_SERVICE) as InputManager

  override fun getName(): String {
    return "GamepadAndroidModule"
  }

  /**
   * Handles only additions; a separate listener object handles removals, so the connect and
   * disconnect subscriptions from JavaScript can be registered independently.
   */
  private val inputDeviceAddedListener = object : InputManager.InputDeviceListener {
    override fun onInputDeviceAdded(deviceId: Int) {
      handleInputDeviceChange(deviceId, "controllerDidConnect")
    }

    override fun onInputDeviceRemoved(deviceId: Int) {
    }

    override fun onInputDeviceChanged(deviceId: Int) {
    }
  }

  private val inputDeviceRemovedListener = object : InputManager.InputDeviceListener {

    override fun onInputDeviceRemoved(deviceId: Int) {
      handleInputDeviceChange(deviceId, "controllerDidDisconnect")
    }

    override fun onInputDeviceAdded(deviceId: Int) {
    }

    override fun onInputDeviceChanged(deviceId: Int) {
    }
  }

  private fun sendEvent(
    reactContext: ReactContext,
    eventName: String,
    params: WritableMap?
  ) {
    reactContext
      .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit(eventName, params)
  }

  /**
   * Any eventName other than controllerDidConnect registers the removal listener, not only
   * controllerDidDisconnect.
   */
  private fun registerReceiver(eventName: String) {
    if (eventName == "controllerDidConnect") {
      // A gamepad already present when JavaScript subscribes is reported right away, since the
      // listener registered below fires only on later additions.
      val gamepad = this.getFirstConnectedGamepadWithVibratorDevice()
      if (gamepad != null) {
        val params: WritableMap = Arguments.createMap()
        params.putString("controllerName", gamepad.name)
        sendEvent(reactContext, eventName, params)
      }
      inputManager.registerInputDeviceListener(inputDeviceAddedListener, null)
    } else {
      inputManager.registerInputDeviceListener(inputDeviceRemovedListener, null)
    }
  }

  private fun unregisterReceivers() {
    try {
      inputManager.unregisterInputDeviceListener(inputDeviceAddedListener)
      inputManager.unregisterInputDeviceListener(inputDeviceRemovedListener)
    } catch (_: IllegalArgumentException) {
      // Receiver was already unregistered
    }
  }

  /**
   * Disconnects are reported at once with the numeric device id as a string, e.g. id 7 becomes
   * "7", and without a name.
   */
  private fun handleInputDeviceChange(deviceId: Int, eventName: String) {
    if (eventName == "controllerDidDisconnect") {
      val params: WritableMap = Arguments.createMap()
      params.putString("controllerId", deviceId.toString())
      sendEvent(reactContext, eventName, params)
      return
    }

    // Connects are reported after 1000 ms on a coroutine. The name sent belongs to the first
    // vibrating gamepad found then, not to a lookup by deviceId, and no event goes out if none
    // qualifies.
    setTimeout(1000) {
      val gamepad = this.getFirstConnectedGamepadWithVibratorDevice()
      if (gamepad != null) {
        val params: WritableMap = Arguments.createMap()
        params.putString("controllerName", gamepad.name)
        sendEvent(reactContext, eventName, params)
      }
    }
  }

  @ReactMethod
  fun addListener(eventName: String) {
    registerReceiver(eventName)
  }

  /**
   * Unregisters both listeners, whatever events or count JavaScript is removing.
   */
  @ReactMethod
  fun removeListeners(count: Int) {
    unregisterReceivers()
  }

  @ReactMethod
  fun getCurrentlyConnectedGamepadName(promise: Promise) {
    val gamepad = getFirstConnectedGamepadWithVibratorDevice()

    if (gamepad != null) {
      promise.resolve(gamepad.name)
    } else {
      promise.resolve(null)
    }
  }

  @ReactMethod
  fun vibrateInLoop(hapticPatternMap: ReadableMap, promise: Promise) {
    try {
      val gamepad = this.getFirstConnectedGamepadWithVibratorDevice()
      if (gamepad == null) {
        promise.resolve(null)
        return
      }

      val vibratorManager = gamepad.vibratorManager
      val vibratorIds = vibratorManager.vibratorIds

      // Parsing runs before the promise is resolved, so a pattern that throws here rejects
      // instead.
      val hapticPattern = this.parseHapticPattern(hapticPatternMap)
      // The promise resolves before the waveform starts; the pattern then repeats until
      // stopVibration or another vibrateInLoop call cancels it.
      promise.resolve(null)

      // Delegate vibration
      for (id in vibratorIds) {
        val vibrator = vibratorManager.getVibrator(id)
        // Cancelling first replaces any loop still running on this vibrator.
        vibrator.cancel()
        this.vibratePatternInLoop(hapticPattern, vibrator)
      }

    } catch (error: Throwable) {
      promise.reject(error)
    }
  }

  /**
   * Runs task on a GlobalScope coroutine after time milliseconds, off the calling thread.
   */
  private fun setTimeout(time: Long, task: () -> Unit) {
    GlobalScope.launch {
      delay(time)
      task()
    }
  }

  /**
   * Returns an empty pattern when hapticEvents is absent. Times in seconds become milliseconds,
   * e.g. 0.25 becomes 250. An event without parameters is skipped, and one with wrongly typed
   * fields is logged and skipped.
   */
  private fun parseHapticPattern(hapticPattern: ReadableMap): HapticPattern {
    val hapticEventsArray = hapticPattern.getArray("hapticEvents")
    if (hapticEventsArray == null) {
      return HapticPattern(emptyList())
    }

    val hapticEvents = ArrayList<HapticEvent>()
    for (i in 0 until hapticEventsArray.size()) {
      val hapticEventMap = hapticEventsArray.getMap(i)!!

      try {
        val eventTypeMap = hapticEventMap.getMap("eventType")!!
        val eventType = HapticEventEventType(eventTypeMap.getString("rawValue") ?: "")
        val relativeTime = (hapticEventMap.getDouble("relativeTime") * 1000).toLong()
        val duration = (hapticEventMap.getDouble("duration") * 1000).toLong()
        val parametersArray = hapticEventMap.getArray("parameters")
        if (parametersArray == null) {
          continue
        }

        val parameters = ArrayList<HapticEventParameter>()
        for (j in 0 until parametersArray.size()) {
          val parameterMap = parametersArray.getMap(j)!!
          val id = HapticEventParameterID(parameterMap.getMap("parameterID")?.getString("rawValue") ?: "")
          val value = parameterMap.getDouble("value").toFloat()
          parameters.add(HapticEventParameter(parameterID = id, value = value))
        }

        val hapticEvent = HapticEvent(
          eventType = eventType,
          parameters = parameters,
          relativeTime = relativeTime,
          duration = duration
        )

        hapticEvents.add(hapticEvent)
      } catch (e: UnexpectedNativeTypeException) {
        e.printStackTrace()
      }

    }

    return HapticPattern(hapticEvents)
  }

  /**
   * Each event adds a timing pair (gap, duration) and an amplitude pair (0, computed amplitude),
   * so timing index 2k is silent and index 2k+1 carries the amplitude.
   */
  private fun vibratePatternInLoop(hapticPattern: HapticPattern, vibrator: Vibrator) {
    val durations = ArrayList<Long>()
    val amplitudes = ArrayList<Int>()

    hapticPattern.hapticEvents.forEach {
      // The gap is relativeTime minus the sum of all timings so far; e.g. events at 0 ms lasting
      // 100 and at 300 ms lasting 50 give timings 0, 100, 200, 50.
      val delay = if (durations.isEmpty())
        it.relativeTime
      else
        it.relativeTime - durations.sum()
      durations.add(delay)
      durations.add(it.duration)

      val eventTypeId = it.eventType.rawValue
      val parameters = it.parameters.associateBy({ param -> param.parameterID.rawValue }, { param -> param.value })

      val masterVolume = parameters["HapticIntensity"] ?: 0f

      val intensity = (masterVolume * 255f)
        .coerceIn(0.0f, 255f)

      val sharpness = parameters["HapticSharpness"] ?: 1.0f

      val attackTime = (parameters["HapticAttackTime"] ?: 1.0f)
        .coerceAtLeast(0.1f)

      val sustainedTime = (parameters["HapticSustained"] ?: 1.0f)
        .coerceAtLeast(0.1f)

      val decayTime = (parameters["HapticDecayTime"] ?: 0.0f)
        .coerceIn(0.0f, 1.0f)

      val releaseTime = (parameters["HapticReleaseTime"] ?: 0.0f)
        .coerceIn(0.0f, 1.0f)

      // The factors multiply, and the product is clamped and truncated; e.g. intensity 0.5 with
      // every other parameter missing gives 127.5 * 1 * 1 * 1 * 1 * 1, so 127.
      val amplitude = (
        intensity
          * sharpness
          * attackTime
          * sustainedTime
          * (1.0f - decayTime)
          * (1.0f - releaseTime)
        )
        .coerceIn(0.0f, 255f)
        .toInt()

      // Continuous and transient events never drop below 1, since amplitude 0 means off; other
      // event types use the platform default amplitude, -1.
      val amplitudeValue = when (eventTypeId) {
        "HapticContinuous", "HapticTransient" -> amplitude.coerceIn(1, 255)
        else -> DEFAULT_AMPLITUDE
      }

      amplitudes.add(EMPTY_DURATION)
      amplitudes.add(amplitudeValue)
    }

    // Repeat index 0 makes the waveform loop from its first timing until the vibrator is
    // cancelled.
    val vibrationEffect = VibrationEffect.createWaveform(
      durations.toLongArray(),
      amplitudes.toIntArray(),
      VIBRATE_REPEATED
    )

    vibrator.vibrate(vibrationEffect)
  }

  /**
   * Resolves null both when no gamepad qualifies and after cancelling every vibrator of the one
   * found.
   */
  @ReactMethod
  fun stopVibration(promise: Promise) {
    try {
      val gamepad = this.getFirstConnectedGamepadWithVibratorDevice()
      if (gamepad == null) {
        promise.resolve(null)
        return
      }

      val vibratorManager = gamepad.vibratorManager
      val vibratorIds = vibratorManager.vibratorIds

      // Stop vibration of all available vibrators
      for (id in vibratorIds) {
        val vibrator = vibratorManager.getVibrator(id)
        vibrator.cancel()
      }

      promise.resolve(null)
    } catch (error: Throwable) {
      promise.reject(error)
    }
  }

  /**
   * Returns the first device, in inputDeviceIds order, whose sources include all SOURCE_GAMEPAD
   * bits and that has at least one vibrator, or null otherwise.
   */
  private fun getFirstConnectedGamepadWithVibratorDevice(): InputDevice? {
    val gameDeviceIds = inputManager.inputDeviceIds

    for (id in gameDeviceIds) {
      val gameDevice = InputDevice.getDevice(id)

      if (
        gameDevice != null
        && gameDevice.sources and InputDevice.SOURCE_GAMEPAD == InputDevice.SOURCE_GAMEPAD
        && gameDevice.vibratorManager.vibratorIds.isNotEmpty()
      ) {
        return gameDevice
      }
    }

    return null
  }

  companion object {
    private const val VIBRATE_REPEATED = 0
    private const val EMPTY_DURATION = 0
    private const val DEFAULT_AMPLITUDE = -1
  }
}
