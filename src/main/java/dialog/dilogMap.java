/*
 * Shows a fixed point on a map with a marker and asks whether to keep it, answering through save
 * or cancel. The constructor drives the MapView by hand, loads the map asynchronously and shows
 * itself. The dialog's own cancelling is off, so back closes it only when the cancelable flag
 * given to the constructor is true.
 */
package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.lorvirio.alarmas.R;

/**
 * Muestra la posicion en un mapa y pregunta si se guarda como ubicacion del punto. cancel()
 * reemplaza al de Dialog, por eso los botones cierran con dismiss().
 */
public abstract class dilogMap extends Dialog {
    private boolean cancelable;

    public dilogMap(Activity activity, final LatLng point, boolean cancelable) {
        super(activity);
        this.cancelable = cancelable;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialog_map);
        MapView map = (MapView) findViewById(R.id.map);
        // A MapView draws only after its lifecycle calls are forwarded. Passing null means there
        // is no saved state to restore.
        map.onCreate(null);
        map.onResume();
        map.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.addMarker(new MarkerOptions().position(point));
                // Zoom level 17 centres the camera on the point at street scale.
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 17));
            }
        });
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                save();
            }
        });
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                cancel();
            }
        });
        show();
    }

    @Override
    public void onBackPressed() {
        // When cancelable is false, back is ignored. When it is true, back acts the same as the
        // cancel button.
        if (cancelable) {
            dismiss();
            cancel();
        }
    }

    public abstract void save();

    public abstract void cancel();
}
