/*
 * Starts installing a feature module that JavaScript names, either deferred or immediate, and logs
 * progress with user, device and app version details. The work runs inside
 * AppCoroutineManager.launch, so the bridge call returns at once and sends nothing back to
 * JavaScript. Each request clears DynamicFeatures.loggedStatuses and replaces the shared
 * DynamicFeatures.splitInstallManager, and an immediate request also replaces
 * DynamicFeatures.listener, so requests share and overwrite this state. A module that is already
 * installed is loaded straight away instead of being installed.
 */
package bridges

import android.content.SharedPreferences
import android.provider.Settings
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.tasks.OnSuccessListener
import com.tencent.mmkv.MMKV
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.lornetra.DynamicFeatures.DynamicFeatures
import com.lornetra.DynamicFeatures.InstallFailureListener
import com.lornetra.DynamicFeatures.SplitStateListener
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.modules.base.StorageManager

class DynamicFeaturesModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String {
        return MODULE_NAME
    }

    @ReactMethod
    fun downloadDynamicFeatures(moduleName: String, installType: String) {
        AppCoroutineManager.launch {
            try {
                // This set is shared across requests and is emptied at the start of each one.
                DynamicFeatures.loggedStatuses.clear()

                val sharedPrefs: SharedPreferences? = try {
                    reactApplicationContext.getSharedPreferences(
                        "Zepto",
                        android.content.Context.MODE_PRIVATE
                    )
                } catch (e: Exception) {
                    null
                }

                // If preferences can't be opened or hold no userId, events carry an empty user_id
                // rather than failing the request.
                val userId = sharedPrefs?.getString("userId", null) ?: ""
                // An error reading ANDROID_ID, or a null result, leaves device_id empty.
                val deviceId = try {
                    Settings.Secure.getString(
                        reactApplicationContext.contentResolver,
                        Settings.Secure.ANDROID_ID
                    ) ?: ""
                } catch (e: Throwable) {
                    e.message ?: ""
                    ""
                }
                val appVersion = "26.6.4"
                val eventData = mapOf(
                    "user_id" to userId,
                    "module_name" to moduleName,
                    "device_id" to deviceId,
                    "app_version" to appVersion
                )

                // Holds one boolean per module name that records whether INSTALLED was already
                // logged. StorageManager.ensureInitialized runs first because MMKV must be
                // initialised before mmkvWithID, and any failure leaves this null.
                val kvStorage: MMKV? = try {
                    StorageManager.ensureInitialized()
                    MMKV.mmkvWithID("dynamic_features_events")
                } catch (e: Throwable) {
                    null
                }

                // A new manager is created on every request and stored in the shared field,
                // replacing any earlier one.
                DynamicFeatures.splitInstallManager = SplitInstallManagerFactory.create(reactApplicationContext)

                // Check if module is already installed
                val installedModules = DynamicFeatures.splitInstallManager?.installedModules
                if (installedModules != null && installedModules.contains(moduleName)) {
                    // Module is already installed, log it once and load it
                    if (kvStorage == null || !kvStorage!!.decodeBool(moduleName, false)) {
                        DynamicFeatures.logStatus("INSTALLED", eventData)
                        kvStorage?.encode(moduleName, true)
                    }
                    // Makes the installed module's code and resources usable in this context
                    // before returning, whether or not the log ran.
                    SplitCompat.install(
                        reactApplicationContext
                    )
                    return@launch
                }

                // The comparisons are exact and case-sensitive, so any other installType does
                // nothing after the installed check.
                if (installType == "DEFERRED") {
                    // Queues the module for a later background install. Success is logged as
                    // PENDING with a mutable copy of the event data, and failure goes to
                    // InstallFailureListener with 0, where the immediate path passes 1.
                    DynamicFeatures.splitInstallManager?.deferredInstall(listOf(moduleName))
                        ?.addOnSuccessListener(
                            OnSuccessListener { _ ->
                                DynamicFeatures.logStatus("PENDING", eventData.toMutableMap())
                            }
                        )
                        ?.addOnFailureListener(
                            InstallFailureListener(
                                0,
                                eventData
                            )
                        )
                }

                if (installType == "IMMEDIATE") {
                    // The listener is kept in the shared field and is given the MMKV store and the
                    // module name.
                    DynamicFeatures.listener = SplitStateListener(
                        eventData,
                        reactApplicationContext,
                        kvStorage,
                        moduleName
                    )
                    // Registered before startInstall so that no state update from this install is
                    // missed.
                    DynamicFeatures.splitInstallManager?.registerListener(DynamicFeatures.listener!!)

                    val buildRequest = SplitInstallRequest.newBuilder().addModule(moduleName).build()
                    DynamicFeatures.splitInstallManager?.startInstall(buildRequest)
                        ?.addOnFailureListener(
                            InstallFailureListener(
                                1,
                                eventData
                            )
                        )
                }
            } catch (throwable: Throwable) {
                // Any throwable in the steps above ends here in DynamicFeatures.reset() instead of
                // leaving the coroutine.
                DynamicFeatures.reset()
            }
        }
    }

    companion object {
        const val MODULE_NAME: String = "DynamicFeaturesModule"
    }
}
