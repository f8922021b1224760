/*
 * Asks for a phone number and hands it to accept. The constructor shows the dialog itself.
 * Pressing OK with an empty field shows a toast and leaves the dialog open; otherwise it dismisses
 * and calls accept with the text as typed.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lorvirio.alarmas.R;

import utility.EngineUtility;

/**
 * Pide el numero de telefono del guardia; un numero vacio no se acepta.
 */
public abstract class dialogoNumber extends Dialog {
    public dialogoNumber(final Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_number);
        final EditText numero = (EditText) findViewById(R.id.numero);
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String num = numero.getText().toString();
                // Only the empty string is refused. Spaces or any other text pass through
                // unchanged.
                if (num.isEmpty()) {
                    EngineUtility.Toast(context, EngineUtility.getString(context, R.string.numero_empit));
                    return;
                }
                dismiss();
                accept(num);
            }
        });
        show();
    }

    public abstract void accept(String numero);
}
