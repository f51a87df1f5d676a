/*
 * Starts location-dependent work on the location coroutine scope: with GRANTED status it requests
 * a location through FusedLocationModule, otherwise it runs the homepage API prefetch without a
 * location. Nothing happens if locationScope is unset or the context is null, and exceptions are
 * reported instead of propagating.
 */
package com.lornetra.Startup

import android.content.Context
import com.facebook.react.bridge.Arguments
import com.lornetra.FusedLocation.FusedLocationMain
import com.lornetra.FusedLocation.FusedLocationModule
import com.lornetra.FusedLocation.LocationStatusTypes
import com.lornetra.apiprefetch.factory.ApiPrefetchModuleFactory
import com.lornetra.apiprefetch.homepage.HomePageOptions
import kotlinx.coroutines.launch
import timber.log.Timber

class AppLocationManager {
    companion object{
     fun fetchUserLocation(context: Context?) {
        AppCoroutineManager.locationScope?.launch {
            try {
                context?.let {
                        if (FusedLocationMain.status == LocationStatusTypes.GRANTED) {
                            val fusedLocationModule = FusedLocationModule(context)
                            val options = Arguments.createMap().apply {
                                // Accepts a cached fix up to 15 minutes old (15 × 60 × 1000 =
                                // 900000 ms), waits at most 15000 ms, and uses low accuracy.
                                putDouble("maximumAge", 15 * 60 * 1000.0)
                                putInt("timeout", 15000)
                                putBoolean("enableHighAccuracy", false)
                            }
                            fusedLocationModule.requestLocation(options)
                        }


                        // The status is read again after requestLocation returns, so if that call
                        // changes FusedLocationMain.status, the new value decides whether the
                        // prefetch runs.
                        val locationPermissionGranted = FusedLocationMain.status
                        Timber.d("PREFETCHLOGIC location status %s", locationPermissionGranted)
                        if (locationPermissionGranted != LocationStatusTypes.GRANTED) {
                            val factory =
                                ApiPrefetchModuleFactory.createHomepageApiPrefetch(
                                    HomePageOptions(
                                        ApiPrefetchModuleFactory.HOME_DATA_KEY,
                                        null,
                                        null,
                                        false
                                    )
                                )
                            factory.execute()
                        }
                }
            } catch (e: Exception) {
                com.lornetra.Utils.reportException(e)
            }
        }
    }
}
}
