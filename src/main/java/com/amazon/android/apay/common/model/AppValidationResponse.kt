package com.amazon.android.apay.common.model

/**
 * amazonPositionInList carries meaning alongside isAmazonPresent, which says whether Amazon Pay
 * was found.
 */
data class AppValidationResponse(
        /**
         * This variable represents if amazon pay app is present in the PSP list of apps
         */
        val isAmazonPresent: Boolean,

        /**
         * This variable represents the position of Amazon Pay in PSP list of apps
         */
        val amazonPositionInList:Int
)
