/*
 * Stand-in for Google Play services' maps UiSettings (play-services-maps, whose map only draws
 * through the Google Play services app, absent here). Only the setting the app changes; the
 * stand-in map draws no toolbar.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean mMapToolbarEnabled = true;

    UiSettings() {
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mMapToolbarEnabled = enabled;
    }
}
