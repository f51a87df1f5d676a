/*
 * Runs one of three actions chosen by kind. Kind 0 hands the payload to AppearanceModule.d, and
 * any kind other than 0 or 1 hands it to ArkonNativeModule.trimRouteName. Kind 1 ends by throwing.
 * The secondary constructor always selects kind 1.
 */
package com.facebook.react.modules.appearance

import com.lornetra.ArkonGesture.ArkonBroadcastReceiver
import com.lornetra.ArkonGesture.ArkonNativeModule
import com.lornetra.ArkonGesture.ArkonViewHelper
import kotlin.jvm.internal.Intrinsics

internal class a_2(@JvmField val payload: String, @JvmField val kind: Int) : Runnable {

  constructor(receiver: ArkonBroadcastReceiver, payload: String) : this(payload, 1)

  override fun run() {
    when (kind) {
      0 -> AppearanceModule.d(payload)
      1 -> {
        ArkonBroadcastReceiver.STATE_IDLE
        ArkonViewHelper.lazyInstance
        // No activity is available on this path, so the activity check always fails.
        Intrinsics.checkNotNullParameter(null, "activity")
        throw NullPointerException()
      }
      else -> ArkonNativeModule.trimRouteName(payload)
    }
  }
}
