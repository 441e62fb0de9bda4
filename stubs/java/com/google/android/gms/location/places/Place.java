/*
 * Stand-in for Google Play services' Place (play-services-places, not served at any version; its
 * service was shut down). Only what the app calls: the picked place's position and name.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public interface Place {
    LatLng getLatLng();

    CharSequence getName();
}
