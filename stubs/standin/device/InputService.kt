/*
 * Stand-in for a device: the gamepads and other input devices plugged into it, and its input
 * service. install() hands it to the framework's own InputManagerGlobal as its IInputManager, so
 * Android's InputManager, InputDevice and input-device vibrator classes run on it. As on a device,
 * the virtual keyboard (id -1) is always plugged in. Any call it does not answer below returns the
 * type's empty value.
 */
package standin.device

import android.hardware.input.IInputManager
import android.hardware.input.InputManagerGlobal
import android.os.IBinder
import android.view.InputDevice
import android.view.KeyCharacterMap
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.TreeMap

class InputService : InvocationHandler {
  private val devices = TreeMap<Int, InputDevice>()
  private val vibratorCounts = HashMap<Int, Int>()

  /** Per device id, each vibrate (token, effect) and cancelVibrate (token, null), in order. */
  val vibratorCalls = HashMap<Int, MutableList<Pair<IBinder, Any?>>>()

  /** Becomes the input service of the framework; call it before the app starts. */
  fun install() {
    InputManagerGlobal.createTestSession(
      Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IInputManager::class.java), this) as IInputManager
    )
    plug(KeyCharacterMap.VIRTUAL_KEYBOARD, "Virtual", InputDevice.SOURCE_KEYBOARD, 0)
  }

  fun plug(id: Int, name: String, sources: Int, vibrators: Int) {
    devices[id] = InputDevice.Builder().setId(id).setName(name).setSources(sources).setHasVibrator(vibrators > 0).build()
    vibratorCounts[id] = vibrators
    announce()
  }

  fun unplug(id: Int) {
    devices.remove(id)
    announce()
  }

  /**
   * Hands the framework the new device ids and generations, as its devices-changed listener does,
   * which tells its device listeners. (Robolectric builds that listener without its InputManagerGlobal.)
   */
  private fun announce() {
    val global = InputManagerGlobal.getInstance()
    global.inputDeviceIds // the framework sets up its device list on first use
    val changed = InputManagerGlobal::class.java.getDeclaredMethod("onInputDevicesChanged", IntArray::class.java)
    changed.isAccessible = true
    changed.invoke(global, devices.values.flatMap { listOf(it.id, it.generation) }.toIntArray())
  }

  override fun invoke(proxy: Any, method: Method, args: Array<out Any?>?): Any? {
    val id = args?.firstOrNull() as? Int
    return when (method.name) {
      "getInputDeviceIds" -> devices.keys.toIntArray()
      "getInputDevice" -> devices[id]
      "getVibratorIds" -> IntArray(vibratorCounts[id] ?: 0) { it }
      "vibrate" -> vibratorCalls.getOrPut(id!!) { ArrayList() }.add(args!![2] as IBinder to args[1])
      "cancelVibrate" -> vibratorCalls.getOrPut(id!!) { ArrayList() }.add(args!![1] as IBinder to null)
      else -> emptyValue(method.returnType)
    }
  }

  private fun emptyValue(type: Class<*>): Any? = when {
    type.isArray -> java.lang.reflect.Array.newInstance(type.componentType, 0)
    type.isPrimitive && type != Void.TYPE -> java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0)
    else -> null
  }
}
