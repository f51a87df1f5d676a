/*
 * V9 builds a MapCapabilities around the incoming delegate, keeps no reference to it, and then
 * throws a NullPointerException through throw null.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MapCapabilities;

final class zzs extends com.google.android.gms.maps.internal.zzak {
    @Override
    public void V9(com.google.android.gms.internal.maps.zzag capabilities) {
        new MapCapabilities(capabilities);
        //noinspection ConstantConditions
        throw null;
    }
}
