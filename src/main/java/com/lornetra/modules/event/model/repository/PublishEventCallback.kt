/*
 * Only logs. A response outside 200 to 299 logs a warning with its status code, and a failure logs
 * an error with the throwable; nothing is retried here.
 */
package com.lornetra.modules.event.model.repository

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

class PublishEventCallback : Callback<Void> {
    override fun onResponse(call: Call<Void>, response: Response<Void>) {
        if (!response.isSuccessful) {
            Timber.tag("EventRepository").w("publish-events failed with %d", response.code())
        }
    }

    override fun onFailure(call: Call<Void>, t: Throwable) {
        Timber.tag("EventRepository").e(t, "publish-events failed")
    }
}
