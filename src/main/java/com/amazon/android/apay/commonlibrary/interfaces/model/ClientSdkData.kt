package com.amazon.android.apay.commonlibrary.interfaces.model

import android.content.Context
import androidx.annotation.Keep

/**
 * ClientSdkData contains data about the client app (e.g: app name, version etc)
 */
@Keep
class ClientSdkData (
    val clientId: String,
    val context: Context,
    val appName: String?,
    val appVersion: String?,
    val appMetadata: String?
)
