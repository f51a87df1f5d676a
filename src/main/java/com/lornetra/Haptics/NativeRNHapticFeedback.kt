/*
 * Exposes a haptic trigger to JavaScript through the generated NativeRNHapticFeedbackSpec base
 * class, and hands each call straight to
 * RNReactNativeHapticFeedbackModuleImpl.performHapticFeedback along with the app context, the
 * options and the type.
 */
package com.lornetra.Haptics

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.module.annotations.ReactModule
import com.lornetra.NativeRNHapticFeedbackSpec

@ReactModule(name = NativeRNHapticFeedback.NAME)
class NativeRNHapticFeedback(reactContext: ReactApplicationContext) :
    NativeRNHapticFeedbackSpec(reactContext) {
    
        override fun getName(): String {
            return NAME
        }
    
        override fun trigger(
            type: String,
            options: ReadableMap
        ) {
            RNReactNativeHapticFeedbackModuleImpl.performHapticFeedback(reactApplicationContext, options, type)
        }
    
        companion object {
            const val NAME = "NativeRNHapticFeedback"
        }
    }
