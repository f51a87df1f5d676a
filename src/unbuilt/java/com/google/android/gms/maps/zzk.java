/*
 * Turns indoor map callbacks into React events for one MapView. u2 reports a level activation for
 * the building delegate it receives. zzb reads the focused building from the view itself and
 * dispatches an OnIndoorBuildingFocusedEvent whether or not a building is present, provided an
 * event dispatcher is found.
 */
package com.google.android.gms.maps;

import android.os.RemoteException;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.google.android.gms.maps.model.IndoorBuilding;
import com.google.android.gms.maps.model.IndoorLevel;
import com.google.android.gms.maps.model.RuntimeRemoteException;
import com.rnmaps.fabric.event.OnIndoorBuildingFocusedEvent;
import com.rnmaps.fabric.event.OnIndoorLevelActivatedEvent;

import java.util.ArrayList;

final class zzk extends com.google.android.gms.maps.internal.zzaa {
    public final com.rnmaps.maps.MapView a;

    public zzk(final com.rnmaps.maps.MapView mapView) {
        this.a = mapView;
    }

    @Override
    public void u2(final com.google.android.gms.internal.maps.zzaa delegate) {
        final IndoorBuilding building = new IndoorBuilding(delegate);
        final int activeLevelIndex = building.a();
        // Guards the list lookup below: with three levels, an index of -1 or 3 returns with no
        // event, while 0 to 2 proceeds.
        if (activeLevelIndex < 0 || activeLevelIndex >= building.b().size()) {
            return;
        }
        // The event carries the index together with the level's b() and c() under name and
        // shortName.
        final IndoorLevel currentLevel = (IndoorLevel)building.b().get(activeLevelIndex);
        final WritableMap level = Arguments.createMap();
        level.putInt("activeLevelIndex", activeLevelIndex);
        level.putString("name", currentLevel.b());
        level.putString("shortName", currentLevel.c());
        final int viewId = this.a.getId();
        final ThemedReactContext context = this.a.I0;
        final EventDispatcher dispatcher = UIManagerHelper.b(context, viewId);
        // With no dispatcher, the event is dropped without error.
        if (dispatcher != null) {
            final int surfaceId = UIManagerHelper.d(context);
            dispatcher.g(new OnIndoorLevelActivatedEvent(surfaceId, viewId, level));
        }
    }

    @Override
    public void zzb() {
        final IndoorBuilding indoorBuilding = this.a.b.e();
        final ThemedReactContext context = this.a.I0;
        if (indoorBuilding != null) {
            final ArrayList<IndoorLevel> arrayList = indoorBuilding.b();
            final WritableArray levels = Arguments.createArray();
            // index counts list positions from 0, so levels listed as L0 and L1 get index 0 and 1
            // whatever the building's active index is.
            int index = 0;
            for (final IndoorLevel level : arrayList) {
                final WritableMap lvlMap = Arguments.createMap();
                lvlMap.putInt("index", index);
                lvlMap.putString("name", level.b());
                lvlMap.putString("shortName", level.c());
                levels.pushMap(lvlMap);
                ++index;
            }
            final WritableMap event = Arguments.createMap();
            event.putArray("levels", levels);
            // Unlike in u2, this value is passed on without a range check.
            event.putInt("activeLevelIndex", indoorBuilding.a());
            final boolean underground;
            try {
                // The underground flag comes from a remote call on the building's delegate; a
                // RemoteException becomes an unchecked RuntimeRemoteException and no event is
                // sent.
                underground = indoorBuilding.a.zzi();
            } catch (RemoteException e) {
                throw new RuntimeRemoteException(e);
            }
            event.putBoolean("underground", underground);
            final int viewId = this.a.getId();
            final EventDispatcher dispatcher = UIManagerHelper.b(context, viewId);
            if (dispatcher != null) {
                final int surfaceId = UIManagerHelper.d(context);
                dispatcher.g(new OnIndoorBuildingFocusedEvent(surfaceId, viewId, event));
            }
        } else {
            // With no focused building the event keeps the same shape: an empty levels array,
            // activeLevelIndex 0 and underground false, so listeners always receive all three
            // keys.
            final WritableArray levels = Arguments.createArray();
            final WritableMap event2 = Arguments.createMap();
            event2.putArray("levels", levels);
            event2.putInt("activeLevelIndex", 0);
            event2.putBoolean("underground", false);
            final int viewId = this.a.getId();
            final EventDispatcher dispatcher = UIManagerHelper.b(context, viewId);
            if (dispatcher != null) {
                final int surfaceId = UIManagerHelper.d(context);
                dispatcher.g(new OnIndoorBuildingFocusedEvent(surfaceId, viewId, event2));
            }
        }
    }
}
