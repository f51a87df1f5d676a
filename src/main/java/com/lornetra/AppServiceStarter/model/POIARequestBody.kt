/*
 * Request body for submitPoia, with both flags false by default.
 */
package com.lornetra.AppServiceStarter.model

data class POIARequestBody(
  val enable: Boolean = false,
  val intent: Boolean = false
)
