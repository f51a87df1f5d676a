/*
 * Binds one ad format to a process-wide remote zzck object. The constructor fetches or creates
 * that shared instance, and a() sends the format's field a to it through j0, logging a
 * RemoteException instead of letting it propagate.
 */
package com.google.android.gms.ads.preload;

import android.os.RemoteException;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.internal.client.zzbb;
import com.google.android.gms.ads.internal.client.zzck;
import com.google.android.gms.ads.internal.util.client.zzo;
import com.google.android.gms.internal.ads.zzbsv;

public class zzb {
    public final zzck a;
    public final AdFormat b;
    public final void a(){
        try{
            this.a.j0(b.a);
        }catch (RemoteException e){
            zzo.f("#007 Could not call remote method.",e);
        }
    }
    public zzb(ReactApplicationContext context, AdFormat adFormat) {
        // The shared remote instance is created once, under a class lock.
        if (com.google.android.gms.ads.zzb.a == null) {
            synchronized (com.google.android.gms.ads.zzb.class) {
                // This second check, made inside the lock, stops two threads that both passed the
                // first check from each creating an instance.
                if (com.google.android.gms.ads.zzb.a == null) {
                    com.google.android.gms.ads.zzb.a = zzbb.g.b.d(context, new zzbsv());
                }
            }
        }
        // Every zzb built this way points at the same static instance.
        this.a = com.google.android.gms.ads.zzb.a;
        context.getApplicationContext();
        this.b = adFormat;
    }

}
