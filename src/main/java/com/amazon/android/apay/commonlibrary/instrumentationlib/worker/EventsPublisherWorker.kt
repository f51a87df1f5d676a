/*
 * Uploads the stored event files of one event type, named in the input data, to an endpoint chosen
 * by that type. doWork walks the files the EventFileStore lists and picks .log files and .tmp
 * files idle for over four minutes. It renames .tmp files to .log and puts a JSON metadata line
 * ahead of the file text. It encrypts the result with HybridEncryptor and sends the encrypted
 * fields as a newline-separated body. A file is deleted only after a 2xx or 4xx response; any
 * other file stays on disk.
 */
package com.amazon.android.apay.commonlibrary.instrumentationlib.worker

import android.content.Context
import android.os.Build
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.amazon.android.apay.commonlibrary.instrumentationlib.clients.HttpsClient
import com.amazon.android.apay.commonlibrary.instrumentationlib.encryptor.HybridEncryptor
import com.amazon.android.apay.commonlibrary.instrumentationlib.utils.LogFileUtils
import com.amazon.android.apay.commonlibrary.instrumentationlib.writer.EventFileStore
import java.sql.Timestamp
import org.json.JSONObject

internal class EventsPublisherWorker(private val context: Context, private val workerParams: WorkerParameters):
    Worker(context, workerParams) {

    private val httpsClient = HttpsClient()
    private val eventRequestBuilder = EventFileStore(context)
    /**
     * Keys match those EventRequestBuilder sets; a missing key becomes the text "null" through
     * toString, and the client id also keys the encryptor.
     */
    private val clientId = workerParams.inputData.getString("clientId").toString()
    private val encryptor = HybridEncryptor(clientId)
    private val eventType = workerParams.inputData.getString("event").toString()

    /**
     * Builds the payload with device and mShop metadata info to be sent to server
     */
    private fun buildPayload(workerParams: WorkerParameters): String {
        // One JSON object of host app, device and client fields; it becomes the first line of the
        // text that is encrypted.
        val payload = JSONObject().apply {
            put("sessionId", null)
            put("appId", context.packageName)
            put("brand", Build.BRAND)
            put("device", Build.DEVICE)
            put("buildId", Build.ID)
            put("clientId", clientId)
            put("clientSdkVersion", workerParams.inputData.getString("clientSdkVersion"))
            put("clientSdkName",workerParams.inputData.getString("clientSdkName"))
            put("clientAdditionalMetadata",workerParams.inputData.getString("clientAdditionalMetadata"))
            put("instrumentationSdkVersion","L.1.3.8")

            // Getting package manager to get package info
            val pm = context.packageManager
            // Store version name in string
            var verName: String
            // Reads the version of a fixed package; if that package is not installed, a fixed
            // marker string is reported instead.
            try {
                val info: android.content.pm.PackageInfo = pm.getPackageInfo("in.amazon.mShop.android.shopping", 0)
                verName = info.versionName.toString()
            } catch (ex: android.content.pm.PackageManager.NameNotFoundException) {
                verName = "mshopNotInstalled"
            }
            put("mshopVersion", verName)
            put("product", Build.PRODUCT)
            put("releaseVersion", Build.VERSION.RELEASE)
            put("sdkVersion", Build.VERSION.SDK_INT)
        }
        return payload.toString()
    }

    /**
     * Joins the encrypted fields into the newline-separated body to be sent to server
     */
    private fun buildEncryptedBody(encryptedEvent: Map<String, Any>?): String {
        // Each field ends with a newline, giving four lines in the order iv, encrypted session
        // key, encrypted data, client id.
        val iv = encryptedEvent!!["iv"] as String? +"\n"
        val encryptedSessionKey = encryptedEvent["encryptedSessionKey"] as String? +"\n"
        val encryptedData = encryptedEvent["encryptedData"] as String? +"\n"
        val clientId = encryptedEvent["clientId"] as String? +"\n"
        return iv + encryptedSessionKey + encryptedData + clientId
    }

    /**
     * This is the place where actual work of uploading files to Server happens
     */
    override fun doWork(): Result {
        val currentEventsDir = eventRequestBuilder
        val eventType = eventType
        val uploadEventClient = httpsClient
        // Each listed file is handled on its own, so a failure on one does not stop the rest.
        val index = currentEventsDir.listFiles(eventType).iterator()

        while (index.hasNext()) {
            var currentActiveFile = index.next()
            try {
                val currentTimeMillis = Timestamp(System.currentTimeMillis()).time
                val oneMinutesAgoMillis = currentEventsDir.getLastModified(currentActiveFile)
                // A .log file is sent at once; a .tmp file only when last modified over 240000 ms
                // (four minutes) ago, e.g. 300000 ms ago qualifies, 120000 ms ago waits.
                if (currentActiveFile.endsWith(".log") || currentTimeMillis - oneMinutesAgoMillis > 60 * 1000 * 4) {
                    // Renaming first means the upload and any deletion below use the file's new
                    // .log name.
                    if (currentActiveFile.endsWith(".tmp")) {
                        currentActiveFile =
                            LogFileUtils.convertTmpToLog(currentEventsDir, currentActiveFile, eventType)
                    }
                    val dataToEncrypt = buildPayload(workerParams) +"\n" +
                            currentEventsDir.readFile(currentActiveFile, eventType)
                    // Metadata and file contents are encrypted together as one text, separated by
                    // a newline.
                    val encryptedEvent = encryptor.encryptData(dataToEncrypt)
                    val body = buildEncryptedBody(encryptedEvent)
                    val uploadEventUrl = if(eventType == "MetricEvent")"https://api.example/v3/sdk/metric-events"
                            else "https://api.example/v3/sdk/crash-events"
                    val responseCode = uploadEventClient.upload(uploadEventUrl, currentActiveFile, body)

                    /**
                     * Deletes the file if response is success or client error
                     */
                    if (responseCode != null && (responseCode / 100 == 2 || responseCode / 100 == 4)) {
                        // Status is grouped by its hundreds digit: 200 or 404 deletes the file,
                        // while 503 or a null code keeps it.
                        currentEventsDir.deleteFile(currentActiveFile, eventType)
                    }
                    try {
                        // Pauses one second after each file sent; an interruption just ends the
                        // pause early.
                        Thread.sleep(1000)
                    } catch (ie: InterruptedException) {
                    }
                }
            } catch (e: Exception) {
                // A failure on one file lands here, leaving that file on disk, and the loop moves
                // on.
                e.toString()
                e.cause.toString()
            }
        }
        // Closes the client's last connection once every file is handled.
        uploadEventClient.connection?.disconnect()
        // Reports success whatever each file's outcome, so WorkManager does not retry this
        // request.
        return Result.Success()
    }
}
