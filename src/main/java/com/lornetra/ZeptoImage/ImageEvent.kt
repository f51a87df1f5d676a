/*
 * Carries a React Native UI event whose name and optional payload come from the caller, so one
 * class serves any image event name.
 */
package com.lornetra.ZeptoImage

import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

class ImageEvent(
  surfaceId: Int,
  viewTag: Int,
  private val eventName: String,
  private val eventData: WritableMap?,
) : Event<ImageEvent>(surfaceId, viewTag) {
  public override fun getEventData() = eventData

  override fun getEventName() = eventName
}
