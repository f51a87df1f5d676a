/*
 * Contract for a location source that is queried for accuracy support and asked for locations.
 */
package com.lornetra.FusedLocation;

public interface LocationProvider {
    boolean supportsAccuracy(int accuracy, int max);

    void requestLocation(LocationOptions options);
}
