/*
 * Passes a MediaContent set on a NativeAdView to the view's remote delegate through hc, or logs a
 * hint when the content is of another kind.
 */
package com.google.android.gms.ads.nativead;

import android.os.RemoteException;

import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.internal.client.zzfe;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.internal.ads.zzbjk;
import com.google.android.gms.internal.ads.zzbkc;
import com.google.android.gms.internal.ads.zzgqp;

final class zzb implements zzbjk {
    public zzb(NativeAdView nativeAdView) {
        super();
        this.a = nativeAdView;
    }
    public final NativeAdView a;
    public final void a(MediaContent mediaContent) {
        // The delegate is read at call time. Without a delegate nothing happens, not even the log
        // message.
        zzbkc delegate = this.a.b;
        if (delegate != null) {
            try {
                // Only zzfe content supplies the field a that hc takes. A null content is
                // forwarded as null, and any other MediaContent type is not forwarded; it only
                // produces the log message.
                if (mediaContent instanceof zzfe) {
                    delegate.hc(((zzfe) mediaContent).a);
                } else if (mediaContent == null) {
                    delegate.hc(null);
                } else {
                    zzo.a("Use MediaContent provided by NativeAd.getMediaContent");
                }
            } catch (RemoteException e) {
                // The failure is ignored; only the logger field is read.
                zzgqp logger = zzo.a;
            }
        }
    }
}
