/*
 * Small Context and String helpers for the autoread flow; receivers registered here accept
 * broadcasts only from senders that hold SmsRetriever.SEND_PERMISSION.
 */
package com.prirador.autoread.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.util.Log
import com.google.android.gms.auth.api.phone.SmsRetriever

/**
 * From Android 13 on a receiver must say whether other apps may reach it; the retriever's
 * broadcast comes from Play services, so it is exported to senders that hold its send permission.
 */
internal fun Context.registerBroadcastReceiver(broadcastReceiver: BroadcastReceiver, intentFilter: IntentFilter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        registerReceiver(broadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null, Context.RECEIVER_EXPORTED)
    } else {
        // Older versions take no export flag, so the permission alone limits who can send.
        registerReceiver(broadcastReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null)
    }
}

internal fun String.logIt() {
    // Debug-level log under a fixed tag.
    Log.d("PRIRADOR_AUTOREAD", this)
}
