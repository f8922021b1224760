// Stand-in for Google Play services' UrlTileProvider: a tile provider that names each tile by url.
package com.google.android.gms.maps.model;

import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
    // The stand-in map fetches no tiles, so their size in pixels is not kept.
    public UrlTileProvider(int width, int height) {
    }

    public abstract URL getTileUrl(int x, int y, int zoom);
}
