/*
 * Everything a bridge may reach in its host: context, optional activity, config, workspace,
 * session, webview callbacks, result-launching hooks and tracking. registerService lets a bridge
 * add another bridge under a service name.
 */
package `in`.dortarix.hyper.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import `in`.dortarix.hyper.bridge.HyperBridge
import `in`.dortarix.hypersdk.core.DuiCallback
import org.json.JSONObject

/**
 * What the SDK core hands to each bridge: the host, the web runtime's callbacks and the tracker.
 */
interface BridgeComponents {
    val context: Context
    /**
     * Null when no activity is attached, so bridges that need one must check first.
     */
    val activity: Activity?
    val sdkConfig: JSONObject
    val workspace: IWorkspace
    val sessionInfoInterface: SessionInfoInterface
    val callbackInvoker: CallbackInvoker
    val fragmentHooks: FragmentHooks
    /**
     * Nullable, so the web runtime callback may be absent.
     */
    val jsCallback: DuiCallback?
    val trackerInterface: TrackerInterface

    fun registerService(service: String, bridge: HyperBridge)

    interface SessionInfoInterface {
        val deviceId: String
    }

    interface CallbackInvoker {
        /**
         * Sends string data to the named callback inside the DUI webview; both arguments may be
         * null.
         */
        fun invokeCallbackInDUIWebview(callback: String?, data: String?)
    }

    interface FragmentHooks {
        fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?)

        /**
         * Takes the same parameters as Activity.startIntentSenderForResult.
         */
        fun startIntentSenderForResult(
            intent: IntentSender, requestCode: Int, fillInIntent: Intent?,
            flagsMask: Int, flagsValues: Int, extraFlags: Int, options: Bundle?
        )
    }

    interface TrackerInterface {
        fun trackAction(category: String, level: String, subCategory: String, label: String, value: Any?)

        fun trackAndLogException(tag: String, category: String, subCategory: String, label: String, description: String, throwable: Throwable)

        fun trackLifecycle(category: String, level: String, subCategory: String, label: String, value: String)
    }
}
