package com.prirador.loginpage.service

import android.app.Activity
import android.content.ComponentName
import android.net.Uri
import android.util.Log

import androidx.browser.customtabs.CustomTabsCallback
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import androidx.browser.trusted.TrustedWebActivityIntentBuilder

import com.prirador.loginpage.model.CustomTabParam
import com.prirador.loginpage.model.ErrorType
import com.prirador.loginpage.model.PriradorResult
import com.prirador.loginpage.model.toColorSchemeParams
import com.prirador.loginpage.util.CustomTabSupportHandler
import com.prirador.loginpage.util.ResourceManager
import com.prirador.loginpage.util.Utility

import java.util.Objects

/**
 * Binds to a custom tabs provider and opens trusted web activity intents once a session exists.
 */
class PriradorCustomTabClient(
    private val activity: Activity,
    private val eventCallback: (TabEvent) -> Unit
) : CustomTabsServiceConnection() {

    private var customTabsSession : CustomTabsSession? = null
    private val supportHandler = CustomTabSupportHandler(activity.applicationContext)

    private var pendingAction: (() -> TrustedWebActivityIntentBuilder)?=null

    private var bindingState = BindingState.DISCONNECTED
    private val customTabsCallback: CustomTabsCallback = object : CustomTabsCallback() {
    }

    /**
     * True when custom tabs are supported or at least one candidate browser package is installed.
     */
    val canUseCustomTabs = if (!supportHandler.customTabAvailable) {
        supportHandler.installedPackages.isNotEmpty()
    } else {
        true
    }

    /**
     * Prefers the detected custom tab package, then the first installed one, and returns an empty
     * string when there is none.
     */
    private val fallbackPackage: String
        get() {
            if (supportHandler.customTabPackage.isNotEmpty()) {
                return supportHandler.customTabPackage
            }
            val packages = supportHandler.installedPackages
            if (packages.isNotEmpty()) {
                return packages[0]
            }
            return ""
        }

    /**
     * Binding starts only from DISCONNECTED; calls made while a bind is in progress or connected
     * are dropped.
     */
    fun connect() {
        if (bindingState != BindingState.IN_PROGRESS && bindingState != BindingState.CONNECTED) {
            bindingState = BindingState.IN_PROGRESS
            val bound = runCatching {
                CustomTabsClient.bindCustomTabsService(
                    activity,
                    fallbackPackage,
                    this
                )
            }.getOrDefault(false)
            if (!bound) {
                // A failed bind still holds the connection until it is unbound.
                runCatching { activity.unbindService(this) }
                bindingState = BindingState.DISCONNECTED
            }
        } else {
            if (Utility.debugEnabled) {
                Objects.toString(bindingState)
            }
        }
    }

    /**
     * Without a session the builder is parked and opened after connection; a newer request
     * replaces an older one.
     */
    fun openChromeTab(uri: Uri, customTabParam: CustomTabParam) {
        try {
            val builder = TrustedWebActivityIntentBuilder(uri)
            val tabParam = customTabParam.toColorSchemeParams()
            builder.setDefaultColorSchemeParams(tabParam)
            if (customTabsSession != null) {
                val bt = builder.build(customTabsSession!!)
                activity.startActivity(bt.intent)
            } else {
                if (bindingState == BindingState.DISCONNECTED) {
                    connect()
                    if (bindingState == BindingState.DISCONNECTED) {
                        throw IllegalStateException("Custom tab session is not available")
                    }
                }
                pendingAction = { builder }
            }
        } catch (e: Exception) {
            if(Utility.debugEnabled){
                Log.e("LOGINKIT_CON","",e)
            }
            // Any failure while building or launching is reported as an INITIATE error with code
            // 11000, not thrown.
            val errorResult = PriradorResult.Error(
                ErrorType.INITIATE,
                11000,
                e.message ?: "Something went wrong.",
                ResourceManager.errorTag
            )
            eventCallback(TabEvent.ClientResultEvent(errorResult))
        }
    }

    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        bindingState = BindingState.CONNECTED
        // The session is created right after the provider is first called on connect.
        client.warmup(0L)
        customTabsSession = client.newSession(customTabsCallback)

        // A null session fails a parked request with code 9122 instead of leaving it waiting.
        if (customTabsSession == null) {
            if (pendingAction != null) {
                pendingAction = null
                val t = PriradorResult.Error(
                    ErrorType.INITIATE,
                    9122,
                    "Custom tab session is not available",
                    ResourceManager.errorTag
                )
                eventCallback(TabEvent.ClientResultEvent(t))
            }
            return
        }
        // The parked action is cleared before it runs so it can launch only once.
        pendingAction?.let {
            pendingAction = null
            val bt = it.invoke()
            val builtIntent = bt.build(customTabsSession!!)
            activity.startActivity(builtIntent.intent)
        }
    }

    /**
     * Unbinds from the provider and drops a parked request.
     */
    fun release() {
        pendingAction = null
        if (bindingState != BindingState.DISCONNECTED) {
            runCatching { activity.unbindService(this) }
        }
        bindingState = BindingState.DISCONNECTED
        customTabsSession = null
    }

    /**
     * Clearing the session makes the next open call bind again.
     */
    override fun onServiceDisconnected(name: ComponentName?) {
        bindingState = BindingState.DISCONNECTED
        customTabsSession = null
    }
}
