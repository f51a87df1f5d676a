package com.prirador.loginpage.main

import android.app.Activity
import android.content.Intent
import com.prirador.loginpage.model.AuthEvent
import com.prirador.loginpage.model.LoginPageParams
import com.prirador.loginpage.model.PriradorResult
import com.prirador.loginpage.model.ProviderType
import org.json.JSONException

/*
 * Interface for prirador bridge
 * */
interface PriradorController {
    /**
     * Code value zero is kept here so callers that need a neutral code share one constant.
     */
    companion object {
        const val defaultCode = 0
    }

    /*
    * report events to prirador
    * @param authEvents: AUTH_INITIATED, AUTH_SUCCESS, AUTH_FAILED
    * @param providerType: CLIENT, PRIRADOR
    * @param event: event details
    * */
    @Throws(JSONException::class)
    fun reportAuthEvent(
        authEvents: AuthEvent,
        shouldSwitch: Boolean,
        providerType: ProviderType,
        event: Map<String, String>,
    )

    /**
     * Starts the given intent from the given activity.
     */
    fun launchActivity(activity: Activity, intent: Intent)

    /**
     * A later call supplies the receiver for each login or token result.
     */
    fun setCallback(callback: (result: PriradorResult) -> Unit)

    /*
    *  start login with the given params
    * @param loginPageParam: login page parameters
    * */
    suspend fun startLogin(loginPageParam: LoginPageParams)

    /*
    * request token
    * */
    fun requestToken(
        appId: String,
        callback: (String) -> Unit
    )

    /**
     * Release after login ends. No call is valid after this.
     */
    fun release()
}
