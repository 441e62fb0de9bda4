/*
 * Shows the branches both as map markers and as a list, with the camera placed first at the
 * device's last known position. onCreateView inflates the layout, asks for the map asynchronously
 * and calls connectGPS, and onResume calls connectGPS again after half a second. When neither the
 * GPS nor the network provider is on, connectGPS shows an alert whose Cancel, back or outside tap
 * continue at position 0,0. Otherwise it connects a Play services client, and onConnected reads
 * the last location, first asking for fine-location permission if neither location permission is
 * held. handleNewLocation then fills the map and list from the local branches table or from the
 * server. List rows and markers share one order, so a row's position indexes its marker.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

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
import com.britelio.ldma.models.branches;
import com.britelio.ldma.utils.Constants;
import com.britelio.ldma.utils.Dialogs;
import com.britelio.ldma.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Branches Fragment to hold 2 main items (google map & branches list)
 */
public class BranchesFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener {

    /**
     * Log tag for the message written when a connection failure has no resolution.
     */
    public static final String TAG = BranchesFragment.class.getSimpleName();
    /**
     * Request code given to startResolutionForResult in onConnectionFailed.
     */
    private static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;
    /**
     * Shown while the server request for branches runs, and hidden on both success and failure.
     */
    ProgressDialog pd;
    /**
     * Activity context saved in onCreateView and used by the alert's Settings button to open the
     * location settings screen.
     */
    Context mCont;
    LinearLayout mBranchesLayout;
    /**
     * Rebuilt on each branch load in the same order as the adapter's array, so row i of the list
     * and markers.get(i) refer to the same branch.
     */
    List<Marker> markers;
    boolean isAlertShowen = false;
    private ListView BranchesList;
    private MapView mMap;
    private GoogleMap mGoogleMap;
    /**
     * Replaced on each connectGPS call that finds a provider on, and disconnected in onDestroy.
     */
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;

    public static BranchesFragment newInstance() {
        // Instantiate a new Fragment
        return new BranchesFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The MapView must get onCreate with the saved state before getMapAsync. Its other lifecycle
     * calls are passed on in onResume, onPause, onDestroy and onLowMemory.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mBranchesLayout = (LinearLayout) inflater.inflate(R.layout.fragment_branches, container,
                false);

        BranchesList = (ListView) mBranchesLayout.findViewById(R.id.branches_list);
        mMap = (MapView) mBranchesLayout.findViewById(R.id.map);
        mMap.onCreate(savedInstanceState);

        // The map arrives later, on a callback. handleNewLocation checks for a null mGoogleMap and
        // asks again itself, so it can run before this callback without failing.
        mMap.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                mGoogleMap = map;
                if (mGoogleMap != null) {
                    setUpMap();
                }
            }
        });

        // Created before connectGPS, so it already exists when handleNewLocation shows it during a
        // server request.
        pd = new ProgressDialog(getActivity());

        //connect to GPS
        mCont = getActivity();
        // mCont must be set before this call, because the alert's Settings button starts the
        // settings screen through it.
        connectGPS();

        return mBranchesLayout;
    }

    /**
     * Each isProviderEnabled check is wrapped on its own, so an exception counts only that
     * provider as off. If both are off, the alert offers Settings, which opens the system location
     * screen without loading anything. Cancel, back or an outside tap instead load the branches
     * for position 0,0. If either provider is on, a new client is connected, and loading waits for
     * onConnected.
     */
    private void connectGPS() {

        boolean gps_enabled = false;
        boolean network_enabled = false;

        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        //don't start listeners if no provider is enabled
        if (!gps_enabled && !network_enabled) {

            // connectGPS runs from onCreateView and again on every resume, so this flag stops a
            // second alert from stacking over one still on screen. Both buttons, back and a tap
            // outside clear it.
            if (isAlertShowen)
                return;

            isAlertShowen = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(getResources().getString(R.string.gps_not_enabled));

            builder.setPositiveButton(getResources().getString(R.string.settings_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    Intent callGPSSettingIntent = new Intent(
                            Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Nothing is loaded here. When the user comes back, onResume runs connectGPS
                    // again, and that call sees the providers as they now stand.
                    mCont.startActivity(callGPSSettingIntent);
                    isAlertShowen = false;
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    isAlertShowen = false;
                    // The branches still load without a position. If the request goes to the
                    // server, it carries XPoint and YPoint as "0.0".
                    handleNewLocation(0, 0);
                }
            });
            // Back or a tap outside declines the alert as Cancel does. Cancel's own cancel() also
            // lands here, after it has cleared the flag.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (isAlertShowen) {
                        isAlertShowen = false;
                        handleNewLocation(0, 0);
                    }
                }
            });
            builder.show();
        } else {
            // The client is built only when at least one provider is on. onConnected or
            // onConnectionFailed follows connect(). The one it replaces is disconnected.
            if (mGoogleApiClient != null)
                mGoogleApiClient.disconnect();
            mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(LocationServices.API)
                    .build();
            // Create the LocationRequest object
            mLocationRequest = LocationRequest.create()
                    .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                    .setInterval(10 * 1000)        // 10 seconds, in milliseconds
                    .setFastestInterval(1 * 1000); // 1 second, in milliseconds

            // The client was registered with this fragment as both listeners, so onConnected or
            // onConnectionFailed below gets the outcome.
            mGoogleApiClient.connect();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseAppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.title_section2));
        mMap.onResume();

        // Running connectGPS on every resume means a provider switched on in the settings screen
        // is picked up, and the branches load again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page may have been closed within the delay.
                if (!isAdded())
                    return;
                connectGPS();
            }
        }, 500);


    }

    @Override
    public void onPause() {
        super.onPause();
        // Passed on to the MapView, whose lifecycle follows the fragment's.
        mMap.onPause();
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // The client may still be null here if no provider was ever on, hence the check before
        // disconnect.
        mMap.onDestroy();
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMap.onLowMemory();
    }

    /**
     * Moves the camera to the given position. It then shows the branches either from the local
     * table or from the server, which receives the position as XPoint (longitude) and YPoint
     * (latitude). Either way, the markers are redrawn, the camera animates to the first branch at
     * zoom 12, and the list gets an adapter whose buttons move the map or dial the branch.
     */
    private void handleNewLocation(final double latitude, final double longitude) {

        // The position (or Cancel) can come before getMapAsync has delivered the map: the
        // branches are then shown once it has.
        if (mGoogleMap == null) {
            mMap.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    mGoogleMap = map;
                    handleNewLocation(latitude, longitude);
                }
            });
            return;
        }

        // An instant move to the user's position. The animation to the first branch below then
        // starts from here.
        LatLng camera_start_point = new LatLng(latitude, longitude);
        mGoogleMap.moveCamera(CameraUpdateFactory.newLatLng(camera_start_point));

        // Kept final so the server callback can clear this same data source and insert into it.
        final branchesDataSource branchDataSource = new branchesDataSource(getActivity().getApplicationContext());
        // The stored rows are used only when DataController.isItemVersionUpdated returns false for
        // ITEMS[9] and the table has rows. Otherwise the server is asked, and its answer replaces
        // the table.
        if (!DataController.isItemVersionUpdated(getActivity().getApplicationContext(), Constants.ITEMS[9]) && !branchDataSource.isEmpty()) {

            List<branches> lab_list = new branchesDataSource(getActivity().getApplicationContext()).getAllItems();

            // A fresh list, so indexes restart at 0 to match the adapter rows built from lab_list
            // below.
            markers = new ArrayList<Marker>();
            // Each resume shows the branches again, so the markers of the last time go first.
            mGoogleMap.clear();
            for (int i = 0; i < lab_list.size(); i++) {
                branches singleLine = lab_list.get(i);
                // YPoint is the latitude and XPoint the longitude. This matches the request
                // parameters built in the server path.
                LatLng branch_location = new LatLng(singleLine.getYPoint(), singleLine.getXPoint());
                MarkerOptions branch_marker = new MarkerOptions()
                        .position(branch_location)
                        .title(singleLine.getName());
                markers.add(mGoogleMap.addMarker(branch_marker));
            }

            // This path runs only when isEmpty() returned false, so element 0 is there to centre
            // on.
            final LatLng latLng = new LatLng(lab_list.get(0).getYPoint(), lab_list.get(0).getXPoint());
            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                @Override
                public void onInfoWindowClick(Marker marker) {
                    // Directions go to the branch whose info window was tapped.
                    onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);
                }
            });
            // The adapter gets the same lab_list order used for the markers. That order is what
            // lets location_clk look up a marker by row position.
            BranchesList.setAdapter(new branchesListAdapter(getActivity().getApplicationContext(), lab_list.toArray(new branches[lab_list.size()]), new location_btn_click() {

                @Override
                public void location_clk(branches b, final int position) {
                    final double currentLatitude = b.getYPoint();
                    final double currentLongitude = b.getXPoint();
                    LatLng branch_location = new LatLng(currentLatitude, currentLongitude);
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(branch_location, 12));
                    // position is the row index. Because the markers were added in row order, this
                    // opens the info window of that row's branch.
                    markers.get(position).showInfoWindow();
                    // This replaces the listener; the info window still opens directions to the
                    // tapped marker's branch.
                    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);
                        }
                    });
                }

                @Override
                public void call_clk(branches b) {
                    // ACTION_DIAL only fills in the dialer with the branch's number; the user
                    // still has to place the call.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse("tel:" + b.getTelNo()));
                    startActivity(intent);
                }
            }));
        } else {

            // A position of 0,0 is sent as "0.0" for both keys.
            HashMap<String, String> params = new HashMap<>();
            params.put("XPoint", Double.toString(longitude));
            params.put("YPoint", Double.toString(latitude));

            Dialogs.showProgressDialog(pd);

            ServiceController.executeRequest(getActivity(), new Constants().LOAD_ALL_LABS_URL, params, branches[].class, new GsonResponse<branches[]>() {

                @Override
                public void callbackSuccess(branches[] items) {
                    // The reply can arrive after the page has closed. In that case getActivity()
                    // cannot be used, so the reply is dropped.
                    if (!isAdded())
                        return;

                    // The old rows are cleared before inserting, so after this the table holds
                    // exactly the server's list.
                    branchDataSource.clear();
                    Dialogs.hideProgressDialog(pd);
                    // Records the loaded version, so the next call can take the local path while
                    // the table has rows.
                    DataController.updateCurrentLoadedVersion(getActivity().getApplicationContext(), Constants.ITEMS[9]);
                    markers = new ArrayList<Marker>();
                    // Clears the markers of any earlier load, as in the local path.
                    mGoogleMap.clear();

                    for (int i = 0; i < items.length; i++) {

                        branches singleLine = items[i];
                        LatLng branch_location = new LatLng(singleLine.getYPoint(), singleLine.getXPoint());
                        MarkerOptions branch_marker = new MarkerOptions()
                                .position(branch_location)
                                .title(singleLine.getName());
                        markers.add(mGoogleMap.addMarker(branch_marker));
                        branchDataSource.insert(items[i]);
                    }

                    // As in the local path, the camera settles on the first returned branch at
                    // zoom 12.
                    final LatLng latLng = new LatLng(items[0].getYPoint(), items[0].getXPoint());
                    mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12));
                    mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);
                        }
                    });



                    // The adapter gets the same items array in which the markers were just added,
                    // so the positions line up.
                    BranchesList.setAdapter(new branchesListAdapter(getActivity().getApplicationContext(), items, new location_btn_click() {

                        @Override
                        public void location_clk(branches b, final int position) {
                            final double currentLatitude = b.getYPoint();
                            final double currentLongitude = b.getXPoint();
                            LatLng branch_location = new LatLng(currentLatitude, currentLongitude);
                            mGoogleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(branch_location, 12));
                            markers.get(position).showInfoWindow();
                            // Only this server-path row handler turns on the map toolbar; the
                            // local-path handler leaves it unchanged.
                            mGoogleMap.getUiSettings().setMapToolbarEnabled(true);
                            mGoogleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                                @Override
                                public void onInfoWindowClick(Marker marker) {
                                    onInfoWindowClicked(marker.getPosition().latitude, marker.getPosition().longitude);
                                }
                            });
                        }

                        @Override
                        public void call_clk(branches b) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + b.getTelNo()));
                            startActivity(intent);
                        }
                    }));
                }

                @Override
                public void callbackFail(VolleyError error) {
                    // On failure only the dialog is hidden. The map and list keep whatever they
                    // showed before.
                    Dialogs.hideProgressDialog(pd);
                }
            });
        }

        // A row tap only marks the row as selected and pressed. Moving the map and dialing come
        // from the adapter's location_btn_click callbacks.
        BranchesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                view.setSelected(true);
                view.setPressed(true);
            }
        });

    }

    /**
     * Builds a directions URI with the branch as the destination. Locale.ENGLISH keeps '.' as the
     * decimal point. For example, 30.5, 31.25 gives daddr=30.500000,31.250000, since %f prints six
     * decimals. setClassName aims the intent at the Google Maps app's activity only.
     */
    private void onInfoWindowClicked(double latitude, double longitude) {

        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?daddr=%f,%f", latitude, longitude);
        Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);

    }

    private void setUpMap() {
    }

    /**
     * If neither fine nor coarse location is granted, fine location is asked for with request code
     * 2, which onRequestPermissionsResult checks. Otherwise the branches load for the last known
     * location.
     */
    @Override
    public void onConnected(Bundle bundle) {

        // Get the current location's latitude & longitude
        if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    2);
        } else {

            // getLastLocation can return null when no fix is known. The branches then load for
            // 0,0, as after Cancel.
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

            if(mCurrentLocation == null)
                handleNewLocation(0, 0);
            else
                handleNewLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }

    }

    /**
     * Acts only on request code 2 with exactly one result, and only if that result is granted. It
     * then checks the permission again, as onConnected does, before reading the last location
     * through the client that connected earlier.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == 2 && grantResults.length == 1
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission granted!
            if (ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(Utility.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Get the current location's latitude & longitude
            Location mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
            if(mCurrentLocation == null)
                handleNewLocation(0, 0);
            else
                handleNewLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
        }
    }


    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onConnectionSuspended(int i) {
    }


    /**
     * If Play services offers a resolution, its activity is started; a failure to send that intent
     * is printed. Otherwise the error code is logged. In neither case are any branches loaded.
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
                connectionResult.startResolutionForResult(
                        getActivity(),
                        CONNECTION_FAILURE_RESOLUTION_REQUEST);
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

}
