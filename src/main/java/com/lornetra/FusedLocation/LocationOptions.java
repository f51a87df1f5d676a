/*
 * Builds the options from a JS map and uses a default for each missing key; numbers arrive as
 * doubles and are truncated to long.
 */
package com.lornetra.FusedLocation;

import com.facebook.react.bridge.ReadableMap;

/**
 * Request options read from JS: maximumAge and timeout in ms, enableHighAccuracy picks the accuracy.
 */
public class LocationOptions {
  public final LocationAccuracy accuracy;
  public final long maximumAge;
  public final long timeout;
  public final long interval;

  public LocationOptions(LocationAccuracy accuracy, long maximumAge, long timeout, long interval) {
    this.accuracy = accuracy;
    this.maximumAge = maximumAge;
    this.timeout = timeout;
    this.interval = interval;
  }

  public static LocationOptions fromReadableMap(ReadableMap map) {
    // A missing or false flag gives BALANCED, so HIGH is chosen only on an explicit true.
    boolean highAccuracy = map.hasKey("enableHighAccuracy") && map.getBoolean("enableHighAccuracy");
    long maximumAge = map.hasKey("maximumAge") ? (long) map.getDouble("maximumAge") : 0L;
    // A missing timeout becomes Long.MAX_VALUE, and a value of 1500.9 becomes 1500.
    long timeout = map.hasKey("timeout") ? (long) map.getDouble("timeout") : Long.MAX_VALUE;
    // interval is 1000 when the key is absent.
    long interval = map.hasKey("interval") ? (long) map.getDouble("interval") : 1000L;
    return new LocationOptions(
        highAccuracy ? LocationAccuracy.HIGH : LocationAccuracy.BALANCED, maximumAge, timeout, interval);
  }
}
