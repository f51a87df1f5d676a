/*
 * Callback on the zzcg base with three string-keyed entry points: N5 takes a response parcel, e0
 * takes only the string, and k9 takes an error parcel and reads it through r().
 */
package com.google.android.gms.ads.preload;

import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.internal.client.zzcg;
import com.google.android.gms.ads.internal.client.zze;
import com.google.android.gms.ads.internal.client.zzea;

final class zza extends zzcg {
    public final void N5(String str, zzea responseInfoParcel) {
        // When the response parcel is null, no ResponseInfo is built.
        if (responseInfoParcel != null) {
            new ResponseInfo(responseInfoParcel);
        }
        throw null;
    }

    public final void e0(String str) {
        throw null;
    }

    public final void k9(String str, zze errorParcel) {
        errorParcel.r();
        throw null;
    }
}
