/*
 * Gets the local storage module by name from its package and checks three things: setItem takes
 * the value first and the key second, getItem returns that value, and an unknown key gives null.
 */
package com.lornetra

import org.robolectric.RuntimeEnvironment
import com.facebook.react.bridge.BridgeReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NativeLocalStorageTest {
  @Test
  fun itemRoundTripAndMissingKey() {
    val context = BridgeReactContext(RuntimeEnvironment.getApplication())
    val module = NativeLocalStoragePackage().getModule(NativeLocalStorageModule.NAME, context) as NativeLocalStorageModule
    module.setItem("v1", "k1")
    assertEquals("v1", module.getItem("k1"))
    assertNull(module.getItem("missing"))
  }
}
