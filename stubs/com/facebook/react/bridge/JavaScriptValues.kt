/*
 * Stand-in for React Native's bridge values (com.facebook.react.bridge): maps and arrays that carry
 * JavaScript values between JavaScript and native modules, and the promise a module settles. React
 * Native's own bridge needs native libraries that the JVM cannot load. Numbers are Doubles, as in
 * JavaScript; a getter asked for a value of another type throws UnexpectedNativeTypeException.
 */
package com.facebook.react.bridge

class UnexpectedNativeTypeException(message: String) : RuntimeException(message)

interface ReadableMap {
  fun getArray(name: String): ReadableArray?
  fun getMap(name: String): ReadableMap?
  fun getString(name: String): String?
  fun getDouble(name: String): Double
}

interface WritableMap : ReadableMap {
  fun putString(key: String, value: String?)
}

interface ReadableArray {
  fun size(): Int
  fun getMap(index: Int): ReadableMap?
}

/** Settles a JavaScript promise; JavaScript's side hands one to each asynchronous method. */
interface Promise {
  fun resolve(value: Any?)
  fun reject(throwable: Throwable)
  fun reject(code: String, message: String?)
  fun reject(code: String, throwable: Throwable?)
}

private inline fun <reified T> typed(value: Any?, where: Any): T? =
  when (value) {
    null -> null
    is T -> value
    else -> throw UnexpectedNativeTypeException("$where holds ${value::class.java.simpleName}, not ${T::class.java.simpleName}")
  }

private fun number(value: Any?, where: Any): Double =
  typed<Number>(value, where)?.toDouble() ?: throw UnexpectedNativeTypeException("$where holds null, not Double")

class JavaOnlyMap : WritableMap {
  private val values = HashMap<String, Any?>()

  override fun getArray(name: String): ReadableArray? = typed(values[name], name)
  override fun getMap(name: String): ReadableMap? = typed(values[name], name)
  override fun getString(name: String): String? = typed(values[name], name)
  override fun getDouble(name: String): Double = number(values[name], name)

  override fun putString(key: String, value: String?) {
    values[key] = value
  }

  companion object {
    /** Builds a map from alternating keys and values, as JavaScript's side passes them. */
    @JvmStatic
    fun of(vararg keysAndValues: Any?): JavaOnlyMap {
      val map = JavaOnlyMap()
      for (i in keysAndValues.indices step 2) {
        map.values[keysAndValues[i] as String] = keysAndValues[i + 1]
      }
      return map
    }
  }
}

class JavaOnlyArray private constructor(private val values: List<Any?>) : ReadableArray {
  override fun size(): Int = values.size
  override fun getMap(index: Int): ReadableMap? = typed(values[index], index)

  companion object {
    @JvmStatic
    fun of(vararg values: Any?): JavaOnlyArray = JavaOnlyArray(values.toList())
  }
}

object Arguments {
  @JvmStatic
  fun createMap(): WritableMap = JavaOnlyMap()
}
