// Stand-in for Google Play services' CameraUpdate: keeps where the camera was asked to go.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {
    private final LatLng target;
    private final LatLngBounds bounds;
    private final float zoom;

    CameraUpdate(LatLng target, LatLngBounds bounds, float zoom) {
        this.target = target;
        this.bounds = bounds;
        this.zoom = zoom;
    }

    /** The centre asked for, null when the update fits bounds instead. */
    public LatLng getTarget() {
        return target;
    }

    /** The bounds to fit, null when the update goes to a centre and zoom. */
    public LatLngBounds getBounds() {
        return bounds;
    }

    public float getZoom() {
        return zoom;
    }
}
