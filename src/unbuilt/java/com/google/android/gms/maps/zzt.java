/*
 * Adapts a LocationSource to the zzj callback: B7 wraps the delegate in a zzl listener and passes
 * it to the source's a, while deactivate is forwarded unchanged.
 */
package com.google.android.gms.maps;

final class zzt extends com.google.android.gms.maps.internal.zzj {
    public final LocationSource a;

    public zzt(LocationSource locationSource) {
        this.a = locationSource;
    }

    @Override
    public void B7(com.google.android.gms.maps.internal.zzaj delegate) {
        zzl listener = new zzl(delegate);
        a.a(listener);
    }

    @Override
    public void deactivate() {
        a.deactivate();
    }
}
