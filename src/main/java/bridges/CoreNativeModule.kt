/*
 * Gives JavaScript one call that reports the current activity as fully drawn. When no activity is
 * attached, the call does nothing.
 */
package bridges

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class CoreNativeModule(reactAppContext: ReactApplicationContext) : ReactContextBaseJavaModule(
    reactAppContext
) {
    override fun getName(): String {
        return NAME
    }

    @ReactMethod
    fun reportFullyDrawn() {
        currentActivity?.reportFullyDrawn()
    }

    companion object {
        const val NAME: String = "CoreNativeModule"
    }
}
