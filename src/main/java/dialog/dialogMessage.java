/*
 * Shows a one-button message as soon as it is constructed. The constructor fills the text view,
 * wires the button and calls show, so a subclass gets a visible dialog without calling anything
 * else. The button dismisses first and then runs accept.
 */
package dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

/**
 * Mensaje con un solo boton; el boton cierra el dialogo y llama accept.
 */
public abstract class dialogMessage extends Dialog {
    public dialogMessage(Context context, String message) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back and outside touches do not close it, so the button is the way out.
        setCancelable(false);
        setContentView(R.layout.dialog);
        ((TextView) findViewById(R.id.texto)).setText(message);
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                accept();
            }
        });
        show();
    }

    public abstract void accept();
}
