/*
 * Any call to P3 throws a NullPointerException, because the statement is throw null.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.internal.zzbc;

final class zzi extends zzbc {
    @Override
    public void P3() {
        //noinspection ConstantConditions
        throw null;
    }
}
