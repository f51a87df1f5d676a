/*
 * Starts Google Mobile Ads initialisation for JavaScript and settles the caller's promise.
 * initialize hands the promise to a GamInitListener and launches MobileAds.initialize on
 * AppCoroutineManager, and onInitialized turns an InitializationStatus into a resolve or a reject.
 */
package bridges

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus
import com.google.android.gms.ads.initialization.InitializationStatus
import com.lornetra.Startup.AppCoroutineManager

class GAMInitializerModule(private val reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    override fun getName(): String = MODULE_NAME

    @ReactMethod
    fun initialize(promise: Promise) {
        val initListener = GamInitListener(promise)

        AppCoroutineManager.launch {
            try {
                MobileAds.initialize(
                    reactContext,
                    initListener
                )
            } catch (e: Exception) {
                // Only an exception thrown while starting initialisation rejects here. The later
                // outcome depends on initListener, which holds the same promise.
                promise.reject(e)
            }
        }
    }

    companion object {
        const val MODULE_NAME: String = "GAMInitializerModule"

        @JvmStatic
        fun onInitialized(promise: Promise, gamInit: InitializationStatus) {
            // The MobileAds entry is looked up by its class name, and when it is absent the
            // promise is rejected.
            val mobileAdStatus =
                gamInit.adapterStatusMap["com.google.android.gms.ads.MobileAds"]

            if (mobileAdStatus == null) {
                promise.reject(Error("GAM could not be initialized"))
                return
            }

            // READY resolves with "INITIALIZED", and NOT_READY rejects with the adapter's own
            // description text.
            when (mobileAdStatus.initializationState) {
                AdapterStatus.State.READY -> promise.resolve("INITIALIZED")
                AdapterStatus.State.NOT_READY -> promise.reject(Error(mobileAdStatus.description))
            }
        }
    }
}
