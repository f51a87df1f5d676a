/*
 * Four accuracy levels; LocationOptions only ever picks HIGH or BALANCED.
 */
package com.lornetra.FusedLocation;

/**
 * LocationManagerProvider maps these by ordinal, so the order must stay as declared.
 */
public enum LocationAccuracy {
  HIGH,
  BALANCED,
  LOW,
  PASSIVE
}
