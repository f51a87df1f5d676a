/*
 * Each constant carries a default message, which FusedLocationModule rejects with unless the
 * provider supplies its own.
 */
package com.lornetra.FusedLocation;

/**
 * The error codes a location request rejects with; the name is the code JS sees.
 */
public enum LocationError {
  PERMISSION_DENIED("Location permission is not granted"),
  POSITION_UNAVAILABLE("No location provider is available"),
  TIMEOUT("Location request timed out");

  public final String message;

  LocationError(String message) {
    this.message = message;
  }
}
