/*
 * Stand-in for Google Play services' LocationServices (play-services-location), which only works
 * through the Google Play services app, absent here. Only what the app calls: the Api token and
 * FusedLocationApi (see FusedLocationProviderApi).
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public class LocationServices {

    public static final Api API = new Api();

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
