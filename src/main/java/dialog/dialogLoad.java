package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lorvirio.alarmas.R;

/**
 * Dialogo de carga; no se muestra al crearlo, quien lo usa llama show y dismiss.
 */
public class dialogLoad extends Dialog {
    public dialogLoad(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialogcarga);
    }
}
