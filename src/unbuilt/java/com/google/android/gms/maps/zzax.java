/*
 * Bridges the panorama-ready notification: t7 wraps the incoming delegate in a StreetViewPanorama
 * that is not kept, then calls the stored callback's a with no argument.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.IStreetViewPanoramaDelegate;
import com.google.android.gms.maps.internal.zzbs;

final class zzax extends zzbs {
    public final OnStreetViewPanoramaReadyCallback a;

    public zzax(final OnStreetViewPanoramaReadyCallback callback) {
        this.a = callback;
    }

    @Override
    public final void t7(final IStreetViewPanoramaDelegate delegate) {
        new StreetViewPanorama(delegate);
        a.a();
    }
}
