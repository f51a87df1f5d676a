/*
 * Reports whether device location is switched on, and returns false if the location service cannot
 * be obtained.
 */
package com.lornetra.FusedLocation;

import android.content.Context;
import android.location.LocationManager;
import android.os.Build;

public class LocationUtils {
  public static boolean isLocationServiceEnabled(Context context) {
    int version = Build.VERSION.SDK_INT;
    LocationManager locationManager;

    try {
      locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    } catch (Exception e) {
      return false;
    }

    // From Android P the single system-wide location switch is read; earlier versions count
    // location as on when either the network or the GPS provider is enabled.
    if (version >= Build.VERSION_CODES.P) {
      return locationManager.isLocationEnabled();
    }

    return locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            || locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
  }
}
