/*
 * Holds one shared mutable string, empty until something assigns it.
 */
package com.prirador.v2.android.sdk.utils

object PriradorUtils {

    var defaultString = ""

}
