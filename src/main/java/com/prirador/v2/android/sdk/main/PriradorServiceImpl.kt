/*
 * Builds its use cases over one UserAuthApiRepository, and in init fills the shared PriradorSDK
 * fields with ids, device info and app info. initialize must run before responses can arrive,
 * because it stores the callback that respond uses. start launches on the shared IO scope and
 * takes either the initiate path or the verify path. initiate may go on to a silent-auth step
 * whose results also go to respond.
 */
package com.prirador.v2.android.sdk.main

import android.app.Activity
import android.os.Build
import com.prirador.v2.android.sdk.dto.PriradorRequest
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.network.model.MerchantConfigResponse
import com.prirador.v2.android.sdk.network.model.TimerSettings
import com.prirador.v2.android.sdk.provider.DeviceIdProvider
import com.prirador.v2.android.sdk.repository.EventApiRepository
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.usecase.GetMerchantConfigUseCase
import com.prirador.v2.android.sdk.usecase.GetStateUseCase
import com.prirador.v2.android.sdk.usecase.PostIntentUseCase
import com.prirador.v2.android.sdk.usecase.SNAUseCase
import com.prirador.v2.android.sdk.usecase.VerifyOTPUseCase
import com.prirador.v2.android.sdk.utils.DeviceInfoUtils
import com.prirador.v2.android.sdk.utils.PriradorSecurePreferencesHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.util.UUID

/**
 * The headless SDK's entry: initialize() fetches state and merchant config, start() sends an
 * initiate (no otp) or verify (otp set) request; every result reaches the initialize callback.
 */
class PriradorServiceImpl(activity: Activity, appId: String) {
    private val userAuthApiRepository = UserAuthApiRepository(activity)
    private val getMerchantConfigUseCase = GetMerchantConfigUseCase(userAuthApiRepository)
    private val postIntentUseCase = PostIntentUseCase(userAuthApiRepository)
    private val snaUseCase = SNAUseCase(userAuthApiRepository)
    private val verifyOTPUseCase = VerifyOTPUseCase(userAuthApiRepository)
    private var responseCallback: ((PriradorResponse) -> Unit)? = null

    init {
        // Because it registers itself here, PriradorSDK refers to the most recently constructed
        // instance.
        PriradorSDK.service = this
        PriradorSDK.clientId = appId
        PriradorSDK.extraInfo = activity.packageName
        PriradorSDK.loginUri = "prirador." + appId.lowercase() + "://prirador"
        // Both ids are new for each instance; tsId adds the creation time in milliseconds to a
        // random UUID.
        PriradorSDK.sessionId = UUID.randomUUID().toString()
        PriradorSDK.tsId = UUID.randomUUID().toString() + "-" + System.currentTimeMillis()
        PriradorSDK.securePreferences = PriradorSecurePreferencesHelper(activity)
        PriradorSDK.deviceInfo = JSONObject().apply {
            put("brand", Build.BRAND)
            put("model", Build.MODEL)
            put("manufacturer", Build.MANUFACTURER)
            put("androidVersion", Build.VERSION.SDK_INT.toString())
        }
        PriradorSDK.appInfo = JSONObject().apply {
            put("packageName", activity.packageName)
            // Sent as the string "true" or "false"; it is true when either package resolves.
            put("hasWhatsapp", (isInstalled(activity, "com.lanvedor") || isInstalled(activity, "com.lanvedor.w4b")).toString())
        }
        DeviceInfoUtils.init(activity)
        // Runs DeviceIdProvider's init as an extension on the shared scope.
        with(DeviceIdProvider) { coroutineScope.init(activity) }
    }

    fun initialize(onResponse: (PriradorResponse) -> Unit) {
        // Replaces any earlier callback, so only the latest one receives responses.
        responseCallback = onResponse
        PriradorSDK.merchantConfigQueryParams = LinkedHashMap()
        // State is fetched with empty query params, and a failure is reported as the failed
        // response.
        GetStateUseCase(userAuthApiRepository)(LinkedHashMap(), fetchStateAndMerchantConfigHandler) {
            respond(PriradorResponse.failedResponse)
        }
    }

    fun start(request: PriradorRequest) {
        // Recorded on PriradorSDK before the coroutine starts.
        PriradorSDK.currentRequest = request
        coroutineScope.launch {
            if (request.hasNoOtp()) {
                initiate(request)
            } else {
                val params = LinkedHashMap<String, String>()
                // Entries with a null key or a null value are left out of the verify params.
                request.toMap().forEach { (key, value) -> if (key != null && value != null) params[key] = value }
                verifyOTPUseCase(params, ::respond)
            }
        }
    }

    fun commit(params: JSONObject, uid: String?, requestId: String?) {
        PriradorSDKCommitHandler(params, uid, requestId)
    }

    fun sendEvent(name: String, uid: String?, requestId: String?, params: JSONObject) {
        // uid and requestId are written into the caller's own params object, overwriting any keys
        // with those names.
        uid?.let { params.put("uid", it) }
        requestId?.let { params.put("requestId", it) }
        EventApiRepository.sendEvent(name, params)
    }

    fun fetchMerchantConfig(callback: (MerchantConfigResponse) -> Unit, queryParams: LinkedHashMap<String, String>) {
        getMerchantConfigUseCase(queryParams, callback) {
            respond(PriradorResponse.failedResponse)
        }
    }

    /**
     * The otp length, -1 when unset, goes into the initiate responses.
     */
    private suspend fun initiate(request: PriradorRequest) {
        // For example, "6" gives 6, while null or "six" gives -1.
        val otpLength = request.otpLength?.toIntOrNull() ?: -1
        val result = postIntentUseCase(request, PriradorSDK.uid, otpLength)
        // Each part that is present is handled in order: the token first, then the one-tap
        // response, then the general response.
        result.tokenAsIdUIdAndTimerSettings?.let(startTokenHandler)
        result.oneTapResponse?.let(::respond)
        result.response?.let(::respond)
        // Silent auth goes on only when the communication mode is SILENT_AUTH and a non-empty
        // intent came back.
        if (PriradorSDK.communicationMode == "SILENT_AUTH" && !result.intent.isNullOrEmpty()) {
            // Missing timer settings become an all-null TimerSettings instead of skipping the
            // step.
            val timerSettings = result.tokenAsIdUIdAndTimerSettings?.timerSettings ?: TimerSettings(null, null)
            val snaResult = snaUseCase(otpLength, result.intent, timerSettings)
            snaResult.tokenAsIdUIdAndTimerSettings?.let(startTokenHandler)
            snaResult.responses.forEach(::respond)
        }
    }

    private fun respond(response: PriradorResponse) {
        // If no callback has been set yet, the response is dropped.
        responseCallback?.invoke(response)
    }

    private fun isInstalled(activity: Activity, packageName: String): Boolean =
        runCatching { activity.packageManager.getPackageInfo(packageName, 0) }.isSuccess

    companion object {
        /**
         * SupervisorJob stops one failed launch from cancelling the scope, so later start calls
         * still run. All instances share this scope, and nothing here cancels it.
         */
        val coroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
    }
}
