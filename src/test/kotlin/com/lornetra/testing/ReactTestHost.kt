/*
 * Builds a React bridge context for JVM tests without a JS engine. Dynamic proxies implement
 * CatalystInstance, its queue configuration and every JS module; they answer the calls the tests
 * use and return a zero-like default for everything else. Construction first waits for the app's
 * start-up coroutines and only then builds the context. Emitted events go into a list guarded by
 * lock, and awaitEvents waits on that lock for events from other threads. appPackages calls
 * getPackages on MainApplication's React host by reflection.
 */
package com.lornetra.testing

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.BridgeReactContext
import com.facebook.react.bridge.CatalystInstance
import com.facebook.react.bridge.queue.MessageQueueThread
import com.facebook.react.bridge.queue.ReactQueueConfiguration
import com.lornetra.MainApplication
import com.lornetra.Startup.AppCoroutineManager
import java.lang.reflect.Method
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import java.lang.reflect.Proxy
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** The packages that the app's own ReactNativeHost registers: PackageList plus registerPackages(). */
fun appPackages(): List<ReactPackage> =
  ReflectionHelpers.callInstanceMethod((RuntimeEnvironment.getApplication() as MainApplication).reactNativeHost, "getPackages")

/** The one package of type [P] among [appPackages]. */
inline fun <reified P : ReactPackage> appPackage(): P = appPackages().filterIsInstance<P>().single()

/**
 * A React context whose JS side records the events that native code emits. It is made once the app's
 * start-up work (MainApplication.onCreate's coroutines) has finished, as a device test waits for idle.
 */
class ReactTestHost {
  // Kotlin runs init blocks and property initializers in textual order, so the context below is
  // built only after start-up work has finished.
  init {
    awaitAppStart()
  }

  // Each entry is an event name paired with its payload, in emit order. Reads take lock through
  // eventsNamed.
  val events = mutableListOf<Pair<String, Any?>>()
  private val lock = Object()

  /** Every queue runs its work at once, on the calling thread. */
  private val queue: MessageQueueThread = proxy(MessageQueueThread::class.java) { m, a ->
    when (m.name) {
      "runOnQueue" -> { (a!![0] as Runnable).run(); true }
      "isOnThread", "isIdle" -> true
      else -> default(m)
    }
  }

  val context: BridgeReactContext = BridgeReactContext(RuntimeEnvironment.getApplication()).apply {
    // Only two CatalystInstance calls are answered. Queue configuration lookups get the immediate
    // queue. Each requested JS module gets a proxy whose emit records the name and a.getOrNull(1),
    // which is null when only a name was passed, and then wakes any awaitEvents waiter. Every
    // module call, emit included, then returns its default.
    initializeWithInstance(proxy(CatalystInstance::class.java) { method, args ->
      when (method.name) {
        "getReactQueueConfiguration" -> proxy(ReactQueueConfiguration::class.java) { _, _ -> queue }
        "getJSModule" -> proxy(args!![0] as Class<*>) { m, a ->
          if (m.name == "emit") synchronized(lock) { events += (a!![0] as String) to a.getOrNull(1); lock.notifyAll() }
          default(m)
        }
        else -> default(method)
      }
    })
  }

  // Filters under lock and returns a new list, so later emits don't change what the caller holds.
  fun eventsNamed(name: String) = synchronized(lock) { events.filter { it.first == name }.map { it.second } }

  /** Waits (at most ten seconds) until [count] events named [name] have been emitted, from any thread. */
  fun awaitEvents(name: String, count: Int): List<Any?> = synchronized(lock) {
    val end = System.currentTimeMillis() + 10_000
    // wait releases lock so that emitting threads can append, and their notifyAll wakes this loop
    // to count again. The remaining time is computed again on each pass, so repeated wakeups don't
    // stretch past ten seconds. On timeout the method returns whatever has arrived, which may be
    // fewer than count.
    while (eventsNamed(name).size < count && System.currentTimeMillis() < end) lock.wait(end - System.currentTimeMillis())
    eventsNamed(name)
  }

  companion object {
    /**
     * Null scopes are skipped. After ten seconds it gives up without failing.
     */
    fun awaitAppStart() = runBlocking {
      withTimeoutOrNull(10_000) {
        val scopes = listOfNotNull(AppCoroutineManager.appScope, AppCoroutineManager.syncScope, AppCoroutineManager.locationScope)
        while (true) {
          // Only the direct children of each scope's Job are collected. join also waits for their
          // own children, because a job completes only after its children do. The loop looks again
          // after joining, in case finished work left new children running.
          val running = scopes.flatMap { it.coroutineContext[Job]?.children?.toList().orEmpty() }.filter { it.isActive }
          if (running.isEmpty()) break
          running.forEach { it.join() }
        }
      }
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> proxy(type: Class<T>, handler: (Method, Array<Any?>?) -> Any?): T =
      Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, a -> handler(m, a) } as T

    /**
     * A proxy handler that returns null for a primitive return type fails on unboxing. For that
     * reason boolean, int and long get false, 0 and 0L, and every other type gets null.
     */
    private fun default(m: Method): Any? = when (m.returnType) {
      java.lang.Boolean.TYPE -> false
      Integer.TYPE -> 0
      java.lang.Long.TYPE -> 0L
      else -> null
    }
  }
}

