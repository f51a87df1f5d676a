/*
 * When a delegate is set, HyperServices uses it for every bridge's intent sender launch. It falls
 * back to the held activity, and does nothing when neither is present.
 */
package `in`.dortarix.hypersdk.ui

import android.content.Intent
import android.content.IntentSender
import android.os.Bundle

/**
 * Starts intent senders for the SDK when the merchant hosts it in its own fragment or activity.
 */
fun interface IntentSenderDelegate {
    fun startIntentSenderForResult(
        intent: IntentSender, requestCode: Int, fillInIntent: Intent?,
        flagsMask: Int, flagsValues: Int, extraFlags: Int, options: Bundle?
    )
}
