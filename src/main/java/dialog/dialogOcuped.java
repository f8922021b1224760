/*
 * Asks whether to go on with a guard whose session is already in use, and reports the choice
 * through the response callback. The constructor builds, wires and shows the dialog itself. It
 * cannot be cancelled, so one of the two buttons decides. Yes passes true with the guard given to
 * the constructor; no passes false with null.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import models.Guard;

import utility.EngineUtility;

/**
 * Avisa que la sesion del guardia esta en uso en otro dispositivo; continuar responde con el
 * guardia, cancelar con null.
 */
public class dialogOcuped extends Dialog {
    /**
     * Callback for the choice: state tells which button was pressed, and guard is null whenever
     * state is false.
     */
    public interface response {
        void dialogReponse(Boolean state, Guard guard);
    }

    public dialogOcuped(Context context, final Guard guard, final response response) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialogsolicitud);
        ((TextView) findViewById(R.id.solicitud)).setText(EngineUtility.getString(context, R.string.used));
        ((Button) findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                response.dialogReponse(true, guard);
            }
        });
        ((Button) findViewById(R.id.no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                response.dialogReponse(false, null);
            }
        });
        show();
    }
}
