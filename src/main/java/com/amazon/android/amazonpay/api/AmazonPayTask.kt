package com.amazon.android.amazonpay.api

import android.app.Activity
import com.amazon.android.apay.commonlibrary.commonlib.manager.AppConfigManager

/**
 * Runnable that opens the Arcus configuration connection for the current merchant (type 0)
 * or passes the activity to UnistylesModule (any other type)
 */
class AmazonPayTask(val activity: Activity, val type: Int) : Runnable {
    override fun run() {
        when (type) {
            // Type 0 returns right after opening the connection, so only other types reach the
            // UnistylesModule call below.
            0 -> {
                val arcusManager = AppConfigManager()
                arcusManager.createArcusConnection(activity.applicationContext, AmazonPay.merchantId)

                return
            }
            else -> {
            }
        }
        return
    }

}
