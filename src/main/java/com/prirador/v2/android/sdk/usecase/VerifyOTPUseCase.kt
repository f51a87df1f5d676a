/*
 * Calls the repository's OTP check with the SDK app id and turns the result into one
 * PriradorResponse for the caller's callback. A failure becomes a VERIFY response built from the
 * error json's inner response object and tagged with the device type. A success becomes a ONETAP
 * response with status 200 that holds the one-tap data as JSON.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.ResponseTypes
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.utils.ApiResponse

import org.json.JSONObject

/**
 * Turns the repository result for an OTP check into one PriradorResponse and hands it to the
 * callback.
 */
class VerifyOTPUseCase(private val userAuthApiRepository : UserAuthApiRepository) {
    suspend operator fun invoke(requestParams: LinkedHashMap<String,String>, callback: (response: PriradorResponse) -> Unit){
        when(val res = userAuthApiRepository.verifyOTP(PriradorSDK.appId, requestParams)){
            is ApiResponse.Error -> {
                // toApiResponse leaves out the response key when the error body was not a JSON
                // object, so an empty object is used instead.
                val jsonObject = res.json?.optJSONObject("response") ?: JSONObject()
                // A missing error json gives 500, and a json without statusCode gives 0 from
                // optInt.
                val errorCode = res.json?.optInt("statusCode") ?: 500
                jsonObject.put("authType", PriradorSDK.deviceType)
                val priradorResponse = PriradorResponse(
                    responseType = ResponseTypes.VERIFY,
                    response = jsonObject,
                    statusCode = errorCode
                )
                callback(priradorResponse)
            }
            is ApiResponse.Success -> {
                val priradorResponse = PriradorResponse(
                    responseType = ResponseTypes.ONETAP,
                    response = res.data?.oneTap?.toJsonObject(),
                    statusCode = 200
                )
                callback(priradorResponse)
            }
        }
    }
}
