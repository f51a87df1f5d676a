/*
 * Creates a room in the background and later turns the outcome into a connection status JSON
 * object. sneakRoomId starts createRoomWithRetry on the given scope and stores the Deferred.
 * invoke must come after it, because with no stored job no branch matches and the result is
 * NOT_CONNECTED. Each attempt sends an initialized event, then a response event, through
 * eventSender. The stored job and the retry counter are shared by all calls on one instance.
 */
package com.prirador.loginpage.util

import android.util.Log
import com.prirador.loginpage.repo.ConnectApiRepository
import com.prirador.tesseract.ApiData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.selects.select
import org.json.JSONObject

class CreateRoomUseCase(
    private val scope: CoroutineScope,
    private val appId : String,
    private val eventSender: EventSender = ResourceManager
) {

    /**
     * Counts attempts for the whole instance and is never reset, so once it reaches 2, later calls
     * get no retry.
     */
    private var retryCount = 0
    private var roomIdJob: Deferred<String>? = null


    /**
     * Retries only for status 2001 or 500..599. The first call leaves retryCount at 1 and may
     * retry, the second leaves it at 2 and stops, so a second error yields an empty room id.
     */
    private suspend fun createRoomWithRetry(retryDelay: Long): String {
        eventSender.send(EventConstant.NATIVE_API_INITIALIZED)
        val response = ConnectApiRepository.createRoom(appId, retryDelay)
        retryCount += 1
        return when (response) {
            is ApiData.Success -> {
                val response = response.data
                // An empty string stands for no room and makes invoke report NOT_CONNECTED.
                val roomId = response?.data?.roomId ?: ""
                eventSender.send(EventConstant.NATIVE_API_RESPONSE, JSONObject().apply {
                    put("api_success", "true")
                    put("response", response.toString())
                })
                roomId
            }

            is ApiData.Error -> {
                if (Utility.debugEnabled) Log.e("LOGIN_CON", "", response.throwable)
                eventSender.send(EventConstant.NATIVE_API_RESPONSE, JSONObject().apply {
                    put("api_success", "false")
                    put("response", response.throwable.toString())
                })
                val shouldRetry =
                    (response.throwable.statusCode == 2001 || response.throwable.statusCode in 500..599) && retryCount < 2
                if (shouldRetry) createRoomWithRetry(retryDelay) else ""
            }
        }
    }

    /**
     * With a nonzero delay, waits for a running job up to delay milliseconds. For example, delay
     * 500 with a room id after 200 gives CONNECTED, while a room id after 800 cancels the job and
     * gives NOT_CONNECTED. A delay of 0 cancels a running job.
     */
    suspend operator fun invoke(delay: Long): JSONObject {
        var connectId = ""
        if (roomIdJob?.isCancelled == true) {
            JSONObject().apply {
                put("type", ConnectConstants.STATUS_NOT_CONNECTED)
                put("data", JSONObject())
            }
        } else if (roomIdJob?.isCompleted == true) {
            connectId = roomIdJob!!.await()
        } else if (roomIdJob?.isActive == true) {

            if (delay != 0L) {
                val waitJob = scope.async {
                    delay(delay)
                }
                // Wraps the stored job so the race can cancel this waiter. The local name shadows
                // the field, hence the qualified access below.
                val roomIdJob = scope.async { this@CreateRoomUseCase.roomIdJob!!.await() }
                // Whichever finishes first wins: the timeout cancels the room lookup, the room id cancels the timeout
                select<Unit> {
                    waitJob.onAwait {
                        roomIdJob.cancel()
                        this@CreateRoomUseCase.roomIdJob!!.cancel()
                    }
                    roomIdJob.onAwait {
                        waitJob.cancel()
                        connectId = roomIdJob.await()
                    }
                }
            } else roomIdJob!!.cancel()
        }

        return JSONObject().apply {
            if (connectId.isNotEmpty()) {
                put("type", ConnectConstants.STATUS_CONNECTED)
                val data = JSONObject().apply {
                    put(ConnectConstants.PARAM_ALTERNATE_IDS_V2_PRIRADOR_ID, connectId)
                }
                put("data", data)
            } else {
                put("type", ConnectConstants.STATUS_NOT_CONNECTED)
                put("data", JSONObject())
            }
        }
    }

    fun sneakRoomId(): Deferred<String> {
        val job = scope.async { createRoomWithRetry(30) }
        roomIdJob = job
        return job
    }
}
