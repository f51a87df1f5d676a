/*
 * Handles one circle callback: Bb wraps the raw circle delegate in a new Circle and passes it to
 * the CircleManager's j, creating a new wrapper on each call.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Circle;
import com.google.maps.android.collections.CircleManager;

final class zzn extends com.google.android.gms.maps.internal.zzw {
    public final CircleManager a;

    public zzn(CircleManager circleManager) {
        this.a = circleManager;
    }

    @Override
    public void Bb(com.google.android.gms.internal.maps.zzn circleDelegate) {
        Circle circle = new Circle(circleDelegate);
        a.j(circle);
    }
}
