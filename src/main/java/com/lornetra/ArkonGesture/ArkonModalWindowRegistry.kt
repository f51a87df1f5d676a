package com.lornetra.ArkonGesture

/**
 * Guards the modal window state shared between the JS thread and the main thread.
 */
internal object ArkonModalWindowRegistry
