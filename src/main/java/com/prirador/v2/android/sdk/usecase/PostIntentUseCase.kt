/*
 * Builds a JSON intent request from a PriradorRequest plus SDK-wide state, posts it through the
 * repository and turns the reply into a PostIntentUseCaseResponse. invoke first resets
 * PriradorSDK.communicationMode and deviceType, remembers the caller's mode, assembles the body
 * and hands it to makeRequest. makeRequest branches on success or error, then on whether polling
 * is required, and then on the SILENT_AUTH channel. buildResponse writes the initiate response for
 * the polling path and sets communicationMode as a side effect. The requestMode field carries
 * invoke's mode into later steps, so each instance holds state from its most recent call.
 */
package com.prirador.v2.android.sdk.usecase

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.prirador.v2.android.sdk.dto.PriradorRequest
import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.ResponseTypes
import com.prirador.v2.android.sdk.dto.TokenAsIdUIdAndTimerSettings
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.network.model.IntentResponse
import com.prirador.v2.android.sdk.provider.DeviceIdProvider
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.utils.ApiResponse
import com.prirador.v2.android.sdk.utils.DeviceInfoUtils
import org.json.JSONObject

internal class PostIntentUseCase (
    private val userAuthApiRepository: UserAuthApiRepository,
){
    /**
     * Stays -1 until invoke runs; read by buildResponse and the SILENT_AUTH branch when building
     * initiate responses.
     */
    private var requestMode: Int = -1

    suspend operator fun invoke(
        request: PriradorRequest,
        uiId: String?,
        mode: Int
    ): PostIntentUseCaseResponse {
        // Clears shared SDK values from any earlier call; later steps set them again from the
        // server reply.
        PriradorSDK.communicationMode = "NA"
        PriradorSDK.deviceType = ""
        requestMode = mode
        val deviceInfoJson: JSONObject = request.toJson()
        val deviceIdInfoJson = DeviceIdProvider.getIdJson()
        val jsonObject = JsonObject()
        // optString yields an empty string for a missing key, so channel is always sent while the
        // optional fields below are added only when non-empty.
        jsonObject.addProperty("channel", deviceInfoJson.optString("channel"))
        val countryCode = deviceInfoJson.optString("countryCode")
        if (countryCode.isNotEmpty()) {
            // The request's countryCode goes out under a different key, as deliveryChannel does
            // further down.
            jsonObject.addProperty("selectedCountryCode", countryCode)
        }
        val mobile = deviceInfoJson.optString("mobile")
        if (mobile.isNotEmpty()) {
            jsonObject.addProperty("mobile", mobile)
        }
        val otpLength = deviceInfoJson.optString("otpLength")
        if (otpLength.isNotEmpty()) {
            jsonObject.addProperty("otpLength", otpLength)
        }
        val channelVia = deviceInfoJson.optString("deliveryChannel")
        if (channelVia.isNotEmpty()) {
            jsonObject.addProperty("deliveryMethod", channelVia)
        }
        val expiry = deviceInfoJson.optString("expiry")
        if (expiry.isNotEmpty()) {
            jsonObject.addProperty("expiry", expiry)
        }
        // False when the merchant config or any part of its chain is missing.
        val silentAuthEnable = PriradorSDK.merchantConfig?.merchant?.config?.isSilentAuthEnabled ?: false
        // Silent auth is requested only if it is enabled, a mobile is given, the caller set no
        // delivery channel, expiry or OTP length, and a SIM is enabled; a request with otpLength
        // "6" sends false even with a SIM.
        val silentAuthEligible = silentAuthEnable && request.mobile != null && request.deliveryChannel.isNullOrBlank() && request.expiry.isNullOrBlank() && request.otpLength.isNullOrBlank() && DeviceInfoUtils.isSimEnabled()
        jsonObject.add("silentAuthEnabled", JsonPrimitive(silentAuthEligible))
        val appInfoJson = PriradorSDK.appInfo
        jsonObject.addProperty("hasWhatsapp", appInfoJson.optString("hasWhatsapp"))
        val deviceMetadata = JSONObject()
        // Each info object is stored as a string, and the whole metadata object is then serialized
        // again, so the server receives nested JSON as text.
        deviceMetadata.put("appInfo", PriradorSDK.appInfo.toString()).toString()
        deviceMetadata.put("deviceInfo", PriradorSDK.deviceInfo.toString())
            .put("deviceIdInfo", deviceIdInfoJson.toString())
        jsonObject.addProperty("metadata", deviceMetadata.toString())
        // type and identifierType are always sent, empty when the request lacks them.
        jsonObject.addProperty("type", deviceInfoJson.optString("type") ?: "")
        jsonObject.addProperty("identifierType", deviceInfoJson.optString("identifierType") ?: "")
        // A non-empty uiId is sent as a one-element array; otherwise the key is left out.
        if (uiId.isNullOrEmpty().not()) {
            val uiIdArray = JsonArray()
            uiIdArray.add(uiId)
            jsonObject.add("uiIds", uiIdArray)
        }
        // Collects tid and every extras entry, with extras written after tid so a "tid" extra
        // replaces it. With neither present "{}" is still sent; if building throws, the field is
        // left out rather than failing the call.
        val clientMetaData: String? = try {
            val clientMetaDataJson = JSONObject()
            if(deviceInfoJson.optString("tid").isNullOrBlank().not())
                clientMetaDataJson.put("tid", deviceInfoJson.optString("tid"))
            request.extras?.forEach { (t, u) -> clientMetaDataJson.put(t, u) }
            clientMetaDataJson.toString()
        } catch (_: Exception) {
            null
        }
        if (clientMetaData != null) {
            jsonObject.addProperty("clientMetaData", clientMetaData)
        }
        jsonObject.addProperty("asId", PriradorSDK.transactionId)

        jsonObject.add("isViSnaWhitelisted", JsonPrimitive(true))

        jsonObject.add("isAirtelSnaWhitelisted", JsonPrimitive(true))

        return makeRequest(jsonObject)

    }

    private suspend fun makeRequest(jsonObject: JsonObject): PostIntentUseCaseResponse {
        val appId = PriradorSDK.appId

        // On success, data may still be null, which becomes a 500 error response below.
        return when (val result = userAuthApiRepository.postIntent(appId, jsonObject)) {
            is ApiResponse.Success -> {
                if(result.data != null) {

                    val intentResponse = result.data
                    // Bundles the token, asId, uid (empty when null) and timer settings for flows
                    // that continue after this call.
                    val timerSettings =
                        TokenAsIdUIdAndTimerSettings(
                            intentResponse.quantumLeap.channelAuthToken,
                            intentResponse.quantumLeap.asId,
                            intentResponse.quantumLeap.uid ?: "",
                            intentResponse.quantumLeap.timerSettings
                        )
                    val isPollingRequired = intentResponse.quantumLeap.isPollingRequired
                    // Set before branching so every successful path leaves the server's channel in
                    // the SDK.
                    PriradorSDK.deviceType = intentResponse.quantumLeap.channel
                    // No polling means a one-tap flow; if the oneTap block is missing, it falls
                    // back to the intent plus buildResponse's result.
                    if (isPollingRequired.not()) {
                        //this is one tap flow
                        val oneTapResponse = intentResponse.oneTap ?: return PostIntentUseCaseResponse(
                            intent = intentResponse.quantumLeap.intent,
                            response = buildResponse(intentResponse),
                            tokenAsIdUIdAndTimerSettings = timerSettings
                        )
                        // Uses the first identity's channel, else quantumLeap.channel; for
                        // example, an empty identities list gives null, then "", which takeIf
                        // rejects, so the fallback is used.
                        val channelFromResponse =
                            runCatching { oneTapResponse.merchantUserInfo?.identities?.firstOrNull()?.channel ?: "" }.getOrNull()
                                .takeIf { !it.isNullOrEmpty() }
                                ?: intentResponse.quantumLeap.channel

                        // Same fallback idea: the first method of the first identity, else the
                        // server's communicationMode.
                        val deliveryChannelFromResponse =
                            runCatching { oneTapResponse.merchantUserInfo?.identities?.firstOrNull()?.methods?.firstOrNull() }.getOrNull()
                                .takeIf { it.isNullOrEmpty().not() }
                                ?: intentResponse.quantumLeap.communicationMode

                        // One-tap returns two 200 responses, an INITIATE summary where the token
                        // becomes requestId and the channel fills both channel and authType, and
                        // an ONETAP response with the full body; no intent or timer settings are
                        // included.
                        return PostIntentUseCaseResponse(
                            oneTapResponse = PriradorResponse(
                                ResponseTypes.INITIATE,
                                JSONObject(
                                    mapOf(
                                        "requestId" to oneTapResponse.token,
                                        "channel" to channelFromResponse,
                                        "authType" to channelFromResponse,
                                        "deliveryChannel" to deliveryChannelFromResponse
                                    )
                                ),
                                200
                            ),
                            response = PriradorResponse(
                                ResponseTypes.ONETAP,
                                oneTapResponse.toJsonObject(),
                                200
                            )
                        )
                    } else {
                        // SILENT_AUTH skips buildResponse and fixes communicationMode; any other
                        // channel goes through buildResponse, which yields null for DEVICE.
                        val futureResponse = if (intentResponse.quantumLeap.channel == "SILENT_AUTH"){
                            PriradorSDK.communicationMode = "SILENT_AUTH"
                            null
                        } else
                            buildResponse(intentResponse)
                        val intent = intentResponse.quantumLeap.intent ?: ""
                        if (intentResponse.quantumLeap.channel == "SILENT_AUTH") {
                            // Silent auth gets its initiate response built directly with the
                            // stored requestMode and a null final argument.
                            return PostIntentUseCaseResponse(
                                intent,
                                PriradorResponse.buildInitiateResponse(
                                    intentResponse.quantumLeap.channelAuthToken,
                                    intentResponse.quantumLeap.channel,
                                    intentResponse.quantumLeap.channel,
                                    intentResponse.quantumLeap.communicationMode,
                                    requestMode
                                ),
                                timerSettings,
                                null
                            )
                        }
                        // For DEVICE the response here is null, leaving only the intent and timer
                        // settings.
                        return PostIntentUseCaseResponse(
                            intent,
                            futureResponse,
                            timerSettings
                        )
                    }
                } else {
                    val errorMessage = JSONObject()
                    errorMessage.put("errorCode", 500)
                    errorMessage.put("errorMessage", "Could not get data from intent")
                    return PostIntentUseCaseResponse(
                        intent = null,
                        response = PriradorResponse(ResponseTypes.INITIATE, errorMessage, 500)
                    )
                }
            }
            is ApiResponse.Error -> {
                val errorMessage = result.error
                val exception = Throwable(errorMessage.toString())
                exception.message
                // optInt gives 0 when statusCode is absent, so 500 is used only when the error
                // object itself is null.
                val errorCode = result.error?.optInt("statusCode")?: 500
                // The body is the error's nested "response" object, which may be null.
                return PostIntentUseCaseResponse(
                    response = PriradorResponse(ResponseTypes.INITIATE, result.error?.optJSONObject("response"), errorCode)
                )
            }
        }
    }

    private fun buildResponse(intentResponse: IntentResponse?): PriradorResponse? {
        // A null reply is turned into an INITIATE error with code 500 instead of failing.
        if(intentResponse == null) {
            val jsonObject = JSONObject()
            jsonObject.put("errorCode", 500)
            jsonObject.put("errorMessage", "Got null response from intent.")
            return PriradorResponse(ResponseTypes.INITIATE, jsonObject, 500)
        }

        // DEVICE yields no initiate response and leaves communicationMode at the "NA" set in
        // invoke.
        if (intentResponse.quantumLeap.channel == "DEVICE") {
            return null
        }

        val channel = intentResponse.quantumLeap.channel
        val requestedDeliveryChannel = intentResponse.quantumLeap.communicationMode

        // The SDK stores "NA" for a missing mode, but the raw, possibly null, value is still
        // passed on below.
        val deliveryChannel = requestedDeliveryChannel ?: "NA"
        PriradorSDK.communicationMode = deliveryChannel

        // The same channel value fills two arguments, as in the silent-auth branch.
        return PriradorResponse.buildInitiateResponse(
            intentResponse.quantumLeap.channelAuthToken,
            channel,
            intentResponse.quantumLeap.channel,
            intentResponse.quantumLeap.communicationMode,
            requestMode
        )
    }
}
