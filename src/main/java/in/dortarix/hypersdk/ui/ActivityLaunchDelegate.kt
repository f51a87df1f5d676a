/*
 * When a delegate is set, HyperServices uses it instead of its held activity. With neither a
 * delegate nor an activity, the launch is dropped.
 */
package `in`.dortarix.hypersdk.ui

import android.content.Intent
import android.os.Bundle

/**
 * Starts activities for the SDK when the merchant hosts it in its own fragment or activity.
 */
fun interface ActivityLaunchDelegate {
    fun startActivityForResult(intent: Intent, requestCode: Int, options: Bundle?)
}
