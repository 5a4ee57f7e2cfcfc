// Stand-in for Google Play services maps (GoogleMap): the device's host service, absent here. This map
// keeps its settings, camera (target and zoom) and markers; MapView shows the camera and the markers
// as rows. Tapping a marker's row centres the camera on it and opens its info window in the row
// (from the InfoWindowAdapter, else title and snippet); tapping the open info window calls the
// OnInfoWindowClickListener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    final UiSettings uiSettings = new UiSettings(this);
    LatLng target = new LatLng(0, 0);
    float zoom = 2;
    int mapType = MAP_TYPE_NORMAL;
    boolean trafficEnabled, indoorEnabled = true, buildingsEnabled = true;
    MapStyleOptions style;
    InfoWindowAdapter infoWindowAdapter;
    Marker infoWindowMarker;
    MapView view;
    private OnInfoWindowClickListener infoWindowClickListener;

    void deliver(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(GoogleMap.this);
            }
        });
    }

    void refresh() {
        if (view != null) view.render();
    }

    /**
     * Stored only. Map type, traffic, indoor, buildings and style never change what the map view
     * shows.
     */
    public void setMapType(int type) {
        mapType = type;
    }

    public void setTrafficEnabled(boolean enabled) {
        trafficEnabled = enabled;
    }

    public void setIndoorEnabled(boolean enabled) {
        indoorEnabled = enabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStyle(MapStyleOptions style) {
        this.style = style;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
        refresh();
    }

    /**
     * Moves the camera at once, with no animation, unlike Play services.
     */
    public void animateCamera(CameraUpdate update) {
        if (update.target != null) target = update.target;
        if (!Float.isNaN(update.zoom)) zoom = update.zoom;
        zoom = Math.max(2f, Math.min(21f, zoom + update.zoomBy));
        refresh();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        refresh();
        return marker;
    }

    /** A tap on a marker's row in the map view. */
    void tap(Marker marker) {
        if (marker == infoWindowMarker) {
            if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            return;
        }
        if (marker.getPosition() != null) target = marker.getPosition();
        infoWindowMarker = marker.getTitle() != null || infoWindowAdapter != null ? marker : null;
        refresh();
    }
}
