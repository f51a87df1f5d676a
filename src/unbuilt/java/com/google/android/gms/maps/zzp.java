/*
 * Handles one polyline callback: X5 wraps the raw polyline delegate in a new Polyline and passes
 * it to the PolylineManager's a, creating a new wrapper on each call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbi;
import com.google.android.gms.maps.model.Polyline;
import com.google.maps.android.collections.PolylineManager;

final class zzp extends zzbi {
    public final PolylineManager a;

    public zzp(PolylineManager polylineManager) {
        this.a = polylineManager;
    }

    @Override
    public void X5(com.google.android.gms.internal.maps.zzar polylineDelegate) {
        Polyline polyline = new Polyline(polylineDelegate);
        a.a(polyline);
    }
}
