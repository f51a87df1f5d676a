/*
 * Handles the map-loaded callback for the MapView held by e_2: zzb sets the view's q flag to true,
 * sends an OnMapLoadedEvent with an empty payload, and then calls m() on the view.
 */
package com.google.android.gms.maps;

import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.rnmaps.fabric.event.OnMapLoadedEvent;
import com.rnmaps.maps.e_2;

final class zzj extends com.google.android.gms.maps.internal.zzao {
    public final e_2 a;
    public zzj(e_2 loadedCallback) {
        a = loadedCallback;
    }

    @Override
    public void zzb() {
        com.rnmaps.maps.MapView mapView = a.a;
        mapView.q = true;
        WritableNativeMap event = new WritableNativeMap();
        int viewId = mapView.getId();
        ThemedReactContext context = mapView.I0;
        // When no dispatcher is found for the view id, the event is dropped silently, but m()
        // below still runs.
        EventDispatcher dispatcher = UIManagerHelper.b(context, viewId);
        if (dispatcher != null) {
            int surfaceId = UIManagerHelper.d(context);
            dispatcher.g(new OnMapLoadedEvent(surfaceId, viewId, event));
        }
        mapView.m();
    }
}
