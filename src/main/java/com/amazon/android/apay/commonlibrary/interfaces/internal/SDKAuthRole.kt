package com.amazon.android.apay.commonlibrary.interfaces.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import com.amazon.android.apay.commonlibrary.interfaces.model.AmazonPayAuthorizationRequest

/**
 * SDKAuthRole contains authorization related functionality
 */
@Keep
interface SDKAuthRole {

    /**
     * Returns an Intent that starts the authorization flow.
     * @param authorizationParams the AmazonPayAuthorizationRequest to authorize
     */
    fun getAuthorizationIntent(authorizationParams: AmazonPayAuthorizationRequest, packageContext: Context): Intent

    /**
     * Starts the authorization flow.
     * @param additionalAuthScopes String List of Amazon Additional AuthScopes other than 'profile'(e.g, 'payments'). Default is null.
     * @param codeChallenge String code challenge
     * @param requestCode Integer request code for the activity result
     */
    fun startAuth(additionalAuthScopes: List<String>? = null, clientId: String, codeChallenge: String, activity: Activity, requestCode: Int)

}
