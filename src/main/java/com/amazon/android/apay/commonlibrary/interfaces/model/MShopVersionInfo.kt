/*
 * Whether the app is an MShop app, with four version parts that may each be null.
 */
package com.amazon.android.apay.commonlibrary.interfaces.model

import androidx.annotation.Keep

@Keep
class MShopVersionInfo(
    val isMShop: Boolean,
    val majorVersion: Int?,
    val releaseVersion: Int?,
    val patchVersion: Int?,
    val flavorVersion: Int?
)
