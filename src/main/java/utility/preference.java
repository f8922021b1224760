/*
 * Loads the app's settings from the default SharedPreferences into static fields, and each new
 * instance reloads them. Every instance and static reader, such as the alert time, therefore sees
 * the values from the last load. Instance methods use those values to choose a map type or tile
 * overlay and the size images are scaled to.
 */
package utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.lorvirio.alarmas.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class preference {
    SharedPreferences preferens;
    TileOverlay mTileOverlay;
    Context MyContext;
    private static int mapa;
    private static int Imgage;
    private static int timeAlert;
    /**
     * Boxed, so isPanic throws NullPointerException until a load has set it.
     */
    private static Boolean panico;

    public preference(Context content) {
        this.MyContext = content;
        cargar();
    }

    public preference() {
        cargar();
    }

    public static int getTimeAlert() {
        return timeAlert;
    }

    public static void setTimeAlert(int timeAlert) {
        preference.timeAlert = timeAlert;
    }

    public boolean isPanic() {
        return panico;
    }

    public  Bitmap getImgage(Context MyCOntext, Uri selectedImage) throws FileNotFoundException {
        Bitmap bitmap=null;
        try {
            File actualImage = FileUtil.from(MyCOntext, selectedImage);
            // If copying or compressing throws IOException, the image is decoded straight from its
            // content stream instead.
            bitmap =  new Compressor(MyCOntext).compressToBitmap(actualImage);
        }catch(IOException e){
            InputStream in = MyCOntext.getContentResolver().openInputStream(selectedImage);
            bitmap = BitmapFactory.decodeStream(in);
            IOUtils.closeQuietly(in);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 70, stream);
        }

        // Scales to 640x480 when the image setting is 0 and to 800x600 otherwise, ignoring the
        // source aspect ratio.
        if(Imgage==0)
        return Bitmap.createScaledBitmap(bitmap, 640, 480, false);
        else
        return Bitmap.createScaledBitmap(bitmap, 800, 600, false);
    }

    public static String getTone(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "task" when no tone is stored.
        return sharedPreferences.getString("tone", "task");
    }

    public static void setImgage(int imgage) {
        Imgage = imgage;
    }

    public void styleMap(GoogleMap Map) {
        switch (mapa) {
            case 1:
                Map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case 2:
                Map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                break;
            case 3:
                Map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
            case 4:
                Map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                break;
            // Styles 5 and 6 hide the base map and draw 512-pixel tiles from a URL string resource
            // beneath other overlays (zIndex -1), with zoom capped at 19; both need a context. Any
            // value outside 1 to 6 leaves the map unchanged.
            case 5:

                Map.setMapType(GoogleMap.MAP_TYPE_NONE);
                TileProvider mTileProvider = new customUrlTileProvider(512, 512, MyContext.getResources().getString(R.string.urlMap));
                // mTileOverlay keeps only the latest overlay, and each call adds another one.
                mTileOverlay = Map.addTileOverlay(new TileOverlayOptions().tileProvider(mTileProvider).zIndex(-1));

                Map.setMaxZoomPreference(19);
                break;
            case 6:

                Map.setMapType(GoogleMap.MAP_TYPE_NONE);
                TileProvider extraMap = new customUrlTileProvider(512, 512, MyContext.getResources().getString(R.string.extramap));
                mTileOverlay = Map.addTileOverlay(new TileOverlayOptions().tileProvider(extraMap).zIndex(-1));
                Map.setMaxZoomPreference(19);
                break;

        }
    }

    public void cargar() {
        try {
            // With the no-argument constructor there is no context; a NullPointerException here is
            // logged and leaves the static values as they were.
            preferens = PreferenceManager.getDefaultSharedPreferences(MyContext);
            if (preferens != null) {
                // Settings are stored as strings and parsed, and a non-numeric value throws
                // NumberFormatException, which this method does not catch.
                mapa = Integer.parseInt(preferens.getString("styleMap", "1"));
                timeAlert = Integer.parseInt(preferens.getString("timeUtil", "5"));
                Imgage = Integer.parseInt(preferens.getString("image", "0"));
                panico = preferens.getBoolean("panico", false);
            }
        } catch (NullPointerException ex) {
            Log.e("Log365", "" + ex);
        }
    }

    public void setMapa(int mapa) {
        // Changes the shared static value in memory only; the next load replaces it with the
        // stored setting.
        this.mapa = mapa;
    }
}
