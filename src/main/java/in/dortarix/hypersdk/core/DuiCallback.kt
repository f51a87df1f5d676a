/*
 * HyperServices implements it by evaluating the script in its WebView on the main thread.
 */
package `in`.dortarix.hypersdk.core

/**
 * Runs script in the SDK's web runtime.
 */
interface DuiCallback {
    fun addJsToWebView(js: String)
}
