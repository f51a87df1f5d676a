/*
 * Handles the single marker callback d: it wraps the raw delegate in a new Marker and passes it to
 * the MarkerManager's k.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.collections.MarkerManager;

final class zzd extends com.google.android.gms.maps.internal.zzag {
    public final MarkerManager a;

    public zzd(MarkerManager markerManager) {
        this.a = markerManager;
    }

    @Override
    public void d(com.google.android.gms.internal.maps.zzaj markerDelegate) {
        Marker marker = new Marker(markerDelegate);
        a.k(marker);
    }
}
