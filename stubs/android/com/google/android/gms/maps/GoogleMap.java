// Stand-in for Google Play services' GoogleMap: draws nothing, keeps what it is asked to draw
// (type, markers, camera, tile overlays, zoom limit) for whoever reads it back.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    private int mapType = MAP_TYPE_NORMAL;
    private final List<MarkerOptions> markers = new ArrayList<>();
    private final List<TileOverlayOptions> tileOverlays = new ArrayList<>();
    private CameraUpdate cameraUpdate;
    private float maxZoomPreference;

    public void clear() {
        markers.clear();
        tileOverlays.clear();
    }

    public Marker addMarker(MarkerOptions options) {
        markers.add(options);
        return new Marker();
    }

    public void moveCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    /**
     * Stores the update at once, as moveCamera does; in Google Maps animateCamera moves the camera
     * over time.
     */
    public void animateCamera(CameraUpdate update) {
        cameraUpdate = update;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        tileOverlays.add(options);
        return new TileOverlay();
    }

    /**
     * Only kept here; nothing is limited by it, unlike Google Maps.
     */
    public void setMaxZoomPreference(float zoom) {
        maxZoomPreference = zoom;
    }

    public int getMapType() {
        return mapType;
    }

    public List<MarkerOptions> getMarkers() {
        return markers;
    }

    public List<TileOverlayOptions> getTileOverlays() {
        return tileOverlays;
    }

    public CameraUpdate getCameraUpdate() {
        return cameraUpdate;
    }

    public float getMaxZoomPreference() {
        return maxZoomPreference;
    }
}
