/*
 * Forwards an image scale type from a NativeAdView to the view's remote delegate. When both the
 * view's delegate field b and the scale type are non-null, the scale type is wrapped in an
 * ObjectWrapper and sent through ya.
 */
package com.google.android.gms.ads.nativead;

import android.os.RemoteException;
import android.widget.ImageView;

import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbjm;
import com.google.android.gms.internal.ads.zzbkc;
import com.google.android.gms.internal.ads.zzgqp;

final class zza implements zzbjm {
    /**
     * This is the owning view. Its b field is read on every call, so a delegate set after
     * construction is still used.
     */
    public final NativeAdView a;

    public final void a(ImageView.ScaleType scaleType) {
        zzbkc delegate = this.a.b;
        if (delegate != null && scaleType != null) {
            try {
                ObjectWrapper objectWrapper = new ObjectWrapper(scaleType);
                delegate.ya(objectWrapper);
            } catch (RemoteException e) {
                // The failure is ignored; only the logger field is read.
                zzgqp logger = zzo.a;
            }
        }
    }
    zza(NativeAdView adView) {
        super();
        this.a = adView;
    }
}
