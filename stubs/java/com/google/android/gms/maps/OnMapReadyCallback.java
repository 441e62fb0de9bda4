/*
 * Stand-in for Google Play services' OnMapReadyCallback (play-services-maps, whose map only draws
 * through the Google Play services app, absent here). See MapView.getMapAsync.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
