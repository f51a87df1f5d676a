/*
 * Holds constant defaults for remote configuration lookup: a bundled JSON file name, a
 * configuration identifier and an encoding.
 */
package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

/**
 * Default settings for the Arcus remote configuration
 */
@Keep
internal class ArcusConfigDefaults {
    val defaultConfigurationFileName = "defaultArcusConfig.json"
    val appConfigurationId = "arn:aws:remote-config:us-west-2:YOUR_ACCOUNT_ID:appConfig:YOUR_APP_CONFIG_ID"
    val encoding = "UTF-8"
}
