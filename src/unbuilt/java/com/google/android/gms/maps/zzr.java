/*
 * Forwards each point-of-interest click from T1 unchanged to the listener's c, passing the same
 * PointOfInterest reference with no wrapping.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbe;
import com.google.android.gms.maps.model.PointOfInterest;

final class zzr extends zzbe {
    public final GoogleMap.OnPoiClickListener a;

    public zzr(final GoogleMap.OnPoiClickListener listener) {
        this.a = listener;
    }

    @Override
    public void T1(final PointOfInterest pointOfInterest) {
        this.a.c(pointOfInterest);
    }
}
