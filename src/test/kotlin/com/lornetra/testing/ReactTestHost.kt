package com.lornetra.testing

import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment

/** A React context whose JS side records the events that native code emits. */
class ReactTestHost {
  val events = mutableListOf<Pair<String, Any?>>()

  /** Every queue runs its work at once, on the calling thread. */
  private val queue: MessageQueueThread = proxy(MessageQueueThread::class.java) { m, a ->
    when (m.name) {
      "runOnQueue" -> { (a!![0] as Runnable).run(); true }
      "isOnThread", "isIdle" -> true
      else -> default(m)
    }
  }

  val context: BridgeReactContext = BridgeReactContext(RuntimeEnvironment.getApplication()).apply {
    initializeWithInstance(proxy(CatalystInstance::class.java) { method, args ->
      when (method.name) {
        "getReactQueueConfiguration" -> proxy(ReactQueueConfiguration::class.java) { _, _ -> queue }
        "getJSModule" -> proxy(args!![0] as Class<*>) { m, a ->
          if (m.name == "emit") events += (a!![0] as String) to a.getOrNull(1)
          default(m)
        }
        else -> default(method)
      }
    })
  }

  fun eventsNamed(name: String) = events.filter { it.first == name }.map { it.second }

  companion object {
    @Suppress("UNCHECKED_CAST")
    fun <T> proxy(type: Class<T>, handler: (Method, Array<Any?>?) -> Any?): T =
      Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a -> handler(m, a) } as T

    private fun default(m: Method): Any? = when (m.returnType) {
      java.lang.Boolean.TYPE -> false
      Integer.TYPE -> 0
      java.lang.Long.TYPE -> 0L
      else -> null
    }
  }
}

