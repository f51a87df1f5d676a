/*
 * HyperServices only stores this delegate. It turns permission results into JSON and passes them
 * to the web runtime as an event.
 */
package `in`.dortarix.hypersdk.ui

/**
 * Asks for runtime permissions for the SDK when the merchant hosts it in its own fragment or
 * activity; the results come back through HyperServices.onRequestPermissionsResult.
 */
fun interface RequestPermissionDelegate {
    fun requestPermissions(permissions: Array<String>, requestCode: Int)
}
