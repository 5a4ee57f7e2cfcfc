// Stand-in for Google Play services maps: the map's controls; the zoom buttons show in the map view.
package com.google.android.gms.maps;

public final class UiSettings {
    private final GoogleMap map;
    boolean zoomControls = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
        map.refresh();
    }
}
