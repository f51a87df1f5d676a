// Stand-in: MoEngage core's helpers that push-amp calls.
package com.moengage.core.internal.utils

import android.Manifest
import android.app.job.JobInfo
import android.content.Context
import android.content.pm.PackageManager

object CoreUtils {

    fun hasPermission(context: Context, permission: String): Boolean =
        context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

    /** The scheduler accepts a network constraint only from apps that hold ACCESS_NETWORK_STATE. */
    fun setRequiredNetworkType(context: Context, builder: JobInfo.Builder) {
        if (hasPermission(context, Manifest.permission.ACCESS_NETWORK_STATE)) {
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
        }
    }

    fun applicationContext(context: Context): Context = context.applicationContext
}
