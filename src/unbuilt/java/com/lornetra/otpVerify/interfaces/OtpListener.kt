package com.lornetra.otpVerify.interfaces

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactContext
import com.lornetra.otpVerify.OtpVerifyDispatcher
import com.lornetra.otpVerify.constants.OtpListenerType

/**
 * onSuccess is only passed to the constructor and never stored, while onError stays reachable as a
 * property for subclasses.
 */
abstract class OtpListener(
  val reactContext: ReactContext,
  private val listenerType: OtpListenerType,
  onSuccess: OtpVerifyDispatcher,
  val onError: OtpVerifyDispatcher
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
