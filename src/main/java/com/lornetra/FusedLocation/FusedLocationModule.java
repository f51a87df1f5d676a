/*
 * Answers JavaScript's getCurrentPosition with a single fix. It checks permission and location
 * services, records the outcome in FusedLocationMain.status, and parks the promise under a new
 * LocationManagerProvider until that provider calls back. onLocationChanged and onLocationError
 * both take the promise out under the module lock, so each promise settles at most once and a
 * second callback for the same provider finds nothing. requestLocation runs the same fetch without
 * a promise, so its only effect is the write to lastLocation.
 */
package com.lornetra.FusedLocation;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.util.HashMap;
import java.util.Map;

/**
 * One location fix per request, from the platform location manager. Also used outside React
 * (AppLocationManager), where the fix only lands in FusedLocationMain.
 */
public class FusedLocationModule extends ReactContextBaseJavaModule {
  public static final String NAME = "FusedLocation";

  private final Context context;
  /** Each request's promise, under the provider that answers it. */
  private final Map<LocationProvider, Promise> pendingPromises = new HashMap<>();

  public FusedLocationModule(Context context) {
    // A plain Context gives the base class null, so the methods here read the stored context field
    // instead.
    super(context instanceof ReactApplicationContext ? (ReactApplicationContext) context : null);
    this.context = context;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  public void getLocationStatus(Promise promise) {
    promise.resolve(FusedLocationMain.status.name());
  }

  @ReactMethod
  public void getCurrentPosition(ReadableMap options, Promise promise) {
    // Either fine or coarse permission is enough to continue.
    boolean granted =
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    if (!granted) {
      FusedLocationMain.status = LocationStatusTypes.NO_PERMISSION;
      promise.reject(LocationError.PERMISSION_DENIED.name(), LocationError.PERMISSION_DENIED.message);
      return;
    }
    // This check runs only after the permission check, so a device with both problems reports
    // NO_PERMISSION.
    if (!LocationUtils.isLocationServiceEnabled(context)) {
      FusedLocationMain.status = LocationStatusTypes.LOCATION_OFF;
      promise.reject(LocationError.POSITION_UNAVAILABLE.name(), "Location services are off");
      return;
    }
    FusedLocationMain.status = LocationStatusTypes.GRANTED;
    LocationManagerProvider provider = new LocationManagerProvider(context, this);
    // The promise is stored before the request starts, so even a callback that arrives during
    // requestLocation finds it.
    synchronized (this) {
      pendingPromises.put(provider, promise);
    }
    provider.requestLocation(LocationOptions.fromReadableMap(options));
  }

  public void requestLocation(ReadableMap options) {
    new LocationManagerProvider(context, this).requestLocation(LocationOptions.fromReadableMap(options));
  }

  public void onLocationChanged(LocationProvider provider, Location location) {
    // Stored for every fix, including fixes that no promise is waiting for.
    FusedLocationMain.lastLocation = location;
    Promise promise;
    synchronized (this) {
      promise = pendingPromises.remove(provider);
    }
    if (promise == null) {
      return;
    }
    WritableMap coords = Arguments.createMap();
    coords.putDouble("latitude", location.getLatitude());
    coords.putDouble("longitude", location.getLongitude());
    coords.putDouble("altitude", location.getAltitude());
    coords.putDouble("accuracy", location.getAccuracy());
    coords.putDouble("heading", location.getBearing());
    coords.putDouble("speed", location.getSpeed());
    WritableMap result = Arguments.createMap();
    result.putMap("coords", coords);
    // getTime is epoch milliseconds, passed on to JavaScript as a double.
    result.putDouble("timestamp", location.getTime());
    promise.resolve(result);
  }

  public void onLocationError(LocationProvider provider, LocationError error, @Nullable String message) {
    // Only GRANTED is downgraded; a NO_PERMISSION or LOCATION_OFF set by an earlier check stays as
    // it is.
    if (FusedLocationMain.status == LocationStatusTypes.GRANTED) {
      FusedLocationMain.status = LocationStatusTypes.GRANTED_LOCATION_NOT_FOUND;
    }
    Promise promise;
    synchronized (this) {
      promise = pendingPromises.remove(provider);
    }
    if (promise != null) {
      // A provider's own message wins, and a null message falls back to the enum's default text.
      promise.reject(error.name(), message != null ? message : error.message);
    }
  }
}
