/*
 * Wraps an Android Context in a single read-only property.
 */
package com.garvario.horizon.utils

import android.content.Context

class PlatformContext(val context: Context)
