/*
 * Creates the map fragment delegate for a SupportMapFragment on demand and replays callbacks
 * queued before it existed. Calling a stores the listener and runs o. That method acts only while
 * the activity g and the listener f are both set and the inherited field a is null, so repeated
 * calls after creation do nothing.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.RemoteException;

import androidx.annotation.VisibleForTesting;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.dynamic.OnDelegateCreatedListener;
import com.google.android.gms.maps.internal.IMapFragmentDelegate;
import com.google.android.gms.maps.internal.zzcc;
import com.google.android.gms.maps.model.RuntimeRemoteException;

import java.util.ArrayList;

@VisibleForTesting
final class zzaw extends DeferredLifecycleHelper {
  public Activity g;
  public OnDelegateCreatedListener f;
  public final SupportMapFragment e;
  /**
   * Elements are read as OnMapReadyCallback and stay queued until a non-null delegate has been
   * created.
   */
  public final ArrayList h = new ArrayList();

  public zzaw(SupportMapFragment fragment) {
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
        IMapFragmentDelegate delegate =
            zzcc.a(g, null).A8(new ObjectWrapper(g));
        if (delegate != null) {
          f.a(new zzav(e, delegate));
          // The cast needs a to hold the zzav just passed to f.a; a null delegate skips both the
          // listener call and this loop, leaving h untouched.
          for (final OnMapReadyCallback callback : (ArrayList<OnMapReadyCallback>) h) {
            ((zzav) a).a(callback);
          }
          h.clear();
        }
      } catch (RemoteException ex) {
          throw new RuntimeRemoteException(ex);
      } catch (GooglePlayServicesNotAvailableException ignore) {
        // Play services unavailable: the delegate stays uncreated.
      }
    }
  }
}
