/*
 * Shows a country's branches on a map and in a list, with a spinner that narrows them to one
 * governorate. Half a second after the view is built, connectGPS either asks the user to turn GPS
 * on or connects a location client. Every path then ends in handleNewLocation, with (0, 0) passed
 * when no position is known: onConnected, onRequestPermissionsResult, onActivityResult and the
 * dialog buttons. handleNewLocation first makes sure the local branch table is filled, from the
 * server if needed, then handleNewLocationExt builds the spinner, list and markers for countryId.
 * The click listeners share mGoogleMap, markers and the adapters to move the camera, open info
 * windows and start directions or dialing.
 */
package com.britelio.ldma.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.britelio.ldma.R;
import com.britelio.ldma.activities.BaseAppCompatActivity;
import com.britelio.ldma.adapters.branchesListAdapter;
import com.britelio.ldma.adapters.location_btn_click;
import com.britelio.ldma.connection.GsonResponse;
import com.britelio.ldma.controllers.DataController;
import com.britelio.ldma.controllers.ServiceController;
import com.britelio.ldma.database.branchesDataSource;
import com.britelio.ldma.models.Governorate;
import com.britelio.ldma.models.branches;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;
import com.britelio.ldma.views.EditTextWithLeftdrawableCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Implements the location client's connection callbacks and a location listener. onLocationChanged
 * and onConnectionSuspended do nothing, so the position comes only from getLastLocation.
 */
public class CountryGovsFragment extends BaseFragment implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener,
        LocationListener {

    /**
     * Markers for the branches now listed, in the same order as the list rows. The row tap and the
     * location button both index it by row position, so it is rebuilt each time the shown list
     * changes.
     */
    List<Marker> markers;
    public static final String TAG = BranchesFragment.class.getSimpleName();
    private ListView BranchesList;
    EditText etBranchesSearch;
    Spinner spinnerBranchSearch;
    /**
     * Spinner entries. Index 0 is always the "all items" entry with governorateId -1, followed by
     * the country's governorates, and onItemSelected reads it by spinner position.
     */
    List<Governorate> govsList;
    /**
     * Spinner adapter built from govsList. addDefaultSpinnerValue empties it as well, so a second
     * load does not duplicate entries.
     */
    ArrayAdapter<Governorate> dataAdapter;
    ProgressDialog pd;
    Context mCont;
    private final static int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    private GoogleMap mGoogleMap;
    private MapView mMap;
    boolean isAlertShowen = false;
    /**
     * Country whose governorates and branches are shown. It is taken from the COUNTRY_ID argument,
     * is -1 without one, and is passed unchanged to every data source query.
     */
    int countryId = -1;
    public static CountryGovsFragment newInstance() {
        return new CountryGovsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_country_govs, container, false);

        pd = new ProgressDialog(getActivity());

        // The search field is the inner EditText of a custom view. Tapping it opens the spinner
        // instead of typing, so the spinner choice is the only filter.
        etBranchesSearch = ((EditTextWithLeftdrawableCenter) view.findViewById(R.id.et_branch_search)).etEdittext;
        spinnerBranchSearch = (Spinner) view.findViewById(R.id.spinnerBranchSearch);

        etBranchesSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerBranchSearch.performClick();
            }
        });

        govsList = new ArrayList<>();
        // Create adapter for spinner
        dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Seeds only the "all items" entry for now. The country's governorates are appended once
        // the branch data is ready in handleNewLocationExt.
        addDefaultSpinnerValue();

        if (getArguments() != null) {
            countryId = getArguments().getInt("COUNTRY_ID", -1);


        } else {
            countryId = -1;
        }

        BranchesList = (ListView) view.findViewById(R.id.branches_list);

        mMap = ((MapView) view.findViewById(R.id.map));
        // The MapView needs its host's lifecycle forwarded: onCreate here, and onResume, onPause,
        // onDestroy and onLowMemory in the overrides below.
        mMap.onCreate(savedInstanceState);
        mMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // mGoogleMap stays null until this runs. handleNewLocationExt returns early while
                // it is null, so a location result that arrives first leaves the spinner, list and
                // markers empty.
                mGoogleMap = googleMap;

                // Check if we have been able to get a map.
                if (mGoogleMap != null) {
                    setUpMap();
                }
            }
        });

        mCont = getActivity();

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                // The page may have been closed within the delay.
                if (!isAdded())
                    return;
                connectGPS();
            }
        }, 500);

        return view;
    }

    /**
     * Clears both govsList and the adapter, then puts only the "all items" entry (id -1) into
     * govsList. The adapter receives that entry later, together with the governorates, through
     * dataAdapter.addAll.
     */
    private void addDefaultSpinnerValue() {
        govsList.clear();
        dataAdapter.clear();

        Governorate governorate = new Governorate();
        governorate.governorateId = -1;
        governorate.name = getString(R.string.all_items);
        govsList.add(governorate);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getActivityTitle());
        mMap.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
        // Disconnects the location client that connectGPS built, if GPS was on when it ran.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    /**
     * Runs after mGoogleApiClient.connect() succeeds. It goes on when either fine or coarse
     * location is granted. Otherwise it asks for fine location with request code 2, and
     * onRequestPermissionsResult picks up from there.
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Get last known recent location.
        if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 2);
            return;
        }

        Location mCurrentLocation =
                LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Note that this can be NULL if last location isn't already known.
        if (mCurrentLocation == null) {
            // With no known position the camera starts at (0, 0). It then moves to the first
            // branch if the country has any.
            handleNewLocation(0, 0);
        } else {
            handleNewLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 2 is the one onConnected uses. A grant reads the last location as
        // onConnected does. A denial or an empty result still loads the branches, from (0, 0).
        if(requestCode == 2){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                // Repeats onConnected's test: at least one of fine or coarse must be granted
                // before getLastLocation is called.
                if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                Location mCurrentLocation =
                        LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

                // Note that this can be NULL if last location isn't already known.
                if (mCurrentLocation == null) {
                    handleNewLocation(0, 0);
                } else {
                    handleNewLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                }
            }else{
                handleNewLocation(0, 0);
            }
        }
    }

    /**
     * Makes sure the local branch table can be used, then draws from it. If isItemVersionUpdated
     * reports false for Constants.ITEMS[9] and the table has rows, it draws at once. Otherwise it
     * posts the position to LOAD_ALL_LABS_URL, refills the table from the reply and then draws. A
     * failed request only hides the progress dialog, so nothing is drawn.
     */
    private void handleNewLocation(final double currentLatitude, final double currentLongitude) {

        final branchesDataSource branchDataSource = new branchesDataSource(Utility.getApplicationContext());


        if (!DataController.isItemVersionUpdated(Utility.getApplicationContext(), Constants.ITEMS[9]) &&
                !branchDataSource.isEmpty()) {
            branchesDataSource dataSource = new branchesDataSource(Utility.getApplicationContext());
            List<branches> branchesList = dataSource.getAllCountries();


            handleNewLocationExt(currentLatitude, currentLongitude);

        } else {
            HashMap<String, String> params = new HashMap<>();
            // XPoint is longitude and YPoint latitude. Branch rows use the same convention: the
            // LatLng calls below pass getYPoint as latitude and getXPoint as longitude.
            params.put("XPoint", Double.toString(currentLongitude));
            params.put("YPoint", Double.toString(currentLatitude));
            Dialogs.showProgressDialog(pd);
            ServiceController.executeRequest(Utility.getApplicationContext(), new Constants().LOAD_ALL_LABS_URL, params, branches[].class, new GsonResponse<branches[]>() {
                @Override
                public void callbackSuccess(branches[] response) {
                    // The reply can arrive after the page has closed. In that case getString()
                    // cannot be used, so the reply is dropped.
                    if (!isAdded())
                        return;

                    // The reply replaces the whole table. It is cleared, the loaded version for
                    // ITEMS[9] is recorded, and each branch is inserted, so the next call can take
                    // the cached path.
                    branchDataSource.clear();
                    Dialogs.hideProgressDialog(pd);
                    DataController.updateCurrentLoadedVersion(Utility.getApplicationContext(), Constants.ITEMS[9]);
                    for (int i = 0; i < response.length; i++) {
                        branchDataSource.insert(response[i]);
                    }

                    handleNewLocationExt(currentLatitude, currentLongitude);

                    Dialogs.hideProgressDialog(pd);

                }

                @Override
                public void callbackFail(VolleyError error) {
                    Dialogs.hideProgressDialog(pd);
                }
            });
        }
    }

    /**
     * Builds the page from the local table for countryId. It centres on the given position, fills
     * the spinner, adds one marker per branch, zooms to the first branch and sets the row and
     * info-window clicks. It runs again on each location result, and each run resets the spinner
     * entries and the markers list.
     */
    private void handleNewLocationExt(double currentLatitude, double currentLongitude) {
        // firstBranchLatLng[0] holds the first branch's position, where the camera settles.
        final LatLng[] firstBranchLatLng = new LatLng[1];
        final LatLng latLng = new LatLng(currentLatitude, currentLongitude);

        if (mGoogleMap == null) {
            return;
        }
        mGoogleMap.moveCamera(CameraUpdateFactory
                .newLatLng(latLng));

        final branchesDataSource branchDataSource = new branchesDataSource(Utility.getApplicationContext());
        final List<branches> list = branchDataSource.getCountryGovernorates(countryId);

        addDefaultSpinnerValue();
        // Governorates follow the "all items" entry. With governorates A and B, govsList becomes
        // [all items, A, B], and spinner position 2 selects B.
        govsList.addAll(branchDataSource.getCountryGovernoratesList(countryId));
        dataAdapter.addAll(govsList);

        // Setting the adapter leaves position 0 selected. A spinner reports that first selection
        // to its listener, which then shows "all items" and redraws the country's markers.
        spinnerBranchSearch.setAdapter(dataAdapter);

        spinnerBranchSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent,
                                       View view, int position, long id) {

                // On selecting a spinner item
                Governorate item = govsList.get(position);
                etBranchesSearch.setText(item.toString());
                List<branches> branchesList;
                // -1 marks the "all items" entry, which shows every branch of the country. Any
                // other id narrows the list to that governorate.
                if(item.governorateId != -1){
                    branchesList = branchDataSource.getGovBranches(countryId, item.governorateId);
                }
                else{
                    branchesList = branchDataSource.getCountryGovernorates(countryId);
                }
                setBranchesAdapter(branchesList);
                markers = new ArrayList<>();

                // The map is cleared and the markers are rebuilt in branchesList order, so
                // markers.get(position) matches the row the new adapter shows.
                mGoogleMap.clear();
                for (int i = 0; i < branchesList.size(); i++) {
                    branches b = branchesList.get(i);
                    LatLng latLng = new LatLng(b.getYPoint(), b.getXPoint());
                    final MarkerOptions markerOptions = new MarkerOptions()
                            .position(latLng)
                            .title(b.getName());
                    markers.add(mGoogleMap.addMarker(markerOptions));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Filled in list order, the same order setBranchesAdapter gives the rows, so a row
        // position also indexes its marker.
        markers = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            branches b = list.get(i);
            LatLng branchLatLng = new LatLng(b.getYPoint(), b.getXPoint());
            final MarkerOptions markerOptions = new MarkerOptions()
                    .position(branchLatLng)
                    .title(b.getName());
            markers.add(mGoogleMap.addMarker(markerOptions));

        }

        // A country with no branches leaves the camera on the device's position.
        if (!list.isEmpty()) {
            firstBranchLatLng[0] = new LatLng(list.get(0).getYPoint(), list.get(0).getXPoint());
            // Zoom 12 on the first branch replaces the moveCamera to the device position made
            // above.
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(firstBranchLatLng[0], 12f));
        }
        // The info-window action gives directions to the branch whose info window was tapped.
        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);

            }
        });


        setBranchesAdapter(list);

        // A row tap centres the map on that branch at zoom 12 and opens the info window of the
        // marker with the same index.
        BranchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {

                branches branch = (branches) BranchesList.getItemAtPosition(position);

                final double currentLatitude = branch.getYPoint();
                final double currentLongitude = branch.getXPoint();


                LatLng latLng = new LatLng(currentLatitude, currentLongitude);
                mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));

                // This needs markers to hold one marker per row in row order, which both fill
                // paths build.
                markers.get(position).showInfoWindow();
                mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);

                    }
                });
                view.setSelected(true);
                view.setPressed(true);
            }
        });
    }

    /**
     * Shows the given list in the branch ListView. The adapter receives an array copy of the list
     * and two row callbacks: one focuses the map on a branch, the other dials its phone.
     */
    private void setBranchesAdapter(final List<branches> list) {
        branchesListAdapter adapter =
                new branchesListAdapter(Utility.getApplicationContext(), list.toArray(new branches[list.size()]), new location_btn_click() {
                    @Override
                    public void location_clk(branches b, final int position) {
                        // Same focus action as a row tap: zoom 12 on the branch, then open the
                        // marker at the row's position.
                        final double currentLatitude = b.getYPoint();
                        final double currentLongitude = b.getXPoint();
                        LatLng latLng = new LatLng(currentLatitude, currentLongitude);
                        mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f));

                        markers.get(position).showInfoWindow();
                        mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                            @Override
                            public void onInfoWindowClick(Marker marker) {
                                onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);

                            }
                        });
                    }

                    @Override
                    public void call_clk(branches b) {

                        // Only a non-empty number opens the dialer. ACTION_DIAL fills in the
                        // number without placing the call, so the user still confirms it.
                        if (b.getTelNo() != null && b.getTelNo().length() != 0) {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL);
                            callIntent.setData(Uri.parse("tel:" + b.getTelNo()));
                            startActivity(callIntent);
                        }

                    }
                });

        BranchesList.setAdapter(adapter);
    }

    /**
     * Opens directions to (lat, lng). Locale.ENGLISH keeps "." as the decimal mark, and %f prints
     * six decimals, so (30.05, 31.25) becomes daddr=30.050000,31.250000. setClassName points the
     * intent at one maps activity, so startActivity throws ActivityNotFoundException when that
     * activity is not installed.
     */
    private void onInfoWindowClicked(double lat, double lng) {
        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", lat, lng);

        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        mapIntent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(mapIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    /**
     * This method never calls handleNewLocation. The result of a resolution goes to the activity
     * passed to startResolutionForResult.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        /*
         * Google Play services can resolve some errors it detects.
         * If the error has a resolution, try sending an Intent to
         * start a Google Play services activity that can resolve
         * error.
         */
        if (connectionResult.hasResolution()) {
            try {
                // Start an Activity that tries to resolve the error
                connectionResult.startResolutionForResult(getActivity(), CONNECTION_FAILURE_RESOLUTION_REQUEST);
                /*
                 * Thrown if Google Play services canceled the original
                 * PendingIntent
                 */
            } catch (IntentSender.SendIntentException e) {
                // Log the error
                e.printStackTrace();
            }
        } else {
            Log.i(TAG, "Location services connection failed with code "
                    + connectionResult.getErrorCode());
        }
    }

    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.title_section2);
    }

    /**
     * Request code for the location settings screen. onActivityResult does not check it, so any
     * activity result is handled as a return from settings.
     */
    int ENABLE_LOCATION_REQUEST_CODE = 11;

    /**
     * Chooses how the position is obtained. A provider check that throws counts as disabled,
     * because the flags stay false. With GPS off it shows one dialog: Cancel or dismissing loads
     * the branches from (0, 0), and Settings waits for onActivityResult. With GPS on it builds and
     * connects a new location client.
     */
    private void connectGPS() {

        boolean gps_enabled = false;
        boolean network_enabled = false;
        LocationManager lm = (LocationManager) Utility.getApplicationContext().getSystemService(Utility.getApplicationContext().LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled) {
            // isAlertShowen prevents stacking a second GPS dialog. Either button, back or a tap
            // outside clears it.
            if (isAlertShowen) {
                return;
            }
            isAlertShowen = true;
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
            dialog.setMessage(getResources().getString(R.string.gps_not_enabled));
            dialog.setPositiveButton(getResources().getString(R.string.settings_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int which) {
                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivityForResult(myIntent, ENABLE_LOCATION_REQUEST_CODE);
                    // The flag is cleared as settings opens. The return from settings is handled
                    // in onActivityResult.
                    isAlertShowen = false;

                }
            });
            dialog.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                    isAlertShowen = false;
                    handleNewLocation(0, 0);
                }
            });
            // Back or a tap outside declines the alert as Cancel does. Cancel's own cancel() also
            // lands here, after it has cleared the flag.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (isAlertShowen) {
                        isAlertShowen = false;
                        handleNewLocation(0, 0);
                    }
                }
            });
            dialog.show();
        } else {
            // The client is built only when GPS is enabled. connect() answers asynchronously
            // through onConnected or onConnectionFailed. The one it replaces is disconnected.
            if (mGoogleApiClient != null)
                mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(Utility.getApplicationContext())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000) // 10 seconds, in milliseconds
                    .setFastestInterval(1000); // 1 second, in milliseconds
            mGoogleApiClient.connect();
        }

    }

    /**
     * Handles the return from location settings. If GPS is now on but no client exists, connectGPS
     * builds one. With a client, the last location is read only when both fine and coarse are
     * granted, otherwise (0, 0) is used. If GPS is still off, the branches load from (0, 0)
     * without showing the dialog again.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LocationManager lm = (LocationManager) Utility.getApplicationContext().getSystemService(Utility.getApplicationContext().LOCATION_SERVICE);
        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (gps_enabled) {
            // GPS was off when the page looked for it, so no client was built: connectGPS builds
            // and connects one, and onConnected reads the position.
            if (mGoogleApiClient == null) {
                connectGPS();
                return;
            }
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                // Can be NULL if last location isn't already known.
                if (mCurrentLocation == null) {
                    handleNewLocation(0, 0);
                } else {
                    handleNewLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
                }
            } else
                handleNewLocation(0, 0);
        } else {
            handleNewLocation(0, 0);
        }
    }

    private void setUpMap() {
    }

}
