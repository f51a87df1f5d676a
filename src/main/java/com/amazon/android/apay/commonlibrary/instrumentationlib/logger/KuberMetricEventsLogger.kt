package com.amazon.android.apay.commonlibrary.instrumentationlib.logger

import androidx.work.ExistingWorkPolicy

import com.amazon.android.apay.commonlibrary.instrumentationlib.publisher.EventRequestBuilder
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileUtils
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SecurityProviderInitializer
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.SingletonHolder
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileStore
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData

import java.io.File
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

import org.json.JSONObject

/** Logger for metric events. */
class KuberMetricEventsLogger(clientSdkData: ClientSdkData) {

  /** Log Tag for debugging information. */
  private val logTag = "KuberMetricEventsLogger"

  /** Session ID included in every event. */
  private val sessionId = SecurityProviderInitializer.holder.getInstance(clientSdkData).uuid

  /** File writer for Metric Event records. */
  private val fileWriter = EventFileStore(clientSdkData.context)

  /** Builds and enqueues publishing work requests. */
  private val publisher = EventRequestBuilder(clientSdkData)

  /** Single-thread executor running event logging off the caller's thread. */
  private val executor: ExecutorService = Executors.newSingleThreadExecutor()

  /**
   * Adds a metric event to the metric event log file.
   *
   * @param event Name of the event.
   * @param operationName String representation of operation triggering event.
   * @param stitchingId Stitching id associated with event.
   */
  fun addMetricEvent(
      event: String,
      operationName: String,
      stitchingId: String? = null
  ) {
    // Every event goes through one worker thread, so events from one logger instance reach
    // appendLine in the order they were submitted.
    executor.execute {
      try {
        val content =
            JSONObject().apply {
              put("event", event)
              put("operation", operationName)
              put("sessionId", sessionId)
              if (stitchingId != null) {
                put("stitchingId", stitchingId)
              }
              val timestamp =
                  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
              put("timestamp", timestamp)
            }.toString() + "\n"

        appendLine(content)
      } catch (e: Exception) {
        // Failures while logging are ignored.
      }
    }
  }

  /**
   * Adds a metric event with a reason code and stack trace to the metric event log file.
   *
   * @param event Name of the event.
   * @param operationName String representation of operation triggering event.
   * @param reasonCode Reason code for metric event.
   * @param stackTrace Stacktrace for metric event.
   * @param stitchingId Stitching id associated with event.
   */
  fun addMetricEvent(
      event: String,
      operationName: String,
      reasonCode: String,
      stackTrace: String,
      stitchingId: String? = null
  ) {
    executor.execute {
      try {
        val content =
            JSONObject().apply {
              put("event", event)
              put("operation", operationName)
              put("sessionId", sessionId)
              if (stitchingId != null) {
                put("stitchingId", stitchingId)
              }
              val timestamp =
                  SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US).format(Date())
              put("timestamp", timestamp)
              put("reasonCode", reasonCode)
              put("stackTrace", stackTrace)
            }.toString() + "\n"

        appendLine(content)
      } catch (e: Exception) {
        // Failures while logging are ignored.
      }
    }
  }

  /**
   * The hook only calls shutdown, which lets tasks already queued run but accepts no new ones. It
   * does not wait for them to finish.
   */
  init {
    Runtime.getRuntime()
        .addShutdownHook(
            Thread {
              executor.shutdown()
            })
  }

  /**
   * Trims the metric event files, selects a file to append to and writes the line to it.
   */
  private fun appendLine(logContents: String) {
    // Listing, trimming, choosing a file and writing stay under one lock, so two threads on the
    // same instance cannot pick and grow the same file at once.
    synchronized(this) {
      val directory = fileWriter.listFiles("MetricEvent")
      LogFileUtils.trimFileList(
          directory, fileWriter, "MetricEvent")
      // The directory list is from before the trim, so it can still name files the trim has just
      // removed.
      val fileName = selectFileName(directory)
      writeToFile(
          fileName = fileName,
          content = logContents
      )
    }

    return
  }

  /**
   * Writes to file, turns it into a .log file once it reaches 2000 bytes, and enqueues a
   * publishing request.
   */
  private fun writeToFile(fileName: String, content: String) {
    fileWriter.writeFile(
        fileName, content, "MetricEvent")
    // Once the file reaches 2000 bytes, for example after about ten lines of 200 bytes, it is
    // closed as a .log. The next event then starts a new .tmp file.
    if (File(fileWriter.metricDir, fileName).length() >=
        2000L) {
      LogFileUtils.convertTmpToLog(fileWriter, fileName, "MetricEvent")
    }
    // build and enqueue work request
    val workRequest =
        publisher
            .buildEventRequest("MetricEvent")
            .setInitialDelay(5L, TimeUnit.MINUTES) // 5 minutes.
            .build()
    // Because of REPLACE, each new event pushes the publish back to five minutes after that event.
    // While events keep arriving within five minutes of each other, publishing does not run.
    publisher.workManager
        .enqueueUniqueWork(
            "MetricEventsRecordsPublisherWorker",
            ExistingWorkPolicy.REPLACE,
            workRequest)
  }

  /**
   * Selects a file name to write metric.
   * First, check if a .tmp file exist and was written to in last 4 minutes, select it.
   * Otherwise, create a new .tmp file name from the current timestamp.
   */
  private fun selectFileName(directory: List<String>): String {
    val currentTimestamp = Timestamp(System.currentTimeMillis())
    for (fileName in directory) {
      val lastModified = fileWriter.getLastModified(fileName)
      val timeDelta = currentTimestamp.time - lastModified
      // file has been written to within the last 4 minutes, select this one.
      if (fileName.endsWith(".tmp") &&
          timeDelta < 240000L) {
        return fileName
      }
    }
    val tmpFileTimestamp = Timestamp(System.currentTimeMillis())
    // The name uses Timestamp.toString, which contains spaces and colons, for example
    // "MetricEvent-2024-05-01 10:15:30.123.tmp".
    return "MetricEvent-${tmpFileTimestamp}.tmp"
  }

  /** Interface for creating [KuberMetricEventsLogger] singleton Instance */
  companion object : SingletonHolder<KuberMetricEventsLogger, ClientSdkData>(::KuberMetricEventsLogger)
}
