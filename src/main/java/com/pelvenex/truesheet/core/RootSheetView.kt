/*
 * Acts as a React root view for sheet content. Touch, hover and intercept events go to a
 * JSTouchDispatcher and, if the feature flag enables it, a JSPointerDispatcher, both sending
 * through the assigned eventDispatcher. Until eventDispatcher is set, events get only the normal
 * ViewGroup handling. Size changes go to sizeChangeListener, and exceptions go to the React
 * application context.
 */
package com.pelvenex.truesheet.core

import android.view.MotionEvent
import android.view.View
import com.facebook.react.config.ReactFeatureFlags
import com.facebook.react.uimanager.JSPointerDispatcher
import com.facebook.react.uimanager.JSTouchDispatcher
import com.facebook.react.uimanager.RootView
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.events.EventDispatcher
import com.facebook.react.views.view.ReactViewGroup

class RootSheetView(private val themedContext: ThemedReactContext) : ReactViewGroup(themedContext), RootView {
  private val touchDispatcher: JSTouchDispatcher = JSTouchDispatcher(this)
  private var pointerDispatcher: JSPointerDispatcher? = null
  private var viewHeight: Int = 0

  private val reactContext: ThemedReactContext
    get() = themedContext

  var sizeChangeListener: ((Int, Int) -> Unit)? = null
  var eventDispatcher: EventDispatcher? = null

  init {
    // The pointer dispatcher is created only at construction, so changing the flag later does not
    // affect an existing view.
    if (ReactFeatureFlags.dispatchPointerEvents) {
      pointerDispatcher = JSPointerDispatcher(this)
    }
  }

  // Forwards a child's gesture start to the touch and pointer dispatchers
  override fun onChildStartedNativeGesture(child: View?, ev: MotionEvent) {
    // Gesture starts are forwarded only once an eventDispatcher is set.
    eventDispatcher?.let {
      touchDispatcher.onChildStartedNativeGesture(ev, it)
      pointerDispatcher?.onChildStartedNativeGesture(child, ev, it)
    }
  }

  // Resets the child gesture state of the touch and pointer dispatchers
  override fun onChildEndedNativeGesture(childView: View, ev: MotionEvent) {
    eventDispatcher?.let {
      touchDispatcher.onChildEndedNativeGesture(ev, it)
    }

    // The pointer dispatcher's gesture state is reset even when no eventDispatcher is set.
    pointerDispatcher?.onChildEndedNativeGesture()
  }

  override fun handleException(t: Throwable) {
    // The throwable is wrapped in a RuntimeException before the application context handles it.
    reactContext.reactApplicationContext.handleException(RuntimeException(t))
  }

  override fun onHoverEvent(event: MotionEvent): Boolean {
    eventDispatcher?.let {
      pointerDispatcher?.handleMotionEvent(event, it, false)
    }

    return super.onHoverEvent(event)
  }

  override fun onInterceptHoverEvent(event: MotionEvent): Boolean {
    eventDispatcher?.let {
      pointerDispatcher?.handleMotionEvent(event, it, true)
    }

    return super.onHoverEvent(event)
  }

  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    eventDispatcher?.let {
      // The intercept path passes true as the pointer dispatcher's last argument, and onTouchEvent
      // passes false.
      touchDispatcher.handleTouchEvent(event, it, reactContext)
      pointerDispatcher?.handleMotionEvent(event, it, true)
    }

    return super.onInterceptTouchEvent(event)
  }

  override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
    super.onSizeChanged(w, h, oldw, oldh)
    viewHeight = h
    // The listener gets the new width and height, for example (1080, 900) after a resize to 1080
    // by 900 pixels.
    sizeChangeListener?.invoke(w, viewHeight)
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    eventDispatcher?.let {
      touchDispatcher.handleTouchEvent(event, it, reactContext)
      pointerDispatcher?.handleMotionEvent(event, it, false)
    }

    super.onTouchEvent(event)
    // Returning true claims the gesture, so later move and up events keep arriving here whatever
    // super returns.
    return true
  }
}
