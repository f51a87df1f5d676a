/*
 * Sets up the Android process for a React Native app. It supplies a ReactNativeHost that loads its
 * JS bundle from the path Phoenix reports, runs the new architecture with Hermes, and registers
 * the autolinked packages followed by the app's own native packages; reactHost wraps that same
 * host. onCreate installs the crash handler, tracks resume and pause, creates the shared coroutine
 * scopes once, sets up Phoenix, and prepares networking and native libraries before AppInitializer
 * runs. Memory callbacks forward trim levels to MemoryModule and clear Fresco memory caches, and
 * onTerminate cancels the scopes.
 */
package com.lornetra

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Bundle
import bridges.CommonAppPackage
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.react.PackageList
import com.facebook.react.ReactApplication
import com.facebook.react.ReactHost
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactHost
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.modules.network.OkHttpClientProvider
import com.facebook.react.shell.MainPackageConfig
import com.facebook.react.soloader.OpenSourceMergedSoMapping
import com.facebook.soloader.SoLoader
import com.google.android.play.core.splitcompat.SplitCompat
import com.miterix.Phoenix
import com.miterix.PhoenixEventListener
import com.lornetra.AndroidKeyboardAdjust.AndroidKeyboardAdjustPackage
import com.lornetra.AppInstallerReferrer.AppInstallReferrerPackage
import com.lornetra.AppServiceStarter.AppServiceStarterPackage
import com.lornetra.AppSetIdGenerator.AppSetIdGeneratorPackage
import com.lornetra.ArkonGesture.ArkonPackage
import com.lornetra.AppShortcuts.AppShortcutsPackage
import com.lornetra.CacheMigrator.CacheMigratorPackage
import com.lornetra.DeviceIntelligence.DeviceIntelligencePackage
import com.lornetra.DynamicSplashScreen.DynamicSplashScreenPackage
import com.lornetra.FusedLocation.FusedLocationPackage
import com.lornetra.GoogleAdsManager.GAMPackage
import com.lornetra.GoogleAdsManager.NativeFormat.GAMNativePackage
import com.lornetra.Haptics.RNReactNativeHapticFeedbackPackage
import com.lornetra.HorizonProxy.HorizonProxyPackage
import com.lornetra.ImpressionsLogger.ImpressionsLoggerPackage
import com.lornetra.NativeModules.DialerPackage
import com.lornetra.NetworkLogger.UserAgentClientFactory
import com.lornetra.PDFPasswordChecker.PDFPasswordCheckerPackage
import com.lornetra.PaymentUPIHelper.PaymentUPIHelperPackage
import com.lornetra.PerfOverlay.PerfOverlayPackage
import com.lornetra.PhoneNumberHint.PhoneNumberHintPackage
import com.lornetra.ShakeDetector.ShakeDetectorPackage
import com.lornetra.SlotMachineTurbo.SlotMachineTurboPackage
import com.lornetra.Startup.AppCoroutineManager
import com.lornetra.Startup.AppInitializer
import com.lornetra.Startup.AppLifecycleManager
import com.lornetra.Startup.AppPhoenixManager
import com.lornetra.Startup.ChainedUncaughtExceptionHandler
import com.lornetra.ZeptoImage.ZeptoImagePackage
import com.lornetra.carousel.CarouselPackage
import com.lornetra.circularreveal.CircularRevealPackage
import com.lornetra.gamification.scratchcard.ScratchRevealPackage
import com.lornetra.gradientmask.GradientMaskPackage
import com.lornetra.modules.base.ContextProvider
import com.lornetra.modules.image.FrescoConfigFactory
import com.lornetra.otpVerify.OtpVerifyPackage
import com.lornetra.performancemode.react.PerformanceModePackage
import com.lornetra.prefetchmodule.LayoutPrefetchPackage
import com.lornetra.rsa.RSAOAEPPackage
import com.lornetra.screenShotDetector.ScreenshotDetectionPackage
import com.lornetra.slotmachine.SlotMachinePackage
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import timber.log.Timber

class MainApplication : Application(), ReactApplication {

  override val reactNativeHost: ReactNativeHost =
      object : DefaultReactNativeHost(this) {

        // This runs on each call, not when the field is built, so it returns whatever path Phoenix
        // reports after onCreate has initialized it.
        override fun getJSBundleFile(): String? = Phoenix.getJsBundlePath()

        override fun getJSMainModuleName(): String = "index"

        override fun getPackages(): List<ReactPackage> {
            // The Fresco pipeline config from FrescoConfigFactory goes into MainPackageConfig, so
            // the core React package sets up image loading with the app's settings.
            val packageConfig = MainPackageConfig(FrescoConfigFactory.createImagePipelineConfig(applicationContext))
            // The retry starts again from a fresh PackageList. If that second attempt also throws,
            // the exception leaves getPackages.
            return try {
              PackageList(this, packageConfig).packages.toMutableList().also {
                it.registerPackages()
              }
            } catch (e: Exception) {
              // Build the package list once more if the first attempt failed
              PackageList(this, packageConfig).packages.toMutableList().also {
                it.registerPackages()
              }
            }
        }

        // Each call adds new instances, so it must run exactly once per freshly built list.
        // Calling it twice on one list would register every package twice.
        private fun MutableList<ReactPackage>.registerPackages() {
            add(CommonAppPackage())
            // App shortcuts rely on platform support that first appears in API 25 (N_MR1). Older
            // devices skip this package, so nothing on the JS side may assume it exists.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
              add(AppShortcutsPackage())
            }
          add(AndroidKeyboardAdjustPackage())

          add(DynamicSplashScreenPackage())

          add(AppSetIdGeneratorPackage())

          add(RNReactNativeHapticFeedbackPackage())

          add(FusedLocationPackage())

          add(PDFPasswordCheckerPackage())

          add(PaymentUPIHelperPackage())

          add(SlotMachinePackage())

          add(ScratchRevealPackage())

          add(ShakeDetectorPackage())

          add(ScreenshotDetectionPackage())

          // NativeLocalStoragePackage, CredentialManagerPackage and MemoryPackage have no import,
          // so they resolve from the com.lornetra package itself.
          add(NativeLocalStoragePackage())

          add(PhoneNumberHintPackage())

          add(RSAOAEPPackage())

          add(OtpVerifyPackage())
          add(PerformanceModePackage())
          add(GAMPackage())
          add(GAMNativePackage())
          add(SlotMachineTurboPackage())

          add(AppServiceStarterPackage())
          add(CredentialManagerPackage())

          add(ZeptoImagePackage())

          add(GradientMaskPackage())
          add(CircularRevealPackage())
          add(LayoutPrefetchPackage())
          add(HorizonProxyPackage())
          add(DialerPackage())
          add(DeviceIntelligencePackage())
          add(CacheMigratorPackage())

          add(AppInstallReferrerPackage())
          add(MemoryPackage())

          add(PerfOverlayPackage())
          add(ArkonPackage())
          add(CarouselPackage())
          add(ImpressionsLoggerPackage())
        }

        // New architecture and Hermes are fixed on for every build type. Only developer support
        // follows BuildConfig.DEBUG.
        override val isNewArchEnabled: Boolean
          get() {
              return true
          }
        override val isHermesEnabled: Boolean
          get() = true

        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG
      }

  /**
   * This is a getter, so getDefaultReactHost runs on every access, always with the same
   * reactNativeHost field.
   */
  override val reactHost: ReactHost
    get() = DefaultReactHost.getDefaultReactHost(
      applicationContext,
      reactNativeHost,
    )

  /**
   * SplitCompat lets the app load code and resources from split APKs. It falls back to this when
   * the platform passes a null base.
   */
  override fun attachBaseContext(base: Context?) {
    super.attachBaseContext(base)
    SplitCompat.install(base ?: this)
  }

  /**
   * Code that only holds a Context can ask for this name to get React's shared OkHttp client.
   * Every other name goes to the platform as usual.
   */
  override fun getSystemService(name: String): Any? {
      if ("HORIZON_OKHTTP_INSTANCE" == name) {
        return OkHttpClientProvider.getOkHttpClient()
      }

    return super.getSystemService(name)
  }

  override fun onCreate() {
    // This runs first, so exceptions thrown anywhere later in startup reach the chained handler.
    ChainedUncaughtExceptionHandler.addCustomExceptionHandler()
    registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
      override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
      }

      override fun onActivityDestroyed(activity: Activity) {}

      // isStarted is true only between a resume and a pause. When activity A hands over to B, A
      // pauses (false) and then B resumes (true), so the flag ends up true again.
      override fun onActivityPaused(activity: Activity) {
        AppLifecycleManager.isStarted = false
      }

      override fun onActivityResumed(activity: Activity) {
        AppLifecycleManager.isStarted = true
      }

      override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
      }

      override fun onActivityStarted(activity: Activity) {
        // localClassName is the activity class name relative to the app package.
        Utils.defaultText = activity.localClassName
      }

      override fun onActivityStopped(activity: Activity) {
      }

    })
      // The flag ensures the scopes are created once per process. SupervisorJob keeps one failing
      // child from cancelling its siblings. syncScope uses the IO dispatcher, while the other two
      // use Default.
      if (!AppCoroutineManager.initialized) {
          AppCoroutineManager.appScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
          AppCoroutineManager.syncScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
          AppCoroutineManager.locationScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
          AppCoroutineManager.initialized = true
      }
    // Both helpers are built before super.onCreate, but appInitializer.initialize runs only at the
    // very end.
    val appInitializer = AppInitializer(applicationContext)
    val appPhoenixManager = AppPhoenixManager(applicationContext)
    // If Phoenix setup fails, the exception is reported and startup continues without its delegate
    // or listener.
    try {
        Phoenix.initialize("YOUR_PHOENIX_APP_ID", "PROD")
        Phoenix.delegate = appPhoenixManager
        PhoenixEventListener.addListener(appPhoenixManager)
    } catch (ex: Exception) {
        Utils.reportException(ex)
    }
    // Phoenix is already set up at this point, before super.onCreate and everything that follows.
    super.onCreate()
    ContextProvider.getInstance().appContext = this
    // Setting the factory here means clients built from now on come from UserAgentClientFactory,
    // including the one returned by getSystemService.
    OkHttpClientProvider.setOkHttpClientFactory(UserAgentClientFactory(this))
    // SoLoader must be initialized before the new-architecture entry point loads its native
    // libraries.
    SoLoader.init(this, OpenSourceMergedSoMapping)
    DefaultNewArchitectureEntryPoint.load()

    // This runs last, once context, networking and native libraries are ready.
    appInitializer.initialize()
  }

    override fun onLowMemory() {
        super.onLowMemory()
        // Low memory is reported as level 0. The safe-call chain does nothing when no MemoryModule
        // instance is referenced. Unlike onTrimMemory, the Fresco cache is cleared here regardless
        // of level.
        MemoryModule.instanceRef?.get()?.sendTrimMemoryEvent(0)

        try {
            // The check keeps the pipeline from being requested before Fresco is set up, for
            // example when memory runs low early in startup.
            if (Fresco.hasBeenInitialized()) {
                Fresco.getImagePipeline()?.clearMemoryCaches()
            }
        } catch (e: Exception) {
            Timber.tag("AppLifecycleManager").e(e, "Error in low memory callback")
        }
    }

  override fun onTerminate() {
      super.onTerminate()
      // The platform calls onTerminate only in emulated process environments, never on a
      // production device, so these cancellations do not run there.
      AppCoroutineManager.cancelScope(AppCoroutineManager.appScope)
      AppCoroutineManager.cancelScope(AppCoroutineManager.syncScope)
      AppCoroutineManager.cancelScope(AppCoroutineManager.locationScope)
  }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // The raw platform level is forwarded unchanged.
        MemoryModule.instanceRef?.get()?.sendTrimMemoryEvent(level)

        try {
            // Clear Fresco caches under moderate or higher memory pressure
            if (level >= TRIM_MEMORY_MODERATE) {
                // For example, TRIM_MEMORY_COMPLETE (80) clears the caches, while
                // TRIM_MEMORY_UI_HIDDEN (20) and TRIM_MEMORY_BACKGROUND (40) leave them in place.
                if (Fresco.hasBeenInitialized()) {
                    Fresco.getImagePipeline()?.clearMemoryCaches()
                }
            }
        } catch (e: Exception) {
            Timber.tag("AppLifecycleManager").e(e, "Error in trim memory callback")
        }
    }


}
