/*
 * Maps each ServiceType to an Android service class and starts or stops that service with an
 * explicit Intent. On start, simple parameter values from JavaScript are copied into the Intent's
 * extras. A type with no entry in the map is ignored by both methods.
 */
package com.lornetra.AppServiceStarter

import android.content.Intent
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.lornetra.services.GenericCleanupService
import com.lornetra.services.OrderCleanupService

object ServiceRegistry {

  /**
   * Only these two types have a service, and POIA is handled by GenericCleanupService.
   */
  private val serviceClasses: Map<ServiceType, Class<*>> = mapOf(
    ServiceType.ORDER_CLEANUP to OrderCleanupService::class.java,
    ServiceType.POIA to GenericCleanupService::class.java
  )

  fun startService(context: ReactApplicationContext, serviceType: ServiceType, params: ReadableMap?) {
    serviceClasses[serviceType]?.let { serviceClass ->
      val intent = Intent(context, serviceClass)
      // Only string, int, double and boolean values are passed on as extras
      params?.toHashMap()?.forEach { (key, value) ->
        when (value) {
          is String -> intent.putExtra(key, value)
          is Int -> intent.putExtra(key, value)
          is Double -> intent.putExtra(key, value)
          is Boolean -> intent.putExtra(key, value)
        }
      }
      // Extras go only on the start Intent, because stopping needs just the class.
      context.startService(intent)
    }
  }

  fun stopService(context: ReactApplicationContext, serviceType: ServiceType) {
    serviceClasses[serviceType]?.let { serviceClass ->
      context.stopService(Intent(context, serviceClass))
    }
  }
}
