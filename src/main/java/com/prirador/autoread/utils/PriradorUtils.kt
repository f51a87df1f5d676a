/*
 * A process-wide holder for the app signature string.
 */
package com.prirador.autoread.utils

object PriradorUtils {
    /**
     * The app's signature hash, cached after the first lookup; blank until then.
     */
    var appSignature: String = ""
}
