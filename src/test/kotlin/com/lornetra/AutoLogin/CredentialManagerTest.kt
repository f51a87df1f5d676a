package com.lornetra.AutoLogin

import com.lornetra.CredentialManagerPackage
import com.lornetra.testing.ReactTestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CredentialManagerTest {
  private val host = ReactTestHost()

  @Test
  fun sharedValuesAreSavedAndReadBack() {
    val module = CredentialManagerPackage().createNativeModules(host.context).single() as CredentialManagerModule
    assertEquals("NativeCredentialsManager", module.name)
    assertNull(module.getShared("userTokens"))
    module.saveShared("userTokens", "[{\"id\":1}]")
    assertEquals("[{\"id\":1}]", module.getShared("userTokens"))
  }
}
