/*
 * Holds the process-wide crash and metric loggers and forwards events to them. init or
 * initWithReset must run first; until then the stored fields are null, so logCrashEvents and the
 * first two addMetricEvent overloads do nothing. The overload that takes a Context does not use
 * the stored field and gets its own logger built without a merchant id.
 */
package com.amazon.android.apay.commonlibrary.commonlib.utils

import android.content.Context
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.CrashEventsLogger
import com.amazon.android.apay.commonlibrary.instrumentationlib.logger.KuberMetricEventsLogger
import com.amazon.android.apay.commonlibrary.interfaces.model.ClientSdkData
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object InstrumentUtil {

    @JvmField
    var crashLogger: CrashEventsLogger? = null
    @JvmField
    var metricLogger: KuberMetricEventsLogger? = null

    @JvmStatic
    fun init(context: Context, merchantId: String) {
        metricLogger = KuberMetricEventsLogger.getInstance(buildClientSdkData(context, merchantId))
        crashLogger = CrashEventsLogger(buildClientSdkData(context, merchantId))
    }

    @JvmStatic
    fun initWithReset(context: Context, merchantId: String) {
        // Both logger classes are cleared before init rebuilds them, in that order.
        KuberMetricEventsLogger.clear()
        CrashEventsLogger.clear()
        init(context, merchantId)
    }

    fun buildClientSdkData(context: Context, merchantId: String?): ClientSdkData {
        // A non-null merchant id becomes metadata such as {"MerchantId":"M1"}; null leaves the
        // metadata null.
        val metaDataJson = if (merchantId != null) {
            JSONObject().let {
                it.put("MerchantId", merchantId)
                it.toString()
            }
        } else null

        return ClientSdkData(
            "<KUBER_APP_ID>",
            context,
            "com.amazon.android.apay.commonlibrary",
            "L.1.3.8",
            metaDataJson
        )
    }

    fun logCrashEvents(throwable: Throwable, customString: String? = null) {
        crashLogger?.logCrashEvent(throwable, customString)
    }

    @JvmStatic
    fun addMetricEvent(
        event: String,
        operationName: String,
        customString: String? = null
    ) {
        metricLogger?.addMetricEvent(event, operationName, customString)
    }

    @JvmStatic
    fun addMetricEvent(
        event: String,
        operationName: String,
        reasonCode: String,
        stackTrace: String,
        customString: String? = null
    ) {
        metricLogger?.addMetricEvent(event, operationName, reasonCode, stackTrace, customString)
    }

    @JvmStatic
    fun addMetricEvent(
        event: String,
        operationName: String,
        context: Context,
        errorMessage: String? = null,
        errorDescription: String? = null
    ) {
        val metricLogger = KuberMetricEventsLogger.getInstance(buildClientSdkData(context, null))
        // The four-argument call needs both error strings to be non-empty. If either is null or
        // empty, for example errorMessage "timeout" with errorDescription "", only the event and
        // operation name are sent.
        if (errorMessage.isNullOrEmpty() || errorDescription.isNullOrEmpty()) {
            metricLogger.addMetricEvent(event, operationName)
        } else {
            metricLogger.addMetricEvent(event, operationName, errorMessage, errorDescription)
        }
    }
}
