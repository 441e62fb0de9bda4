/*
 * Stand-in for Google Play services' GoogleMap (play-services-maps, whose map only draws through
 * the Google Play services app, absent here). Only what the app calls. It keeps the markers, the
 * camera (target and zoom) and the one marker whose info window is shown, and asks its MapView to
 * redraw when they change. Camera moves land at once, without animation. A tap on the shown info
 * window calls the info-window click listener (see MapView).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    final List<Marker> mMarkers = new ArrayList<>();
    LatLng mCameraTarget = new LatLng(0, 0);
    float mCameraZoom = 2;
    Marker mInfoWindowMarker;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;

    GoogleMap(MapView view) {
        mView = view;
    }

    public void moveCamera(CameraUpdate update) {
        mCameraTarget = update.mTarget;
        if (!Float.isNaN(update.mZoom)) {
            mCameraZoom = update.mZoom;
        }
        mView.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, options);
        mMarkers.add(marker);
        mView.invalidate();
        return marker;
    }

    public void clear() {
        mMarkers.clear();
        mInfoWindowMarker = null;
        mView.invalidate();
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    /**
     * Marker.showInfoWindow lands here (not a member of the real GoogleMap). A marker cleared off
     * the map shows nothing.
     */
    public void showInfoWindow(Marker marker) {
        if (mMarkers.contains(marker)) {
            mInfoWindowMarker = marker;
            mView.invalidate();
        }
    }

    void onInfoWindowTapped() {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
        }
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }
}
