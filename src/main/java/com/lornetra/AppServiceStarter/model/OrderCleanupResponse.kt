/*
 * Reply of the order cancel call, where message may be null.
 */
package com.lornetra.AppServiceStarter.model

data class OrderCleanupResponse(
  val success: Boolean,
  val message: String?
)
