/*
 * Reports Coil image request lifecycle callbacks to JavaScript as React Native events addressed to
 * the view's tag. Each callback builds a map holding the request data as a string and passes it to
 * sendEvent. Error and success each follow their own event with an onLoadEnd that carries no data.
 */
package com.lornetra.ZeptoImage

import coil3.request.ErrorResult
import coil3.request.ImageRequest
import coil3.request.SuccessResult

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.UIManagerHelper

import timber.log.Timber

class ZeptoImageEventListener(
  private val reactContext: ReactContext,
  private val view: ZeptoImageView
) : ImageRequest.Listener {
  /**
   * Looks up the event dispatcher for the view's tag; when none is found, the event is dropped
   * silently.
   */
  private fun sendEvent(eventName: String, eventData: WritableMap?) {
    val uiManager = UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.id)
    if (uiManager != null) {
      val surfaceId = UIManagerHelper.getSurfaceId(reactContext)
      uiManager.dispatchEvent(ImageEvent(surfaceId, view.id, eventName, eventData))
    }
  }

  override fun onCancel(request: ImageRequest) {
    super.onCancel(request)
    val event = Arguments.createMap()
    event.putString("source", request.data.toString())
    // A cancelled request reports only onLoadEnd, with no onError or onLoad.
    sendEvent("onLoadEnd", event)
  }

  override fun onError(request: ImageRequest, result: ErrorResult) {
    super.onError(request, result)
    val event = Arguments.createMap()
    event.putString("source", request.data.toString())
    event.putString("error", result.toString())
    sendEvent("onError", event)
    sendEvent("onLoadEnd", null)
  }

  override fun onStart(request: ImageRequest) {
    super.onStart(request)
    val event = Arguments.createMap()
    event.putString("source", request.data.toString())
    sendEvent("onLoadStart", event)
  }

  override fun onSuccess(request: ImageRequest, result: SuccessResult) {
    val event = Arguments.createMap()
    event.putString("source", request.data.toString())
    event.putLong("size", result.image.size)
    event.putString("dataSource", result.dataSource.toString())
    // Logs the data source of each successful load under a fixed tag.
    Timber.tag("[COIL_IMAGE]").i("source: ${result.dataSource}, ${request.data}");
    sendEvent("onLoad", event)
    sendEvent("onLoadEnd", null)
  }
}
