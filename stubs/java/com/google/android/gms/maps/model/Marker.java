/*
 * Stand-in for Google Play services' maps Marker (play-services-maps, whose map only draws through
 * the Google Play services app, absent here). A marker GoogleMap.addMarker put on its map: its
 * position and title, and showInfoWindow, which the app calls. The map shows one info window at a
 * time.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

    private final GoogleMap mMap;
    private final LatLng mPosition;
    private final String mTitle;

    public Marker(GoogleMap map, MarkerOptions options) {
        mMap = map;
        mPosition = options.getPosition();
        mTitle = options.getTitle();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public void showInfoWindow() {
        mMap.showInfoWindow(this);
    }
}
