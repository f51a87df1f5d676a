/*
 * Sends one cancel-order request and stops itself with this start's id when the request answers or
 * fails, so the service lives only as long as that request. The token is read from preferences on
 * every start and set on OrderCleanupRetrofitClient before the call is built.
 * GenericCleanupService shares accessToken.
 */
package com.lornetra.services

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.lornetra.AppServiceStarter.model.OrderCleanupResponse
import com.lornetra.AppServiceStarter.network.OrderCleanupRetrofitClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber

/**
 * Cancels the order named by the "orderId" extra with the stored access token, then stops itself.
 */
class OrderCleanupService : Service() {

  override fun onBind(intent: Intent?): IBinder? = null

  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    val orderId = intent?.getStringExtra("orderId")
    // Without an order id, nothing is sent and the service stops at once.
    if (orderId.isNullOrEmpty()) {
      stopSelf(startId)
      return START_NOT_STICKY
    }
    // Refreshed on each start, so a token stored since the previous run replaces the old one.
    OrderCleanupRetrofitClient.accessToken = accessToken(this)
    OrderCleanupRetrofitClient.apiService.value.cancelOrder(orderId).enqueue(object : Callback<OrderCleanupResponse> {
      override fun onResponse(call: Call<OrderCleanupResponse>, response: Response<OrderCleanupResponse>) {
        Timber.tag(TAG).i("Order cleanup for $orderId answered ${response.code()}")
        stopSelf(startId)
      }

      override fun onFailure(call: Call<OrderCleanupResponse>, t: Throwable) {
        Timber.tag(TAG).e(t, "Order cleanup for $orderId failed")
        // A failure stops the service too, so the cancel is not retried here.
        stopSelf(startId)
      }
    })
    return START_NOT_STICKY
  }

  companion object {
    private const val TAG = "OrderCleanupService"

    /** The access token the app stores in its main preferences. */
    fun accessToken(context: Context): String =
      context.getSharedPreferences("Zepto", Context.MODE_PRIVATE).getString("accessToken", "") ?: ""
  }
}
