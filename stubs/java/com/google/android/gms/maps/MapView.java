/*
 * Stand-in for Google Play services' MapView (play-services-maps, whose map only draws through the
 * Google Play services app, absent here). A plain View with the members the app calls. It draws a
 * plain background and, around the camera's target at its zoom (Web Mercator, as map tiles are
 * laid out), each marker as a dot with its title, and the shown info window as a box with the
 * marker's title. A tap on the info window calls the map's info-window click listener; a tap on a
 * marker shows its info window; a tap elsewhere hides it. No tiles, roads or gestures.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class MapView extends View {

    private static final int BACKGROUND_COLOR = 0xFFEAE6DF;
    private static final int MARKER_COLOR = 0xFFD93025;
    private static final int TEXT_COLOR = 0xFF333333;
    private static final int BORDER_COLOR = 0xFF999999;

    private final GoogleMap mMap = new GoogleMap(this);
    private final float mDensity;
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mWindowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Where the shown info window was last drawn; empty when none is.
    private final RectF mInfoWindowRect = new RectF();

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        mMarkerPaint.setColor(MARKER_COLOR);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
        mWindowPaint.setColor(0xFFFFFFFF);
        mBorderPaint.setColor(BORDER_COLOR);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mDensity);
    }

    // This view has no map engine to start, stop or trim, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /** The map is ready at once; like the real one, the callback runs on the main thread's next turn. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(mMap);
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND_COLOR);
        float radius = 6 * mDensity;
        for (Marker marker : mMap.mMarkers) {
            float x = screenX(marker.getPosition());
            float y = screenY(marker.getPosition());
            canvas.drawCircle(x, y, radius, mMarkerPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + radius + 3 * mDensity, y + mTextPaint.getTextSize() / 3, mTextPaint);
            }
        }

        mInfoWindowRect.setEmpty();
        Marker shown = mMap.mInfoWindowMarker;
        if (shown != null && shown.getTitle() != null) {
            float x = screenX(shown.getPosition());
            float y = screenY(shown.getPosition());
            float padding = 8 * mDensity;
            float halfWidth = mTextPaint.measureText(shown.getTitle()) / 2 + padding;
            float bottom = y - radius - 4 * mDensity;
            mInfoWindowRect.set(x - halfWidth, bottom - mTextPaint.getTextSize() - 2 * padding, x + halfWidth, bottom);
            canvas.drawRect(mInfoWindowRect, mWindowPaint);
            canvas.drawRect(mInfoWindowRect, mBorderPaint);
            canvas.drawText(shown.getTitle(), mInfoWindowRect.left + padding, bottom - padding - mTextPaint.descent(), mTextPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
            onTap(event.getX(), event.getY());
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void onTap(float x, float y) {
        if (mMap.mInfoWindowMarker != null && mInfoWindowRect.contains(x, y)) {
            mMap.onInfoWindowTapped();
            return;
        }
        Marker nearest = null;
        float nearestDistance = 24 * mDensity;
        for (Marker marker : mMap.mMarkers) {
            float distance = (float) Math.hypot(screenX(marker.getPosition()) - x, screenY(marker.getPosition()) - y);
            if (distance <= nearestDistance) {
                nearest = marker;
                nearestDistance = distance;
            }
        }
        if (nearest != null) {
            mMap.showInfoWindow(nearest);
        } else {
            mMap.mInfoWindowMarker = null;
            invalidate();
        }
    }

    // The world is 256 dp wide at zoom 0 and doubles with each zoom level.
    private float worldSize() {
        return (float) (256 * mDensity * Math.pow(2, mMap.mCameraZoom));
    }

    private float screenX(LatLng latLng) {
        return (float) ((latLng.longitude - mMap.mCameraTarget.longitude) / 360 * worldSize()) + getWidth() / 2f;
    }

    private float screenY(LatLng latLng) {
        return (float) ((mercatorY(latLng.latitude) - mercatorY(mMap.mCameraTarget.latitude)) * worldSize()) + getHeight() / 2f;
    }

    // Web Mercator y as a fraction of the world's height: 0 at the equator, growing southwards.
    private static double mercatorY(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return -Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
