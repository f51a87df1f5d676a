/*
 * Declares a feature-flag provider type that adds one method taking a
 * DefaultNewArchitectureEntryPoint$load$1 to ReactNativeFeatureFlagsProvider and redeclares each
 * inherited flag getter with @DoNotStrip. It holds no state and no default values. An implementing
 * class supplies every flag value and the behavior of the added method.
 */
package com.facebook.react.internal.featureflags

import com.facebook.proguard.annotations.DoNotStrip
import com.facebook.react.defaults.`DefaultNewArchitectureEntryPoint$load$1`

/**
 * A [ReactNativeFeatureFlagsProvider] whose flag values can be overridden through [a].
 */
internal interface ReactNativeFeatureFlagsAccessor : ReactNativeFeatureFlagsProvider {
  fun a(overrideProvider: `DefaultNewArchitectureEntryPoint$load$1`)

  @DoNotStrip override fun commonTestFlag(): Boolean

  @DoNotStrip override fun completeReactInstanceCreationOnBgThreadOnAndroid(): Boolean

  @DoNotStrip override fun disableEventLoopOnBridgeless(): Boolean

  @DoNotStrip override fun disableMountItemReorderingAndroid(): Boolean

  @DoNotStrip override fun enableAccumulatedUpdatesInRawPropsAndroid(): Boolean

  @DoNotStrip override fun enableBridgelessArchitecture(): Boolean

  @DoNotStrip override fun enableCppPropsIteratorSetter(): Boolean

  @DoNotStrip override fun enableDeletionOfUnmountedViews(): Boolean

  @DoNotStrip override fun enableEagerRootViewAttachment(): Boolean

  @DoNotStrip override fun enableEventEmitterRetentionDuringGesturesOnAndroid(): Boolean

  @DoNotStrip override fun enableFabricLogs(): Boolean

  @DoNotStrip override fun enableFabricRenderer(): Boolean

  @DoNotStrip override fun enableFixForViewCommandRace(): Boolean

  @DoNotStrip override fun enableGranularShadowTreeStateReconciliation(): Boolean

  @DoNotStrip override fun enableIOSViewClipToPaddingBox(): Boolean

  @DoNotStrip override fun enableImagePrefetchingAndroid(): Boolean

  @DoNotStrip override fun enableLayoutAnimationsOnAndroid(): Boolean

  @DoNotStrip override fun enableLayoutAnimationsOnIOS(): Boolean

  @DoNotStrip override fun enableLongTaskAPI(): Boolean

  @DoNotStrip override fun enableNewBackgroundAndBorderDrawables(): Boolean

  @DoNotStrip override fun enablePreciseSchedulingForPremountItemsOnAndroid(): Boolean

  @DoNotStrip override fun enablePropsUpdateReconciliationAndroid(): Boolean

  @DoNotStrip override fun enableReportEventPaintTime(): Boolean

  @DoNotStrip override fun enableSynchronousStateUpdates(): Boolean

  @DoNotStrip override fun enableUIConsistency(): Boolean

  @DoNotStrip override fun enableViewRecycling(): Boolean

  /**
   * The getters are kept in case-sensitive alphabetical order: uppercase sorts before lowercase,
   * which is why enableIOSViewClipToPaddingBox comes before enableImagePrefetchingAndroid. A new
   * flag goes in its sorted place.
   */
  @DoNotStrip override fun excludeYogaFromRawProps(): Boolean

  @DoNotStrip override fun fixDifferentiatorEmittingUpdatesWithWrongParentTag(): Boolean

  @DoNotStrip override fun fixMappingOfEventPrioritiesBetweenFabricAndReact(): Boolean

  @DoNotStrip override fun fixMountingCoordinatorReportedPendingTransactionsOnAndroid(): Boolean

  @DoNotStrip override fun fuseboxEnabledRelease(): Boolean

  @DoNotStrip override fun initEagerTurboModulesOnNativeModulesQueueAndroid(): Boolean

  @DoNotStrip override fun lazyAnimationCallbacks(): Boolean

  @DoNotStrip override fun loadVectorDrawablesOnImages(): Boolean

  @DoNotStrip override fun traceTurboModulePromiseRejectionsOnAndroid(): Boolean

  @DoNotStrip override fun useAlwaysAvailableJSErrorHandling(): Boolean

  @DoNotStrip override fun useFabricInterop(): Boolean

  @DoNotStrip override fun useImmediateExecutorInAndroidBridgeless(): Boolean

  @DoNotStrip override fun useNativeViewConfigsInBridgelessMode(): Boolean

  @DoNotStrip override fun useOptimisedViewPreallocationOnAndroid(): Boolean

  @DoNotStrip override fun useOptimizedEventBatchingOnAndroid(): Boolean

  @DoNotStrip override fun useRawPropsJsiValue(): Boolean

  @DoNotStrip override fun useRuntimeShadowNodeReferenceUpdate(): Boolean

  @DoNotStrip override fun useTurboModuleInterop(): Boolean

  /**
   * Each getter takes no arguments and returns a plain Boolean, so every flag is either on or off
   * and has no separate unset state.
   */
  @DoNotStrip override fun useTurboModules(): Boolean
}
