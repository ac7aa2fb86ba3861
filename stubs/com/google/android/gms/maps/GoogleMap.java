/*
 * Stand-in for the Maps SDK's GoogleMap, whose renderer lives in Google Play services: it draws nothing
 * and keeps the markers, polylines, camera and settings that the app gives it. getMarkers, getPolylines,
 * getCamera and clickMarker are the stand-in's own: what a renderer would show, and a user's tap on a marker.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraUpdate camera;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;

    GoogleMap() {}

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers::remove);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines::remove);
        polylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
    }

    public void animateCamera(CameraUpdate update) {
        camera = update;
    }

    /**
     * Duration is ignored and onFinish runs at once; the SDK animates first.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        camera = update;
        if (callback != null) callback.onFinish();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        // No permission check, unlike the SDK, which throws SecurityException without location
        // permission.
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraUpdate getCamera() {
        return camera;
    }

    /** A tap on the marker: the app's listener decides; without one the map consumes nothing. */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }
}
