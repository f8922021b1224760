// Stand-in for Google Play services' TileOverlay: the handle of a tile overlay laid on the stand-in
// map (GoogleMap.getTileOverlays() gives what it holds).
package com.google.android.gms.maps.model;

public final class TileOverlay {
}
