/*
 * Decides from MMKV and the shared location status. A non-empty stored "userLocation" string or a
 * GRANTED status is enough; any other status without a stored location gives false.
 */
package com.lornetra.apiprefetch.utils

import com.lornetra.FusedLocation.FusedLocationMain
import com.lornetra.FusedLocation.LocationStatusTypes
import com.tencent.mmkv.MMKV

object AddressDistanceHelper {
    /**
     * Early prefetch needs somewhere to prefetch for: a stored user location, or location access.
     */
    fun shouldPrefetchEarly(mmkv: MMKV): Boolean =
        !mmkv.decodeString("userLocation", null).isNullOrEmpty() ||
            FusedLocationMain.status == LocationStatusTypes.GRANTED
}
