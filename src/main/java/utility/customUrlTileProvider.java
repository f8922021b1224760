package utility;

import com.google.android.gms.maps.model.UrlTileProvider;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Mosaicos del mapa tomados de una plantilla de url con {z}, {x} y {y}.
 */
public class customUrlTileProvider extends UrlTileProvider {
    private String baseUrl;

    public customUrlTileProvider(int width, int height, String url) {
        super(width, height);
        this.baseUrl = url;
    }

    @Override
    public URL getTileUrl(int x, int y, int zoom) {
        try {
            return new URL(baseUrl.replace("{z}", "" + zoom).replace("{x}", "" + x).replace("{y}", "" + y));
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
