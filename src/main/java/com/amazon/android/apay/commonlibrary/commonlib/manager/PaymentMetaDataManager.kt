package com.amazon.android.apay.commonlibrary.commonlib.manager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Base64
import com.amazon.android.apay.commonlibrary.commonlib.service.PrefetchServiceConnection
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstalledAppLister
import com.amazon.android.apay.commonlibrary.commonlib.utils.InstrumentUtil
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayTransactionMetadataRequest
import com.amazon.android.apay.commonlibrary.interfaces.model.AppDetails
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.nio.charset.StandardCharsets
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.Future

public class PaymentMetaDataManager {
    /**
     * getConfigData is called again for each size or timeout lookup, so values from a finished
     * sync apply on the next call.
     */
    private val appConfigManager: AppConfigManager = AppConfigManager()

    /**
     * @param amazonPayTransactionMetaDataRequest AmazonPayTransactionMetadataRequest is provided by the app to retrieve device information from mShop PrefetchSerivce
     * @param activity Activity is the app's current running activity
     * @return String is base64 encoded string of app and device details
     */
    public fun getPaymentMetaData(
        amazonPayTransactionMetaDataRequest: AmazonPayTransactionMetadataRequest,
        activity: Activity
    ): String {
        // Any failure inside buildMetaDataJson is recorded as paymentMetadataException and returns
        // an empty string instead of throwing.
        return try {
            val metaDataJson: String = buildMetaDataJson(activity, amazonPayTransactionMetaDataRequest)
            // URL_SAFE replaces + and / with - and _, NO_PADDING drops the trailing =, and NO_WRAP
            // avoids line breaks. For example, the two bytes of {} encode to e30 instead of e30=.
            val paymentMetaDataString =
                Base64.encodeToString(
                    metaDataJson.toByteArray(),
                    Base64.NO_PADDING or Base64.NO_WRAP or Base64.URL_SAFE
                )
            InstrumentUtil.addMetricEvent(
                "paymentMetaDataFetched",
                "PaymentMetaData",
                activity
            )
            paymentMetaDataString
        } catch (e: Exception) {
            InstrumentUtil.addMetricEvent(
                "paymentMetadataException",
                "PaymentMetaData",
                activity,
                "420",
                e.stackTraceToString()
            )
            e.toString()
            ""
        }
    }

    private fun buildMetaDataJson(activity: Activity, amazonPayTransactionMetaDataRequest: AmazonPayTransactionMetadataRequest): String {
        val inputIntent = Intent()
        inputIntent.setData(Uri.parse("upi://pay"))
        inputIntent.addCategory(Intent.CATEGORY_BROWSABLE)
        val gson = Gson()
        val metadataJson = JsonObject()

        val appDetailsJson = gson.toJsonTree(getAppDetails(activity, inputIntent))
        // Gson turns a List into a JsonArray. Any other shape aborts the whole build, so
        // getPaymentMetaData returns an empty string.
        if (appDetailsJson !is JsonArray) {
            throw IllegalStateException("Not a JSON Array: $appDetailsJson")
        }
        metadataJson.add("appDetails", appDetailsJson)

        // getDeviceDetails returns JSON text, which is parsed back into a tree so that it nests as
        // an object rather than as a quoted string.
        metadataJson.add(
            "deviceDetails",
            gson.fromJson(
                getDeviceDetails(activity, amazonPayTransactionMetaDataRequest),
                JsonElement::class.java
            )
        )
        return Gson().toJson(metadataJson)
    }

    private fun getAppDetails(activity: Activity, intent: Intent): List<AppDetails> {
        try {
            val appDetailsList: List<AppDetails>
            // The cap comes from config under the fixed id UNKNOWN. With a cap of 5 and 8 matching
            // apps, the first 5 are kept; with 0, the listing is skipped. A negative cap makes
            // take throw, which the catch turns into an empty list.
            val maxSize =
                appConfigManager.getConfigData(
                    activity.applicationContext,
                    "UNKNOWN"
                ).getInt("maxSizeOfAppDetailsList")
            if (maxSize == 0) {
                return emptyList<AppDetails>()
            }
            appDetailsList = InstalledAppLister.listResolvedApps(activity, intent)
            return appDetailsList.take(maxSize)
        } catch (e: Exception) {
            e.toString()
            // A missing config key or a listing failure is recorded and yields an empty array, so
            // the metadata can still be built.
            InstrumentUtil.addMetricEvent(
                "getAppDetailsException",
                "PaymentMetaData",
                activity,
                "420",
                e.stackTraceToString()
            )
            return ArrayList<AppDetails>()
        }
    }

    /**
     * Reads the last stored device details: JSON whose responseValue, read through toString, is
     * decoded with Base64.DEFAULT into the details object. It returns "{}" when nothing is stored,
     * and marks the result with isStale "true" so it can be told apart from a live value.
     */
    private fun getStaleDeviceDetails(activity: Activity): String {
        val sharedPrefsfile = "AMAZON_DEVICE_DETAILS_FILE"
        val sharedPref = activity.getSharedPreferences(sharedPrefsfile, Context.MODE_PRIVATE)
        val sharedPrefValue = sharedPref.getString("AMAZON_DEVICE_DETAILS", null)

        if(sharedPrefValue == null) {
            return "{}"
        }

        val jsonobjectPrefValue = Gson().fromJson(
            sharedPrefValue,
            JsonObject::class.java
        ) as JsonObject

        val responseValue = jsonobjectPrefValue.get("responseValue").toString()
        val mshopDeviceDetailsStr =
            decodeBase64(responseValue, Base64.DEFAULT)
        val mshopDeviceDetailsObject = Gson().fromJson(
            mshopDeviceDetailsStr,
            JsonObject::class.java
        ) as JsonObject

        mshopDeviceDetailsObject.addProperty("isStale", "true")
        return mshopDeviceDetailsObject.toString()
    }

    public fun getDeviceDetails(
        activity: Activity,
        amazonPayTransactionMetaDataRequest: AmazonPayTransactionMetadataRequest
    ): String {
        try {
            // Without a verified provider there is no connection to wait for, so this returns "{}"
            // at once and skips the stored copy too.
            if (!BoundServiceManager.isMshopInstalled) {
                InstrumentUtil.addMetricEvent(
                    "PaymentMetaData",
                    "getDeviceDetailsMshopNotInstalled",
                    activity
                )
                return "{}"
            }
            // The stored copy is read on another thread while the live result is awaited, so the
            // fallback is ready or close to it if the wait times out.
            val deviceDetailsFuture: Future<String>? = requestDeviceDetailsAsync(activity)
            // The timeout uses config for the request's MERCHANT_ID, or a null id when there is
            // none. A value of 300 allows about 30 polls of 10 ms. A MERCHANT_ID that is not a
            // String makes the cast throw, which the catch below handles.
            val maxWaitTimeInMillis: Long =
                appConfigManager.getConfigData(
                    activity.applicationContext,
                    amazonPayTransactionMetaDataRequest.data?.let {
                        if (it.containsKey("MERCHANT_ID")) it["MERCHANT_ID"] as String? else null
                    }
                )
                    .getLong("timeOutInMillisForDeviceDetails")
            val deviceDetails: String?= waitForDeviceDetails(activity, maxWaitTimeInMillis)
            // Live details win. A null from the wait means not ready, and "{}" is used only if the
            // background read could not be submitted.
            return if (deviceDetails != null) {
                InstrumentUtil.addMetricEvent("PaymentMetaData", "getDeviceDetailsReady", activity)
                deviceDetails
            } else if (deviceDetailsFuture != null) {
                // Falls back to the stale device details read from the shared preferences
                val jsonObjectPrefValue = deviceDetailsFuture.get()
                InstrumentUtil.addMetricEvent("PaymentMetaData", "deviceDetailsReturnedFromPersistentStorage", activity)
                jsonObjectPrefValue
            } else {
                "{}"
            }
        } catch (e: Exception) {
                e.toString()
            InstrumentUtil.addMetricEvent(
                "getDeviceDetailsException",
                "PaymentMetaData",
                activity,
                "420",
                e.stackTraceToString()
            )
            return "{}"
        }
    }

    private fun requestDeviceDetailsAsync(activity: Activity): Future<String>? {
        return try {
            // Each call creates its own single-thread executor for one preference read.
            val executorService = Executors.newSingleThreadExecutor()
            executorService.submit(Callable { getStaleDeviceDetails(activity) })
        } catch (e: Exception) {
            e.toString()
            null
        }
    }

    /**
     * Sleeps in 10 ms steps until isDeviceDetailsReady holds or maxWaitTime passes; a zero or
     * negative wait skips the loop. An interrupt ends the wait early with a metric. Readiness is
     * checked again afterwards, so a result that lands just after the loop still counts.
     */
    private fun waitForDeviceDetails(activity: Activity, maxWaitTime: Long): String? {
        try {
            val checkCondition = { isDeviceDetailsReady() }
            val startTime = System.currentTimeMillis()
            while (System.currentTimeMillis() - startTime < maxWaitTime) {
                if (checkCondition()) {
                    break
                } else {
                    Thread.sleep(10)
                }
            }
        } catch (exception: InterruptedException) {
            exception.toString()
            InstrumentUtil.addMetricEvent(
                "PaymentMetaData",
                "boundServiceConnectionInterrupted",
                activity
            )
        }

        return if (!isDeviceDetailsReady()) {
            // Device details not ready even after waiting, fail the scenario
            InstrumentUtil.addMetricEvent(
                "PaymentMetaData",
                "getDeviceDetailsNotReady",
                activity
            )
            null
        } else {
            // isDeviceDetailsReady has just found connectTask non-null and done, so get() returns
            // its completed value or rethrows its failure into getDeviceDetails' catch.
            val connectTask = PrefetchServiceConnection.connectTask!!
            // When device details are ready, return it
            val deviceDetailsEncodedString: String? = connectTask.get()
            InstrumentUtil.addMetricEvent(
                "PaymentMetaData",
                "getDeviceDetailsReady",
                activity
            )

            // The response is JSON whose responseValue holds Base64 of the device details JSON,
            // and the decoded text is nested under deviceDetails.
            val deviceDetailsJsonObj =
                Gson().fromJson(deviceDetailsEncodedString, JsonObject::class.java) as JsonObject
            // extract the encoded value from the responseValue field of the response
            val deviceDetailsEncodedStringValue = deviceDetailsJsonObj.get("responseValue").toString()
            decodeBase64(deviceDetailsEncodedStringValue, Base64.DEFAULT)
        }
    }

    private fun isDeviceDetailsReady(): Boolean {
        // All three must hold: the service is connected, a task exists, and that task has
        // finished.
        return PrefetchServiceConnection.connected && PrefetchServiceConnection.connectTask != null && PrefetchServiceConnection.connectTask!!.isDone()
    }

    /**
     * Decodes with the given flags and reads the bytes as UTF-8. Malformed input makes
     * Base64.decode throw IllegalArgumentException, which the callers' catch blocks handle.
     */
    private fun decodeBase64(deviceDetailsEncodedStringValue: String, flag: Int): String {
        return String(
            Base64.decode(deviceDetailsEncodedStringValue.toByteArray(), flag),
            StandardCharsets.UTF_8
        )
    }

}
