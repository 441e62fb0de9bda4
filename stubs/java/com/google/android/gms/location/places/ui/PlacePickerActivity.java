/*
 * Stand-in for the picker screen of Google Play services' PlacePicker (play-services-places, not
 * served at any version). It shows nothing: it picks the device's current location (the last known
 * fix, see FusedLocationProviderApi) and returns it as the place, named by its coordinates. With no
 * fix or no location permission it returns RESULT_CANCELED. The manifest declares it.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.Locale;

public class PlacePickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleApiClient client = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .build();
        Location location = null;
        try {
            location = LocationServices.FusedLocationApi.getLastLocation(client);
        } catch (SecurityException e) {
            // No location permission: nothing to pick.
        }

        if (location == null) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent();
            data.putExtra(PlacePicker.EXTRA_LATITUDE, location.getLatitude());
            data.putExtra(PlacePicker.EXTRA_LONGITUDE, location.getLongitude());
            data.putExtra(PlacePicker.EXTRA_NAME, String.format(Locale.US, "%.6f, %.6f",
                    location.getLatitude(), location.getLongitude()));
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
