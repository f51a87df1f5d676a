/*
 * Delivers a snapshot to the stored callback by two routes. C6 unwraps an IObjectWrapper with y0
 * and casts the result to Bitmap, while D8 receives the Bitmap directly; both end in the same call
 * to a.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.zzbv;

final class zzq extends zzbv {
    public final GoogleMap.SnapshotReadyCallback a;

    public zzq(final GoogleMap.SnapshotReadyCallback callback) {
        this.a = callback;
    }

    @Override
    public void C6(final IObjectWrapper objectWrapper) {
        this.a.a((Bitmap)ObjectWrapper.y0(objectWrapper));
    }

    @Override
    public void D8(final Bitmap bmp) {
        this.a.a(bmp);
    }
}
