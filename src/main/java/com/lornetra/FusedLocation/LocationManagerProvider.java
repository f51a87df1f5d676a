/*
 * Obtains one device location through the platform LocationManager and reports it, or a
 * LocationError, to a FusedLocationModule. requestLocation turns the requested accuracy into a
 * Criteria, picks an enabled provider, and returns a cached fix when it is young enough. Otherwise
 * it registers locationListener on the main looper and may post timeoutRunnable on handler. The
 * first fix cancels the timeout and unregisters the listener, while the timeout reports TIMEOUT
 * and unregisters it.
 */
package com.lornetra.FusedLocation;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

public class LocationManagerProvider implements LocationProvider {
  public final LocationManager locationManager;
  public final FusedLocationModule callback;

  public boolean requestActive = false;

  public final LocationListener locationListener =
      new LocationListener() {

        @Override
        public void onLocationChanged(Location location) {
          callback.onLocationChanged(LocationManagerProvider.this, location);
          if (requestActive) {
            handler.removeCallbacks(timeoutRunnable);
            locationManager.removeUpdates(locationListener);
          }
        }

        @Override
        public void onProviderDisabled(String provider) {
          callback.onLocationError(
              LocationManagerProvider.this, LocationError.POSITION_UNAVAILABLE, null);
        }

        @Override
        public void onProviderEnabled(String provider) {}

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
          // Any status other than AVAILABLE is reported like a disabled provider, as
          // POSITION_UNAVAILABLE.
          if (status == android.location.LocationProvider.AVAILABLE) {
            return;
          }

          onProviderDisabled(provider);
        }
      };

  public LocationManagerProvider(
      Context context,
      FusedLocationModule callback
  ) {
    this.callback = callback;

    locationManager =
        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  @Override
  public boolean supportsAccuracy(int accuracy, int max) {
    return false;
  }

  /**
   * Uses the main looper, where location updates are also delivered, so the timeout and a fix are
   * handled on one thread and cannot run concurrently.
   */
  public final Handler handler = new Handler(Looper.getMainLooper());

  public final Runnable timeoutRunnable =
      new Runnable() {
        @Override
        public void run() {
          callback.onLocationError(
              LocationManagerProvider.this, LocationError.TIMEOUT, null);
          locationManager.removeUpdates(locationListener);
        }
      };

  @Override
  public void requestLocation(LocationOptions options) {
    requestActive = true;

    String bestProvider;

    int criteriaAccuracy;
    int criteriaPrecision;
    int criteriaPower;

    // Cases follow the declaration order of LocationAccuracy
    switch (options.accuracy.ordinal()) {
      // For example, ordinal 0 gives fine accuracy, high precision and high power, while ordinal 3
      // sets no requirement at all.
      case 0:
        criteriaAccuracy = Criteria.ACCURACY_FINE;
        criteriaPrecision = Criteria.ACCURACY_HIGH;
        criteriaPower = Criteria.POWER_HIGH;
        break;
      case 1:
        criteriaAccuracy = Criteria.ACCURACY_COARSE;
        criteriaPrecision = Criteria.ACCURACY_MEDIUM;
        criteriaPower = Criteria.POWER_MEDIUM;
        break;
      case 2:
        criteriaAccuracy = Criteria.ACCURACY_COARSE;
        criteriaPrecision = Criteria.ACCURACY_LOW;
        criteriaPower = Criteria.POWER_LOW;
        break;
      case 3:
        criteriaAccuracy = Criteria.NO_REQUIREMENT;
        criteriaPrecision = Criteria.NO_REQUIREMENT;
        criteriaPower = Criteria.NO_REQUIREMENT;
        break;
      default:
        throw new IllegalStateException("Unexpected value: " + options.accuracy);
    }

    Criteria criteria = new Criteria();
    criteria.setAccuracy(criteriaAccuracy);
    // One precision value applies to bearing, horizontal, speed and vertical accuracy alike.
    criteria.setBearingAccuracy(criteriaPrecision);
    criteria.setHorizontalAccuracy(criteriaPrecision);
    criteria.setPowerRequirement(criteriaPower);
    criteria.setSpeedAccuracy(criteriaPrecision);
    criteria.setVerticalAccuracy(criteriaPrecision);

    // Only enabled providers qualify; if none matches the criteria, the first enabled provider of
    // any kind is taken.
    bestProvider = locationManager.getBestProvider(criteria, true);

    if (bestProvider == null) {
      List<String> providers = locationManager.getProviders(true);
      if (providers.size() > 0) {
        bestProvider = providers.get(0);
      } else {
        bestProvider = null;
      }
    }

    // With no enabled provider, POSITION_UNAVAILABLE is reported and nothing is registered.
    if (bestProvider == null) {
      callback.onLocationError(
          LocationManagerProvider.this, LocationError.POSITION_UNAVAILABLE, null);
      return;
    }

    Location existingLocation = locationManager.getLastKnownLocation(bestProvider);
    if (existingLocation != null) {
      // Age is measured on the elapsed-realtime clock; for example, 5,000,000,000 ns is 5000 ms,
      // which a maximumAge of 10000 accepts, so the cached fix is returned without registering.
      long ageNanos =
          SystemClock.elapsedRealtimeNanos() - existingLocation.getElapsedRealtimeNanos();

      long ageMillis = ageNanos / 1000000L;

      if (ageMillis < options.maximumAge) {
        callback.onLocationChanged(this, existingLocation);
        return;
      }
    }

    // A minimum distance of 0 leaves options.interval as the only throttle on updates.
    locationManager.requestLocationUpdates(
        bestProvider,
        options.interval,
        0,
        locationListener,
        Looper.getMainLooper()
    );

    // A timeout of 0 or less, or Long.MAX_VALUE, posts no timeout, so the request waits
    // indefinitely.
    if (requestActive && options.timeout > 0 && options.timeout != Long.MAX_VALUE) {
      handler.postDelayed(timeoutRunnable, options.timeout);
    }
  }
}
