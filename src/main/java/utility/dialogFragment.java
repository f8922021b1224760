/*
 * Builds and at once shows an untitled dialog that the back key cannot close, explaining the
 * background location request. The cancel button closes it through cancel(), while the ok button
 * dismisses it and then calls the subclass's yes().
 */
package utility;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lorvirio.alarmas.R;

/**
 * Explica por que se pide la ubicacion en segundo plano; yes() cuando el usuario acepta.
 */
public abstract class dialogFragment extends Dialog {
    public dialogFragment(Activity activity) {
        super(activity);
        // requestWindowFeature has to run before setContentView, because the framework refuses
        // window features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        setContentView(R.layout.dialogtemp);
        ((TextView) findViewById(R.id.tiempo)).setText(EngineUtility.getString(activity, R.string.request_background));
        ((Button) findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        ((Button) findViewById(R.id.ok)).setText(EngineUtility.getString(activity, R.string.request_background_option));
        ((Button) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                yes();
            }
        });
        // show() runs inside the constructor, so constructing a subclass is enough to display the
        // dialog, and it must be constructed on the UI thread.
        show();
    }

    public abstract void yes();
}
