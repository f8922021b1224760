// Stand-in for Google Play services' TileProvider: the stand-in map draws no tiles, so it asks for none.
package com.google.android.gms.maps.model;

public interface TileProvider {
}
