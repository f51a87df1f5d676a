/*
 * Adapts the lifecycle calls of a SupportStreetViewPanoramaFragment to an
 * IStreetViewPanoramaFragmentDelegate, and turns each RemoteException from the delegate into an
 * unchecked RuntimeRemoteException. Calls that carry a Bundle never hand the caller's bundle to
 * the delegate. Instead a new Bundle goes through zzcb.b with the caller's bundle before the call,
 * and through zzcb.b again with the arguments swapped after it. The remaining lifecycle methods
 * forward directly.
 */
package com.google.android.gms.maps;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.VisibleForTesting;
import androidx.fragment.app.Fragment;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.internal.IStreetViewPanoramaFragmentDelegate;
import com.google.android.gms.maps.internal.StreetViewLifecycleDelegate;
import com.google.android.gms.maps.internal.zzcb;
import com.google.android.gms.maps.model.RuntimeRemoteException;

@VisibleForTesting
final class zzay implements StreetViewLifecycleDelegate {
  /**
   * Both fields are checked non-null at construction, so each forwarded call uses them without
   * further checks.
   */
  public final IStreetViewPanoramaFragmentDelegate b;
  public final Fragment a;

  public zzay(
      SupportStreetViewPanoramaFragment fragment, IStreetViewPanoramaFragmentDelegate delegate) {
    this.b = Preconditions.checkNotNull(delegate);
    this.a = Preconditions.checkNotNull(fragment);
  }

  @Override
  public final void m(Bundle savedInstanceState) {
    try {
      Bundle arguments = new Bundle();
      zzcb.b(savedInstanceState, arguments);
      // The fragment's own arguments may be null or may lack the options key; in either case
      // zzcb.c is not called before the delegate's m.
      Bundle ourArguments = this.a.getArguments();
      if(ourArguments!=null && ourArguments.containsKey("StreetViewPanoramaOptions"))
        zzcb.c(arguments,"StreetViewPanoramaOptions",ourArguments.getParcelable("StreetViewPanoramaOptions"));
      this.b.m(arguments);
      // Runs after b.m, with the two bundles in the reverse order of the call before it.
      zzcb.b(arguments, savedInstanceState);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void r(Bundle lifecycleBundle) {
    try {
      Bundle scratchBundle = new Bundle();
      zzcb.b(lifecycleBundle, scratchBundle);
      b.r(scratchBundle);
      zzcb.b(scratchBundle, lifecycleBundle);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final View X(LayoutInflater inflater, ViewGroup container, Bundle lifecycleBundle) {
    try {
      Bundle scratchBundle = new Bundle();
      zzcb.b(lifecycleBundle, scratchBundle);
      // The inflater and container reach the delegate wrapped in ObjectWrapper, and the returned
      // wrapper is unwrapped with y0; the cast requires the delegate to have returned a View.
      IObjectWrapper view =
          b.b1(new ObjectWrapper(inflater), new ObjectWrapper(container), scratchBundle);
      zzcb.b(scratchBundle, lifecycleBundle);
      return (View) ObjectWrapper.y0(view);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void V() {
    try {
      b.V();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void onLowMemory() {
    try {
      b.onLowMemory();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void onResume() {
    try {
      b.onResume();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void onPause() {
    try {
      b.onPause();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void i() {
    try {
      b.i();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void onDestroy() {
    try {
      b.onDestroy();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  @Override
  public final void e() {
    try {
      b.e();
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * The second Bundle parameter is never read; only outState goes through the zzcb.b exchange
   * around k5, with the activity wrapped in ObjectWrapper.
   */
  @Override
  public final void W(Activity activity, Bundle ignore, Bundle outState) {
    try {
      Bundle scratchBundle = new Bundle();
      zzcb.b(outState, scratchBundle);
      b.k5(new ObjectWrapper(activity), scratchBundle);
      zzcb.b(scratchBundle, outState);
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }

  /**
   * Wraps the callback in zzax and registers it through l1; the callback is not run here, only
   * from zzax.t7.
   */
  public final void a(OnStreetViewPanoramaReadyCallback callback) {
    try {
      this.b.l1(new zzax(callback));
    } catch (RemoteException e) {
      throw new RuntimeRemoteException(e);
    }
  }
}
