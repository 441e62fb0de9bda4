/*
 * Stand-in for Google Play services' maps LatLng (play-services-maps, whose map only draws through
 * the Google Play services app, absent here). Only what the app uses: a latitude and longitude in
 * degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
