/*
 * React Native bridge module named "ImpressionsLogger" that lets JavaScript log events, flush,
 * read stats and store headers, handing the batching work to ImpressionsBatchManager. Building the
 * module enqueues a one-time background job that needs network access, and invalidate cancels it
 * by the same tag. Each method catches its exceptions and reports them through
 * Utils.reportException, and the promise-based methods also reject.
 */
package com.lornetra.ImpressionsLogger

import android.content.Context
import android.content.SharedPreferences

import androidx.work.Constraints
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.lornetra.Utils

import java.util.concurrent.TimeUnit

import org.json.JSONObject

class ImpressionsLoggerModule(context: ReactApplicationContext) : ReactContextBaseJavaModule(context)  {
    /**
     * Kept so that invalidate and setNativeHeaders can reach WorkManager and shared preferences.
     */
    private val  context: Context = context
    private val batchManager: ImpressionsBatchManager = ImpressionsBatchManager(context)

    init {
        try {
            val constraints = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()
            // A one-time request delayed 30 seconds; the tag is what invalidate cancels by.
            val ilRequest = OneTimeWorkRequest.Builder(ImpressionsLoggerPeriodicWorker::class.java).addTag("impressionsLoggerPeriodicWorker").setInitialDelay(30L, TimeUnit.SECONDS).setConstraints(constraints).build()
            val workManager = WorkManager.getInstance(context)
            // This is a plain enqueue, so each module instance adds its own request; cancelling by
            // tag in invalidate removes all of them.
            workManager.enqueue(java.util.Collections.singletonList(ilRequest))
        } catch (exp: Exception) {
            Utils.reportException(exp)
        }
    }

    @ReactMethod
    fun flush(promise: Promise) {
        try {
            batchManager.flush()
            // Resolves with null once flush returns without throwing.
            promise.resolve(null)
        } catch (exp: Exception) {
            Utils.reportException(exp)
            promise.reject(exp)
        }
    }

    @ReactMethod
    fun getCurrentStats(promise: Promise) {
        try {
            // The stats object is converted with toString so that it reaches JavaScript as a
            // string.
            promise.resolve(batchManager.getStats().toString())
        } catch (exp: Exception) {
            Utils.reportException(exp)
            promise.reject(exp)
        }
    }

    @ReactMethod
    fun logEvent(params: ReadableMap, source: String?, shouldFlush: Boolean?) {
        try {
            // toHashMap also converts nested maps and arrays, so the JSON keeps the shape of the
            // JavaScript object.
            val event = JSONObject(params.toHashMap())
            batchManager.logImpression(event.toString(), source, shouldFlush)
        } catch (exp: Exception) {
            Utils.reportException(exp)
        }
    }

    /**
     * Runs on bridge teardown and stops the scheduled worker so that it does not outlive the
     * module.
     */
    override fun invalidate() {
        super.invalidate()
        val context: Context = this.context
        try {
            val workManager = WorkManager.getInstance(context)
            workManager.cancelAllWorkByTag("impressionsLoggerPeriodicWorker")
        } catch (exp: Exception) {
            Utils.reportException(exp)
        }
    }

    @ReactMethod
    fun setNativeHeaders(params: ReadableMap, shouldFlush: Int) {
        try {
            val SHARED_PREFERENCES = "Zepto"
            val PREFERENCE_APP_HEADERS = "APP_HEADERS"
            val reactPref: SharedPreferences = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE)
            // Stores the map's string form under the app-headers key; apply writes to disk
            // asynchronously, so an immediate read elsewhere sees the in-memory value.
            reactPref.edit().putString(PREFERENCE_APP_HEADERS, params.toString()).apply()
        } catch (exp: Exception) {
            Utils.reportException(exp)
        }
    }

    override fun getName(): String {
        return "ImpressionsLogger"
    }
}
