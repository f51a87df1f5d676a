/*
 * Any call to Zb throws a NullPointerException, because the statement is throw null.
 */
package com.google.android.gms.maps;

final class zzu extends com.google.android.gms.maps.internal.zzm {
    @Override
    public void Zb() {
        //noinspection ConstantConditions
        throw null;
    }
}
