// Stand-in for Google Play services' Marker: the handle of a marker placed on the stand-in map
// (GoogleMap.getMarkers() gives what it shows).
package com.google.android.gms.maps.model;

public final class Marker {
}
