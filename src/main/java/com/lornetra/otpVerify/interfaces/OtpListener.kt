package com.lornetra.otpVerify.interfaces

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.lornetra.otpVerify.constants.OtpListenerType

/**
 * Both callbacks stay reachable as properties for subclasses.
 */
abstract class OtpListener(
  val reactContext: ReactContext,
  private val listenerType: OtpListenerType,
  val onSuccess: (String) -> Unit,
  val onError: (String) -> Unit
) {

  /**
   * Starts the OTP listening process.
   */
  abstract fun start(promise: Promise)

  /**
   * Registers the OTP listener.
   */
  abstract fun register()

  /**
   * Unregisters the OTP listener.
   */
  abstract fun unregister()

  /**
   * Identifies which listener produced an event, used to tag payloads and event names.
   */
  fun getListenerType(): OtpListenerType = listenerType
}
