/*
 * Checks the module that starts and stops app services by key. ORDER_CLEANUP and POIA map to their
 * service classes, and keys match only in upper case, so order_cleanup starts nothing. String and
 * number values of the JS map become intent extras, while nested maps are left out. Both cleanup
 * services stop themselves when started without an order.
 */
package com.lornetra.AppServiceStarter

import android.app.Application
import android.content.Intent
import com.facebook.react.bridge.JavaOnlyMap
import com.lornetra.services.GenericCleanupService
import com.lornetra.services.OrderCleanupService
import com.lornetra.testing.ReactTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppServiceStarterTest {
  private val host = ReactTestHost()
  private val context = host.context
  /**
   * The application shadow records started and stopped service intents in order; each
   * nextStartedService or nextStoppedService call takes one.
   */
  private val app = shadowOf(context.applicationContext as Application)
  private val module = AppServiceStarterPackage().createNativeModules(context).single() as AppServiceStarterModule

  @Test
  fun servicesStartWithTheirExtrasAndStop() {
    // The map holds a string, a number and a nested map, covering each kind of value the module
    // copies or skips.
    module.startService("ORDER_CLEANUP", JavaOnlyMap.of("orderId", "ord-1", "attempt", 2.0, "nested", JavaOnlyMap.of()))
    val started = app.nextStartedService
    assertEquals(OrderCleanupService::class.java.name, started.component!!.className)
    assertEquals("ord-1", started.getStringExtra("orderId"))
    // Numbers from JS arrive as doubles, so attempt is read back as a double extra.
    assertEquals(2.0, started.getDoubleExtra("attempt", 0.0), 0.0)
    assertTrue(!started.hasExtra("nested"))

    // A null map still starts the service, just with no extras.
    module.startService("POIA", null)
    assertEquals(GenericCleanupService::class.java.name, app.nextStartedService.component!!.className)
    module.stopService("POIA")
    assertEquals(GenericCleanupService::class.java.name, app.nextStoppedService.component!!.className)

    module.startService("order_cleanup", null)
    // The lowercase key matches no service, so no intent is queued.
    assertNull(app.nextStartedService)
  }

  @Test
  fun cleanupServicesWithoutAnOrderStopThemselves() {
    // An empty intent has no orderId, and the service stops itself during onStartCommand.
    val order = Robolectric.buildService(OrderCleanupService::class.java, Intent()).create().startCommand(0, 1).get()
    assertTrue(shadowOf(order).isStoppedBySelf)
    val generic = Robolectric.buildService(GenericCleanupService::class.java, Intent()).create().startCommand(0, 1).get()
    assertTrue(shadowOf(generic).isStoppedBySelf)
  }
}
