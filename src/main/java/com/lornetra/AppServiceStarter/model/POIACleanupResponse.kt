/*
 * Success flag with an optional message that may be null.
 */
package com.lornetra.AppServiceStarter.model

data class POIACleanupResponse(
  val success: Boolean,
  val message: String?
)
