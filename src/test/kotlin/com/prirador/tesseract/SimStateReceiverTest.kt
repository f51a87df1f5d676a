/*
 * Checks that PriradorSimStateReceiver reacts only to SIM state changes and stores each state with
 * a time in shared preferences. It then passes the stored list, newest first, to the listener held
 * by PriradorSimStateReceiverApi. The receiver is called directly, and the test polls until the
 * listener has been called the expected number of times.
 */
package com.prirador.tesseract

import android.content.Context
import android.content.Intent
import android.os.Looper
import com.prirador.tesseract.sim.PriradorSimStateReceiver
import com.prirador.tesseract.sim.PriradorSimStateReceiverApi
import java.lang.ref.WeakReference
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SimStateReceiverTest {
  private val context: Context get() = RuntimeEnvironment.getApplication()

  /**
   * Idles the main looper every 20 ms until calls holds count entries or 10 seconds pass. It
   * returns either way, and the count assertion further down reports any shortfall.
   */
  private fun awaitCalls(calls: List<*>, count: Int) {
    val end = System.currentTimeMillis() + 10_000
    while (calls.size < count && System.currentTimeMillis() < end) {
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(20)
    }
  }

  @Test
  fun simStateChangesAreStoredNewestFirstAndReported() {
    val calls = CopyOnWriteArrayList<List<SimStateEntry>>()
    // Kept in a local so the weak reference below can still reach it while the test runs.
    val listener: (List<SimStateEntry>) -> Unit = { calls += it }
    PriradorSimStateReceiverApi.listenerRef = WeakReference(listener)
    val receiver = PriradorSimStateReceiver()

    // The airplane-mode intent carries the same extra but must not produce a call, which the final
    // count of two confirms.
    receiver.onReceive(context, Intent("android.intent.action.AIRPLANE_MODE").putExtra("ss", "ABSENT"))
    receiver.onReceive(context, Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "ABSENT"))
    awaitCalls(calls, 1)
    // Gives the second entry a later time than the first, so the newest-first order is determined.
    Thread.sleep(5)
    receiver.onReceive(context, Intent("android.intent.action.SIM_STATE_CHANGED").putExtra("ss", "READY"))
    awaitCalls(calls, 2)

    assertEquals(2, calls.size)
    assertEquals(listOf("READY", "ABSENT"), calls[1].map { it.state })
    val stored = context.getSharedPreferences("prirador_shared_pref_store", Context.MODE_PRIVATE)
      .getStringSet("prirador_sim_ejection_states_time_key_94", null)!!
    // Each stored entry begins with its state followed by a dash. A string set has no order, so
    // only membership is compared.
    assertEquals(setOf("READY", "ABSENT"), stored.map { it.substringBefore('-') }.toSet())
  }
}
