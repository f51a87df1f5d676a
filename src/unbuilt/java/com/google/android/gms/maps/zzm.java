/*
 * Handles one ground overlay callback: u7 wraps the raw overlay delegate in a new GroundOverlay
 * and hands it to the GroundOverlayManager's c, building a fresh wrapper on each call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.GroundOverlay;
import com.google.maps.android.collections.GroundOverlayManager;

final class zzm extends com.google.android.gms.maps.internal.zzy {
    public final GroundOverlayManager a;

    public zzm(GroundOverlayManager groundOverlayManager) {
        this.a = groundOverlayManager;
    }

    @Override
    public void u7(com.google.android.gms.internal.maps.zzx overlayDelegate) {
        GroundOverlay overlay = new GroundOverlay(overlayDelegate);
        a.c(overlay);
    }
}
