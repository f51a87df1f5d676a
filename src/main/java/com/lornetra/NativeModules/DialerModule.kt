/*
 * Lets JavaScript open the phone's dialer with a number filled in. The promise resolves with true
 * once the activity starts, and it rejects when no app handles the intent or an exception is
 * thrown.
 */
package com.lornetra.NativeModules

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class DialerModule(val context: ReactApplicationContext) : ReactContextBaseJavaModule(context) {
    override fun getName(): String = "DialerModule"

    @ReactMethod
    fun dial(number: String, promise: Promise) {
        try {
            // ACTION_DIAL only opens the dialer and does not place the call; the number goes into
            // the tel: URI exactly as given.
            val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number")).apply {
                // The flag is needed because the activity is started from the React context rather
                // than from an Activity.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            if (intent.resolveActivity(context.packageManager) != null) {
                context.startActivity(intent)
                promise.resolve(true)
            } else {
                promise.reject("NO_DIALER", "No app to handle dial action")
            }
        } catch (e: Exception) {
            promise.reject(e)
        }
    }
}
