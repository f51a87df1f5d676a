/*
 * Plain holder of an app's package name, display name and version string.
 */
package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

@Keep
class AppDetails(
    val packageName: String,
    val appName: String,
    val appVersion: String
)
