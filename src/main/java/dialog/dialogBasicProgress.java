package dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

import com.lorvirio.alarmas.R;

/**
 * Progreso mientras se envia; se muestra al crearlo y quien lo usa lo cierra.
 */
public class dialogBasicProgress extends Dialog {
    public dialogBasicProgress(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialogprogress);
        show();
    }
}
