/*
 * Stand-in for Google Play services' Api (play-services-base), which can't run here: Play
 * services binds to the Google Play services app, which this host doesn't have. Only what the app
 * uses: the token naming the service a GoogleApiClient asks for (LocationServices.API).
 */
package com.google.android.gms.common.api;

public final class Api {
}
