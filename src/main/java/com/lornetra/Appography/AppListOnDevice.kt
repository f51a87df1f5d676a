package com.lornetra.Appography

import android.content.Context

/**
 * Holds the context that the app-list code reads its preferences through.
 */
class AppListOnDevice(val context: Context)
