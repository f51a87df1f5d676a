/*
 * Fixed set of location status values, with no behavior of its own.
 */
package com.lornetra.FusedLocation;

public enum LocationStatusTypes {
    UNRESOLVED,
    CHANGE_ADDRESS,
    NO_PERMISSION,
    LOCATION_OFF,
    GRANTED,
    ERROR,
    GRANTED_LOCATION_NOT_FOUND
}
