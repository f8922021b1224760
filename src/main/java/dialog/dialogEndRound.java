/*
 * Shows the end-of-round message with a single button as soon as it is constructed. Pressing the
 * button dismisses the dialog and then runs the subclass's ok.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

import utility.EngineUtility;

/**
 * Avisa que la ronda termino; el boton cierra el dialogo y llama ok.
 */
public abstract class dialogEndRound extends Dialog {
    public dialogEndRound(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog);
        ((TextView) findViewById(R.id.texto)).setText(EngineUtility.getString(context, R.string.ronda_end));
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ok();
            }
        });
        show();
    }

    /**
     * Subclasses put whatever follows the end of the round here. The dialog is already gone when
     * ok runs.
     */
    public abstract void ok();
}
