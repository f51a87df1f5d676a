package com.lornetra.GoogleAdsManager.NativeFormat

import com.google.android.gms.ads.VideoController

/**
 * VideoLifecycleCallbacks with no custom handling.
 */
class NativeGAMVideoLifecycleCallbacks : VideoController.VideoLifecycleCallbacks()
