/*
 * Checks the credential module's shared storage and its survival across a reinstall through
 * Android backup. A value saved under a key is read back. After the backup agent writes a backup,
 * the local copy and cache are cleared as on a fresh install. Restoring that backup then makes the
 * same value readable again.
 */
package com.lornetra.AutoLogin

import com.lornetra.CredentialManagerPackage
import com.lornetra.testing.ReactTestHost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.BackupDataInputBuilder
import org.robolectric.shadows.BackupDataOutputFactory

@RunWith(RobolectricTestRunner::class)
class CredentialManagerTest {
  private val host = ReactTestHost()
  private val module = CredentialManagerPackage().createNativeModules(host.context).single() as CredentialManagerModule
  private val app = RuntimeEnvironment.getApplication()

  @After
  fun clearInstall() = runBlocking {
    AutoBackupManager.clear(app)
    SharedCredentialManager.clearCache(app, "userTokens")
  }

  @Test
  fun sharedValuesAreSavedAndReadBack() {
    assertEquals("NativeCredentialsManager", module.name)
    // A key never saved reads as null.
    assertNull(module.getShared("userTokens"))
    module.saveShared("userTokens", "[{\"id\":1}]")
    assertEquals("[{\"id\":1}]", module.getShared("userTokens"))
  }

  @Test
  fun backedUpTokensAreRestoredForAutoLogin() {
    module.saveShared("userTokens", "[{\"id\":7,\"accessToken\":\"a\"}]")
    val agent = Robolectric.buildBackupAgent(AutoLoginBackupAgent::class.java).create().get()
    val backup = BackupDataOutputFactory.newInstance()
    // Null old and new state descriptors, as on a first backup with no earlier state.
    agent.onBackup(null, backup, null)

    clearInstall()
    // The clear really removed the value, so the later read proves it came from the restore.
    assertNull(module.getShared("userTokens"))

    val restore = BackupDataInputBuilder.newBuilder()
    // Every entity the backup wrote is copied into the restore input.
    shadowOf(backup).entities.forEach { restore.addEntity(it) }
    agent.onRestore(restore.build(), 1, null)
    assertEquals("[{\"id\":7,\"accessToken\":\"a\"}]", module.getShared("userTokens"))
  }
}
