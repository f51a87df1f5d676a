/*
 * Runs a silent network authentication attempt by firing the SNA URL call and polling the
 * transaction status endpoint at the same time, and whichever finishes first steers the outcome. A
 * SUCCESS or FAILED status, whether from polling or from one last status request carrying lapse
 * metadata, is mapped into an SNAUseCaseResponse holding token, asId, uid and one or two
 * PriradorResponse entries. invoke has to come first, because it stores the request code that the
 * FAILED mapping reads back later. Each SNA call outcome is also reported as a
 * native_sna_callback_result event.
 */
package com.prirador.v2.android.sdk.usecase

import com.prirador.v2.android.sdk.dto.PriradorResponse
import com.prirador.v2.android.sdk.dto.ResponseTypes
import com.prirador.v2.android.sdk.dto.TokenAsIdUIdAndTimerSettings
import com.prirador.v2.android.sdk.main.PriradorSDK
import com.prirador.v2.android.sdk.network.model.TimerSettings
import com.prirador.v2.android.sdk.repository.EventApiRepository
import com.prirador.v2.android.sdk.repository.UserAuthApiRepository
import com.prirador.v2.android.sdk.utils.ApiResponse
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select
import org.json.JSONObject

/**
 * One repository serves both the SNA URL call and every status request, and snaRequestCode is
 * instance state written by each invoke call.
 */
class SNAUseCase(private val userAuthApiRepository: UserAuthApiRepository) {

    companion object {
        /**
         * Used when TimerSettings leaves timeout or interval null. With both defaults, polling
         * makes at most 36 status requests: one initial request plus 35 more, one after each 200
         * ms delay, until the running sum passes 7000 ms.
         */
        private const val DEFAULT_POLL_TIMEOUT = 7000L
        private const val DEFAULT_POLL_INTERVAL = 200L
    }

    /**
     * coroutineScope makes this return only after the chosen select branch finishes, and it
     * cancels both child jobs if the caller is cancelled.
     */
    suspend operator fun invoke(requestCode: Int, urlToBeCalled: String?, timerSettings: TimerSettings): SNAUseCaseResponse {

        return coroutineScope {
            // Saved before the jobs start so that a FAILED status, mapped by either
            // pollSnaTransactionStatus or fetchFinalSnaStatus, can pass it on to
            // buildInitiateResponse.
            snaRequestCode = requestCode

            // The SNA call's result is returned unchanged, and the events are only reports. A call
            // without error does not by itself decide the outcome, because the status endpoint
            // does.
            val snaJob = async {
                val response = userAuthApiRepository.makeSNACall(urlToBeCalled)
                when {
                    response.error != null -> {
                        // The error is copied into a fresh JSONObject through its string form to
                        // build the event payload.
                        EventApiRepository.sendEvent("native_sna_callback_result", JSONObject(response.error.toString()))
                        return@async response
                    }
                    response.data != null -> {
                        EventApiRepository.sendEvent("native_sna_callback_result", JSONObject().apply {
                            put("response", response.data as String)
                        })

                    }
                    else -> {
                        EventApiRepository.sendEvent("native_sna_callback_result", JSONObject().apply {
                            put("response", "no data in sna")
                        })

                    }
                }
                return@async response
            }

            // Runs in parallel with snaJob. A null result means polling ran past its timeout
            // without seeing a SUCCESS or FAILED status.
            val pollJob = async { pollSnaTransactionStatus(timerSettings) }

            // Whichever of the SNA call and the status polling finishes first decides the result
            select {
                // select is biased toward its first clause, so if both jobs have already
                // completed, the poll result wins. Awaiting pollJob again inside this clause
                // returns at once, since it has finished.
                pollJob.onAwait {
                    snaJob.cancel()
                    // A polling timeout ends with one last status request that tells the server
                    // the cause.
                    pollJob.await() ?: kotlin.run {
                        val params = JSONObject().apply {
                            put("cause", "sdk_polling_timeout")
                            put("brief", "Transaction could not be polled anymore.")
                        }
                        fetchFinalSnaStatus(params)
                    }
                }
                // The SNA call finished before polling did.
                snaJob.onAwait {
                    when {
                        it.error != null -> {
                            // An SNA error stops polling and hands the error object to the last
                            // status request as lapse metadata.
                            pollJob.cancel()
                            // Server fallback needs to be called!
                            fetchFinalSnaStatus(it.error)
                        }
                        else -> {
                            // An SNA call that completes without error still waits for polling to
                            // reach SUCCESS, FAILED or its timeout.
                            pollJob.await() ?: kotlin.run {
                                val params = JSONObject().apply {
                                    put("cause", "sdk_polling_timeout")
                                    put("brief", "Transaction could not be polled anymore.")
                                }
                                fetchFinalSnaStatus(params)
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Returns the first SUCCESS or FAILED mapping, or null once the summed delays exceed the
     * timeout. Request errors and every other status simply lead to another poll after the
     * interval. Only the delays are counted, so time spent inside the requests lengthens the real
     * wait beyond the timeout.
     */
    suspend fun pollSnaTransactionStatus(timerSettings: TimerSettings): SNAUseCaseResponse? {
        val pollTimeout = timerSettings.timeout ?: DEFAULT_POLL_TIMEOUT
        val pollInterval = timerSettings.interval ?: DEFAULT_POLL_INTERVAL
        var pollSum = 0L
        // This can only be true for a negative timeout, since pollSum starts at zero.
        var isPollingTimedOut = pollSum > pollTimeout

        if(isPollingTimedOut){
            return null
        }else{
            // Status requests made while polling carry no extra parameters, unlike the lapseMeta
            // request in fetchFinalSnaStatus.
            var response = userAuthApiRepository.getSNATransactionStatus(PriradorSDK.appId, emptyMap())
            while (true) {
                // Errors, PENDING and any other status keep polling
                if (response is ApiResponse.Success) {
                    // Only SUCCESS and FAILED end the loop, and a null data, authDetail or status
                    // matches neither.
                    when (response.data?.authDetail?.status) {
                        "SUCCESS" -> {

                            // SUCCESS without oneTap data is reported as a VERIFY failure with
                            // code 400, yet the token, asId and uid are still returned, each
                            // defaulting to an empty string.
                            val priradorResponse = when (val oneTap = response.data.oneTap) {
                                null -> {
                                    JSONObject().apply {
                                        put("errorCode", "400")
                                        put("errorMessage", "Silent Authentication failed.")
                                        put("authType", "SILENT_AUTH")
                                    }.let { obj ->
                                        PriradorResponse(
                                            ResponseTypes.VERIFY,
                                            obj,
                                            400
                                        )
                                    }

                                }
                                else -> PriradorResponse(ResponseTypes.ONETAP, oneTap.toJsonObject(), 200)
                            }

                            // Prirador success response with token, uid and asid
                            return SNAUseCaseResponse(TokenAsIdUIdAndTimerSettings(
                                channelAuthToken = response.data.quantumLeap?.channelAuthToken ?: "",
                                asId = response.data.quantumLeap?.asId ?: "",
                                uid = response.data.quantumLeap?.uid ?: ""
                            ), arrayOf(priradorResponse))
                        }
                        "FAILED" -> {
                            // The channel, or an empty string, overwrites the global
                            // PriradorSDK.deviceType, which buildInitiateResponse then receives in
                            // two argument positions.
                            response.data.quantumLeap?.channel.let {
                                PriradorSDK.deviceType=it ?: ""
                            }
                            response.data.quantumLeap?.communicationMode.let {
                                it.isNullOrEmpty()
                            }
                            val requestCode=snaRequestCode


                            // This VERIFY failure always comes first in the returned array, and
                            // the second entry tells the caller what follows.
                            val verifyFailedResponse = JSONObject().apply {
                                put("errorCode", "400")
                                put("errorMessage", "Silent Authentication failed.")
                                put("authType", "SILENT_AUTH")
                            }

                            // Without quantumLeap data there is nothing to continue with, so the
                            // second entry is AUTH_TERMINATED with code 7161. Otherwise an
                            // initiate response is built from the token, device type,
                            // communication mode and saved request code.
                            val nextPriradorResponse = if(response.data.quantumLeap == null){
                                JSONObject().apply {
                                    put("errorCode", "7161")
                                    put("errorMessage", "Silent Authentication failed.")
                                }.let { obj ->
                                    PriradorResponse(
                                        ResponseTypes.AUTH_TERMINATED,
                                        obj,
                                        400
                                    )
                                }
                            }else{
                                PriradorResponse.buildInitiateResponse(response.data.quantumLeap?.channelAuthToken ?: "",
                                    PriradorSDK.deviceType,
                                    PriradorSDK.deviceType,
                                    response.data.quantumLeap?.communicationMode ?: "",
                                    requestCode,
                                )
                            }

                            // Timer settings are passed on only when the server marks further
                            // polling as required, and are null otherwise.
                            var timerSettings = if(response.data.quantumLeap != null && response.data.quantumLeap?.isPollingRequired==true)response.data.quantumLeap?.timerSettings else null

                            return SNAUseCaseResponse(TokenAsIdUIdAndTimerSettings(
                                channelAuthToken = response.data.quantumLeap?.channelAuthToken ?: "",
                                asId = response.data.quantumLeap?.asId ?: "",
                                uid = response.data.quantumLeap?.uid ?: "",
                                timerSettings = timerSettings
                            )
                                , arrayOf(PriradorResponse(
                                ResponseTypes.VERIFY,
                                verifyFailedResponse,
                                400
                            ), nextPriradorResponse))
                        }
                    }
                }
                // Only the delay is added to pollSum. With timeout 1000 and interval 300, the sums
                // run 300, 600 and 900, each followed by another request, and 1200 then returns
                // null, so four requests are made in all.
                delay(pollInterval)
                pollSum += pollInterval
                if(pollSum > pollTimeout){
                    return null
                }
                // The same parameterless status request is repeated for the next pass through the
                // loop.
                response = userAuthApiRepository.getSNATransactionStatus(PriradorSDK.appId, emptyMap())
            }
        }
    }


    /**
     * Makes one last status request with the given cause attached, then maps SUCCESS and FAILED
     * exactly as the polling loop does. A request error, a missing status or any other status
     * becomes a VERIFY response with code 9106 and no token data.
     */
    private suspend fun fetchFinalSnaStatus(params: JSONObject): SNAUseCaseResponse {
        // params is sent as its JSON string under the lapseMeta key, which on a polling timeout
        // carries cause sdk_polling_timeout and its brief text.
        val response = userAuthApiRepository.getSNATransactionStatus(PriradorSDK.appId, mutableMapOf("lapseMeta" to params.toString()))
        return when (response) {
            is ApiResponse.Error -> {
                val responseData = JSONObject().apply {
                    put("errorCode", "9106")
                    put("errorMessage", "Transaction timeout")
                }
                val errorResponse = PriradorResponse(
                    ResponseTypes.VERIFY,
                    responseData,
                    9106
                )
                // A null token payload tells the caller that no channelAuthToken, asId or uid is
                // available.
                return SNAUseCaseResponse(null,arrayOf(errorResponse))
            }
            is ApiResponse.Success -> {

                when (response.data?.authDetail?.status) {
                    "SUCCESS" -> {
                        // As in polling, SUCCESS without oneTap is turned into a VERIFY failure
                        // with code 400, while the token fields are still returned.
                        val priradorResponse = when (val oneTap = response.data.oneTap) {
                            null -> {
                                JSONObject().apply {
                                    put("errorCode", "400")
                                    put("errorMessage", "Silent Authentication failed.")
                                    put("authType", "SILENT_AUTH")
                                }.let { obj ->
                                    PriradorResponse(
                                        ResponseTypes.VERIFY,
                                        obj,
                                        400
                                    )
                                }

                            }
                            else -> PriradorResponse(ResponseTypes.ONETAP, oneTap.toJsonObject(), 200)
                        }

                        // Prirador success response with token, uid and asid
                        return SNAUseCaseResponse(TokenAsIdUIdAndTimerSettings(
                            channelAuthToken = response.data.quantumLeap?.channelAuthToken ?: "",
                            asId = response.data.quantumLeap?.asId ?: "",
                            uid = response.data.quantumLeap?.uid ?: ""
                        ), arrayOf(priradorResponse))
                    }

                    "FAILED" -> {

                        // This overwrites PriradorSDK.deviceType just as the polling branch does,
                        // before the device type is read for the initiate response.
                        response.data.quantumLeap?.channel.let {
                            PriradorSDK.deviceType=it ?: ""
                        }
                        response.data.quantumLeap?.communicationMode.let {
                            it.isNullOrEmpty()
                        }
                        val requestCode=snaRequestCode

                       val verifyFailedResponse = JSONObject().apply {
                            put("errorCode", "400")
                            put("errorMessage", "Silent Authentication failed.")
                            put("authType", "SILENT_AUTH")
                        }

                        // AUTH_TERMINATED with code 7161 when quantumLeap is absent, and otherwise
                        // an initiate response that carries the request code saved by invoke.
                        val nextPriradorResponse = if(response.data.quantumLeap == null){
                            JSONObject().apply {
                                put("errorCode", "7161")
                                put("errorMessage", "Silent Authentication failed.")
                            }.let { obj ->
                                PriradorResponse(
                                    ResponseTypes.AUTH_TERMINATED,
                                    obj,
                                    400
                                )
                            }
                        }else{
                            PriradorResponse.buildInitiateResponse(response.data.quantumLeap?.channelAuthToken ?: "",
                                PriradorSDK.deviceType,
                                PriradorSDK.deviceType,
                                response.data.quantumLeap?.communicationMode ?: "",
                                requestCode,
                            )
                        }

                        // Timer settings are forwarded only when isPollingRequired is true.
                        var timerSettings = if(response.data.quantumLeap != null &&
                            response.data.quantumLeap?.isPollingRequired==true)response.data.quantumLeap?.timerSettings else null

                        return SNAUseCaseResponse(TokenAsIdUIdAndTimerSettings(
                            channelAuthToken = response.data.quantumLeap?.channelAuthToken ?: "",
                            asId = response.data.quantumLeap?.asId ?: "",
                            uid = response.data.quantumLeap?.uid ?: "",
                            timerSettings = timerSettings
                        )
                            , arrayOf(PriradorResponse(
                                ResponseTypes.VERIFY,
                                verifyFailedResponse,
                                400
                            ), nextPriradorResponse))
                    }
                    else -> {
                        // Any status besides SUCCESS and FAILED ends the attempt the same way a
                        // failed request does.
                        val responseData = JSONObject().apply {
                            put("errorCode", "9106")
                            put("errorMessage", "Transaction timeout")
                        }
                        val errorResponse = PriradorResponse(
                            ResponseTypes.VERIFY,
                            responseData,
                            9106
                        )
                        return SNAUseCaseResponse(null,arrayOf(errorResponse))
                    }
                }
            }
        }
    }

    /**
     * Holds -1 until invoke runs, and it is read only by the FAILED mappings.
     */
    var snaRequestCode = -1
}
