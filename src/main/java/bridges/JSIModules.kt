/*
 * Exposes a synchronous React Native method that loads a native library when the class is first
 * initialized and hands it the JavaScript runtime's native handle.
 */
package bridges

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod

class JSIModules(reactAppContext: ReactApplicationContext) :
      ReactContextBaseJavaModule(reactAppContext) {
      override fun getName(): String {
            return "JSIModules"
      }

      private external fun install(jsi: Long)

      companion object {
            init {
                  System.loadLibrary("cppJsiModules")
            }
      }

      @ReactMethod(isBlockingSynchronousMethod = true)
      fun installCppModules() {
            // The !! throws when no context holder exists, so install is never called without a
            // runtime handle.
            install(reactApplicationContext.javaScriptContextHolder?.get()!!)
      }
}
