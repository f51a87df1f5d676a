/*
 * Hosts React Native. On create it shows the splash, handles the launch intent and may start the
 * performance overlay, and it relays activity results from the launcher back to TcSdk.
 */
package com.lornetra

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint.fabricEnabled
import com.facebook.react.defaults.DefaultReactActivityDelegate
import com.lornetra.DynamicSplashScreen.DynamicSplashScreen
import com.lornetra.PerfOverlay.PerfOverlayBootstrap
import com.truecaller.android.sdk.oAuth.TcSdk

class MainActivity : ReactActivity() {
    /**
     * Registered as a property initializer so it exists before the activity starts, as the
     * activity result API requires. If TcSdk.getInstance() returns null, the result is dropped.
     */
    val truecallerLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            TcSdk.getInstance()?.onActivityResultObtained(this, result.resultCode, result.data)
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the splash is up before ReactActivity creates anything.
        DynamicSplashScreen.showSplashScreen(this)
        super.onCreate(savedInstanceState)
        LaunchOptionsHandler.handleLaunchIntent(this, intent)
        PerfOverlayBootstrap.maybeStart(this)
    }

    /**
     * Must match the component name registered on the JavaScript side.
     */
    override fun getMainComponentName(): String = "Lornetra"

    override fun createReactActivityDelegate(): ReactActivityDelegate =
        DefaultReactActivityDelegate(this, mainComponentName, fabricEnabled)
}
