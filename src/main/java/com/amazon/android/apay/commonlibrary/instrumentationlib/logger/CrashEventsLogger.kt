package com.amazon.android.apay.commonlibrary.instrumentationlib.logger

import androidx.work.ExistingWorkPolicy

import com.amazon.android.apay.commonlibrary.instrumentationlib.publisher.EventRequestBuilder
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileUtils
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SecurityProviderInitializer
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SingletonHolder
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileStore
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import org.json.JSONObject

/** Logger tracking crashing stack traces. */
class CrashEventsLogger(clientSdkData: ClientSdkData) {

  /** Log Tag for debugging information. */
  private val logTag = "CrashEventsLogger"

  /** Session ID included in every event. */
  private val sessionId = SecurityProviderInitializer.holder.getInstance(clientSdkData).uuid

  /** File writer for Crash Event records. */
  private val fileWriter = EventFileStore(clientSdkData.context)

  /** Builds and enqueues publishing work requests. */
  private val publisher = EventRequestBuilder(clientSdkData)

  /**
   * Logs crashing stack traces, including the time, stack trace, and the [stitchingId]
   * when available. Writes it to a .log file and dispatches publishing.
   *
   * @param throwable Throwable coming from a crash event.
   * @param stitchingId Stitching id associated with event.
   */
  fun logCrashEvent(throwable: Throwable, stitchingId: String? = null) {
    try {
      // The pattern gives milliseconds and a numeric zone offset, for example
      // 2024-05-01T10:15:30.123+0000 in UTC. Locale.US keeps the digits ASCII.
      val timestamp =
          SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
      val stackTrace = throwable.stackTraceToString()
      val content =
          JSONObject().apply {
            put("sessionId", sessionId)
            if (stitchingId != null) {
              put("stitchingId", stitchingId)
            }
            put("timestamp", timestamp)
            put("stackTrace", stackTrace)
          }.toString()

      // The directory is listed before trimming, so the trim works on the files present before
      // this event is written.
      val directory = fileWriter.listFiles("CrashEvent")
      LogFileUtils.trimFileList(
          directory, fileWriter, "CrashEvent")
      // The file name carries only the session id, so a second crash in the same session writes to
      // the same file.
      fileWriter.writeFile(
          "CrashEvent-$sessionId.log", content, "CrashEvent")

      // build and enqueue work request
      val workRequest =
          publisher.buildEventRequest("CrashEvent").build()
      // REPLACE means a publish request that has not yet run is dropped in favour of this one,
      // leaving one pending crash publish at a time.
      publisher.workManager
          .enqueueUniqueWork(
              "CrashEventsRecordsPublisherWorker",
              ExistingWorkPolicy.REPLACE,
              workRequest)

    } catch (e: Exception) {
      // Failures while logging are ignored.
    }
  }

  /** Interface for creating [CrashEventsLogger] singleton Instance */
  companion object : SingletonHolder<CrashEventsLogger, ClientSdkData>(::CrashEventsLogger)
}
