/*
 * Models the outcome of an authorization flow and rebuilds it from a result Intent's extras, while
 * the Gson SerializedName keys name the same fields for JSON.
 */
package com.amazon.android.apay.commonlibrary.interfaces.model

import android.content.Intent
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * AmazonAuthorizationResponse contains the result of an authorization request
 */
@Keep
class AmazonAuthorizationResponse(
    @SerializedName("status")
    val status: String,

    @SerializedName("authCode")
    val authCode: String?,

    @SerializedName("lwaClientId")
    val lwaClientId: String?,

    @SerializedName("redirectUrl")
    val redirectUrl: String?
) {
    companion object {
        /**
         * @param intent
         * helper function to get AmazonAuthorizationResponse from intent
         */
        fun fromIntent(intent: Intent?): AmazonAuthorizationResponse {
            // A null intent, or one whose extras lack AUTH_STATUS, skips the try block and reaches
            // the error thrown at the end.
            if (intent != null) {
                try {
                    if (intent.extras!!.containsKey("AUTH_STATUS")) {
                        // Only the status is forced non-null; the other three extras may be absent
                        // and stay null, and the "redirectUri" extra fills redirectUrl.
                        val authStatus = intent.extras!!.getString("AUTH_STATUS")!!
                        val authCode = intent.extras!!.getString("authCode")
                        val lwaClientId = intent.extras!!.getString("lwaClientId")
                        val redirectUri = intent.extras!!.getString("redirectUri")
                        return AmazonAuthorizationResponse(authStatus, authCode, lwaClientId, redirectUri)
                    }
                } catch (e: Exception) {
                    // Any failure inside, such as null extras hitting the !! checks, becomes an
                    // AUTH_ERROR without the original cause attached.
                    throw AmazonPayError(
                        "AUTH_ERROR",
                        "Error while reading authorization result")
                }
            }
            throw AmazonPayError(
                "AUTH_ERROR",
                "Intent passed is null or intent does not contain status extra")
        }
    }
}
