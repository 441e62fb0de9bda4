/*
 * Stand-in for Google Play services' location LocationListener (play-services-location), which
 * only works through the Google Play services app, absent here. Only what the app implements.
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
