/*
 * Stand-in for Google Play services' FusedLocationProviderApi (play-services-location), which only
 * works through the Google Play services app, absent here. Only what the app calls:
 * getLastLocation, answered from Android's own LocationManager: the newest last known fix of the
 * enabled providers, or null when none has one. Like the real one, it needs a location permission.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    public Location getLastLocation(GoogleApiClient client) {
        LocationManager locationManager =
                (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location lastLocation = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (lastLocation == null || location.getTime() > lastLocation.getTime())) {
                lastLocation = location;
            }
        }
        return lastLocation;
    }
}
