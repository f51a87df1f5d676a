/*
 * Creates the street view fragment delegate for a SupportStreetViewPanoramaFragment on demand and
 * replays queued panorama callbacks onto it. Calling a stores the listener and runs o, which acts
 * only while g and f are set and the inherited field a is null.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;

@VisibleForTesting
final class zzaz extends DeferredLifecycleHelper {
  public Activity g;
  public OnDelegateCreatedListener f;
  public final SupportStreetViewPanoramaFragment e;
  public final ArrayList h = new ArrayList();

  public zzaz(SupportStreetViewPanoramaFragment fragment) {
    this.e = fragment;
  }

  @Override
  public final void a(OnDelegateCreatedListener onDelegateCreatedListener) {
    this.f = onDelegateCreatedListener;
    o();
  }

  public final void o() {
    if (g != null && f != null && a == null) {
      try {
        MapsInitializer.b(g);
        IStreetViewPanoramaFragmentDelegate delegate =
            zzcc.a(g, null).m7(new ObjectWrapper(g));
        // No null check precedes this step. A null delegate reaches zzay's constructor, where
        // checkNotNull throws, so neither f.a nor the loop over h runs.
        f.a(new zzay(e, delegate));
        // The cast requires a to hold the zzay just given to f.a; each queued callback is
        // registered in order before h is emptied.
        for (final OnStreetViewPanoramaReadyCallback callback : (ArrayList<OnStreetViewPanoramaReadyCallback>) h) {
          ((zzay) a).a(callback);
        }
        h.clear();
      } catch (RemoteException ex) {
          throw new RuntimeRemoteException(ex);
      } catch (GooglePlayServicesNotAvailableException ignore) {
        // Play services unavailable: the delegate stays uncreated.
      }
    }
  }
}
