/*
 * Handles one polygon callback: Y4 wraps the raw polygon delegate in a new Polygon and passes it
 * to the PolygonManager's d, creating a new wrapper on each call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbg;
import com.google.android.gms.maps.model.Polygon;
import com.google.maps.android.collections.PolygonManager;

final class zzo extends zzbg {
    public final PolygonManager a;

    public zzo(PolygonManager polygonManager) {
        this.a = polygonManager;
    }

    @Override
    public void Y4(com.google.android.gms.internal.maps.zzao polygonDelegate) {
        Polygon polygon = new Polygon(polygonDelegate);
        a.d(polygon);
    }
}
