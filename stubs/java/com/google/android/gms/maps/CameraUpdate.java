/*
 * Stand-in for Google Play services' CameraUpdate (play-services-maps, whose map only draws through
 * the Google Play services app, absent here). Where CameraUpdateFactory says the camera goes: a
 * target and, when given, a zoom.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng mTarget;
    // NaN keeps the current zoom.
    final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }
}
