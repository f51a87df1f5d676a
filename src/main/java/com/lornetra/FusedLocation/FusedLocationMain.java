/*
 * Holds two volatile statics that FusedLocationModule writes and other code reads, so a write on
 * one thread is seen on the others.
 */
package com.lornetra.FusedLocation;

import android.location.Location;

/**
 * App-wide location state: the permission status set at start-up and the last fix received.
 */
public class FusedLocationMain {
  public static volatile LocationStatusTypes status = LocationStatusTypes.UNRESOLVED;
  public static volatile Location lastLocation;
}
