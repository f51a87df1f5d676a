/*
 * Tests the cache migration module and its worker with a test WorkManager that runs work
 * synchronously. Before any run, migration reports not completed and no worker scheduled. It then
 * runs once and records completion, and reports alreadyCompleted on a second run. Cache stats
 * include a coilCacheSizeBytes field. The worker succeeds on its first attempt and fails at run
 * attempt count 2, and scheduling twice leaves one enqueued job.
 */
package com.lornetra.CacheMigrator

import androidx.work.Configuration
import androidx.work.ListenableWorker
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.lornetra.testing.ReactTestHost
import com.lornetra.testing.RecordingPromise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CacheMigratorTest {
  private val context = ReactTestHost().context
  private val module = CacheMigratorPackage().createNativeModules(context).single() as CacheMigratorModule

  /**
   * Polls every 20 ms for up to 10 seconds because these calls settle their promise off the test
   * thread. It returns the promise even if it is still unsettled, leaving the assertion to fail.
   */
  private fun waitFor(promise: RecordingPromise): RecordingPromise {
    val end = System.currentTimeMillis() + 10_000
    while (!promise.settled && System.currentTimeMillis() < end) Thread.sleep(20)
    return promise
  }

  @Test
  fun migrationRunsOnceThenReportsCompletedAndTheWorkerIsScheduled() {
    // SynchronousExecutor runs WorkManager's work inline, so scheduling has finished when each
    // call returns.
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    assertEquals(false, RecordingPromise().also { module.isMigrationCompleted(it) }.resolved)
    assertEquals("No worker scheduled", RecordingPromise().also { module.checkWorkerStatus(it) }.resolved)

    val first = waitFor(RecordingPromise().also { module.runMigrationImmediately(it) })
    // The resolved text is the assertion message, so a failed run shows what came back.
    assertTrue(first.resolved.toString(), (first.resolved as String).contains("success=true"))
    assertEquals(true, RecordingPromise().also { module.isMigrationCompleted(it) }.resolved)
    val again = waitFor(RecordingPromise().also { module.runMigrationImmediately(it) })
    assertTrue((again.resolved as String).contains("alreadyCompleted=true"))
    assertTrue((waitFor(RecordingPromise().also { module.getCacheStats(it) }).resolved as String).contains("coilCacheSizeBytes"))

    // The worker is built and run directly, outside WorkManager scheduling, so each attempt count
    // can be set.
    assertEquals(ListenableWorker.Result.success(), TestListenableWorkerBuilder<CacheMigrationWorker>(context).build().startWork().get())
    assertEquals(ListenableWorker.Result.failure(), TestListenableWorkerBuilder<CacheMigrationWorker>(context).setRunAttemptCount(2).build().startWork().get())
  }

  @Test
  fun scheduledMigrationIsUniqueWork() {
    WorkManagerTestInitHelper.initializeTestWorkManager(context, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    assertEquals(true, RecordingPromise().also { module.scheduleMigration(it) }.resolved)
    // The second schedule must not add another job; the status still starts with a single ENQUEUED
    // state.
    module.scheduleMigration(RecordingPromise())
    assertTrue((RecordingPromise().also { module.checkWorkerStatus(it) }.resolved as String).startsWith("{state=ENQUEUED"))
  }
}
